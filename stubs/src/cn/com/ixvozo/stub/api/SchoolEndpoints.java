/*
 * Stand-in for the school API's school endpoints (schools by category, a school's content and
 * introduction, the principal's mailbox), answering from the store's Schools, Articles,
 * PrincipalMails and Users tables.
 */
package cn.com.ixvozo.stub.api;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

class SchoolEndpoints {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final SchoolStore store;

    SchoolEndpoints(SchoolStore store) {
        this.store = store;
    }

    /** GetSchSchoolInfoListV2.aspx: the schools of one category (SchoolType) at one station (Code). */
    Object schools(JSONObject arg) {
        synchronized (store) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject school : rows("Schools")) {
                if (SchoolStore.same(arg.getString("SchoolType"), school.getString("Schooltype"))
                        && SchoolStore.same(arg.getString("Code"), school.getString("Stationcode"))) {
                    JSONObject row = new JSONObject(true);
                    row.put("Schoolid", school.getString("Schoolid"));
                    row.put("Schoolname", school.getString("Schoolname"));
                    // The list gives the logo's whole address on this server, as the app splits it at its host.
                    row.put("Logo", "http://127.0.0.1:" + Integer.getInteger("yxt.api.port", 18080)
                            + "/Resource/Upload/Logo/" + school.getString("Logo"));
                    found.add(row);
                }
            }
            return found;
        }
    }

    /** GetSchooContent.aspx: a school's (SchoolId) items of one content code (TypeCodeId), newest first. */
    Object content(JSONObject arg) {
        synchronized (store) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject item : rows("Articles")) {
                if (SchoolStore.same(arg.getString("SchoolId"), item.getString("Schoolid"))
                        && SchoolStore.same(arg.getString("TypeCodeId"), item.getString("Articlecode"))) {
                    JSONObject row = new JSONObject(true);
                    row.putAll(item);
                    row.remove("Content");
                    found.add(row);
                }
            }
            found.sort(Comparator.comparing((JSONObject a) -> a.getString("Createdate")).reversed());
            return found;
        }
    }

    /** GetSchoolIntroduce.aspx: the school's introduction, as HTML. */
    Object introduction(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            return school(arg.getString("SchoolId")).getString("Introduce");
        }
    }

    /** GET html/schoolIntroduce.aspx?id=...: the school's introduction as a web page, or null when no school has that id. */
    String introductionPage(String id) {
        synchronized (store) {
            JSONObject school = store.row("Schools", "Schoolid", id);
            return school == null ? null : SchoolStore.page(school.getString("Schoolname"), school.getString("Introduce"));
        }
    }

    /** GetPrincipalMailboxByUserId.aspx: the letters the user (UserId) wrote, newest first, with any reply. */
    Object letters(JSONObject arg) {
        synchronized (store) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject mail : rows("PrincipalMails")) {
                if (SchoolStore.same(arg.getString("UserId"), mail.getString("Userid"))) {
                    found.add(mail);
                }
            }
            found.sort(Comparator.comparing((JSONObject a) -> a.getString("Createdate")).reversed());
            return found;
        }
    }

    /** AddPrincipalMailbox.aspx: a letter from UserId to the principal of SchoolId; it awaits a reply. */
    Object sendLetter(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            String content = arg.getString("MailContent");
            if (content == null || content.trim().isEmpty()) {
                throw new SchoolStore.Refusal("内容不能为空");
            }
            JSONObject user = user(arg.getString("UserId"));
            JSONObject school = school(arg.getString("SchoolId"));
            JSONObject mail = new JSONObject(true);
            mail.put("Mailid", UUID.randomUUID().toString().toUpperCase());
            mail.put("Userid", user.getString("Userid"));
            mail.put("Schoolid", school.getString("Schoolid"));
            mail.put("Mailcontent", content);
            mail.put("Createdate", LocalDateTime.now().format(TIME));
            mail.put("Status", 0);
            store.table("PrincipalMails").add(mail);
            store.announce(user.getString("Userid"), Collections.singletonList(school.getString("Principalid")),
                    user.getString("Name") + "给您写了一封信", "AddMail", mail.getString("Mailid"));
            return "发送成功";
        }
    }

    /** GetMailBoxDetail.aspx: one letter (MailId) for its writer or its school's principal (UserId). */
    Object letter(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject mail = mail(arg.getString("MailId"));
            JSONObject school = school(mail.getString("Schoolid"));
            String reader = arg.getString("UserId");
            if (!SchoolStore.same(reader, mail.getString("Userid")) && !SchoolStore.same(reader, school.getString("Principalid"))) {
                throw new SchoolStore.Refusal("无权查看该信件");
            }
            JSONObject writer = user(mail.getString("Userid"));
            JSONObject answer = new JSONObject(true);
            answer.put("HeadLogo", writer.getString("Headlogo"));
            answer.put("UserName", writer.getString("Name"));
            answer.put("CreateDate", mail.getString("Createdate"));
            answer.put("MailContent", mail.getString("Mailcontent"));
            answer.put("Status", mail.getIntValue("Status"));
            answer.put("SchoolLogo", school.getString("Logo"));
            answer.put("SchoolName", school.getString("Schoolname"));
            answer.put("ReplyDate", mail.getString("Replydate"));
            answer.put("ReplyContent", mail.getString("Replycontent"));
            return answer;
        }
    }

    /** AddMailBoxReply.aspx: the principal (UserId) of the letter's school answers it (ReplyContent), once. */
    Object reply(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            String content = arg.getString("ReplyContent");
            if (content == null || content.trim().isEmpty()) {
                throw new SchoolStore.Refusal("内容不能为空");
            }
            JSONObject mail = mail(arg.getString("MailId"));
            if (!SchoolStore.same(arg.getString("UserId"), school(mail.getString("Schoolid")).getString("Principalid"))) {
                throw new SchoolStore.Refusal("只有校长可以回复");
            }
            if (mail.getIntValue("Status") != 0) {
                throw new SchoolStore.Refusal("该信件已回复");
            }
            mail.put("Status", 1);
            mail.put("Replycontent", content);
            mail.put("Replydate", LocalDateTime.now().format(TIME));
            store.announce(arg.getString("UserId"), Collections.singletonList(mail.getString("Userid")),
                    "校长回复了您的信件", "ReplyMail", mail.getString("Schoolid"));
            return "回复成功";
        }
    }

    private List<JSONObject> rows(String table) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object o : store.table(table)) {
            rows.add((JSONObject) o);
        }
        return rows;
    }

    private JSONObject school(String id) throws SchoolStore.Refusal {
        return store.row("Schools", "Schoolid", id, "学校不存在");
    }

    private JSONObject user(String id) throws SchoolStore.Refusal {
        return store.row("Users", "Userid", id, "用户不存在");
    }

    private JSONObject mail(String id) throws SchoolStore.Refusal {
        return store.row("PrincipalMails", "Mailid", id, "信件不存在");
    }
}
