package com.ralreno.oncon.net;

/** One server call that NetIFUI runs off the UI thread. */
public interface HandleInterface {
	NetInterfaceStatusDataStruct run();
}
