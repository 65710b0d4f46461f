package com.ralreno.oncon.api;

/** Told each time the send status of an outgoing message changes. */
public interface SIXmppSendMessageListener {
	void statusChanged(SIXmppMessage message);
}
