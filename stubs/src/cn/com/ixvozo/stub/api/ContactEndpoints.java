/*
 * Stand-in for the school API's contact endpoints (a user's contacts by class, a student's parents, a chat
 * member's relations), answering from the store's Users, Classes, Schools and Relations tables. As the school
 * server it also makes each class's team in the IM service (the in-process LocalIM): team id the class id,
 * members the class's teacher, students and their parents, by their IM accounts (mobiles) with their names.
 */
package cn.com.ixvozo.stub.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.local.LocalIM;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class ContactEndpoints {

    private final SchoolStore store;

    ContactEndpoints(SchoolStore store) {
        this.store = store;
        synchronized (store) {
            for (Object o : store.table("Classes")) {
                JSONObject schoolClass = (JSONObject) o;
                List<String> accounts = new ArrayList<String>();
                for (JSONObject member : members(schoolClass)) {
                    accounts.add(member.getString("Mobile"));
                    LocalIM.get().setName(member.getString("Mobile"), member.getString("Name"));
                }
                LocalIM.get().createTeam(schoolClass.getString("Classid"), accounts);
            }
        }
    }

    /**
     * GetContactorByUserIdV2.aspx: the contacts of UserId as UserType (Teacher: the classes taught; Parent: the
     * children's classes; Student: the own class), one group a class with its team id and every other member.
     */
    Object contacts(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject user = user(arg.getString("UserId"));
            String type = arg.getString("UserType");
            JSONArray groups = new JSONArray();
            for (Object o : store.table("Classes")) {
                JSONObject schoolClass = (JSONObject) o;
                if (!inRole(user, type, schoolClass)) {
                    continue;
                }
                JSONArray contacts = new JSONArray();
                for (JSONObject member : members(schoolClass)) {
                    if (!SchoolStore.same(member.get("Userid"), user.get("Userid"))) {
                        JSONObject contact = person(member);
                        contact.put("Type", member.getString("Flag"));
                        contacts.add(contact);
                    }
                }
                JSONObject group = new JSONObject(true);
                group.put("GroupName", schoolClass.getString("Classname"));
                group.put("GroupTid", schoolClass.getString("Classid"));
                group.put("Contactor", contacts);
                groups.add(group);
            }
            return groups;
        }
    }

    /** GetParentByStudentId.aspx: the parents of student UserId with their relation to the student. */
    Object parents(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject student = user(arg.getString("UserId"));
            JSONArray parents = new JSONArray();
            for (JSONObject relation : relations("Studentid", student)) {
                JSONObject row = person(user(relation.getString("Parentid")));
                row.put("Relationname", relation.getString("Relationname"));
                parents.add(row);
            }
            return parents;
        }
    }

    /**
     * GetUserRelation.aspx: the chat member whose IM address is Jid ("mobile@host", or the mobile): name, head
     * logo, school, classes, and the family relations ("李小明的父亲" for a parent, "父亲：李家长" for a student).
     */
    Object relation(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            String mobile = String.valueOf(arg.getString("Jid")).split("@")[0];
            JSONObject user = null;
            for (JSONObject row : rows("Users")) {
                if (SchoolStore.same(mobile, row.get("Mobile"))) {
                    user = row;
                }
            }
            if (user == null) {
                throw new SchoolStore.Refusal("用户不存在");
            }
            Set<String> classes = new LinkedHashSet<String>();
            for (JSONObject schoolClass : rows("Classes")) {
                for (JSONObject member : members(schoolClass)) {
                    if (member == user) {
                        classes.add(schoolClass.getString("Classname"));
                    }
                }
            }
            List<String> relations = new ArrayList<String>();
            for (JSONObject relation : relations("Parentid", user)) {
                relations.add(user(relation.getString("Studentid")).getString("Name") + "的" + relation.getString("Relationname"));
            }
            for (JSONObject relation : relations("Studentid", user)) {
                relations.add(relation.getString("Relationname") + "：" + user(relation.getString("Parentid")).getString("Name"));
            }
            JSONObject answer = new JSONObject(true);
            answer.put("Name", user.getString("Name"));
            answer.put("Logo", user.getString("Headlogo"));
            answer.put("School", user.containsKey("School") ? user.getString("School") : "");
            answer.put("ClassInfo", String.join(",", classes));
            answer.put("Relation", relations);
            return answer;
        }
    }

    /**
     * A person as the contact answers give one: id, name, IM account (the mobile), head logo, and chat address (Jid,
     * on the chat server's domain, stubs/chat/prosody.cfg.lua).
     */
    private static JSONObject person(JSONObject user) {
        JSONObject row = new JSONObject(true);
        for (String key : new String[] {"Userid", "Name", "Mobile", "Headlogo"}) {
            row.put(key, user.getString(key));
        }
        row.put("Jid", user.getString("Mobile") + "@localhost");
        return row;
    }

    /** Whether the user is in the class as this type: its teacher, a student's parent, or a student. */
    private boolean inRole(JSONObject user, String type, JSONObject schoolClass) throws SchoolStore.Refusal {
        if (SchoolStore.same(type, "Teacher")) {
            return SchoolStore.same(user.get("Userid"), schoolClass.get("Teacherid"));
        }
        if (SchoolStore.same(type, "Parent")) {
            for (JSONObject relation : relations("Parentid", user)) {
                if (SchoolStore.same(user(relation.getString("Studentid")).get("Classid"), schoolClass.get("Classid"))) {
                    return true;
                }
            }
            return false;
        }
        return SchoolStore.same(type, "Student") && SchoolStore.same(user.get("Classid"), schoolClass.get("Classid"));
    }

    /** The class's teacher, its students and their parents, each once. */
    private List<JSONObject> members(JSONObject schoolClass) {
        Set<JSONObject> members = new LinkedHashSet<JSONObject>();
        for (JSONObject user : rows("Users")) {
            if (SchoolStore.same(user.get("Userid"), schoolClass.get("Teacherid"))) {
                members.add(user);
            }
        }
        for (JSONObject user : rows("Users")) {
            if (SchoolStore.same(user.get("Classid"), schoolClass.get("Classid"))) {
                members.add(user);
                for (JSONObject relation : relations("Studentid", user)) {
                    for (JSONObject parent : rows("Users")) {
                        if (SchoolStore.same(parent.get("Userid"), relation.get("Parentid"))) {
                            members.add(parent);
                        }
                    }
                }
            }
        }
        return new ArrayList<JSONObject>(members);
    }

    /** The Relations rows whose field (Studentid or Parentid) names the user. */
    private List<JSONObject> relations(String field, JSONObject user) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject relation : rows("Relations")) {
            if (SchoolStore.same(relation.get(field), user.get("Userid"))) {
                found.add(relation);
            }
        }
        return found;
    }

    private List<JSONObject> rows(String table) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object o : store.table(table)) {
            rows.add((JSONObject) o);
        }
        return rows;
    }

    private JSONObject user(String id) throws SchoolStore.Refusal {
        return store.row("Users", "Userid", id, "用户不存在");
    }
}
