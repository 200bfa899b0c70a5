-- Config of the school's chat server for this project: Debian's prosody on 127.0.0.1:5222, TLS required, an
-- account per seeded user and a MUC component for the class rooms (see mod_school_chat.lua). setup.sh fills in
-- @DIR@ (the run directory), @STUBS@ (this folder) and @DATA@ (the seed data) and starts prosody with it.
run_as_root = true
pidfile = "@DIR@/prosody.pid"
data_path = "@DIR@/data"
log = { info = "@DIR@/prosody.log" }
plugin_paths = { "@STUBS@" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "register", "offline", "posix" }
modules_disabled = { "s2s" }

-- the app registers an account itself when logging in fails (XmppConnectionTool.regist)
allow_registration = true
c2s_require_encryption = true
authentication = "internal_hashed"
storage = "memory"
certificates = "@DIR@"
ssl = { certificate = "@DIR@/chat.crt", key = "@DIR@/chat.key" }

VirtualHost "localhost"

Component "conference.localhost" "muc"
	modules_enabled = { "school_chat" }
	school_data = "@DATA@"
	school_muc_log = "@DIR@/muc-log.jsonl"
