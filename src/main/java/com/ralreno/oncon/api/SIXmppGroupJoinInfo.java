package com.ralreno.oncon.api;

import com.ralreno.oncon.api.core.im.core.OnconIMCore;

/** A request to join a group, and the owner's answer to it (operateType 1 agree, 2 reject). */
public class SIXmppGroupJoinInfo {
	public String msgId;
	public String groupId;
	public String joiner;
	public String joinReason;
	public String auditor;
	public String operateType;
	public String rejectReason;
	public int blacklist;

	public int group_join() {
		return OnconIMCore.getInstance().group_join(this);
	}

	public int group_audit() {
		return OnconIMCore.getInstance().group_audit(this);
	}
}
