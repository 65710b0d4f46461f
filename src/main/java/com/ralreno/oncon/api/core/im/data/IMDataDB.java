/*
 * Keeps one account's IM data in a SQLite file named after the account, opened through the
 * singleton's init. Most methods go through db(), which throws until init has run. Every public
 * instance method is synchronized on the singleton, so only one call runs at a time. Messages are
 * keyed by thread id plus packet id, and thread order and paging sort by message time with rowid
 * as the tie-break. Enum fields are stored by constant name and read back with valueOf, and
 * setting keys are checked against fixed lists because they become column names.
 */
package com.ralreno.oncon.api.core.im.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppP2PInfo;
import com.ralreno.oncon.api.SIXmppThreadInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The IM store of one account (a SQLite file per account): the threads, their messages, the
 * groups with their members and settings, P2P thread settings, and the groups whose report to
 * the server is still owed.
 */
public class IMDataDB {

	public static final String FILE_TEMP_DIC = SIXmppMessage.FILE_TEMP_DIC;

	/**
	 * These are the only keys the setting setters accept; each one is used as a column name of
	 * imgroup or p2p, so any other key is refused.
	 */
	private static final List<String> GROUP_ATTRS = Arrays.asList("save", "push", "tone", "top");
	private static final List<String> P2P_ATTRS = Arrays.asList("top");
	/**
	 * The column order here fixes the cursor indices in queryMessages, from packetid at index 0 to
	 * snaptime at index 20. Adding a column means adding it to the table, to toValues and here,
	 * and reading it at its new index in queryMessages.
	 */
	private static final String MSG_COLS = "packetid, fromid, toid, nickname, content, contenttype, sourcetype,"
			+ " status, device, time, imagepath, imagefileid, imagefilesize, imagename, thumbnailfileid,"
			+ " thumbnailpath, audiopath, audiofileid, audiofilesize, audioname, snaptime";
	/**
	 * A correlated subquery giving a thread's newest message time. It is NULL for a thread with no
	 * messages, and SQLite sorts NULL after all values in DESC order, so such threads come last.
	 */
	private static final String THREAD_TIME = "(SELECT MAX(time) FROM message m WHERE m.onconid = t.onconid)";

	private static IMDataDB instance;
	private SQLiteDatabase db;
	private String username;

	public static synchronized IMDataDB getInstance() {
		if (instance == null) {
			instance = new IMDataDB();
		}
		return instance;
	}

