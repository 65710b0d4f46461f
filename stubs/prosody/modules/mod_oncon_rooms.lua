-- The IM server's part that the app's group chats rest on: a group's members stay in its room
-- across logins (the app joins a room only when it makes the group or is invited to it). When a
-- user's session comes online, the server joins it to the rooms of the user's groups, as the
-- app's own join does (the user name as nick), with the room's messages since the user's last
-- session ended; a room that the chat server does not hold yet is made persistent, with the
-- group's owner and name (its subject). The groups come from the group API of the stub server
-- (GET oncon_rooms_url?user=<name>: [{room, subject, owner}]).
local http = require "net.http";
local json = require "util.json";
local st = require "util.stanza";
local datetime = require "util.datetime".datetime;
local urlencode = require "util.http".urlencode;

local rooms_url = module:get_option_string("oncon_rooms_url");
local muc_host = "conference." .. module.host;
local last_offline = {}; -- bare JID -> when its last session ended

local function join_rooms(session, groups)
	local muc = prosody.hosts[muc_host] and prosody.hosts[muc_host].modules.muc;
	if not muc or prosody.full_sessions[session.full_jid] ~= session then
		return;
	end
	local since = last_offline[session.username .. "@" .. module.host];
	for _, group in ipairs(groups) do
		local room_jid = group.room .. "@" .. muc_host;
		local room = muc.get_room_from_jid(room_jid) or muc.create_room(room_jid);
		local owner = group.owner .. "@" .. module.host;
		if room:get_affiliation(owner) ~= "owner" then
			room:set_affiliation(true, owner, "owner");
		end
		if select(2, room:get_subject()) == nil and group.subject ~= "" then
			room:set_subject(room_jid, group.subject);
		end
		room:save(true);
		local history = since and { since = datetime(since) } or { maxstanzas = "0" };
		prosody.core_post_stanza(session, st.presence({ from = session.full_jid, to = room_jid .. "/" .. session.username })
			:tag("x", { xmlns = "http://jabber.org/protocol/muc" }):tag("history", history):up():up());
	end
end

module:hook("presence/initial", function(event)
	local session = event.origin;
	session.oncon_online = true;
	http.request(rooms_url .. "?user=" .. urlencode(session.username), nil, function(body, code)
		local groups = code == 200 and json.decode(body);
		if groups then
			join_rooms(session, groups);
		end
	end);
end);

module:hook("resource-unbind", function(event)
	local session = event.session;
	if session.oncon_online then
		last_offline[session.username .. "@" .. module.host] = os.time();
	end
end);
