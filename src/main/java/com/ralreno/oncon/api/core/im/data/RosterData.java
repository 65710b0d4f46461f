package com.ralreno.oncon.api.core.im.data;

import java.util.HashMap;
import java.util.Map;

/** The presence status known for each roster account; forgotten when the connection closes. */
public class RosterData {

	private static RosterData instance;
	private final Map<String, String> mStatus = new HashMap<String, String>();

	public static synchronized RosterData getInstance() {
		if (instance == null) {
			instance = new RosterData();
		}
		return instance;
	}

	public synchronized void clearAllStatus() {
		mStatus.clear();
	}
}
