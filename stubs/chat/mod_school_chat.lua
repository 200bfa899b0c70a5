-- Prosody module of the school's chat server, loaded on the MUC component by prosody.cfg.lua. At start it makes
-- an account for every user of the API stand-in's seed data, with the password the app logs in with
-- (YXTOpenFireLoginManager), and each class room of their RoomIds with those users as members. Each message
-- said in a room is appended to a log (one JSON object a line), the room archive that the API stand-in's
-- GetMucMsgHistory reads.
local json = require "util.json";
local jid = require "util.jid";
local usermanager = require "core.usermanager";
local muc = module:depends("muc");

local user_host = module.host:gsub("^conference%.", "");
local password = "123456";
local log_file = module:get_option_string("school_muc_log");

module:hook_global("server-started", function ()
	local file = assert(io.open(module:get_option_string("school_data"), "r"));
	local data = json.decode(file:read("*a"));
	file:close();
	for _, user in ipairs(data.Users) do
		if not usermanager.user_exists(user.Mobile, user_host) then
			usermanager.create_user(user.Mobile, password, user_host);
		end
		for _, info in ipairs(type(user.RoomIds) == "table" and user.RoomIds or {}) do
			local room_jid = jid.prep(info.RoomId);
			if jid.host(room_jid) == module.host then
				local room = muc.get_room_from_jid(room_jid) or muc.create_room(room_jid);
				room:set_name(info.RoomName);
				room:set_persistent(true);
				room:set_affiliation(true, user.Mobile .. "@" .. user_host, "member");
			end
		end
	end
end);

module:hook("muc-add-history", function (event)
	local stanza, room = event.stanza, event.room;
	local body = stanza:get_child_text("body");
	local occupant = room:get_occupant_by_nick(stanza.attr.from);
	if not body or not occupant then return; end
	local file = assert(io.open(log_file, "a"));
	file:write(json.encode({
		RoomId = jid.node(room.jid), Sender = jid.node(occupant.bare_jid), PacketID = stanza.attr.id,
		Body = body, Stamp = os.time(),
	}), "\n");
	file:close();
end, 1);
