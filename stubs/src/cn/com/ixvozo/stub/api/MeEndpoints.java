/*
 * Stand-in for the school API's me tab endpoints (user info, children, pickup schools, head logo upload, my
 * courses): each answer is computed from the request's "arg" JSON and the SchoolStore (Users, Classes, Schools,
 * Devices, Courses, MyCourses, Orders). Uploaded head logos are kept in memory and served back by the server
 * under /Resource/Upload/HeadLogo/<name>.
 */
package cn.com.ixvozo.stub.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MeEndpoints {

    private final SchoolStore store;
    /** Uploaded head logos by file name. */
    private final Map<String, byte[]> headLogos = new HashMap<String, byte[]>();

    MeEndpoints(SchoolStore store) {
        this.store = store;
    }

    private JSONObject user(JSONObject arg) throws SchoolStore.Refusal {
        JSONObject user = store.row("Users", "Userid", arg.getString("UserId"));
        if (user == null) {
            throw new SchoolStore.Refusal("用户不存在");
        }
        return user;
    }

    private static JSONArray list(JSONObject row, String key) {
        JSONArray list = row.getJSONArray(key);
        return list == null ? new JSONArray() : list;
    }

    /** The school logo's whole address on this server (the app splits it at its host). */
    private static String logoAddress(String logo) {
        return "http://127.0.0.1:" + Integer.getInteger("yxt.api.port", 18080) + "/Resource/Upload/Logo/" + logo;
    }

    private boolean hasDevices(Object schoolId) {
        return store.row("Devices", "Schoolid", schoolId) != null;
    }

    /**
     * GetUserInfoV2.aspx: user UserId with flag, parent bit, head logo, school and classes: the classes of the
     * user's rooms (RoomId "classid@conference host"), ids and names comma-separated in the same order.
     */
    Object userInfo(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject user = user(arg);
            JSONObject answer = new JSONObject(true);
            for (String key : new String[] {"Userid", "Name", "Mobile", "Flag", "Isparent", "Headlogo", "Schoolid", "School"}) {
                answer.put(key, user.containsKey(key) ? user.get(key) : "");
            }
            answer.put("RoomIds", list(user, "RoomIds"));
            List<String> ids = new ArrayList<String>();
            List<String> names = new ArrayList<String>();
            for (Object room : list(user, "RoomIds")) {
                JSONObject schoolClass = store.row("Classes", "Classid", ((JSONObject) room).getString("RoomId").split("@")[0]);
                if (schoolClass != null) {
                    ids.add(schoolClass.getString("Classid"));
                    names.add(schoolClass.getString("Classname"));
                }
            }
            answer.put("ClassId", String.join(",", ids));
            answer.put("Classname", String.join(",", names));
            return answer;
        }
    }

    /**
     * GetChildrenByParentIdV3.aspx: the children of parent UserId with class and school; Showjsk (a pickup card)
     * when the child's school has gate devices.
     */
    Object children(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONArray answer = new JSONArray();
            for (Object id : list(user(arg), "Children")) {
                JSONObject child = store.row("Users", "Userid", id);
                if (child == null) {
                    continue;
                }
                JSONObject school = store.row("Schools", "Schoolid", child.get("Schoolid"));
                JSONObject item = new JSONObject(true);
                item.put("UserId", child.getString("Userid"));
                item.put("Name", child.getString("Name"));
                item.put("ClassName", child.getString("Classname"));
                item.put("SchoolId", school == null ? null : school.getString("Schoolid"));
                item.put("SchoolName", school == null ? "" : school.getString("Schoolname"));
                item.put("Logo", school == null ? "" : logoAddress(school.getString("Logo")));
                item.put("Showjsk", school != null && hasDevices(school.get("Schoolid")));
                answer.add(item);
            }
            return answer;
        }
    }

    /** Access/GetDeviceList.aspx: ParentList, the schools with gate devices where user UserId picks up a child. */
    Object deviceList(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            Set<Object> schoolIds = new LinkedHashSet<Object>();
            for (Object id : list(user(arg), "Children")) {
                JSONObject child = store.row("Users", "Userid", id);
                if (child != null && hasDevices(child.get("Schoolid"))) {
                    schoolIds.add(child.getString("Schoolid").toUpperCase());
                }
            }
            JSONArray schools = new JSONArray();
            for (Object schoolId : schoolIds) {
                JSONObject school = store.row("Schools", "Schoolid", schoolId);
                JSONObject item = new JSONObject(true);
                item.put("SchoolId", school.getString("Schoolid"));
                item.put("SchoolName", school.getString("Schoolname"));
                item.put("Logo", school.getString("Logo"));
                schools.add(item);
            }
            JSONObject answer = new JSONObject(true);
            answer.put("ParentList", schools);
            return answer;
        }
    }

    /**
     * UpdateHeadLogo.aspx (multipart): the uploaded "file" becomes user UserId's head logo, named after the user
     * with extension Ext; answers the new name.
     */
    Object updateHeadLogo(JSONObject arg) throws SchoolStore.Refusal {
        byte[] file = arg.getBytes("file");
        if (file == null || file.length == 0) {
            throw new SchoolStore.Refusal("请选择图片");
        }
        String ext = arg.getString("Ext");
        synchronized (store) {
            JSONObject user = user(arg);
            String name = "head" + user.getString("Uid") + "_" + System.currentTimeMillis() + "."
                    + (ext != null && ext.matches("[A-Za-z0-9]{1,5}") ? ext : "jpg");
            headLogos.put(name, file);
            user.put("Headlogo", name);
            return name;
        }
    }

    /** The bytes of an uploaded head logo, or null. */
    byte[] headLogo(String name) {
        synchronized (store) {
            return headLogos.get(name);
        }
    }

    /**
     * wx/GetMyCourseV2.aspx: the courses user UserId has taken, free sign-ups (MyCourses) and paid orders (Orders
     * rows with Status 1 and their CourseIds), each once; page PageIndex (from 1) of PageSize. The app asks for
     * Status 0, all of them.
     */
    Object myCourses(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            String userId = user(arg).getString("Userid");
            Set<String> courseIds = new LinkedHashSet<String>();
            for (Object o : store.table("MyCourses")) {
                JSONObject taken = (JSONObject) o;
                if (SchoolStore.same(userId, taken.get("UserId"))) {
                    courseIds.add(taken.getString("CourseId"));
                }
            }
            for (Object o : store.table("Orders")) {
                JSONObject order = (JSONObject) o;
                if (SchoolStore.same(userId, order.get("UserId")) && order.getIntValue("Status") == 1) {
                    for (Object id : list(order, "CourseIds")) {
                        courseIds.add(String.valueOf(id));
                    }
                }
            }
            List<JSONObject> courses = new ArrayList<JSONObject>();
            for (String id : courseIds) {
                JSONObject course = store.row("Courses", "Id", id);
                if (course != null) {
                    JSONObject info = new JSONObject(true);
                    for (String key : new String[] {"Id", "Name", "ImageUrl", "Teacher", "StartDate", "Price", "NewPrice", "Type"}) {
                        info.put(key, course.get(key));
                    }
                    courses.add(info);
                }
            }
            int size = Math.max(arg.getIntValue("PageSize"), 1);
            int from = (Math.max(arg.getIntValue("PageIndex"), 1) - 1) * size;
            return courses.subList(Math.min(from, courses.size()), Math.min(from + size, courses.size()));
        }
    }
}
