-- The local XMPP server of the IM part, for runs and tests on this machine only (Debian's
-- prosody; stubs/start-prosody.sh starts it). IM_DOMAIN is the host of the setting
-- (chewutong.server), IM_SERVER the setting itself (the stub server), IM_RUN the folder of its
-- data, certificate, pid and log.
local domain = ENV_IM_DOMAIN or "127.0.0.1"
local run = ENV_IM_RUN or "/tmp/chewutong-prosody"

run_as_root = true
pidfile = run .. "/prosody.pid"
data_path = run .. "/data"
log = { { levels = { min = "info" }, to = "file", filename = run .. "/prosody.log" } }

-- loopback only: clients on 5222 (the port the app connects to), no server-to-server, no http
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_disabled = { "s2s" }
modules_enabled = {
	"roster", "saslauth", "tls", "disco", "ping", "posix",
	-- the app logs in without SASL (jabber:iq:auth, plain password inside TLS)
	"legacyauth",
	-- answers for the app: server feedback on each chat message (sent, then arrived)
	"oncon_feedback",
	-- a group's members stay in its room across logins (the groups come from the stub server)
	"oncon_rooms",
}
oncon_rooms_url = ENV_IM_SERVER .. "/im/rooms"
plugin_paths = { ENV_IM_MODULES }
authentication = "internal_plain"
c2s_require_encryption = true
certificates = run .. "/cert"

VirtualHost (domain)
	ssl = { key = run .. "/cert/" .. domain .. ".key", certificate = run .. "/cert/" .. domain .. ".crt" }

-- the group chats (MUC) at the conference domain AccoutData names
Component ("conference." .. domain) "muc"
	restrict_room_creation = false
	muc_room_default_persistent = true
	-- a group made through the IM server's API is open to its members as soon as its owner
	-- joins (the app joins without sending a room form)
	muc_room_locking = false
