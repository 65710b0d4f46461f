/*
 * Keeps saved accounts and recent logins in two tables of identical layout in accounts.db, reached
 * through one static open helper that every instance shares. Rows are mapped to AccountDataStruct
 * by column position, so COLUMNS, find and values must list the fields in the same order. Rows are
 * matched by username ignoring case, and no method stops two rows from holding the same username.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountDataStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's accounts (table account) and its recent logins (table login), in one database
 * shared by all accounts.
 */
public class AccountHelper {
	/**
	 * An entry's position in this array is the cursor index read in find and the index into the
	 * value array in values, so adding a column means changing all three and the CREATE statement.
	 */
	private static final String[] COLUMNS = { "username", "password", "bindphonenumber", "nationalnumber",
			"corpno", "lastlogintime", "tag", "lasttime", "timestamp" };
	/**
	 * Static so all instances share one connection; the constructor guards it with the class lock.
	 */
	private static OpenHelper openHelper;
	private final SQLiteDatabase db;

	private static class OpenHelper extends SQLiteOpenHelper {
		final Context context;

		OpenHelper(Context context) {
			super(context, "accounts.db", null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Both tables get the same columns, which is what lets find and values serve either
			// table.
			for (String table : new String[] { "account", "login" }) {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER primary key autoincrement, "
						+ "username TEXT, password TEXT, bindphonenumber TEXT, nationalnumber TEXT, corpno TEXT, "
						+ "lastlogintime TEXT, tag TEXT, lasttime TEXT, timestamp TEXT)");
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public AccountHelper() {
		synchronized (AccountHelper.class) {
			// A new helper is made the first time and whenever the application object differs from
			// the one the helper was built with, so a new application does not keep the old
			// context.
			if (openHelper == null || openHelper.context != MyApplication.getInstance()) {
				openHelper = new OpenHelper(MyApplication.getInstance());
			}
			db = openHelper.getWritableDatabase();
		}
	}

	public List<AccountDataStruct> findAll() {
		return find("account", null);
	}

	/** Recent logins, the latest first. */
	public List<AccountDataStruct> findRecentLogin() {
		return find("login", "lastlogintime desc");
	}

	private List<AccountDataStruct> find(String table, String orderBy) {
		List<AccountDataStruct> list = new ArrayList<AccountDataStruct>();
		// With no selection every row comes back; orderBy is null for accounts, which leaves the
		// order to SQLite.
		Cursor c = db.query(table, COLUMNS, null, null, null, null, orderBy);
		try {
			while (c.moveToNext()) {
				AccountDataStruct a = new AccountDataStruct();
				a.setUsername(c.getString(0));
				a.setPassword(c.getString(1));
				a.setBindphonenumber(c.getString(2));
				a.setNationalNumber(c.getString(3));
				a.setCorpNo(c.getString(4));
				a.setLastLoginTime(c.getString(5));
				a.setTag(c.getString(6));
				a.setLasttime(c.getString(7));
				a.setTimestamp(c.getString(8));
				list.add(a);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static ContentValues values(AccountDataStruct a) {
		ContentValues cv = new ContentValues();
		String[] v = { a.getUsername(), a.getPassword(), a.getBindphonenumber(), a.getNationalNumber(),
				a.getCorpNo(), a.getLastLoginTime(), a.getTag(), a.getLasttime(), a.getTimestamp() };
		for (int i = 0; i < COLUMNS.length; i++) {
			cv.put(COLUMNS[i], v[i]);
		}
		return cv;
	}

	/**
	 * Always inserts a new row, even when the username is already present.
	 */
	public void addAccount(AccountDataStruct acc) {
		db.insert("account", null, values(acc));
	}

	public void addLogin(AccountDataStruct acc) {
		db.insert("login", null, values(acc));
	}

	/**
	 * columnValues alternate column name and value, e.g. set("account", u, "tag", "x") puts tag =
	 * x; an odd count throws ArrayIndexOutOfBoundsException at i + 1.
	 */
	private void set(String table, String username, String... columnValues) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < columnValues.length; i += 2) {
			cv.put(columnValues[i], columnValues[i + 1]);
		}
		// Collate nocase makes "Bob" and "bob" the same user. Every matching row is updated, and
		// none when the username is unknown.
		db.update(table, cv, "username = ? collate nocase", new String[] { username });
	}

	public void modifyLastLogin(String lastLoginTime, String password, String username) {
		set("login", username, "lastlogintime", lastLoginTime, "password", password);
	}

	public void modifyLastLoginAcc(String lastLoginTime, String password, String username) {
		set("account", username, "lastlogintime", lastLoginTime, "password", password);
	}

	public void updateTag(String tag, String username) {
		set("account", username, "tag", tag);
	}

	public void modifyBindPhoneNumber(String mobile, String username) {
		set("account", username, "bindphonenumber", mobile);
	}

	public void modifyLastTime(String lasttime, String username) {
		set("account", username, "lasttime", lasttime);
	}

	public void modifyTimeStamp(String timestamp, String username) {
		set("account", username, "timestamp", timestamp);
	}

	/** The head picture's time mark held for the account, null when the account is unknown. */
	public String findTimestamp(String username) {
		Cursor c = db.rawQuery("select timestamp from account where username = ? collate nocase",
				new String[] { username });
		try {
			// When several rows match, the first one SQLite returns wins.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
