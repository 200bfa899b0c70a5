/*
 * Stand-in for the school API's home tab endpoints (article, course tab, course list, course detail,
 * cart and free sign-up) and the article web page that ConstantYXT.SHARE_URL names. Answers are
 * computed from the request and the SchoolStore: carts and taken courses are kept in its "Carts" and
 * "MyCourses" tables.
 */
package cn.com.ixvozo.stub.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class HomeEndpoints {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The home tab code whose codes are the course categories. */
    private static final String COURSE_TAB = "FF89EE4D-B844-46F6-B36B-81206ABF7F58";

    private final SchoolStore store;

    HomeEndpoints(SchoolStore store) {
        this.store = store;
    }

    /** GetArticleByIdV2.aspx: the article ArticleId as HTML (type 0) with its title, time and author. */
    Object article(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject article = find("Articles", "Articleid", arg.getString("ArticleId"));
            JSONObject answer = new JSONObject(true);
            answer.put("Type", 0);
            answer.put("Fulltitle", article.getString("Fulltitle"));
            answer.put("ArticleContent", body(article));
            return answer;
        }
    }

    /** GET html/article.aspx?id=...: the article as a web page, or null when no article has that id. */
    String articlePage(String id) {
        synchronized (store) {
            try {
                JSONObject article = find("Articles", "Articleid", id);
                return SchoolStore.page(article.getString("Fulltitle"), body(article));
            } catch (SchoolStore.Refusal none) {
                return null;
            }
        }
    }

    private static String body(JSONObject article) {
        return "<h3>" + article.getString("Fulltitle") + "</h3><p>" + article.getString("Publishtime") + " "
                + article.getString("Author") + "</p>" + article.getString("Content");
    }

    /**
     * wx/GetIndexV2.aspx: the course tab of station Code: its title, the station's top articles
     * (newest first) for the banner and the station's courses.
     */
    Object index(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            String station = arg.getString("Code");
            List<JSONObject> top = new ArrayList<JSONObject>();
            for (Object o : store.table("Articles")) {
                JSONObject article = (JSONObject) o;
                if (article.getIntValue("Istop") == 1 && SchoolStore.same(station, article.getString("Stationcode"))) {
                    top.add(article);
                }
            }
            top.sort(Comparator.comparing((JSONObject a) -> a.getString("Publishtime")).reversed());
            JSONArray banner = new JSONArray();
            for (JSONObject article : top) {
                JSONObject item = new JSONObject(true);
                item.put("ArticleId", article.getString("Articleid"));
                item.put("FullTitle", article.getString("Fulltitle"));
                item.put("SimpleTitle", article.getString("Simpletitle"));
                item.put("ImgTitle", article.getString("Imgtitle"));
                item.put("TitleCss", article.getString("Titlecss"));
                banner.add(item);
            }
            JSONArray courses = new JSONArray();
            for (Object o : store.table("Courses")) {
                JSONObject course = (JSONObject) o;
                if (SchoolStore.same(station, course.getString("Stationcode"))) {
                    courses.add(courseInfo(course));
                }
            }
            JSONObject answer = new JSONObject(true);
            answer.put("Title", find("Codes", "Codeid", COURSE_TAB).getString("Codename"));
            answer.put("NewsList", banner);
            answer.put("CourseList", courses);
            return answer;
        }
    }

    /** wx/GetCourseListV2.aspx: the course categories in their sort order, each with its courses; empty ones left out. */
    Object courses(JSONObject arg) {
        synchronized (store) {
            List<JSONObject> categories = new ArrayList<JSONObject>();
            for (Object o : store.table("Codes")) {
                JSONObject code = (JSONObject) o;
                if (SchoolStore.same(COURSE_TAB, code.getString("Categoryid"))) {
                    categories.add(code);
                }
            }
            categories.sort(Comparator.comparingInt(c -> c.getIntValue("Sort")));
            JSONArray answer = new JSONArray();
            for (JSONObject category : categories) {
                JSONArray list = new JSONArray();
                for (Object o : store.table("Courses")) {
                    JSONObject course = (JSONObject) o;
                    if (SchoolStore.same(category.getString("Codeid"), course.getString("Code"))) {
                        list.add(courseInfo(course));
                    }
                }
                if (!list.isEmpty()) {
                    JSONObject row = new JSONObject(true);
                    row.put("CateGory", category.getString("Codename"));
                    row.put("CourseList", list);
                    answer.add(row);
                }
            }
            return answer;
        }
    }

    private static JSONObject courseInfo(JSONObject course) {
        JSONObject info = new JSONObject(true);
        for (String key : new String[] {"Id", "Name", "ImageUrl", "Teacher", "StartDate", "Price", "NewPrice", "Type"}) {
            info.put(key, course.get(key));
        }
        return info;
    }

    /**
     * wx/GetCourseDetail.aspx: course CourseId with its class time, enrolment end, whether it is on
     * sale, and its class groups: each one's date range (first to last lesson), lesson count and lessons.
     */
    Object courseDetail(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject course = find("Courses", "Id", arg.getString("CourseId"));
            JSONObject term = find("CourseTerms", "CourseId", course.getString("Id"));
            JSONArray groups = new JSONArray();
            for (Object c : term.getJSONArray("Classes")) {
                JSONArray lessons = (JSONArray) c;
                JSONArray schedule = new JSONArray();
                for (int i = 0; i < lessons.size(); i++) {
                    JSONObject lesson = new JSONObject(true);
                    lesson.put("OrderIndex", i + 1);
                    lesson.putAll(lessons.getJSONObject(i));
                    schedule.add(lesson);
                }
                JSONObject group = new JSONObject(true);
                group.put("DateRange", lessons.getJSONObject(0).getString("ClassDate") + "至"
                        + lessons.getJSONObject(lessons.size() - 1).getString("ClassDate"));
                group.put("Keci", lessons.size());
                group.put("ScheduleList", schedule);
                groups.add(group);
            }
            JSONObject answer = new JSONObject(true);
            for (String key : new String[] {"Id", "Name", "ImageUrl", "Price", "NewPrice", "StartDate"}) {
                answer.put(key, course.get(key));
            }
            answer.put("StartTime", term.getString("ClassTime"));
            answer.put("EndTime", term.getString("EnrollEnd"));
            answer.put("IsOpen", term.getBooleanValue("Open"));
            answer.put("CourseList", groups);
            return answer;
        }
    }

    /** wx/AddCart.aspx: puts course CourseId in the cart of user UserId. */
    Object addCart(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject course = onSale(arg);
            String userId = user(arg);
            if (holds("Carts", userId, course)) {
                throw new SchoolStore.Refusal("该课程已在购物车中");
            }
            store.table("Carts").add(entry(userId, course));
            return "已加入购物车";
        }
    }

    /** wx/AddFreeCourse.aspx: signs user UserId up for the free course CourseId. */
    Object addFreeCourse(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject course = onSale(arg);
            String userId = user(arg);
            if (course.getDoubleValue("NewPrice") != 0) {
                throw new SchoolStore.Refusal("该课程不是免费课程");
            }
            if (holds("MyCourses", userId, course)) {
                throw new SchoolStore.Refusal("您已报名该课程");
            }
            JSONObject taken = entry(userId, course);
            taken.put("Source", "Free");
            store.table("MyCourses").add(taken);
            return "报名成功";
        }
    }

    private JSONObject onSale(JSONObject arg) throws SchoolStore.Refusal {
        JSONObject course = find("Courses", "Id", arg.getString("CourseId"));
        if (!find("CourseTerms", "CourseId", course.getString("Id")).getBooleanValue("Open")) {
            throw new SchoolStore.Refusal("该课程未开课");
        }
        return course;
    }

    private String user(JSONObject arg) throws SchoolStore.Refusal {
        try {
            return find("Users", "Userid", arg.getString("UserId")).getString("Userid");
        } catch (SchoolStore.Refusal unknown) {
            throw new SchoolStore.Refusal("请先登录");
        }
    }

    private boolean holds(String table, String userId, JSONObject course) {
        for (Object o : store.table(table)) {
            JSONObject row = (JSONObject) o;
            if (SchoolStore.same(userId, row.getString("UserId")) && SchoolStore.same(course.getString("Id"), row.getString("CourseId"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject entry(String userId, JSONObject course) {
        JSONObject row = new JSONObject(true);
        row.put("UserId", userId);
        row.put("CourseId", course.getIntValue("Id"));
        row.put("AddTime", LocalDateTime.now().format(TIME));
        return row;
    }

    private JSONObject find(String table, String key, String value) throws SchoolStore.Refusal {
        return store.row(table, key, value, "没有找到相关内容");
    }
}
