package com.ralreno.oncon;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The phone's address book for tests: a contacts provider (ContactsContract's authority) over an
 * in-memory table with one row per phone number; the Phone, Contacts and PhoneLookup URIs the app
 * reads are answered from it.
 */
public class PhoneContacts extends ContentProvider {
	private static SQLiteDatabase db;

	/** Registers the provider with the given contacts ({name, number} pairs). */
	public static void install(String[]... contacts) {
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		db = SQLiteDatabase.create(null);
		db.execSQL("create table phones (_id integer primary key, raw_contact_id integer, contact_id integer,"
				+ " display_name text, data1 text, sort_key text)");
		long id = 1;
		for (String[] c : contacts) {
			ContentValues v = new ContentValues();
			v.put("raw_contact_id", id);
			v.put("contact_id", id++);
			v.put("display_name", c[0]);
			v.put("data1", c[1]);
			v.put("sort_key", c[0]);
			db.insert("phones", null, v);
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String sort = sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "COLLATE NOCASE");
		if (uri.getPath().startsWith("/phone_lookup/")) {
			return db.query("phones", projection, "data1 = ?", new String[] { uri.getLastPathSegment() }, null, null, null);
		}
		if (uri.getPath().startsWith("/contacts")) {
			return db.query("phones", new String[] { "contact_id as _id", "display_name" }, selection, args, "contact_id", null, sort);
		}
		return db.query("phones", projection, selection, args, null, null, sort);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
