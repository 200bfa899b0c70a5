/*
 * Stand-in for the school API's notice and vote endpoints: notices sent to the classes a teacher chose (Notices:
 * one row a notice, its Receivers one row a recipient and child, with the recipient's read Status), read lists by
 * child or by recipient, the sender's history with who has read what, and votes (Votes, with their Items and each
 * voter's Ballot), announced to the recipients as a vote notice. Every answer is computed from the request's "arg"
 * JSON and the SchoolStore (Notices, Votes, Users, Classes).
 */
package cn.com.ixvozo.stub.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class NoticeEndpoints {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final SchoolStore store;

    NoticeEndpoints(SchoolStore store) {
        this.store = store;
    }

    private List<JSONObject> rows(String table) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object o : store.table(table)) {
            rows.add((JSONObject) o);
        }
        return rows;
    }

    private static String decode(String text) {
        try {
            return text == null ? "" : URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Page PageIndex (from 1) of PageSize rows, under either spelling of the two names. */
    private static <T> List<T> page(List<T> rows, JSONObject arg) {
        int size = Math.max(arg.containsKey("PageSize") ? arg.getIntValue("PageSize") : arg.getIntValue("pageSize"), 1);
        int index = arg.containsKey("PageIndex") ? arg.getIntValue("PageIndex") : arg.getIntValue("pageIndex");
        int from = (Math.max(index, 1) - 1) * size;
        return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
    }

    /**
     * The recipients of a notice of this Type (Parent, Student, Teacher or All) to these classes: one row a
     * recipient and child (a parent once for each child in the classes; a teacher with no child), unread.
     */
    private JSONArray receivers(String type, List<String> classIds) {
        JSONArray receivers = new JSONArray();
        Set<String> teachers = new LinkedHashSet<String>();
        for (String classId : classIds) {
            JSONObject schoolClass = store.row("Classes", "Classid", classId);
            if (schoolClass != null && ("Teacher".equals(type) || "All".equals(type))) {
                teachers.add(schoolClass.getString("Teacherid"));
            }
            for (JSONObject student : rows("Users")) {
                if (!SchoolStore.same(classId, student.get("Classid"))) {
                    continue;
                }
                if (student.getString("Parentid") != null && ("Parent".equals(type) || "All".equals(type))) {
                    receivers.add(receiver(student.getString("Parentid"), student.getString("Userid"), classId));
                }
                if ("Student".equals(type) || "All".equals(type)) {
                    receivers.add(receiver(student.getString("Userid"), student.getString("Userid"), classId));
                }
            }
        }
        for (String teacher : teachers) {
            receivers.add(receiver(teacher, "", ""));
        }
        return receivers;
    }

    private static JSONObject receiver(String userId, String studentId, String classId) {
        JSONObject receiver = new JSONObject(true);
        receiver.put("UserId", userId);
        receiver.put("StudentId", studentId);
        receiver.put("ClassId", classId);
        receiver.put("Status", 0);
        return receiver;
    }

    /** Stores a notice from UserId to the Type recipients of the classes ClassId and announces it; its id. */
    private String store(String userId, String type, String classId, String noticeType, String content,
            List<String> images, String title) throws SchoolStore.Refusal {
        if (content == null || content.trim().isEmpty()) {
            throw new SchoolStore.Refusal("通知内容不能为空");
        }
        List<String> classIds = new ArrayList<String>();
        for (String id : (classId == null ? "" : classId).split(",")) {
            if (!id.isEmpty()) {
                classIds.add(id.split("@")[0]); // the older writer sends the class's room address
            }
        }
        if (classIds.isEmpty()) {
            throw new SchoolStore.Refusal("请选择班级");
        }
        JSONObject notice = new JSONObject(true);
        notice.put("Id", UUID.randomUUID().toString().toUpperCase());
        notice.put("UserId", userId);
        notice.put("Type", type);
        notice.put("ClassIds", classIds);
        notice.put("NoticeType", noticeType);
        notice.put("Content", content);
        notice.put("Title", title);
        notice.put("Images", images == null ? new ArrayList<String>() : images);
        notice.put("CreateTime", LocalDateTime.now().format(TIME));
        JSONArray receivers = receivers(type, classIds);
        notice.put("Receivers", receivers);
        store.table("Notices").add(notice);
        Set<String> toUserIds = new LinkedHashSet<String>();
        for (Object receiver : receivers) {
            toUserIds.add(((JSONObject) receiver).getString("UserId"));
        }
        store.announce(userId, toUserIds, "VOTE".equals(noticeType) ? title : content, "Notice", notice.getString("Id"));
        return notice.getString("Id");
    }

    /** SendNoticeByClassV3.aspx: Json {UserId, Type, ClassId, Content (URL-encoded), Images}, a text notice. */
    Object sendNotice(JSONObject arg) throws SchoolStore.Refusal {
        JSONObject json = JSON.parseObject(arg.getString("Json"));
        JSONArray images = json.getJSONArray("Images");
        synchronized (store) {
            return store(json.getString("UserId"), json.getString("Type"), json.getString("ClassId"), "TEXT",
                    decode(json.getString("Content")), images == null ? null : images.toJavaList(String.class), "");
        }
    }

    /** SendNoticeByClassV2.aspx: UserId, Type, ClassId, NoticeType, Content (the text, or an uploaded file's name). */
    Object sendNoticeV2(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            return store(arg.getString("UserId"), arg.getString("Type"), arg.getString("ClassId"),
                    arg.getString("NoticeType"), arg.getString("Content"), null, "");
        }
    }

    /** ChangeNoticeStatus.aspx: recipient UserId's Status of notice NoticeId (1 read). */
    Object changeStatus(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject notice = store.row("Notices", "Id", arg.getString("NoticeId"));
            boolean found = false;
            for (Object o : notice == null ? new JSONArray() : notice.getJSONArray("Receivers")) {
                JSONObject receiver = (JSONObject) o;
                if (SchoolStore.same(arg.getString("UserId"), receiver.get("UserId"))) {
                    receiver.put("Status", arg.getIntValue("Status"));
                    found = true;
                }
            }
            if (!found) {
                throw new SchoolStore.Refusal("没有找到该通知");
            }
            return "";
        }
    }

    /** The notices received by userId (for child studentId when not null), newest first, as the notice lists read them. */
    private List<JSONObject> received(String userId, String studentId) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject notice : rows("Notices")) {
            for (Object o : notice.getJSONArray("Receivers")) {
                JSONObject receiver = (JSONObject) o;
                if (SchoolStore.same(userId, receiver.get("UserId"))
                        && (studentId == null || SchoolStore.same(studentId, receiver.get("StudentId")))) {
                    JSONObject info = new JSONObject(true);
                    info.put("NotifyID", notice.getString("Id"));
                    info.put("NoticeType", notice.getString("NoticeType"));
                    info.put("NotifyContent", notice.getString("Content"));
                    info.put("Title", notice.getString("Title"));
                    info.put("CreateTime", notice.getString("CreateTime"));
                    info.put("Status", receiver.getString("Status"));
                    info.put("Images", notice.get("Images"));
                    found.add(info);
                    break;
                }
            }
        }
        found.sort(Comparator.comparing((JSONObject n) -> n.getString("CreateTime")).reversed());
        return found;
    }

    /** GetNoticeHistoryByStudentIdV2.aspx: the notices parent parentId received for child studentId. */
    Object receivedByStudent(JSONObject arg) {
        synchronized (store) {
            return page(received(arg.getString("parentId"), arg.getString("studentId")), arg);
        }
    }

    /** GetNoticeDetailByID.aspx: notice Id as user UserId received it, with its pictures. */
    Object received(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            for (JSONObject notice : received(arg.getString("UserId"), null)) {
                if (SchoolStore.same(arg.getString("Id"), notice.get("NotifyID"))) {
                    return notice;
                }
            }
            throw new SchoolStore.Refusal("没有找到该通知");
        }
    }

    /** GetNoticeHistoryByTeacherIdV2.aspx: the notices user teacherId received. */
    Object receivedByTeacher(JSONObject arg) {
        synchronized (store) {
            return page(received(arg.getString("teacherId"), null), arg);
        }
    }

    /**
     * GetNoticeHistoryV3.aspx: the notices (votes aside) user UserId sent, newest first, with their pictures and
     * how many of their recipients have read them; a page past the last answers the server's "没有找到相关记录".
     */
    Object sent(JSONObject arg) {
        synchronized (store) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject notice : rows("Notices")) {
                if (SchoolStore.same(arg.getString("UserId"), notice.get("UserId")) && !"VOTE".equals(notice.get("NoticeType"))) {
                    JSONObject info = new JSONObject(true);
                    info.put("NotifyID", notice.getString("Id"));
                    info.put("CreateTime", notice.getString("CreateTime"));
                    info.put("NotifyContent", notice.getString("Content"));
                    info.put("NoticeType", notice.getString("NoticeType"));
                    info.put("Images", notice.get("Images"));
                    found.add(info);
                }
            }
            found.sort(Comparator.comparing((JSONObject n) -> n.getString("CreateTime")).reversed());
            List<JSONObject> page = page(found, arg);
            return page.isEmpty() && arg.getIntValue("PageIndex") > 1 ? "没有找到相关记录" : page;
        }
    }

    /**
     * getNoticeById.aspx: the recipients of notice NoticeId by class, the group name counting those who have read
     * it; a member is a child (or a teacher) with the read status of its recipients, its parents as a JSON list.
     */
    Object readers(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject notice = store.row("Notices", "Id", arg.getString("NoticeId"));
            if (notice == null) {
                throw new SchoolStore.Refusal("没有找到该通知");
            }
            Map<String, Map<String, List<JSONObject>>> groups = new LinkedHashMap<String, Map<String, List<JSONObject>>>();
            for (Object o : notice.getJSONArray("Receivers")) {
                JSONObject receiver = (JSONObject) o;
                String member = receiver.getString("StudentId").isEmpty() ? receiver.getString("UserId") : receiver.getString("StudentId");
                groups.computeIfAbsent(receiver.getString("ClassId"), k -> new LinkedHashMap<String, List<JSONObject>>())
                        .computeIfAbsent(member, k -> new ArrayList<JSONObject>()).add(receiver);
            }
            JSONArray answer = new JSONArray();
            for (Map.Entry<String, Map<String, List<JSONObject>>> group : groups.entrySet()) {
                JSONArray members = new JSONArray();
                int read = 0;
                for (Map.Entry<String, List<JSONObject>> member : group.getValue().entrySet()) {
                    JSONArray parents = new JSONArray();
                    int status = 0;
                    for (JSONObject receiver : member.getValue()) {
                        status = Math.max(status, receiver.getIntValue("Status"));
                        if (!SchoolStore.same(member.getKey(), receiver.get("UserId"))) {
                            parents.add(person(receiver.getString("UserId"), receiver.getIntValue("Status")));
                        }
                    }
                    read += status == 1 ? 1 : 0;
                    JSONObject person = person(member.getKey(), status);
                    person.put("Parent", parents.toJSONString());
                    members.add(person);
                }
                JSONObject schoolClass = store.row("Classes", "Classid", group.getKey());
                JSONObject item = new JSONObject(true);
                item.put("GroupName", (schoolClass == null ? "老师" : schoolClass.getString("Classname"))
                        + "（已阅读" + read + "/" + members.size() + "）");
                item.put("User", members.toJSONString());
                answer.add(item);
            }
            return answer;
        }
    }

    private JSONObject person(String userId, int status) {
        JSONObject user = store.row("Users", "Userid", userId);
        JSONObject person = new JSONObject(true);
        person.put("UserId", userId);
        person.put("Name", user == null ? "" : user.getString("Name"));
        person.put("Jid", user == null ? "" : user.getString("Uid"));
        person.put("Status", String.valueOf(status));
        return person;
    }

    /**
     * AddVote.aspx: Json {UserId, Type, Title, Detail (URL-encoded), ClassId, VoteType, IsMultiple, StartTime,
     * EndTime, ItemList [{Title, OrderIndex}]}: a vote, and a vote notice (its content the vote's id) to the
     * recipients; answers the vote's id.
     */
    Object addVote(JSONObject arg) throws SchoolStore.Refusal {
        JSONObject json = JSON.parseObject(arg.getString("Json"));
        JSONArray options = json.getJSONArray("ItemList");
        if (json.getString("Title") == null || json.getString("Title").isEmpty()) {
            throw new SchoolStore.Refusal("标题不能为空");
        }
        if (options == null || options.size() < 2) {
            throw new SchoolStore.Refusal("至少填写两个选项");
        }
        synchronized (store) {
            int id = 1;
            for (JSONObject vote : rows("Votes")) {
                id = Math.max(id, vote.getIntValue("Id") + 1);
            }
            JSONArray items = new JSONArray();
            options.sort(Comparator.comparingInt(o -> ((JSONObject) o).getIntValue("OrderIndex")));
            for (Object o : options) {
                JSONObject item = new JSONObject(true);
                item.put("ID", id * 100 + items.size() + 1);
                item.put("Title", ((JSONObject) o).getString("Title"));
                items.add(item);
            }
            String endTime = json.getString("EndTime");
            JSONObject vote = new JSONObject(true);
            vote.put("Id", id);
            vote.put("UserId", json.getString("UserId"));
            vote.put("Title", json.getString("Title"));
            vote.put("Detail", decode(json.getString("Detail")));
            vote.put("VoteType", json.getString("VoteType"));
            vote.put("IsMultiple", json.getIntValue("IsMultiple"));
            vote.put("StartTime", LocalDateTime.now().format(TIME));
            vote.put("EndTime", endTime != null && endTime.length() == 16 ? endTime + ":00" : endTime);
            vote.put("Items", items);
            vote.put("Ballots", new JSONArray());
            vote.put("NoticeId", store(json.getString("UserId"), json.getString("Type"), json.getString("ClassId"),
                    "VOTE", String.valueOf(id), null, json.getString("Title")));
            store.table("Votes").add(vote);
            return id;
        }
    }

    /**
     * GetVoteById.aspx: vote ID as user UserId sees it: Role 1 when the user has voted, 2 for its publisher, else
     * 0; each option's count of ballots, and those who voted.
     */
    Object vote(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject vote = store.row("Votes", "Id", arg.getString("ID"));
            if (vote == null) {
                throw new SchoolStore.Refusal("投票不存在");
            }
            JSONObject publisher = store.row("Users", "Userid", vote.get("UserId"));
            JSONArray participants = new JSONArray();
            Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
            boolean voted = false;
            for (Object o : vote.getJSONArray("Ballots")) {
                JSONObject ballot = (JSONObject) o;
                voted |= SchoolStore.same(arg.getString("UserId"), ballot.get("UserId"));
                for (Object itemId : ballot.getJSONArray("ItemIds")) {
                    counts.merge((Integer) itemId, 1, Integer::sum);
                }
                JSONObject voter = store.row("Users", "Userid", ballot.get("UserId"));
                JSONObject participant = new JSONObject(true);
                participant.put("Name", voter == null ? "" : voter.getString("Name"));
                participant.put("Logo", voter == null ? "" : voter.getString("Headlogo"));
                participants.add(participant);
            }
            JSONArray items = new JSONArray();
            for (Object o : vote.getJSONArray("Items")) {
                JSONObject item = new JSONObject(true);
                item.putAll((JSONObject) o);
                item.put("Count", counts.getOrDefault(item.getInteger("ID"), 0));
                items.add(item);
            }
            JSONObject answer = new JSONObject(true);
            answer.put("Id", vote.getIntValue("Id"));
            for (String key : new String[] {"Title", "Detail", "VoteType", "IsMultiple", "StartTime", "EndTime"}) {
                answer.put(key, vote.get(key));
            }
            answer.put("Role", voted ? 1 : SchoolStore.same(arg.getString("UserId"), vote.get("UserId")) ? 2 : 0);
            answer.put("Name", publisher == null ? "" : publisher.getString("Name"));
            answer.put("Logo", publisher == null ? "" : publisher.getString("Headlogo"));
            answer.put("ItemList", items);
            answer.put("Participant", participants);
            return answer;
        }
    }

    /** Vote.aspx: user UserId's ballot in vote VoteId for the options ItemIds (comma-separated), once, while it runs. */
    Object castVote(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject vote = store.row("Votes", "Id", arg.getString("VoteId"));
            if (vote == null) {
                throw new SchoolStore.Refusal("投票不存在");
            }
            for (Object o : vote.getJSONArray("Ballots")) {
                if (SchoolStore.same(arg.getString("UserId"), ((JSONObject) o).get("UserId"))) {
                    throw new SchoolStore.Refusal("您已经投过票了");
                }
            }
            if (LocalDateTime.now().format(TIME).compareTo(vote.getString("EndTime")) >= 0) {
                throw new SchoolStore.Refusal("投票已结束");
            }
            List<Integer> options = new ArrayList<Integer>();
            for (Object item : vote.getJSONArray("Items")) {
                options.add(((JSONObject) item).getInteger("ID"));
            }
            JSONArray itemIds = new JSONArray();
            for (String id : (arg.getString("ItemIds") == null ? "" : arg.getString("ItemIds")).split(",")) {
                if (id.matches("\\d+") && options.contains(Integer.valueOf(id))) {
                    itemIds.add(Integer.valueOf(id));
                }
            }
            if (itemIds.isEmpty()) {
                throw new SchoolStore.Refusal("至少选择一项");
            }
            JSONObject ballot = new JSONObject(true);
            ballot.put("UserId", arg.getString("UserId"));
            ballot.put("ItemIds", itemIds);
            vote.getJSONArray("Ballots").add(ballot);
            return "";
        }
    }

    /** GetVoteByTeacherId.aspx: the votes user UserId published, newest first. */
    Object published(JSONObject arg) {
        synchronized (store) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject vote : rows("Votes")) {
                if (SchoolStore.same(arg.getString("UserId"), vote.get("UserId"))) {
                    JSONObject info = new JSONObject(true);
                    info.put("ID", vote.getIntValue("Id"));
                    for (String key : Arrays.asList("Title", "Detail", "EndTime")) {
                        info.put(key, vote.get(key));
                    }
                    found.add(info);
                }
            }
            found.sort(Comparator.comparingInt((JSONObject v) -> v.getIntValue("ID")).reversed());
            return page(found, arg);
        }
    }
}
