/*
 * Describes a group: its id, name, owner, a member list that keeps the owner separate, and
 * per-group settings held as strings. Membership methods check the local list first, call the
 * OnconIMCore singleton, and update the list only when the core reports success. create, leave,
 * destroy, group_add and group_edit delegate to the core without changing local state.
 */
package com.ralreno.oncon.api;

import android.text.TextUtils;

import com.ralreno.oncon.api.core.im.core.OnconIMCore;

import java.util.ArrayList;
import java.util.UUID;

public class SIXmppGroupInfo {
	private String groupid;
	private String name = "";
	private String owner = "";
	/**
	 * The no-arg constructor starts this as an empty list, while the four-argument constructor
	 * stores the caller's list as given. addMember, isMember, inviteMember, inviteMembers and
	 * kickMember all call methods on it, so it must be non-null before they run.
	 */
	private ArrayList<String> members;
	/**
	 * The setting strings default to "1" for save, push and tone, and to "0" for top.
	 */
	private String save = "1";
	private String push = "1";
	private String tone = "1";
	private String top = "0";

	public String category;
	public int count;
	public int size;
	public String introduct;
	public String place;
	public String geo;
	public String groupImage;
	public String editor;
	public String creator;

	public String getSave() {
		return save;
	}

	public void setSave(String save) {
		this.save = save;
	}

	public String getPush() {
		return push;
	}

	public void setPush(String push) {
		this.push = push;
	}

	public String getTone() {
		return tone;
	}

	public void setTone(String tone) {
		this.tone = tone;
	}

	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public SIXmppGroupInfo() {
		members = new ArrayList<String>();
	}
	
	public SIXmppGroupInfo(String groupid, String name, String owner,
			ArrayList<String> members) {
		this.groupid = groupid;
		this.name = name;
		this.owner = owner;
		this.members = members;
	}
	
	public String getGroupid() {
		return groupid;
	}

	public String getName() {
		return name;
	}

	public String getOwner() {
		return owner;
	}

	public ArrayList<String> getMembers() {
		return members;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setMembers(ArrayList<String> members) {
		this.members = members;
	}

	public void addMember(String onconid) {
		// A member is added only if the id is non-null, not already listed, and not the owner.
		// With owner "a", addMember("a") does nothing, and addMember("b") called twice adds "b"
		// once.
		if (onconid != null && !members.contains(onconid)) {
			if ((owner != null && !onconid.equals(owner)) || owner == null) {
				members.add(onconid);
			}
		}
	}

	public void removeMember(String onconid) {
		// Changes only the local list; the core is not called.
		members.remove(onconid);
	}

	public ArrayList<String> getAllMembers() {
		ArrayList<String> result = new ArrayList<String>();
		// Builds a fresh list with the owner first when non-empty, then the members. Example:
		// owner "a" and members [b, c] give [a, b, c], and editing the result leaves members
		// untouched.
		if (!TextUtils.isEmpty(owner))
			result.add(owner);
		if (members != null) {
			for (String m : members) {
				result.add(m);
			}
		}
		return result;
	}

	public boolean isMember(String onconid) {
		boolean result = false;
		if (onconid != null) {
			// The owner counts as a member even though addMember keeps the owner out of the list.
			if (owner != null && onconid.equals(owner))
				result = true;

			else if (members.contains(onconid))
				result = true;
		}
		return result;
	}

	/**
	 * 创建群聊
	 * 
	 * @return
	 */
	public boolean create() {
		// Success means createGroupChat returned a non-null value.
		return OnconIMCore.getInstance().createGroupChat(this) != null ? true
				: false;
	}

	public boolean inviteMember(String onconid) {
		boolean result = false;
		// The core is called only for ids not already listed locally. On success addMember still
		// skips the owner, so inviting the owner can return true without changing the list.
		if (!members.contains(onconid)) {
			if (OnconIMCore.getInstance().inviteGroupMember(groupid, onconid)) {
				result = true;
				addMember(onconid);
			}
		}
		return result;
	}

	public boolean inviteMembers(ArrayList<String> ononconids, String owner) {
		boolean result = false;
		ArrayList<String> inviteds = new ArrayList<String>();
		for (String onconid : ononconids) {
			// Entries must be non-null. The filter uses the owner parameter rather than the field.
			// Example: members [b], owner "a", input [a, b, c] gives inviteds [c]. If the filter
			// leaves nothing, the core is never called and the method returns false.
			if (!members.contains(onconid) && !onconid.equals(owner))
				inviteds.add(onconid);
		}
		if (inviteds.size() > 0 && OnconIMCore.getInstance().inviteGroupMembers(groupid, inviteds)) {
			for (String onconid : inviteds) {
				addMember(onconid);
			}
			result = true;
		}
		
		return result;
	}

	public boolean kickMember(String onconid) {
		boolean result = false;
		// The owner is never in the list, so kicking the owner returns false without calling the
		// core.
		if (members.contains(onconid)) {
			if (OnconIMCore.getInstance().kickMember(groupid, onconid)) {
				result = true;
				members.remove(onconid);
			}
		}
		return result;
	}

	public boolean leave() {
		return OnconIMCore.getInstance().leaveGroup(groupid);
	}
	
	public boolean destroy() {
		return OnconIMCore.getInstance().destroyGroup(groupid);
	}
	
	public static String randomNewGroupid() {
		UUID uuid = UUID.randomUUID();
		// Removing the hyphens from a random UUID's text leaves a 32-character hex id.
		return uuid.toString().replace("-", "");
	}

	@Override
	public String toString() {
		return "SIXmppGroupInfo [groupid=" + groupid + ", name=" + name
				+ ", owner=" + owner + ", save=" + save + ", push=" + push
				+ ", tone=" + tone + ", top=" + top + ", members="
				+ members + "]";
	}

	/**
	 * 新建群
	 * @return
	 */
	public String group_add() {
		return OnconIMCore.getInstance().group_add(this);
	}

	public int group_edit() {
		return OnconIMCore.getInstance().group_edit(this);
	}

}