	/** Opens the store of this account (closing another account's store). */
	public synchronized void init(Context context, String username) {
		// A second init for the account that is already open does nothing, so repeated calls, such
		// as one from each SIXmppHistoryManager, cost nothing; another username closes the current
		// store first.
		if (db != null && db.isOpen() && username.equals(this.username)) {
			return;
		}
		close();
		this.username = username;
		// The file is "im_" + username + ".db", so user "u1" gets im_u1.db. It is opened at schema
		// version 1 through the application context, so the helper holds no activity.
		db = new SQLiteOpenHelper(context.getApplicationContext(), "im_" + username + ".db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				// onCreate runs only when the file is new. The thread table keeps one row per peer
				// or group id, and the message table's composite key lets one packet id appear in
				// different threads.
				d.execSQL("CREATE TABLE thread (onconid TEXT PRIMARY KEY, nickname TEXT, type TEXT)");
				d.execSQL("CREATE TABLE message (onconid TEXT NOT NULL, packetid TEXT NOT NULL, fromid TEXT,"
						+ " toid TEXT, nickname TEXT, content TEXT, contenttype TEXT, sourcetype TEXT, status TEXT,"
						+ " device TEXT, time INTEGER, imagepath TEXT, imagefileid TEXT, imagefilesize INTEGER,"
						+ " imagename TEXT, thumbnailfileid TEXT, thumbnailpath TEXT, audiopath TEXT,"
						+ " audiofileid TEXT, audiofilesize INTEGER, audioname TEXT, snaptime INTEGER,"
						+ " PRIMARY KEY (onconid, packetid))");
				d.execSQL("CREATE TABLE imgroup (groupid TEXT PRIMARY KEY, name TEXT, owner TEXT, save TEXT,"
						+ " push TEXT, tone TEXT, top TEXT)");
				d.execSQL("CREATE TABLE group_member (groupid TEXT NOT NULL, member TEXT NOT NULL,"
						+ " PRIMARY KEY (groupid, member))");
				d.execSQL("CREATE TABLE group_prop (groupid TEXT PRIMARY KEY)");
				d.execSQL("CREATE TABLE p2p (onconid TEXT PRIMARY KEY, top TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public synchronized void close() {
		if (db != null) {
			db.close();
		}
		db = null;
		username = null;
	}

	private SQLiteDatabase db() {
		if (db == null) {
			throw new IllegalStateException("IM store not open");
		}
		return db;
	}

	/** Messages left in the draft state (their send was cut off) count as failed. */
	public synchronized void clearSendingMsg() {
		// Unlike most methods, this one does nothing while no store is open. Every STATUS_DRAFT
		// row, in any thread, becomes STATUS_ERROR.
		if (db != null) {
			ContentValues v = new ContentValues();
			v.put("status", SIXmppMessage.SendStatus.STATUS_ERROR.name());
			db.update("message", v, "status = ?", new String[] { SIXmppMessage.SendStatus.STATUS_DRAFT.name() });
		}
	}

	// ---- messages and threads

	/** Stores the message in the thread of onconid, making the thread first when it is new. */
	public synchronized void insertMessage(String onconid, String nickname, SIXmppMessage msg) {
		SQLiteDatabase d = db();
		ContentValues t = new ContentValues();
		t.put("onconid", onconid);
		t.put("nickname", nickname);
		// The type is GROUP only when onconid is already a stored group id at this moment, so a
		// group should be stored before its first message. Java locks are reentrant, so the nested
		// synchronized getGroupById call does not block.
		t.put("type", (getGroupById(onconid) != null ? SIXmppThreadInfo.Type.GROUP : SIXmppThreadInfo.Type.P2P).name());
		// CONFLICT_IGNORE keeps an existing thread's nickname and type, so later messages never
		// rename or retype the thread.
		d.insertWithOnConflict("thread", null, t, SQLiteDatabase.CONFLICT_IGNORE);
		ContentValues v = toValues(msg);
		v.put("onconid", onconid);
		// CONFLICT_REPLACE makes a second insert with the same thread and packet id overwrite the
		// stored message instead of failing.
		d.insertWithOnConflict("message", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void updateMessage(String onconid, SIXmppMessage msg) {
		// Rewrites every column from msg, packetid included, and finds the row by msg.getId(), so
		// the message must carry the id it was stored under.
		db().update("message", toValues(msg), "onconid = ? AND packetid = ?", new String[] { onconid, msg.getId() });
	}

	public synchronized void updateMessageStatus(String onconid, String packetid, SIXmppMessage.SendStatus status) {
		ContentValues v = new ContentValues();
		v.put("status", status.name());
		db().update("message", v, "onconid = ? AND packetid = ?", new String[] { onconid, packetid });
	}

	public synchronized void updateMessageSendTime(String onconid, String packetid, long time) {
		ContentValues v = new ContentValues();
		v.put("time", time);
		db().update("message", v, "onconid = ? AND packetid = ?", new String[] { onconid, packetid });
	}

	public synchronized void updateMessageThumbnailPath(String onconid, String packetid, String thumbnailPath) {
		ContentValues v = new ContentValues();
		v.put("thumbnailpath", thumbnailPath);
		db().update("message", v, "onconid = ? AND packetid = ?", new String[] { onconid, packetid });
	}

	public synchronized SIXmppMessage queryMessageOfThreadById(String onconid, String packetid) {
		// Returns null instead of throwing when no store is open or either id is null.
		if (db == null || onconid == null || packetid == null) {
			return null;
		}
		ArrayList<SIXmppMessage> list = queryMessages("onconid = ? AND packetid = ?",
				new String[] { onconid, packetid }, null, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Page of a thread's messages by time; order is "asc" or "desc". */
	public synchronized ArrayList<SIXmppMessage> getMsgByLimit(String onconid, int begin, int pagesize, String order) {
		// Any order other than "asc" (case ignored), including null, sorts newest first.
		String dir = "asc".equalsIgnoreCase(order) ? "ASC" : "DESC";
		// The limit uses SQLite's "offset,count" form: begin 20 and pagesize 10 give the 21st to
		// 30th message of the sorted thread.
		return queryMessages("onconid = ?", new String[] { onconid }, "time " + dir + ", rowid " + dir,
				begin + "," + pagesize);
	}

	public synchronized SIXmppMessage getLatestMsgById(String onconid) {
		ArrayList<SIXmppMessage> list = getMsgByLimit(onconid, 0, 1, "desc");
		return list.isEmpty() ? null : list.get(0);
	}

	/** The newest maxCount messages of a thread before the message beforeId (null: the newest), oldest first. */
	public synchronized ArrayList<SIXmppMessage> getHistoryByUsername(String onconid, String beforeId, int maxCount) {
		ArrayList<SIXmppMessage> list;
		// A beforeId that is null, or that is not found in this thread, falls back to the newest
		// messages.
		SIXmppMessage before = beforeId == null ? null : queryMessageOfThreadById(onconid, beforeId);
		if (before == null) {
			list = queryMessages("onconid = ?", new String[] { onconid }, "time DESC, rowid DESC", String.valueOf(maxCount));
		} else {
			String t = String.valueOf(before.getTime());
			// Selects messages strictly older than the anchor: either a smaller time, or an equal
			// time with a smaller rowid. For example, take times a=100, b=200, c=200 and d=300,
			// inserted in that order. With beforeId c and maxCount 2, the query selects b then a,
			// and the reverse below returns them as a, b.
			list = queryMessages("onconid = ? AND (time < ? OR (time = ? AND rowid < (SELECT rowid FROM message"
					+ " WHERE onconid = ? AND packetid = ?)))", new String[] { onconid, t, t, onconid, beforeId },
					"time DESC, rowid DESC", String.valueOf(maxCount));
		}
		// Rows are fetched newest first so the limit keeps the messages nearest the anchor, then
		// reversed into oldest-first order.
		Collections.reverse(list);
		return list;
	}

	public synchronized int getMsgCount(String onconid) {
		Cursor c = db().rawQuery("SELECT COUNT(*) FROM message WHERE onconid = ?", new String[] { onconid });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public synchronized void deleteMessageById(String onconid, String packetid) {
		db().delete("message", "onconid = ? AND packetid = ?", new String[] { onconid, packetid });
	}

	/** Removes a thread with all its messages. */
	public synchronized void deleteAllMessageByUsername(String onconid) {
		// Both the messages and the thread row are deleted, so the thread drops out of
		// getUsernames, while its P2P settings in the p2p table are kept.
		db().delete("message", "onconid = ?", new String[] { onconid });
		db().delete("thread", "onconid = ?", new String[] { onconid });
	}

	public synchronized void deleteAllMessage() {
		db().delete("message", null, null);
		db().delete("thread", null, null);
	}

	/** Threads, newest activity first; count -1 reads all from begin. */
	public synchronized ArrayList<SIXmppThreadInfo> getUsernames(int begin, int count) {
		ArrayList<SIXmppThreadInfo> list = new ArrayList<SIXmppThreadInfo>();
		// SQLite reads a negative LIMIT as no limit, so count -1 with begin 10 returns every
		// thread from the 11th on.
		Cursor c = db().rawQuery("SELECT onconid, nickname, type FROM thread t ORDER BY " + THREAD_TIME
				+ " DESC LIMIT " + count + " OFFSET " + begin, null);
		try {
			while (c.moveToNext()) {
				SIXmppThreadInfo info = new SIXmppThreadInfo();
				info.setUsername(c.getString(0));
				info.setNickname(c.getString(1));
				info.setType(SIXmppThreadInfo.Type.valueOf(c.getString(2)));
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Maps every message field to its column by name. The thread id is not among them, so callers
	 * add onconid themselves where the row needs it.
	 */
	private ContentValues toValues(SIXmppMessage m) {
		ContentValues v = new ContentValues();
		v.put("packetid", m.getId());
		v.put("fromid", m.getFrom());
		v.put("toid", m.getTo());
		v.put("nickname", m.getNickname());
		v.put("content", m.getTextContent());
		v.put("contenttype", m.getContentType() == null ? null : m.getContentType().name());
		v.put("sourcetype", m.getSourceType() == null ? null : m.getSourceType().name());
		v.put("status", m.getStatus() == null ? null : m.getStatus().name());
		v.put("device", m.getDevice() == null ? null : m.getDevice().name());
		v.put("time", m.getTime());
		v.put("imagepath", m.getImagePath());
		v.put("imagefileid", m.getImageFileId());
		v.put("imagefilesize", m.getImageFileSize());
		v.put("imagename", m.getImageName());
		v.put("thumbnailfileid", m.getThumbnailFileId());
		v.put("thumbnailpath", m.getThumbnailPath());
		v.put("audiopath", m.getAudioPath());
		v.put("audiofileid", m.getAudioFileId());
		v.put("audiofilesize", m.getAudioFileSize());
		v.put("audioname", m.getAudioName());
		v.put("snaptime", m.getSnapTime());
		return v;
	}

	private ArrayList<SIXmppMessage> queryMessages(String where, String[] args, String orderBy, String limit) {
		ArrayList<SIXmppMessage> list = new ArrayList<SIXmppMessage>();
		Cursor c = db().query("message", MSG_COLS.split(",\\s*"), where, args, null, null, orderBy, limit);
		try {
			while (c.moveToNext()) {
				SIXmppMessage m = new SIXmppMessage();
				m.setId(c.getString(0));
				m.setFrom(c.getString(1));
				m.setTo(c.getString(2));
				m.setNickname(c.getString(3));
				m.setTextContent(c.getString(4));
				// Null enum columns are skipped, so the message keeps its defaults: TYPE_TEXT for
				// contentType and null for the rest. A stored name with no matching constant
				// throws.
				if (!c.isNull(5)) m.setContentType(SIXmppMessage.ContentType.valueOf(c.getString(5)));
				if (!c.isNull(6)) m.setSourceType(SIXmppMessage.SourceType.valueOf(c.getString(6)));
				if (!c.isNull(7)) m.setStatus(SIXmppMessage.SendStatus.valueOf(c.getString(7)));
				if (!c.isNull(8)) m.setDevice(SIXmppMessage.Device.valueOf(c.getString(8)));
				m.setTime(c.getLong(9));
				m.setImagePath(c.getString(10));
				m.setImageFileId(c.getString(11));
				m.setImageFileSize(c.getLong(12));
				m.setImageName(c.getString(13));
				m.setThumbnailFileId(c.getString(14));
				m.setThumbnailPath(c.getString(15));
				m.setAudioPath(c.getString(16));
				m.setAudioFileId(c.getString(17));
				m.setAudioFileSize(c.getLong(18));
				m.setAudioName(c.getString(19));
				m.setSnapTime(c.getInt(20));
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	// ---- groups

	/** Stores the group (replacing a stored one of the same id) with its members. */
	public synchronized void group_insertGroup(SIXmppGroupInfo g) {
		SQLiteDatabase d = db();
		// The group row, the member wipe and the re-added members commit together or, on an
		// exception, not at all.
		d.beginTransaction();
		try {
			ContentValues v = new ContentValues();
			v.put("groupid", g.getGroupid());
			v.put("name", g.getName());
			v.put("owner", g.getOwner());
			v.put("save", g.getSave());
			v.put("push", g.getPush());
			v.put("tone", g.getTone());
			v.put("top", g.getTop());
			// CONFLICT_REPLACE overwrites every column of a stored group with this one, its
			// settings included.
			d.insertWithOnConflict("imgroup", null, v, SQLiteDatabase.CONFLICT_REPLACE);
			// The member list is replaced, not merged: old members are deleted first, and a null
			// list leaves the group with none.
			d.delete("group_member", "groupid = ?", new String[] { g.getGroupid() });
			if (g.getMembers() != null) {
				for (String member : g.getMembers()) {
					// group_addMember locks this same object and uses the same connection, so it
					// runs inside this transaction, and its CONFLICT_IGNORE drops a repeated
					// member.
					group_addMember(g.getGroupid(), member);
				}
			}
			d.setTransactionSuccessful();
		} finally {
			d.endTransaction();
		}
	}

	public synchronized void group_deleteGroup(String groupid) {
		db().delete("group_member", "groupid = ?", new String[] { groupid });
		db().delete("imgroup", "groupid = ?", new String[] { groupid });
	}

	public synchronized void group_addMember(String groupid, String member) {
		ContentValues v = new ContentValues();
		v.put("groupid", groupid);
		v.put("member", member);
		db().insertWithOnConflict("group_member", null, v, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public synchronized void group_kickMember(String groupid, String member) {
		db().delete("group_member", "groupid = ? AND member = ?", new String[] { groupid, member });
	}

	public synchronized void group_setNickname(String groupid, String name) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		db().update("imgroup", v, "groupid = ?", new String[] { groupid });
	}

	/** Sets one of the group's settings: save (kept in contacts), push, tone or top. */
	public synchronized boolean groupSetMoreAttributes(String groupid, String key, String value) {
		// Returns false for an unknown key, or when no group row has this groupid; otherwise the
		// setting is written as given, for example key "top" with value "1".
		if (!GROUP_ATTRS.contains(key)) {
			return false;
		}
		ContentValues v = new ContentValues();
		v.put(key, value);
		return db().update("imgroup", v, "groupid = ?", new String[] { groupid }) > 0;
	}

	public synchronized SIXmppGroupInfo getGroupById(String groupid) {
		ArrayList<SIXmppGroupInfo> list = queryGroups("groupid = ?", new String[] { groupid });
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized ArrayList<SIXmppGroupInfo> group_queryAll() {
		return queryGroups(null, null);
	}

	/** The groups kept in the contacts (save = "1"). */
	public synchronized ArrayList<SIXmppGroupInfo> getContactGroup() {
		return queryGroups("save = ?", new String[] { "1" });
	}

	private ArrayList<SIXmppGroupInfo> queryGroups(String where, String[] args) {
		ArrayList<SIXmppGroupInfo> list = new ArrayList<SIXmppGroupInfo>();
		Cursor c = db().query("imgroup", new String[] { "groupid", "name", "owner", "save", "push", "tone", "top" },
				where, args, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				SIXmppGroupInfo g = new SIXmppGroupInfo();
				g.setGroupid(c.getString(0));
				g.setName(c.getString(1));
				g.setOwner(c.getString(2));
				g.setSave(c.getString(3));
				g.setPush(c.getString(4));
				g.setTone(c.getString(5));
				g.setTop(c.getString(6));
				ArrayList<String> members = new ArrayList<String>();
				Cursor m = db().query("group_member", new String[] { "member" }, "groupid = ?",
						new String[] { g.getGroupid() }, null, null, "rowid");
				try {
					while (m.moveToNext()) {
						members.add(m.getString(0));
					}
				} finally {
					m.close();
				}
				g.setMembers(members);
				// count is taken from getAllMembers() only after setMembers, so it reflects the
				// members just read.
				g.count = g.getAllMembers().size();
				list.add(g);
			}
		} finally {
			c.close();
		}
		return list;
	}

	// ---- groups whose report to the server is still owed

	public synchronized void insertGroupProp(String groupid) {
		ContentValues v = new ContentValues();
		v.put("groupid", groupid);
		db().insertWithOnConflict("group_prop", null, v, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public synchronized int getGroupProp(String groupid) {
		Cursor c = db().rawQuery("SELECT COUNT(*) FROM group_prop WHERE groupid = ?", new String[] { groupid });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public synchronized void deleteGroupProp(String groupid) {
		db().delete("group_prop", "groupid = ?", new String[] { groupid });
	}

	// ---- P2P thread settings

	/** The settings of a P2P thread, or null when none was ever set. */
	public synchronized SIXmppP2PInfo p2p_query(String onconid) {
		Cursor c = db().query("p2p", new String[] { "top" }, "onconid = ?", new String[] { onconid }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			SIXmppP2PInfo info = new SIXmppP2PInfo();
			info.setOnconid(onconid);
			info.setTop(c.getString(0));
			return info;
		} finally {
			c.close();
		}
	}

	public synchronized boolean p2p_setAttributes(String onconid, String key, String value) {
		if (!P2P_ATTRS.contains(key)) {
			return false;
		}
		ContentValues row = new ContentValues();
		row.put("onconid", onconid);
		row.put("top", "0");
		// Creates the row with top "0" when the thread has none, so the update below finds a row
		// either way; an existing row is left for the update to change.
		db().insertWithOnConflict("p2p", null, row, SQLiteDatabase.CONFLICT_IGNORE);
		ContentValues v = new ContentValues();
		v.put(key, value);
		// Returns true when the row was updated; for example, key "top" with value "1" pins the
		// thread, which p2p_query then reports.
		return db().update("p2p", v, "onconid = ?", new String[] { onconid }) > 0;
	}
}
