/*
 * Caches chats by P2P account id, so each createChat call for an id already seen returns the
 * SIXmppChat made the first time.
 */
package com.ralreno.oncon.api;

import java.util.HashMap;

/** Keeps one SIXmppChat per P2P account. */
public class SIXmppChatManager {
	private HashMap<String, SIXmppChat> mChats = new HashMap<String, SIXmppChat>();

	protected SIXmppChatManager() {
	}

	public synchronized SIXmppChat createChat(String onconid) {
		SIXmppChat chat = mChats.get(onconid);
		if (chat == null) {
			chat = new SIXmppChat(onconid);
			mChats.put(onconid, chat);
		}
		return chat;
	}
}
