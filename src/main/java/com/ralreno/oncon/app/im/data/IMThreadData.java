/*
 * Plain holder for one conversation row. The constructor stores the caller's message list itself,
 * not a copy, so later changes to that list show here. The intercom member list starts empty and
 * is edited in place through its getter.
 */
package com.ralreno.oncon.app.im.data;

import com.ralreno.oncon.api.SIXmppMessage;

import java.util.ArrayList;

/** A conversation in the thread list: id, shown name, its (preview) messages and intercom state. */
public class IMThreadData {

	public enum Type {
		P2P, GROUP
	}

	private String id;
	private String nickName;
	private ArrayList<SIXmppMessage> msgs;
	private Type type;
	private int intercomCount;
	private final ArrayList<String> intercomMembers = new ArrayList<String>();

	public IMThreadData(String id, String nickName, ArrayList<SIXmppMessage> msgs, Type type) {
		this.id = id;
		this.nickName = nickName;
		this.msgs = msgs;
		this.type = type;
	}

	/** Time of the newest message held, 0 when none. */
	public long getLastMessageTime() {
		// Takes the largest time over all messages, so the list's order does not matter. Null
		// entries are skipped, and an empty list gives 0.
		long time = 0;
		for (SIXmppMessage m : msgs) {
			if (m != null && m.getTime() > time) {
				time = m.getTime();
			}
		}
		return time;
	}

	public String getId() { return id; }
	public String getNickName() { return nickName; }
	public void setNickName(String nickName) { this.nickName = nickName; }
	public ArrayList<SIXmppMessage> getMsgs() { return msgs; }
	public Type getType() { return type; }
	public void setType(Type type) { this.type = type; }
	public int getIntercomCount() { return intercomCount; }
	public void setIntercomCount(int intercomCount) { this.intercomCount = intercomCount; }
	public ArrayList<String> getIntercomMembers() { return intercomMembers; }
}
