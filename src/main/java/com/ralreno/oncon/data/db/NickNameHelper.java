/*
 * Keeps nicknames for mobile numbers in the nickname table of a named SQLite database, together
 * with a text timestamp of the last write. add uses find to choose between inserting a new row and
 * updating the existing one. Failures are logged, not thrown.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralreno.core.util.DateUtil;
import com.ralreno.core.util.StringUtils;
import com.ralreno.onconference.util.Log;

public class NickNameHelper {

	private SQLiteDatabase db;

	public NickNameHelper(String dbName) {
		db = DatabaseMan.getInstance().getDB(dbName);
	}

	// 删除单个联系人
	public void del(String mobile) {
		try {
			db.delete("nickname", "mobile = ?", new String[] { mobile });
		} catch (Exception ex) {
			Log.e("com.ralreno.chewutong", ex.getMessage(), ex);
		}
	}

	// 查找单个联系人
	public String[] find(String mobile) {
		Cursor c = null;
		String[] nickName = { "", "" };
		try {
			String sql = "select name, upd_time from nickname where mobile = ?";
			c = db.rawQuery(sql, new String[] { mobile });
			if (c == null) {
				return null;
			}
			if (c != null && c.moveToFirst()) {
				do {
					nickName[0] = c.getString(c.getColumnIndex("name"));
					nickName[1] = c.getString(c.getColumnIndex("upd_time"));
				} while (c.moveToNext());
			}
		} catch (Exception ex) {
			Log.e("com.ralreno.chewutong", ex.getMessage(), ex);
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception ex) {
				}
			}
		}

		return nickName;
	}

	// 添加单个联系人
	public synchronized void add(String mobile, String nickName) {
		try {
			// The insert branch runs when StringUtils.isNull accepts the first slot, which holds
			// "" when no row matched. If find returns null, indexing it throws and the catch logs
			// it, so nothing is written.
			if (StringUtils.isNull(find(mobile)[0])) {
				ContentValues cv = new ContentValues();
				cv.put("mobile", mobile);
				cv.put("name", nickName);
				// The timestamp text comes from DateUtil, using "-" as the date separator and ":"
				// as the time separator. The update branch refreshes it the same way.
				cv.put("upd_time",
						DateUtil.getFullDateTimeString("-", ":"));
				db.insert("nickname", null, cv);
			} else {
				ContentValues cv = new ContentValues();
				cv.put("name", nickName);
				cv.put("upd_time",
						DateUtil.getFullDateTimeString("-", ":"));
				db.update("nickname", cv, "mobile = ?", new String[] { mobile });
			}
		} catch (Exception ex) {
			Log.e("com.ralreno.chewutong", ex.getMessage(), ex);
		}
	}

}
