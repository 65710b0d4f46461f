package com.ralreno.oncon.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralreno.oncon.data.PersonInfoData;

/**
 * Reads and writes the per_info table (mobile, tags, timestamp of the stored head picture) of the
 * account's database.
 */
public class PerInfoHelper {
	private SQLiteDatabase db;

	public PerInfoHelper(Context context, String dbName) {
		db = DatabaseMan.getInstance().getDB(dbName);
	}

	/**
	 * Returns null when the mobile has no row.
	 */
	public PersonInfoData mobileFindPerson(String mobile) {
		PersonInfoData data = null;
		Cursor c = db.rawQuery("select mobile, tags, timestamp from per_info where mobile = ?", new String[] { mobile });
		try {
			if (c.moveToFirst()) {
				data = new PersonInfoData();
				data.setMobile(c.getString(0));
				data.setTags(c.getString(1));
				data.setTimestamp(c.getString(2));
			}
		} finally {
			c.close();
		}
		return data;
	}

	public void add(String mobile, String tags, String timestamp) {
		db.execSQL("insert into per_info (mobile, tags, timestamp) values (?,?,?)", new Object[] { mobile, tags, timestamp });
	}

	public void updateTime(String timestamp, String mobile) {
		db.execSQL("update per_info set timestamp = ? where mobile = ?", new Object[] { timestamp, mobile });
	}
}
