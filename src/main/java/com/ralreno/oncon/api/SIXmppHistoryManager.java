/*
 * Gives the screens one entry point to the IMDataDB singleton. The constructor opens the store of
 * the named account, and each method passes its arguments straight to the store method with the
 * matching purpose and returns its result. Because the store is shared, every manager sees the
 * account that was opened last. Most calls made while no store is open throw IllegalStateException
 * from IMDataDB; getMessageById returns null instead.
 */
package com.ralreno.oncon.api;

import android.content.Context;

import com.ralreno.oncon.api.core.im.data.IMDataDB;

import java.util.ArrayList;

/** Reads and edits the stored IM history of the account (threads, messages, groups, P2P settings). */
public class SIXmppHistoryManager {

	private final IMDataDB db = IMDataDB.getInstance();

	public SIXmppHistoryManager(Context context, String username, String password) {
		// With a null context or username the store is left as it is, so this manager then works
		// on whatever account's store is already open, if any.
		if (context != null && username != null) {
			db.init(context, username);
		}
	}

	public SIXmppMessage getMessageById(String onconid, String packetid) {
		return db.queryMessageOfThreadById(onconid, packetid);
	}

	public ArrayList<SIXmppMessage> getMsgByLimit(String onconid, int begin, int pagesize, String order) {
		return db.getMsgByLimit(onconid, begin, pagesize, order);
	}

	public SIXmppMessage getLatestMsgById(String onconid) {
		return db.getLatestMsgById(onconid);
	}

	public int getMsgCount(String onconid) {
		return db.getMsgCount(onconid);
	}

	public ArrayList<SIXmppMessage> getHistoryByUsername(String onconid, String beforeId, int maxCount) {
		return db.getHistoryByUsername(onconid, beforeId, maxCount);
	}

	public ArrayList<SIXmppThreadInfo> getUsernames(int begin, int count) {
		// Threads come newest activity first; a count of -1 returns every thread from begin on.
		return db.getUsernames(begin, count);
	}

	public void deleteMessageById(String onconid, String packetid) {
		db.deleteMessageById(onconid, packetid);
	}

	public void deleteAllMessageByUsername(String onconid) {
		db.deleteAllMessageByUsername(onconid);
	}

	public void deleteAllMessage() {
		db.deleteAllMessage();
	}

	public void updateMessageThumbnailPath(String onconid, String packetid, String thumbnailPath) {
		db.updateMessageThumbnailPath(onconid, packetid, thumbnailPath);
	}

	public ArrayList<SIXmppGroupInfo> getAllGroupInfos() {
		return db.group_queryAll();
	}

	public ArrayList<SIXmppGroupInfo> getContactGroup() {
		return db.getContactGroup();
	}

	public SIXmppGroupInfo getGroupById(String groupid) {
		return db.getGroupById(groupid);
	}

	public void insertGroupInfo(SIXmppGroupInfo groupInfo) {
		db.group_insertGroup(groupInfo);
	}

	public boolean groupSetMoreAttributes(String groupid, String key, String value) {
		return db.groupSetMoreAttributes(groupid, key, value);
	}

	public SIXmppP2PInfo p2p_query(String onconid) {
		return db.p2p_query(onconid);
	}

	public boolean p2p_setAttributes(String onconid, String key, String value) {
		return db.p2p_setAttributes(onconid, key, value);
	}
}
