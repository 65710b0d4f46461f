package com.ralreno.oncon.api;

/**
 * Callbacks for group changes, registered through SIXmppGroupChatManager.addGroupManagerListener.
 */
public interface SIXmppGroupManagerListener {
	/**
	 * 加入成员
	 * @param groupid
	 * @param onconid
	 */
	public void joinMember(String groupid, String onconid);
	/**
	 * 移除成员
	 * @param groupid
	 * @param onconid
	 */
	public void removeMember(String groupid, String onconid);
	/**
	 * 修改群名称
	 * @param groupId
	 * @param name
	 */
	public void updGroupName(String groupId, String name);

	/**
	 * 退出群
	 * @param groupid
	 */
	public void leaveGroup(String groupid);

	/**
	 * 新加入群
	 * @param groupInfo
	 */
	public void joinNewGroup(SIXmppGroupInfo groupInfo);

}
