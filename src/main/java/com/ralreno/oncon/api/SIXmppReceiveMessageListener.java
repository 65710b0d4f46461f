package com.ralreno.oncon.api;

/** Told of each message that arrives, with the P2P account or group id of its thread. */
public interface SIXmppReceiveMessageListener {
	void receiveMessage(String onconidOrGroupid, SIXmppMessage message);
}
