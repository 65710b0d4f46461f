package com.ralreno.oncon.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Keeps how many bytes of each download are on disk, so a paused download resumes there. */
public class DownloadService extends SQLiteOpenHelper {

	public DownloadService(Context context) {
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists filedownlog (downpath varchar(500) primary key, downlength integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Bytes done for the url, 0 when none are recorded. */
	public synchronized int getDone(String url) {
		Cursor c = getReadableDatabase().rawQuery("select downlength from filedownlog where downpath = ?",
				new String[] { url });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public synchronized void update(String url, int done) {
		getWritableDatabase().execSQL("insert or replace into filedownlog (downpath, downlength) values (?, ?)",
				new Object[] { url, done });
	}

	public synchronized void delete(String url) {
		getWritableDatabase().execSQL("delete from filedownlog where downpath = ?", new Object[] { url });
	}
}
