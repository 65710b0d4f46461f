package com.ralreno.oncon.data.db;

import android.database.sqlite.SQLiteDatabase;

import com.ralreno.oncon.application.MyApplication;

import java.util.HashMap;

/** Opens each account's database once (one file per account name) and closes them all. */
public class DatabaseMan {
	private static DatabaseMan instance;
	private final MyApplication app = MyApplication.getInstance();
	private final HashMap<String, DBOpenHelper> helpers = new HashMap<String, DBOpenHelper>();

	/** The databases of the running application (a new application starts with none open). */
	public static synchronized DatabaseMan getInstance() {
		if (instance == null || instance.app != MyApplication.getInstance()) {
			instance = new DatabaseMan();
		}
		return instance;
	}

	public synchronized SQLiteDatabase getDB(String name) {
		String file = (name == null || name.length() == 0 ? "default" : name) + ".db";
		DBOpenHelper helper = helpers.get(file);
		if (helper == null) {
			helper = new DBOpenHelper(app, file);
			helpers.put(file, helper);
		}
		return helper.getWDatabase();
	}

	public synchronized void close() {
		for (DBOpenHelper helper : helpers.values()) {
			helper.close();
		}
		helpers.clear();
	}
}
