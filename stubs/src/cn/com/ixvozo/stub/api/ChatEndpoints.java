/*
 * Stand-in for the school API's chat endpoints (room members, do-not-disturb, room history) beside the chat
 * server (Debian's prosody, stubs/chat). Members are the users whose RoomIds hold the room; the mutes are the
 * store's DoNotDisturb rows; the history is read from the room archive that the chat server writes (the file
 * named by the system property yxt.chat.log, one JSON object a line, see stubs/chat/mod_school_chat.lua).
 * These answers are {"Status":..,"Content":..} objects inside the Content, as the chat screens read them.
 */
package cn.com.ixvozo.stub.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ChatEndpoints {

    private final SchoolStore store;

    ChatEndpoints(SchoolStore store) {
        this.store = store;
    }

    private static JSONObject result(Object content) {
        JSONObject result = new JSONObject(true);
        result.put("Status", 1);
        result.put("Content", content);
        return result;
    }

    /** The room of this user whose id ("node@conference.host") starts with roomId ("NODE"), or null. */
    static JSONObject room(JSONObject user, String roomId) {
        JSONArray rooms = user.getJSONArray("RoomIds");
        for (int i = 0; rooms != null && i < rooms.size(); i++) {
            JSONObject room = rooms.getJSONObject(i);
            if (SchoolStore.same(room.getString("RoomId").split("@")[0], roomId)) {
                return room;
            }
        }
        return null;
    }

    /** The user's chat address, "mobile@host", the host being the one whose MUC service holds the room. */
    static String jid(JSONObject user, JSONObject room) {
        return user.getString("Mobile") + "@" + room.getString("RoomId").split("@")[1].replaceFirst("^conference\\.", "");
    }

    /** Jid, Name and Logo of each member of the room. */
    JSONArray members(String roomId) {
        JSONArray members = new JSONArray();
        for (Object o : store.table("Users")) {
            JSONObject user = (JSONObject) o;
            JSONObject room = room(user, roomId);
            if (room != null) {
                JSONObject member = new JSONObject(true);
                member.put("Jid", jid(user, room));
                member.put("Name", user.getString("Name"));
                member.put("Logo", user.getString("Headlogo"));
                members.add(member);
            }
        }
        return members;
    }

    /** GetRoomMember.aspx: the members of RoomId. */
    Object roomMembers(JSONObject arg) {
        synchronized (store) {
            return result(members(arg.getString("RoomId")));
        }
    }

    private JSONObject mute(JSONObject arg) {
        for (Object o : store.table("DoNotDisturb")) {
            JSONObject row = (JSONObject) o;
            if (SchoolStore.same(row.get("Mobile"), arg.get("Mobile")) && SchoolStore.same(row.get("RoomId"), arg.get("RoomId"))) {
                return row;
            }
        }
        return null;
    }

    /** GetDoNotDisturb.aspx: "1" when Mobile has muted RoomId, else "0". */
    Object doNotDisturb(JSONObject arg) {
        synchronized (store) {
            return result(mute(arg) == null ? "0" : "1");
        }
    }

    /** SetDoNotDisturb.aspx: Action "1" mutes RoomId for Mobile, "0" unmutes it. */
    Object setDoNotDisturb(JSONObject arg) {
        synchronized (store) {
            JSONObject row = mute(arg);
            if ("1".equals(arg.getString("Action")) && row == null) {
                row = new JSONObject(true);
                row.put("Mobile", arg.getString("Mobile"));
                row.put("RoomId", arg.getString("RoomId").toUpperCase());
                store.table("DoNotDisturb").add(row);
            } else if ("0".equals(arg.getString("Action")) && row != null) {
                store.table("DoNotDisturb").remove(row);
            }
            return result(arg.getString("Action"));
        }
    }

    /**
     * GetMucMsgHistory.aspx: the messages said in RoomId after Time ("yyyy-MM-dd HH:mm:ss", empty for all), oldest
     * first, each with its PacketID, Sender (mobile), NickName (the sender's chat address), Body and CreateDate.
     */
    Object history(JSONObject arg) throws SchoolStore.Refusal {
        String roomId = arg.getString("RoomId");
        String time = arg.getString("Time") == null ? "" : arg.getString("Time");
        Path log = Paths.get(System.getProperty("yxt.chat.log", "/tmp/yxt-chat/muc-log.jsonl"));
        List<String> lines = new ArrayList<String>();
        try {
            if (Files.exists(log)) {
                lines = Files.readAllLines(log, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new SchoolStore.Refusal("聊天记录读取失败");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONArray messages = new JSONArray();
        synchronized (store) {
            for (String line : lines) {
                JSONObject said = JSON.parseObject(line);
                String date = format.format(new Date(said.getLongValue("Stamp") * 1000));
                if (!SchoolStore.same(said.get("RoomId"), roomId) || date.compareTo(time) <= 0) {
                    continue;
                }
                JSONObject message = new JSONObject(true);
                message.put("PacketID", said.getString("PacketID"));
                message.put("Sender", said.getString("Sender"));
                message.put("NickName", said.getString("Sender"));
                for (Object o : store.table("Users")) {
                    JSONObject user = (JSONObject) o;
                    if (SchoolStore.same(user.get("Mobile"), said.get("Sender")) && room(user, roomId) != null) {
                        message.put("NickName", jid(user, room(user, roomId)));
                    }
                }
                message.put("Body", said.getString("Body"));
                message.put("CreateDate", date);
                messages.add(message);
            }
        }
        return result(messages);
    }
}
