/*
 * Carries one thread's data between IMDataDB and the screens, with no logic of its own. Type
 * defaults to P2P, and getIntercomMembers returns the held list itself, so changes made to that
 * list show in this object.
 */
package com.ralreno.oncon.api;

import java.util.ArrayList;

/** One conversation thread: the peer account or group id, its name, and intercom state. */
public class SIXmppThreadInfo {

	public enum Type {
		P2P, GROUP
	}

	private String username;
	private String nickname;
	private Type type = Type.P2P;
	private int intercomCount;
	/**
	 * Starts empty rather than null. setIntercomMembers replaces the reference, and intercomCount
	 * is a separate field that is not derived from this list's size.
	 */
	private ArrayList<String> intercomMembers = new ArrayList<String>();

	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public Type getType() { return type; }
	public void setType(Type type) { this.type = type; }
	public int getIntercomCount() { return intercomCount; }
	public void setIntercomCount(int intercomCount) { this.intercomCount = intercomCount; }
	public ArrayList<String> getIntercomMembers() { return intercomMembers; }
	public void setIntercomMembers(ArrayList<String> intercomMembers) { this.intercomMembers = intercomMembers; }
}
