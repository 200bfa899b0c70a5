/*
 * Stand-in for the school API's contact endpoint as the chat login reads it (minimal; issue 13 owns the full
 * ContactEndpoints): a user's contacts by class room, answered from the store's Users.
 */
package cn.com.ixvozo.stub.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class ContactEndpoints {

    private final SchoolStore store;
    private final ChatEndpoints chat;

    ContactEndpoints(SchoolStore store, ChatEndpoints chat) {
        this.store = store;
        this.chat = chat;
    }

    /**
     * GetContactorByUserIdV2.aspx: for each class room of UserId, its ClassJid, Groupname and Contactor, the other
     * members with their chat address (Jid), Name and Headlogo.
     */
    Object contacts(JSONObject arg) throws SchoolStore.Refusal {
        synchronized (store) {
            JSONObject user = null;
            for (Object o : store.table("Users")) {
                if (SchoolStore.same(((JSONObject) o).get("Userid"), arg.get("UserId"))) {
                    user = (JSONObject) o;
                }
            }
            if (user == null) {
                throw new SchoolStore.Refusal("用户不存在");
            }
            JSONArray groups = new JSONArray();
            JSONArray rooms = user.getJSONArray("RoomIds");
            for (int i = 0; rooms != null && i < rooms.size(); i++) {
                JSONObject room = rooms.getJSONObject(i);
                JSONArray contacts = new JSONArray();
                for (Object o : chat.members(room.getString("RoomId").split("@")[0])) {
                    JSONObject member = (JSONObject) o;
                    if (!member.getString("Jid").equals(ChatEndpoints.jid(user, room))) {
                        JSONObject contact = new JSONObject(true);
                        contact.put("Jid", member.getString("Jid"));
                        contact.put("Name", member.getString("Name"));
                        contact.put("Headlogo", member.getString("Logo"));
                        contacts.add(contact);
                    }
                }
                JSONObject group = new JSONObject(true);
                group.put("ClassJid", room.getString("RoomId"));
                group.put("Groupname", room.getString("RoomName"));
                group.put("Contactor", contacts);
                groups.add(group);
            }
            return groups;
        }
    }
}
