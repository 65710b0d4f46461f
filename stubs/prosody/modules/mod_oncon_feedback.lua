-- The server's answers that the app's IM core tracks a chat message's status by (OnconIMCore):
-- when a client's chat message reaches the server, its sender gets "server_feedback_msg" with
-- the message's id (sent); when the receiving client confirms it with "m1_feedback_msg", the
-- confirmation goes on to the sender as "server_feedback_client_msg" (arrived).
local st = require "util.stanza";
local jid_bare = require "util.jid".bare;

local SENT = "server_feedback_msg@@@ralreno-oncon@@@v1.0";
local ARRIVED = "server_feedback_client_msg@@@ralreno-oncon@@@v1.0";
local CLIENT_ACK = "m1_feedback_msg@@@ralreno-oncon@@@v1.0";

local function on_chat(event)
	local origin, stanza = event.origin, event.stanza;
	local to = stanza.attr.to;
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
