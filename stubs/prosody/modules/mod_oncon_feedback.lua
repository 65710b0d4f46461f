-- The server's answers that the app's IM core tracks a chat message's status by (OnconIMCore):
-- when a client's chat message reaches the server, its sender gets "server_feedback_msg" with
-- the message's id (sent); when the receiving client confirms it with "m1_feedback_msg", the
-- confirmation goes on to the sender as "server_feedback_client_msg" (arrived). A confirmation
-- of a group message (sent to the room) is not passed on: the room would echo it back to the
-- clients, which confirm it again.
-- It also stamps each chat and group-chat message it delivers with the server's time, and gives
-- the refused login the legacy error code (401) that the app reads (OnconIMCore's error code).
local st = require "util.stanza";
local jid_bare = require "util.jid".bare;
local datetime = require "util.datetime".datetime;
local parse = require "util.datetime".parse;
local filters = require "util.filters";

local SENT = "server_feedback_msg@@@ralreno-oncon@@@v1.0";
local ARRIVED = "server_feedback_client_msg@@@ralreno-oncon@@@v1.0";
local CLIENT_ACK = "m1_feedback_msg@@@ralreno-oncon@@@v1.0";

local function on_chat(event)
	local origin, stanza = event.origin, event.stanza;
	local to = stanza.attr.to;
	if stanza.attr.type == "groupchat" and stanza:get_child_text("body") == CLIENT_ACK then
		return true; -- a client's confirmation of a group message stays with the server
	end
	if stanza.attr.type ~= "chat" or not origin.username or not to then
		return;
	end
	local body = stanza:get_child_text("body");
	if body == nil or body == SENT or body == ARRIVED then
		return;
	end
	local sender = origin.username .. "@" .. origin.host;
	if body == CLIENT_ACK then
		module:send(st.message({ from = sender, to = jid_bare(to), type = "chat", id = stanza.attr.id })
			:tag("body"):text(ARRIVED):up());
		return true;
	end
	origin.send(st.message({ from = jid_bare(to), to = origin.full_jid, type = "chat", id = stanza.attr.id })
		:tag("body"):text(SENT):up());
end

module:hook("pre-message/bare", on_chat, 10);
module:hook("pre-message/full", on_chat, 10);

-- The app takes a message's time (OnconIMMessage.getMessageSendTime) from the text of a <stamp>
-- element, "yyyy-MM-dd HH:mm:ss" in local time, within the XML that Smack gives back for the
-- message's urn:xmpp:delay. Smack reads that delay itself (the stamp attribute, and the delay's
-- text, which it writes back as it is), so that element travels as the delay's text. A delay
-- that the message already has (a room's history) gets the element for the time it gives.
local function stamp(event)
	local stanza = event.stanza;
	local kind = stanza.attr.type;
	if (kind ~= "chat" and kind ~= "groupchat") or not stanza:get_child("body") then
		return;
	end
	local delay = stanza:get_child("delay", "urn:xmpp:delay");
	if not delay then
		local now = os.time();
		stanza:tag("delay", { xmlns = "urn:xmpp:delay", from = module.host, stamp = datetime(now) })
			:text("<stamp>" .. os.date("%Y-%m-%d %H:%M:%S", now) .. "</stamp>"):up();
	elseif delay:get_text() == "" and delay.attr.stamp then
		-- a message that comes again (a room's history) keeps the time it was sent at
		delay:text("<stamp>" .. os.date("%Y-%m-%d %H:%M:%S", parse(delay.attr.stamp)) .. "</stamp>");
	end
end

module:hook("message/bare", stamp, 1);
module:hook("message/full", stamp, 1);

-- A refused login (jabber:iq:auth) answers not-authorized; the app reads the legacy code 401.
local function legacy_code(stanza)
	local err = stanza.name == "iq" and stanza.attr.type == "error" and stanza:get_child("error");
	if err and err:get_child("not-authorized", "urn:ietf:params:xml:ns:xmpp-stanzas") then
		err.attr.code = "401";
	end
	return stanza;
end

local function add_legacy_code(session)
	if session.type == "c2s_unauthed" then
		filters.add_filter(session, "stanzas/out", legacy_code);
	end
end

function module.load()
	filters.add_filter_hook(add_legacy_code);
end

function module.unload()
	filters.remove_filter_hook(add_legacy_code);
end
