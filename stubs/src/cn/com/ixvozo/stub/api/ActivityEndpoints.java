/*
 * Stand-in for the school API's activity and class circle endpoints: the classes of a school by grade, school
 * activities with the works handed in (likes, comments), and the class circle (posts, likes, comments, delete).
 * Each answer is computed from the request's "arg" JSON and the SchoolStore (Users, Classes, Grades, Activities,
 * ActivityReplies, FriendCircles); a stored activity, work or post is announced to the users it concerns.
 */
package cn.com.ixvozo.stub.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class ActivityEndpoints {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final SchoolStore store;

    ActivityEndpoints(SchoolStore store) {
        this.store = store;
    }

    /** The value of a key whatever its case (Gson sends the beans' field names as they are spelt). */
    private static Object field(JSONObject row, String key) {
        for (String k : row.keySet()) {
            if (k.equalsIgnoreCase(key)) {
                return row.get(k);
            }
        }
        return null;
    }

    private static String text(JSONObject row, String key) {
        Object value = field(row, key);
        return value == null ? "" : value.toString();
    }

    private static JSONArray list(JSONObject row, String key) {
        Object value = field(row, key);
        return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
    }

    private JSONObject user(Object id) throws SchoolStore.Refusal {
        return store.row("Users", "Userid", id, "用户不存在");
    }

    /** The user's classes: those of the user's rooms (RoomId "classid@conference host"). */
    private static Set<String> classes(JSONObject user) {
        Set<String> ids = new LinkedHashSet<String>();
        for (Object room : list(user, "RoomIds")) {
            ids.add(((JSONObject) room).getString("RoomId").split("@")[0].toUpperCase());
        }
        return ids;
    }

    /** Whether the comma-separated class ids name one of the user's classes. */
    private static boolean reaches(String classIds, JSONObject user) {
        Set<String> mine = classes(user);
        for (String id : classIds.split(",")) {
            if (mine.contains(id.trim().toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    /** The users of these classes, the sender left out. */
    private List<String> members(String classIds, String senderId) {
        List<String> ids = new ArrayList<String>();
        for (Object o : store.table("Users")) {
            JSONObject user = (JSONObject) o;
            if (reaches(classIds, user) && !SchoolStore.same(senderId, user.getString("Userid"))) {
                ids.add(user.getString("Userid"));
            }
        }
        return ids;
    }

    private int nextId(String table) {
        int max = 0;
        for (Object o : store.table(table)) {
            max = Math.max(max, ((JSONObject) o).getIntValue("Id"));
        }
        return max + 1;
    }

    private static <T> List<T> page(List<T> rows, JSONObject arg) {
        int size = Math.max(arg.getIntValue("PageSize"), 1);
        int from = (Math.max(arg.getIntValue("PageIndex"), 1) - 1) * size;
        return new ArrayList<T>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    private static String decoded(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** GetClassList.aspx: the classes of UserId's school by grade, none picked. */
    Object classList(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject user = user(arg.getString("UserId"));
            JSONArray grades = new JSONArray();
            for (Object o : store.table("Grades")) {
                JSONObject grade = (JSONObject) o;
                if (!SchoolStore.same(grade.getString("Schoolid"), user.getString("Schoolid"))) {
                    continue;
                }
                JSONArray classes = new JSONArray();
                for (Object id : list(grade, "Classids")) {
                    JSONObject schoolClass = store.row("Classes", "Classid", id, "班级不存在");
                    JSONObject entry = new JSONObject(true);
                    entry.put("ClassId", schoolClass.getString("Classid"));
                    entry.put("ClassName", schoolClass.getString("Classname"));
                    entry.put("OnSelected", false);
                    classes.add(entry);
                }
                JSONObject entry = new JSONObject(true);
                entry.put("GradeName", grade.getString("Gradename"));
                entry.put("Classes", classes);
                grades.add(entry);
            }
            return grades;
        }
    }

    /** An activity as the list shows it: the publisher's name and head logo, its state and the number of participants. */
    private JSONObject activity(JSONObject row) throws SchoolStore.Refusal {
        JSONObject publisher = user(row.getString("UserId"));
        JSONObject answer = new JSONObject(true);
        answer.putAll(row);
        answer.remove("Target");
        answer.put("UserName", publisher.getString("Name"));
        answer.put("Logo", publisher.getString("Headlogo"));
        String now = LocalDateTime.now().format(MINUTE);
        boolean started = row.getString("StartTime").compareTo(now) <= 0;
        boolean ended = row.getString("EndTime").compareTo(now) <= 0;
        answer.put("IsOpen", ended ? 2 : started ? 1 : 0);
        Set<String> participants = new LinkedHashSet<String>();
        for (JSONObject reply : replies(row.getIntValue("Id"))) {
            participants.add(reply.getString("UserId"));
        }
        answer.put("Count", participants.size());
        return answer;
    }

    private boolean sees(JSONObject activity, JSONObject user) {
        return SchoolStore.same(activity.getString("UserId"), user.getString("Userid"))
                || reaches(activity.getString("Target"), user);
    }

    /** GetActivityList.aspx: the activities UserId published or whose classes UserId is in, top ones first, newest first. */
    Object activityList(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject user = user(arg.getString("UserId"));
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (Object o : store.table("Activities")) {
                if (sees((JSONObject) o, user)) {
                    found.add((JSONObject) o);
                }
            }
            found.sort(Comparator.comparing((JSONObject a) -> !a.getBooleanValue("IsTop"))
                    .thenComparing(a -> a.getString("CreateDate"), Comparator.reverseOrder()));
            List<JSONObject> answer = new ArrayList<JSONObject>();
            for (JSONObject row : page(found, arg)) {
                answer.add(activity(row));
            }
            return answer;
        }
    }

    /** GetActivityDetailByIdV2.aspx: activity Id, for a user who may see it. */
    Object activityDetail(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject row = store.row("Activities", "Id", arg.getString("Id"), "活动不存在");
            if (!sees(row, user(arg.getString("UserId")))) {
                throw new SchoolStore.Refusal("活动不存在");
            }
            return activity(row);
        }
    }

    /** AddActivity.aspx: a new activity from the Json the publish screen sends; its classes' users are told. */
    Object addActivity(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject sent = JSON.parseObject(arg.getString("Json"));
            JSONObject publisher = user(text(sent, "UserId"));
            if (text(sent, "Target").isEmpty()) {
                throw new SchoolStore.Refusal("请选择活动范围");
            }
            if (text(sent, "Title").isEmpty()) {
                throw new SchoolStore.Refusal("活动标题不能为空");
            }
            JSONObject row = new JSONObject(true);
            row.put("Id", nextId("Activities"));
            row.put("UserId", publisher.getString("Userid"));
            for (String key : new String[] {"Title", "Describe", "StartTime", "EndTime", "Target"}) {
                row.put(key, text(sent, key));
            }
            row.put("CreateDate", LocalDateTime.now().format(TIME));
            row.put("Images", list(sent, "Images"));
            for (String key : new String[] {"IsTop", "AllowText", "AllowImage", "AllowAudio"}) {
                row.put(key, Boolean.TRUE.equals(field(sent, key)));
            }
            store.table("Activities").add(row);
            store.announce(publisher.getString("Userid"), members(row.getString("Target"), publisher.getString("Userid")),
                    publisher.getString("Name") + "发布了活动：" + decoded(row.getString("Title")), "NewActivity",
                    row.getString("Id"));
            return row.getIntValue("Id");
        }
    }

    private List<JSONObject> replies(int activityId) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Object o : store.table("ActivityReplies")) {
            if (((JSONObject) o).getIntValue("ActivityId") == activityId) {
                found.add((JSONObject) o);
            }
        }
        return found;
    }

    /** A liked and commented item (a work or a post) as the screens read it, for the viewing user. */
    private JSONObject shown(JSONObject row, String viewerId) throws SchoolStore.Refusal {
        JSONObject author = user(row.getString("UserId"));
        JSONObject answer = new JSONObject(true);
        answer.put("Id", row.getIntValue("Id"));
        answer.put("UserId", author.getString("Userid"));
        answer.put("UserName", author.getString("Name"));
        answer.put("Logo", author.getString("Headlogo"));
        answer.put("CreateTime", row.getString("CreateTime"));
        answer.put("Content", row.getString("Content"));
        answer.put("AttachList", list(row, "AttachList"));
        List<String> likers = new ArrayList<String>();
        boolean liked = false;
        for (Object id : list(row, "Favors")) {
            likers.add(user(id).getString("Name"));
            liked |= SchoolStore.same(id, viewerId);
        }
        answer.put("IsFavor", liked ? 1 : 0);
        answer.put("FavorCount", likers.size());
        answer.put("FavorUser", String.join(",", likers));
        JSONArray comments = new JSONArray();
        for (Object o : list(row, "Comments")) {
            JSONObject comment = (JSONObject) o;
            JSONObject entry = new JSONObject(true);
            entry.put("Id", row.getIntValue("Id"));
            entry.put("FromUserId", comment.getString("FromUserId"));
            entry.put("FromUser", user(comment.getString("FromUserId")).getString("Name"));
            String to = comment.getString("ToUserId");
            entry.put("ToUserId", to);
            entry.put("ToUser", to.isEmpty() ? "" : user(to).getString("Name"));
            entry.put("CreateTime", comment.getString("CreateTime"));
            entry.put("Content", comment.getString("Content"));
            comments.add(entry);
        }
        answer.put("CommentList", comments);
        return answer;
    }

    /** GetActivityReplyListByID.aspx: the works handed in for activity Id, newest first. */
    Object replyList(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            store.row("Activities", "Id", arg.getString("Id"), "活动不存在");
            List<JSONObject> found = replies(arg.getIntValue("Id"));
            found.sort(Comparator.comparing((JSONObject r) -> r.getString("CreateTime")).reversed());
            List<JSONObject> answer = new ArrayList<JSONObject>();
            for (JSONObject row : page(found, arg)) {
                answer.add(shown(row, arg.getString("UserId")));
            }
            return answer;
        }
    }

    /** AddActivityReply.aspx: a work for a running activity that allows what it holds; the publisher is told. */
    Object addReply(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject sent = JSON.parseObject(arg.getString("Json"));
            JSONObject author = user(text(sent, "UserId"));
            JSONObject activity = store.row("Activities", "Id", text(sent, "ActivityId"), "活动不存在");
            if (activity(activity).getIntValue("IsOpen") != 1) {
                throw new SchoolStore.Refusal("活动不在进行中");
            }
            JSONArray attachments = new JSONArray();
            for (Object o : list(sent, "AttachList")) {
                JSONObject attach = new JSONObject(true);
                attach.put("FileName", text((JSONObject) o, "FileName"));
                attach.put("Type", text((JSONObject) o, "Type"));
                attach.put("OrderIndex", attachments.size());
                attach.put("Size", text((JSONObject) o, "Size"));
                attachments.add(attach);
            }
            if (text(sent, "Content").isEmpty() && attachments.isEmpty()) {
                throw new SchoolStore.Refusal("作品内容不能为空");
            }
            JSONObject row = new JSONObject(true);
            row.put("Id", nextId("ActivityReplies"));
            row.put("ActivityId", activity.getIntValue("Id"));
            row.put("UserId", author.getString("Userid"));
            row.put("Content", text(sent, "Content"));
            row.put("CreateTime", LocalDateTime.now().format(TIME));
            row.put("AttachList", attachments);
            row.put("Favors", new JSONArray());
            row.put("Comments", new JSONArray());
            store.table("ActivityReplies").add(row);
            List<String> publisher = new ArrayList<String>();
            if (!SchoolStore.same(activity.getString("UserId"), author.getString("Userid"))) {
                publisher.add(activity.getString("UserId"));
            }
            store.announce(author.getString("Userid"), publisher,
                    author.getString("Name") + "参与了活动：" + decoded(activity.getString("Title")), "ActivityReply",
                    row.getString("Id"));
            return row.getIntValue("Id");
        }
    }

    /** Action 1 adds UserId's like (the newest liker first), 0 takes it back. */
    private Object favor(JSONObject row, JSONObject arg) throws SchoolStore.Refusal {
        String userId = user(arg.getString("UserId")).getString("Userid");
        JSONArray favors = list(row, "Favors");
        favors.removeIf(id -> SchoolStore.same(id, userId));
        if (arg.getIntValue("Action") == 1) {
            favors.add(0, userId);
        }
        row.put("Favors", favors);
        return favors.size();
    }

    /** A comment from FromUserId, on the item itself (ToUserId empty) or answering ToUserId. */
    private Object comment(JSONObject row, JSONObject arg) throws SchoolStore.Refusal {
        String content = arg.getString("Content");
        if (content == null || content.isEmpty()) {
            throw new SchoolStore.Refusal("评论内容不能为空");
        }
        String to = arg.getString("ToUserId");
        JSONObject comment = new JSONObject(true);
        comment.put("FromUserId", user(arg.getString("FromUserId")).getString("Userid"));
        comment.put("ToUserId", to == null || to.isEmpty() ? "" : user(to).getString("Userid"));
        comment.put("Content", content);
        comment.put("CreateTime", LocalDateTime.now().format(TIME));
        JSONArray comments = list(row, "Comments");
        comments.add(comment);
        row.put("Comments", comments);
        return comments.size();
    }

    /** AddActivityReplyFavor.aspx */
    Object replyFavor(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            return favor(store.row("ActivityReplies", "Id", arg.getString("Id"), "作品不存在"), arg);
        }
    }

    /** AddActivityReplyComment.aspx */
    Object replyComment(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            return comment(store.row("ActivityReplies", "Id", arg.getString("Id"), "作品不存在"), arg);
        }
    }

    /** GetFriendCircleList.aspx: the posts of UserId's classes and UserId's own, newest first. */
    Object circle(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject user = user(arg.getString("UserId"));
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (Object o : store.table("FriendCircles")) {
                JSONObject post = (JSONObject) o;
                if (SchoolStore.same(post.getString("UserId"), user.getString("Userid")) || reaches(post.getString("ClassId"), user)) {
                    found.add(post);
                }
            }
            found.sort(Comparator.comparing((JSONObject p) -> p.getString("CreateTime")).reversed());
            List<JSONObject> answer = new ArrayList<JSONObject>();
            for (JSONObject row : page(found, arg)) {
                answer.add(shown(row, user.getString("Userid")));
            }
            return answer;
        }
    }

    /** AddFriendCircle.aspx: a post with text or pictures to the user's classes; their users are told. */
    Object addPost(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject sent = JSON.parseObject(arg.getString("Json"));
            JSONObject author = user(text(sent, "UserId"));
            String classIds = text(sent, "ClassId");
            if (classIds.isEmpty()) {
                throw new SchoolStore.Refusal("没有班级");
            }
            for (String id : classIds.split(",")) {
                if (!classes(author).contains(id.trim().toUpperCase())) {
                    throw new SchoolStore.Refusal("不能发布到这个班级");
                }
            }
            JSONArray attachments = new JSONArray();
            for (Object o : list(sent, "AttachList")) {
                JSONObject attach = new JSONObject(true);
                attach.put("FileName", text((JSONObject) o, "FileName"));
                attach.put("Type", text((JSONObject) o, "Type"));
                attach.put("Size", text((JSONObject) o, "Size"));
                attachments.add(attach);
            }
            if (text(sent, "Content").isEmpty() && attachments.isEmpty()) {
                throw new SchoolStore.Refusal("请发表您此刻的心情");
            }
            JSONObject row = new JSONObject(true);
            row.put("Id", nextId("FriendCircles"));
            row.put("UserId", author.getString("Userid"));
            row.put("Content", text(sent, "Content"));
            row.put("ClassId", classIds);
            row.put("CreateTime", LocalDateTime.now().format(TIME));
            row.put("AttachList", attachments);
            row.put("Favors", new JSONArray());
            row.put("Comments", new JSONArray());
            store.table("FriendCircles").add(row);
            store.announce(author.getString("Userid"), members(classIds, author.getString("Userid")),
                    author.getString("Name") + "发布了班级圈：" + decoded(row.getString("Content")), "FriendCircle",
                    row.getString("Id"));
            return row.getIntValue("Id");
        }
    }

    /** AddFriendCircleFavor.aspx */
    Object postFavor(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            return favor(store.row("FriendCircles", "Id", arg.getString("Id"), "动态不存在"), arg);
        }
    }

    /** AddFriendCircleComment.aspx */
    Object postComment(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            return comment(store.row("FriendCircles", "Id", arg.getString("Id"), "动态不存在"), arg);
        }
    }

    /** DeleteFriendCircle.aspx: only the author deletes a post. */
    Object deletePost(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject post = store.row("FriendCircles", "Id", arg.getString("Id"), "动态不存在");
            if (!SchoolStore.same(post.getString("UserId"), arg.getString("UserId"))) {
                throw new SchoolStore.Refusal("只能删除自己的动态");
            }
            store.table("FriendCircles").remove(post);
            return post.getIntValue("Id");
        }
    }

    /** GetDetailByTypeAndIdV2.aspx: Type 1 an activity's work, otherwise a class circle post, for UserId. */
    Object detail(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            boolean work = arg.getIntValue("Type") == 1;
            JSONObject row = store.row(work ? "ActivityReplies" : "FriendCircles", "Id", arg.getString("Id"),
                    work ? "作品不存在" : "动态不存在");
            return shown(row, user(arg.getString("UserId")).getString("Userid"));
        }
    }
}
