/*
 * Stand-in for the school API's server side (the "API/*.aspx" endpoints named in ConstantYXT):
 * the in-memory store seeded from stubs/school-data.json, and the answer of each endpoint,
 * computed from the request's "arg" JSON and the store.
 */
package cn.com.ixvozo.stub.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.netease.nimlib.local.LocalIM;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class SchoolStore {

    /** An answer with Status 0 and this message. */
    static class Refusal extends Exception {
        Refusal(String message) {
            super(message);
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final JSONObject data;

    SchoolStore(String path) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        data = JSON.parseObject(text, Feature.OrderedField);
    }

    JSONArray table(String name) {
        JSONArray rows = data.getJSONArray(name);
        if (rows == null) {
            rows = new JSONArray();
            data.put(name, rows);
        }
        return rows;
    }

    /** The row of the table whose field has this value, or null. */
    JSONObject row(String table, String field, Object value) {
        for (Object o : table(table)) {
            if (same(value, ((JSONObject) o).get(field))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The row of the table whose field has this value; refused with the message when there is none. */
    JSONObject row(String table, String field, Object value, String missing) throws Refusal {
        JSONObject row = row(table, field, value);
        if (row == null) {
            throw new Refusal(missing);
        }
        return row;
    }

    /** A web page with this title and HTML body, as the html/*.aspx pages are served. */
    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
                + "</body></html>";
    }

    static boolean same(Object a, Object b) {
        return a != null && b != null && a.toString().equalsIgnoreCase(b.toString());
    }

    /** Oss/GetStsToken.aspx: a temporary credential made for this request. */
    synchronized Object stsToken(JSONObject arg) {
        JSONObject oss = data.getJSONObject("Oss");
        long seconds = oss.getLongValue("DurationSeconds");
        JSONObject token = new JSONObject(true);
        token.put("AccessKeyId", "STS." + random(16));
        token.put("AccessKeySecret", random(30));
        token.put("SecurityToken", random(64));
        token.put("Expiration", Instant.now().plusSeconds(seconds).truncatedTo(ChronoUnit.SECONDS).toString());
        token.put("IsOss", oss.getIntValue("IsOss"));
        return token;
    }

    private static String random(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** AppLoginV5.aspx: the user whose mobile or ID card number is the account, if the password matches. */
    synchronized Object login(JSONObject arg) throws Refusal {
        String account = arg.getString("Account");
        String password = arg.getString("Password");
        for (Object o : table("Users")) {
            JSONObject user = (JSONObject) o;
            boolean named = same(account, user.getString("Mobile")) || same(account, user.getString("Idcard"));
            if (named && password != null && password.equals(user.getString("Password"))) {
                user.put("Lastlogintime", LocalDateTime.now().format(TIME));
                JSONObject answer = new JSONObject(true);
                answer.putAll(user);
                answer.remove("Password");
                return answer;
            }
        }
        throw new Refusal("账号或密码错误");
    }

    /** GetStationList.aspx: every station. */
    synchronized Object stations(JSONObject arg) {
        return table("Stations");
    }

    /** GetCodeByCategoryId.aspx: the codes of the category asked for, in their sort order. */
    synchronized Object codes(JSONObject arg) {
        String categoryId = arg.getString("CategoryId");
        List<JSONObject> codes = new ArrayList<JSONObject>();
        for (Object o : table("Codes")) {
            JSONObject code = (JSONObject) o;
            if (same(categoryId, code.getString("Categoryid"))) {
                codes.add(code);
            }
        }
        codes.sort(Comparator.comparingInt(c -> c.getIntValue("Sort")));
        return codes;
    }

    /**
     * GetArticleListV2.aspx: the articles of one code (ArticleCode) and station (Code), top ones
     * first, then newest first; page PageIndex (from 1) of PageSize rows, without the article body.
     */
    synchronized Object articles(JSONObject arg) {
        String articleCode = arg.getString("ArticleCode");
        String station = arg.getString("Code");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Object o : table("Articles")) {
            JSONObject article = (JSONObject) o;
            if (same(articleCode, article.getString("Articlecode")) && same(station, article.getString("Stationcode"))) {
                found.add(article);
            }
        }
        found.sort(Comparator.comparingInt((JSONObject a) -> -a.getIntValue("Istop"))
                .thenComparing(a -> a.getString("Publishtime"), Comparator.reverseOrder()));
        int size = Math.max(arg.getIntValue("PageSize"), 1);
        int from = (Math.max(arg.getIntValue("PageIndex"), 1) - 1) * size;
        List<JSONObject> page = new ArrayList<JSONObject>();
        for (int i = from; i < found.size() && i < from + size; i++) {
            JSONObject row = new JSONObject(true);
            row.putAll(found.get(i));
            row.remove("Content");
            page.add(row);
        }
        return page;
    }

    /** Whether some value in the store names this file (an image the data refers to). */
    synchronized boolean names(String fileName) {
        return mentions(data, fileName);
    }

    private static boolean mentions(Object value, String fileName) {
        if (value instanceof Map) {
            return mentions(((Map<?, ?>) value).values(), fileName);
        }
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                if (mentions(item, fileName)) {
                    return true;
                }
            }
            return false;
        }
        return value instanceof String && value.equals(fileName);
    }

    /**
     * The school server tells users of a new thing it stored (a notice, a letter or its reply, an activity or a
     * reply on it, a class-circle post, a pay item) by a notice message from the sender: NoticeAttachment's
     * content, types (as MsgViewHolderNotice reads them) and id of the stored thing.
     */
    synchronized void announce(String fromUserId, Collection<String> toUserIds, String content, String types, String id) {
        JSONObject attachment = new JSONObject(true);
        attachment.put("content", content);
        attachment.put("types", types);
        attachment.put("id", id);
        String from = mobile(fromUserId);
        for (String to : toUserIds) {
            if (from != null && mobile(to) != null) {
                LocalIM.get().sendCustomMessage(from, mobile(to), content, attachment.toJSONString());
            }
        }
    }

    /** The IM account (mobile) of a user, or null. */
    private String mobile(String userId) {
        JSONObject user = row("Users", "Userid", userId);
        return user == null ? null : user.getString("Mobile");
    }
}
