package com.ralreno.oncon.api;

/** Told of each change of the IM login state: 0 logged in, 1 not connected, 2 connecting. */
public interface SIXmppConnectionListener {
	void loginStatusChanged(int status);
}
