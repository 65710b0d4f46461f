package com.ralreno.oncon.net;

/** Receives the outcome of a call that NetIFUI ran. */
public interface NetInterfaceListener {
	void finish(NetInterfaceStatusDataStruct result);
}
