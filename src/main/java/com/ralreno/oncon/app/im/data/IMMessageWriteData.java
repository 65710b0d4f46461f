package com.ralreno.oncon.app.im.data;

import java.util.HashMap;

/** The unsent text typed in each chat, kept while the app runs so the chat screen can restore it. */
public class IMMessageWriteData {

	private static IMMessageWriteData instance;
	private final HashMap<String, String> mMessages = new HashMap<String, String>();

	public static synchronized IMMessageWriteData getInstance() {
		if (instance == null) {
			instance = new IMMessageWriteData();
		}
		return instance;
	}

	public synchronized void putMessage(String onconid, String text) {
		mMessages.put(onconid, text);
	}

	/** The text kept for the chat, "" when none. */
	public synchronized String getMessage(String onconid) {
		String text = mMessages.get(onconid);
		return text == null ? "" : text;
	}
}
