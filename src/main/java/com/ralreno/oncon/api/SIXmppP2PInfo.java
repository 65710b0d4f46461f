package com.ralreno.oncon.api;

/** The settings of one P2P thread; top is "1" when the thread is pinned to the top. */
public class SIXmppP2PInfo {
	private String onconid;
	private String top = "0";

	public String getOnconid() { return onconid; }
	public void setOnconid(String onconid) { this.onconid = onconid; }
	public String getTop() { return top; }
	public void setTop(String top) { this.top = top; }
}
