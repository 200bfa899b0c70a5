/*
 * Stand-in for the school API's account endpoints (register, bind, forgotten and changed passwords, display
 * name): each answer is computed from the request's "arg" JSON and the Users table of the SchoolStore.
 */
package cn.com.ixvozo.stub.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

class AccountEndpoints {

    private final SchoolStore store;

    AccountEndpoints(SchoolStore store) {
        this.store = store;
    }

    /** The Users row whose field has this value, or null. */
    private JSONObject user(String field, Object value) {
        return store.row("Users", field, value);
    }

    private JSONObject known(String userId) throws SchoolStore.Refusal {
        JSONObject user = user("Userid", userId);
        if (user == null) {
            throw new SchoolStore.Refusal("用户不存在");
        }
        return user;
    }

    private static String required(JSONObject arg, String name) throws SchoolStore.Refusal {
        String value = arg.getString(name);
        if (value == null || value.trim().isEmpty()) {
            throw new SchoolStore.Refusal("参数不完整");
        }
        return value.trim();
    }

    /**
     * AppRegisterV2.aspx: a new account for the mobile (Account) with its password; Type 1 makes a student,
     * 0 a Normal user who binds to a school identity later. Answers the new user's id.
     */
    Object register(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            String mobile = required(arg, "Account");
            String password = required(arg, "Password");
            if (user("Mobile", mobile) != null) {
                throw new SchoolStore.Refusal("该手机号已注册");
            }
            long uid = 10001;
            for (Object o : store.table("Users")) {
                uid = Math.max(uid, ((JSONObject) o).getLongValue("Uid") + 1);
            }
            JSONObject user = new JSONObject(true);
            user.put("Userid", UUID.randomUUID().toString().toUpperCase());
            user.put("Uid", uid);
            user.put("Mobile", mobile);
            user.put("Password", password);
            user.put("Idcard", "");
            user.put("Name", mobile);
            user.put("Flag", arg.getIntValue("Type") == 1 ? "Student" : "Normal");
            user.put("Isparent", false);
            user.put("Isteaching", false);
            user.put("Isclassadviser", false);
            user.put("RoomIds", new JSONArray());
            user.put("Gender", "");
            user.put("Status", "A");
            user.put("Userno", "");
            user.put("Lastlogintime", "");
            store.table("Users").add(user);
            return user.getString("Userid");
        }
    }

    /**
     * Bind.aspx: binds the current user (CurrentUserId) to the student whose name, mobile on file and birthday
     * match, as a parent: the student joins the user's children, the student's class the user's rooms, and a
     * Normal user becomes a Parent. Answers the user without the password.
     */
    Object bind(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject user = known(arg.getString("CurrentUserId"));
            String name = required(arg, "Name");
            String mobile = required(arg, "Mobile");
            String birthday = required(arg, "Birthday");
            JSONObject student = null;
            for (Object o : store.table("Users")) {
                JSONObject row = (JSONObject) o;
                if ("Student".equals(row.getString("Flag")) && name.equals(row.getString("Name"))
                        && mobile.equals(row.getString("Mobile")) && birthday.equals(row.getString("Birthday"))) {
                    student = row;
                }
            }
            if (student == null) {
                throw new SchoolStore.Refusal("没有找到该学生，请核对姓名、手机号和生日");
            }
            JSONArray children = user.getJSONArray("Children");
            if (children == null) {
                children = new JSONArray();
                user.put("Children", children);
            }
            if (children.contains(student.getString("Userid"))) {
                throw new SchoolStore.Refusal("已绑定该学生");
            }
            children.add(student.getString("Userid"));
            JSONArray rooms = user.getJSONArray("RoomIds");
            if (rooms == null) {
                rooms = new JSONArray();
                user.put("RoomIds", rooms);
            }
            for (Object room : student.getJSONArray("RoomIds")) {
                if (!rooms.contains(room)) {
                    rooms.add(room);
                }
            }
            if ("Normal".equals(user.getString("Flag"))) {
                user.put("Flag", "Parent");
                user.put("Schoolid", student.getString("Schoolid"));
                user.put("School", student.getString("School"));
            }
            user.put("Isparent", true);
            user.put("Relationship", arg.getString("Relationship"));
            JSONObject answer = new JSONObject(true);
            answer.putAll(user);
            answer.remove("Password");
            return answer;
        }
    }

    /** ResetPassword.aspx: a forgotten password replaced for the account of this mobile (the SMS code is checked on the phone). */
    Object resetPassword(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject user = user("Mobile", required(arg, "Mobile"));
            if (user == null) {
                throw new SchoolStore.Refusal("该手机号未注册");
            }
            user.put("Password", required(arg, "Password"));
            return "";
        }
    }

    /** ChangePassword.aspx: the password changed when the old one matches. */
    Object changePassword(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject user = known(arg.getString("UserId"));
            if (!user.getString("Password").equals(arg.getString("OldPassword"))) {
                throw new SchoolStore.Refusal("原密码错误");
            }
            user.put("Password", required(arg, "NewPassword"));
            return "";
        }
    }

    /** UpdateDisplayName.aspx: the name others see for this user. */
    Object updateDisplayName(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            known(arg.getString("UserId")).put("Name", required(arg, "DisplayName"));
            return "";
        }
    }
}
