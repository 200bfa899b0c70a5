/*
 * Stand-in for the school API's endpoints behind the me tab's screens: pick-up card pictures, student documents
 * (and their shared page), the gate pass, class performance and teachers' attendance. Each answer is computed
 * from the request's "arg" JSON and the SchoolStore (Users, Devices, Courses, StudentPics, StudentDocuments,
 * Performances, AttendenceRules, Attendences); a punch is stored and shows up in the day's rule, the month's
 * figures and the history.
 */
package cn.com.ixvozo.stub.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class MeScreensEndpoints {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final SchoolStore store;
    private final GateDevice gate;

    MeScreensEndpoints(SchoolStore store, GateDevice gate) {
        this.store = store;
        this.gate = gate;
    }

    private JSONObject user(Object userId) throws SchoolStore.Refusal {
        return store.row("Users", "Userid", userId, "用户不存在");
    }

    /** A whole address on this server for an uploaded file (the app splits it at its host). */
    private static String address(String path) {
        return "http://127.0.0.1:" + Integer.getInteger("yxt.api.port", 18080) + "/Resource/Upload/" + path;
    }

    /** GetStudentPic.aspx: the latest pick-up picture of student UserId at school SchoolId, with its time. */
    Object studentPic(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject latest = null;
            for (Object o : store.table("StudentPics")) {
                JSONObject pic = (JSONObject) o;
                if (SchoolStore.same(arg.get("UserId"), pic.get("UserId")) && SchoolStore.same(arg.get("SchoolId"), pic.get("SchoolId"))
                        && (latest == null || pic.getString("Time").compareTo(latest.getString("Time")) > 0)) {
                    latest = pic;
                }
            }
            if (latest == null) {
                throw new SchoolStore.Refusal("暂无接送记录");
            }
            JSONObject answer = new JSONObject(true);
            answer.put("Picture", address("Pic/" + latest.getString("Picture")));
            answer.put("Time", latest.getString("Time"));
            return answer;
        }
    }

    /** GetStudentDocumentListByUserId.aspx: student StudentId's documents by group, each group's list as JSON text. */
    Object documents(JSONObject arg) {
        synchronized (store) {
            Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
            for (Object o : store.table("StudentDocuments")) {
                JSONObject doc = (JSONObject) o;
                if (SchoolStore.same(arg.get("StudentId"), doc.get("Studentid"))) {
                    JSONObject item = new JSONObject(true);
                    item.put("Documentid", doc.getString("Documentid"));
                    item.put("Title", doc.getString("Title"));
                    groups.computeIfAbsent(doc.getString("Codename"), k -> new JSONArray()).add(item);
                }
            }
            JSONArray answer = new JSONArray();
            for (Map.Entry<String, JSONArray> group : groups.entrySet()) {
                JSONObject item = new JSONObject(true);
                item.put("Codename", group.getKey());
                item.put("Documentlist", group.getValue().toJSONString());
                answer.add(item);
            }
            return answer;
        }
    }

    /** GetStudentDocumentById.aspx: document DocumentId with its HTML content. */
    Object document(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject doc = store.row("StudentDocuments", "Documentid", arg.getString("DocumentId"));
            if (doc == null) {
                throw new SchoolStore.Refusal("档案不存在");
            }
            JSONObject answer = new JSONObject(true);
            answer.put("Documentid", doc.getString("Documentid"));
            answer.put("Title", doc.getString("Title"));
            answer.put("Documentcontent", doc.getString("Documentcontent"));
            return answer;
        }
    }

    /** html/studentDocument.aspx?id=: a document as a web page, or null. */
    String documentPage(String id) {
        synchronized (store) {
            JSONObject doc = store.row("StudentDocuments", "Documentid", id);
            return doc == null ? null : SchoolStore.page(doc.getString("Title"), doc.getString("Documentcontent"));
        }
    }

    /**
     * Access/GetUserAccess.aspx: a gate pass at school SchoolId for user UserId, who must pick up a child there, asked
     * from Address: the school's gate device (this machine's gate stand-in), the user's card and its QR text, valid
     * for two hours.
     */
    Object userAccess(JSONObject arg) throws SchoolStore.Refusal {
        if (arg.getString("Address") == null || arg.getString("Address").isEmpty()) {
            throw new SchoolStore.Refusal("无法获取当前位置");
        }
        synchronized (store) {
            JSONObject user = user(arg.get("UserId"));
            JSONObject device = store.row("Devices", "Schoolid", arg.get("SchoolId"));
            boolean picksUp = false;
            JSONArray children = user.getJSONArray("Children");
            for (Object id : children == null ? new JSONArray() : children) {
                JSONObject child = store.row("Users", "Userid", id);
                picksUp |= child != null && SchoolStore.same(arg.get("SchoolId"), child.get("Schoolid"));
            }
            if (device == null || !picksUp) {
                throw new SchoolStore.Refusal("您没有该学校的接送权限");
            }
            String cardNo = "C" + user.getString("Uid");
            String validTime = LocalDateTime.now().plusHours(2).truncatedTo(ChronoUnit.SECONDS).format(TIME);
            JSONObject answer = new JSONObject(true);
            answer.put("QrCodeStr", "YXT-" + cardNo + "-" + validTime.replaceAll("\\D", ""));
            answer.put("ValidTime", validTime);
            answer.put("DeviceSN", device.getString("Deviceid"));
            answer.put("DeviceIP", "127.0.0.1");
            answer.put("DevicePort", gate.port());
            answer.put("CardNo", cardNo);
            return answer;
        }
    }

    /** wx/GetPerformanceCourse.aspx: the courses with performance records of user UserId. */
    Object performanceCourses(JSONObject arg) {
        synchronized (store) {
            Map<Integer, JSONObject> courses = new TreeMap<Integer, JSONObject>();
            for (Object o : store.table("Performances")) {
                JSONObject record = (JSONObject) o;
                JSONObject course = store.row("Courses", "Id", record.get("CourseId"));
                if (SchoolStore.same(arg.get("UserId"), record.get("UserId")) && course != null) {
                    JSONObject item = new JSONObject(true);
                    item.put("Id", course.getIntValue("Id"));
                    item.put("Name", course.getString("Name"));
                    courses.put(course.getIntValue("Id"), item);
                }
            }
            return new ArrayList<JSONObject>(courses.values());
        }
    }

    /**
     * wx/GetPerformance.aspx: user UserId's lessons of course CourseId by date ("MM/dd"): the lesson's attendance
     * rate, the mean correct rate of those present and the user's correct rate, in percent.
     */
    Object performance(JSONObject arg) {
        synchronized (store) {
            Map<String, List<JSONObject>> byDate = new TreeMap<String, List<JSONObject>>();
            for (Object o : store.table("Performances")) {
                JSONObject record = (JSONObject) o;
                if (SchoolStore.same(arg.get("CourseId"), record.get("CourseId"))) {
                    byDate.computeIfAbsent(record.getString("Date"), k -> new ArrayList<JSONObject>()).add(record);
                }
            }
            JSONArray answer = new JSONArray();
            for (Map.Entry<String, List<JSONObject>> lesson : byDate.entrySet()) {
                JSONObject own = null;
                int present = 0;
                double sum = 0;
                for (JSONObject record : lesson.getValue()) {
                    if (SchoolStore.same(arg.get("UserId"), record.get("UserId"))) {
                        own = record;
                    }
                    if (record.getBooleanValue("Present")) {
                        present++;
                        sum += record.getDoubleValue("CorrectRate");
                    }
                }
                if (own != null) {
                    JSONObject item = new JSONObject(true);
                    item.put("CreateDate", lesson.getKey().substring(5).replace('-', '/'));
                    item.put("Attendance", Math.round(present * 1000.0 / lesson.getValue().size()) / 10.0);
                    item.put("AvergeRate", present == 0 ? 0 : Math.round(sum * 10 / present) / 10.0);
                    item.put("CorrectRate", own.getDoubleValue("CorrectRate"));
                    answer.add(item);
                }
            }
            return answer;
        }
    }

    private JSONObject rule(Object schoolId) throws SchoolStore.Refusal {
        JSONObject rule = store.row("AttendenceRules", "Schoolid", schoolId);
        if (rule == null) {
            throw new SchoolStore.Refusal("该学校未设置考勤");
        }
        return rule;
    }

    /** The user's punch of this type on this day ("yyyy-MM-dd") as the app reads it, or null. */
    private JSONObject punch(Object userId, String date, int type) {
        for (Object o : store.table("Attendences")) {
            JSONObject punch = (JSONObject) o;
            if (SchoolStore.same(userId, punch.get("UserId")) && date.equals(punch.getString("Date")) && punch.getIntValue("Type") == type) {
                JSONObject data = new JSONObject(true);
                for (String key : new String[] {"Id", "CreateTime", "WifiName", "Address", "Status"}) {
                    data.put(key, punch.get(key));
                }
                return data;
            }
        }
        return null;
    }

    /** Access/GetAttendenceConfig.aspx: school SchoolId's rule, the server time and user UserId's punches today. */
    Object attendenceConfig(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            user(arg.get("UserId"));
            JSONObject answer = new JSONObject(true);
            answer.putAll(rule(arg.get("SchoolId")));
            answer.remove("Schoolid");
            String today = LocalDate.now().toString();
            answer.put("NowTime", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(TIME));
            answer.put("ShangbanData", punch(arg.get("UserId"), today, 0));
            answer.put("XiabanData", punch(arg.get("UserId"), today, 1));
            return answer;
        }
    }

    /**
     * Access/SetAttendenceData.aspx: user UserId punches now, Type 0 (start) or 1 (end) with Status, WifiName or
     * Address and Remark; Id, when not 0, is the user's punch that this one replaces. Answers the punch's id.
     */
    Object setAttendenceData(JSONObject arg) throws SchoolStore.Refusal {
        int type = arg.getIntValue("Type");
        if (type != 0 && type != 1) {
            throw new SchoolStore.Refusal("打卡类型错误");
        }
        synchronized (store) {
            user(arg.get("UserId"));
            String today = LocalDate.now().toString();
            JSONObject punch = null;
            if (arg.getIntValue("Id") != 0) {
                punch = store.row("Attendences", "Id", arg.getIntValue("Id"));
                if (punch == null || !SchoolStore.same(arg.get("UserId"), punch.get("UserId"))) {
                    throw new SchoolStore.Refusal("打卡记录不存在");
                }
            } else if (punch(arg.get("UserId"), today, type) != null) {
                throw new SchoolStore.Refusal(type == 0 ? "今天已打过上班卡" : "今天已打过下班卡");
            } else {
                int id = 0;
                for (Object o : store.table("Attendences")) {
                    id = Math.max(id, ((JSONObject) o).getIntValue("Id"));
                }
                punch = new JSONObject(true);
                punch.put("Id", id + 1);
                punch.put("UserId", arg.getString("UserId"));
                punch.put("Date", today);
                punch.put("Type", type);
                store.table("Attendences").add(punch);
            }
            punch.put("Status", arg.getIntValue("Status"));
            punch.put("CreateTime", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(TIME));
            punch.put("StandardTime", arg.getString("StandardTime"));
            for (String key : new String[] {"WifiName", "Address", "Remark"}) {
                punch.put(key, arg.getString(key) == null ? "" : arg.getString(key));
            }
            return punch.getIntValue("Id");
        }
    }

    /** QueryMonth as "yyyy-M" or "yyyy-MM". */
    private static YearMonth month(JSONObject arg) throws SchoolStore.Refusal {
        String[] parts = String.valueOf(arg.getString("QueryMonth")).split("-");
        try {
            return YearMonth.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } catch (RuntimeException e) {
            throw new SchoolStore.Refusal("月份格式错误");
        }
    }

    /** The user's punches in the month by day, each day's start and end punch (null when not made). */
    private Map<String, JSONObject[]> punches(Object userId, YearMonth month) {
        Map<String, JSONObject[]> days = new TreeMap<String, JSONObject[]>();
        for (Object o : store.table("Attendences")) {
            JSONObject punch = (JSONObject) o;
            String date = punch.getString("Date");
            if (SchoolStore.same(userId, punch.get("UserId")) && date.startsWith(month.toString())) {
                days.computeIfAbsent(date, k -> new JSONObject[2])[punch.getIntValue("Type")] = punch(userId, date, punch.getIntValue("Type"));
            }
        }
        return days;
    }

    /** Minutes between a punch's time and the rule's time. */
    private static int minutes(JSONObject punch, String ruleTime) {
        LocalTime at = LocalTime.parse(punch.getString("CreateTime").substring(11));
        return (int) Math.abs(ChronoUnit.MINUTES.between(LocalTime.parse(ruleTime), at));
    }

    /**
     * Access/GetMonthStatistics.aspx: user UserId's month QueryMonth: the six months to pick from (this one first),
     * days attended, late and early punches with their minutes, days with a punch missing, past working days
     * without a punch, and punches outside the range.
     */
    Object monthStatistics(JSONObject arg) throws SchoolStore.Refusal {
        YearMonth month = month(arg);
        synchronized (store) {
            JSONObject rule = rule(user(arg.get("UserId")).get("Schoolid"));
            JSONArray months = new JSONArray();
            for (int i = 0; i < 6; i++) {
                months.add(YearMonth.now().minusMonths(i).toString());
            }
            JSONArray attended = new JSONArray(), late = new JSONArray(), early = new JSONArray();
            JSONArray missed = new JSONArray(), absent = new JSONArray(), outside = new JSONArray();
            Map<String, JSONObject[]> days = punches(arg.get("UserId"), month);
            for (Map.Entry<String, JSONObject[]> day : days.entrySet()) {
                attended.add(day.getKey());
                JSONObject[] punches = day.getValue();
                if (punches[0] == null || punches[1] == null) {
                    missed.add(day.getKey());
                }
                for (int type = 0; type < 2; type++) {
                    JSONObject punch = punches[type];
                    int status = punch == null ? 0 : punch.getIntValue("Status");
                    if (status == 1 || status == 2) {
                        JSONObject delay = new JSONObject(true);
                        delay.put("DelayDate", punch.getString("CreateTime"));
                        delay.put("DelayTime", minutes(punch, rule.getString(type == 0 ? "ShangbanTime" : "XiabanTime")));
                        (status == 1 ? late : early).add(delay);
                    } else if (status == 3) {
                        JSONObject out = new JSONObject(true);
                        out.put("OutSideDate", punch.getString("CreateTime"));
                        out.put("Address", punch.getString("Address"));
                        outside.add(out);
                    }
                }
            }
            for (LocalDate day = month.atDay(1); day.isBefore(LocalDate.now()) && !day.isAfter(month.atEndOfMonth()); day = day.plusDays(1)) {
                if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY && !days.containsKey(day.toString())) {
                    absent.add(day.toString());
                }
            }
            JSONObject answer = new JSONObject(true);
            answer.put("Months", months);
            answer.put("Attendence", attended);
            answer.put("LateData", late);
            answer.put("EarlyData", early);
            answer.put("MissData", missed);
            answer.put("AbsentData", absent);
            answer.put("OutSideData", outside);
            return answer;
        }
    }

    /** Access/GetAttendenceHistory.aspx: user UserId's punches in month QueryMonth by day, with the rule's times. */
    Object attendenceHistory(JSONObject arg) throws SchoolStore.Refusal {
        YearMonth month = month(arg);
        synchronized (store) {
            JSONObject rule = rule(user(arg.get("UserId")).get("Schoolid"));
            JSONArray list = new JSONArray();
            for (Map.Entry<String, JSONObject[]> day : punches(arg.get("UserId"), month).entrySet()) {
                JSONObject item = new JSONObject(true);
                item.put("AttendenceDate", day.getKey());
                item.put("ShangbanData", day.getValue()[0]);
                item.put("XiabanData", day.getValue()[1]);
                list.add(item);
            }
            JSONObject answer = new JSONObject(true);
            answer.put("ShangbanTime", rule.getString("ShangbanTime"));
            answer.put("XiabanTime", rule.getString("XiabanTime"));
            answer.put("DataList", list);
            return answer;
        }
    }
}
