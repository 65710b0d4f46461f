package com.ralreno.oncon.api;

/** Told when the server says that a contact's head picture changed. */
public interface SIXmppRosterHeadUpdateListener {
	void rosterHeadUpdate(String mobile, String headVersion);
}
