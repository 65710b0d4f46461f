/*
 * Static helpers that look up, open for editing and delete entries in the device address book
 * through the application's ContentResolver. Lookups by phone number match the Phone table's data1
 * column exactly, lookups by id go to Contacts, and editing and deleting work on RawContacts rows.
 * queryForRawContactId feeds doEditContact, which treats 65535 as meaning no raw contact was
 * found.
 */
package com.ralreno.oncon.data.db;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.application.MyApplication;

import java.util.concurrent.locks.ReentrantLock;

public class ContactUtils {
	/*修改联系人返回码*/
    public static final int CODE_CONTACT_EDIT = 123124;
    /**
	 * 根据电话号码取得联系人ID
	 * @param phoneNum
	 * @return
	 */
	public static long getContactIdByNumber(String phoneNum) {
		String[] projection = { 
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID };
		Cursor cn = MyApplication.getInstance().getContentResolver()
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					projection, "data1 = ?", new String[] { phoneNum }, null);
		// Only the first matching Phone row is read, so a number stored under several contacts
		// yields the first one's id; 0 comes back when no row matches or the query returns null.
		long contactId = 0;
		if (cn != null) {
			if (cn.moveToFirst()) {
				int contactIdFieldColumnIndex = cn.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
				contactId = cn.getLong(contactIdFieldColumnIndex);
				cn.close();
			} else {
				if (cn != null && !cn.isClosed()){
					cn.close();
				}
			}
		}
		return contactId;
	}
	/**
	 * 检测本地是否已经有此好友
	 * @param phoneNum 好友的手机号
	 * @return 本地通讯录有无此用户
	 */
	public static boolean isLocalContactByNumber(String phoneNum) {
		boolean flag = false;
		String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
		try {
			// A match needs the stored number text to equal phoneNum exactly, so a number saved
			// with spaces or a country prefix does not count; query errors are logged and give
			// false.
			Cursor cn = MyApplication.getInstance().getContentResolver()
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					projection, "data1 = ?", new String[] { phoneNum }, null);
			if (cn != null) {
				if (cn.moveToFirst()) {
					flag = true;
					cn.close();
				} else {
					cn.close();
				}
			}
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		return flag;
	}
	/**
	 * 检测本地是否已经有此好友
	 * @param id 好友的id
	 * @return 本地通讯录有无此用户
	 */
	public static boolean isLocalContactById(long id) {
		boolean flag = false;
		String[] projection = { ContactsContract.Contacts.DISPLAY_NAME };
		try {
			// The id is a long, so concatenating it into the selection gives a plain numeric
			// filter such as _id = 42.
			Cursor cn = MyApplication.getInstance().getContentResolver()
				.query(ContactsContract.Contacts.CONTENT_URI, projection, "_id = " + String.valueOf(id), null, null);
			if (cn != null) {
				if (cn.moveToFirst()) {
					flag = true;
					cn.close();
				} else {
					cn.close();
				}
			}
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		return flag;
	}
	/**
	 * 加载Cursor
	 * @return
	 */
	public static Cursor createNativeCursor() {
		java.util.concurrent.locks.Lock lock=null;
		Cursor nativeContactCursor=null;
		ContentResolver cr=MyApplication.getInstance().getContentResolver();
		Uri uri_contact = ContactsContract.Contacts.CONTENT_URI ;
		ReentrantLock l = new ReentrantLock();
		lock=l;
		try {
			lock.lock();
			// The caller owns the returned cursor and must close it; the notification URI lets
			// observers of the cursor hear of changes under the Contacts URI. If the query throws
			// or returns null, the exception is logged and null comes back.
			nativeContactCursor = cr.query(uri_contact, null, null, null,
					ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			nativeContactCursor.setNotificationUri(cr, uri_contact);
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
			return nativeContactCursor;
		} finally {
			lock.unlock();
		}
		return nativeContactCursor;
	}
	/**
	 * 开启授权通讯录编辑
	 * @param act
	 * @param contactId
	 */
	public static void doEditContact(Activity act, long contactId) {
		try {
			// Only the first raw contact of the aggregate is opened; when none exists the call
			// does nothing, and any exception shows the devices_error toast instead of
			// propagating.
			long rawContactId = queryForRawContactId(contactId);
			if (rawContactId != 65535L) {
				Uri uri = ContentUris.withAppendedId(
						android.provider.ContactsContract.RawContacts.CONTENT_URI,
						rawContactId);
				Intent editIntent = new Intent(Intent.ACTION_EDIT, uri);
				act.startActivityForResult(editIntent, CODE_CONTACT_EDIT);
			}
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
			Toast.makeText(act,R.string.devices_error, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 开启授权通讯录编辑查询出原始联系人
	 * @param contactId
	 * @return
	 */
	public static long queryForRawContactId(long contactId) {
		// 65535 is the value doEditContact checks for; it stays when the cursor is null or empty.
		long rawContactId = 65535L;//ERROR ID
		Uri rawContactUri = ContactsContract.RawContacts.CONTENT_URI ;
		String[] RAW_CONTACT_ID_PROJECTION = new String[] {
			ContactsContract.RawContacts._ID
		};
		Cursor rawContactIdCursor = MyApplication
				.getInstance()
				.getContentResolver()
				.query(rawContactUri, RAW_CONTACT_ID_PROJECTION,
						ContactsContract.RawContacts.CONTACT_ID + "=" + contactId, null, null);
		if (null != rawContactIdCursor) {
			if (rawContactIdCursor.moveToFirst()) {
				rawContactId = rawContactIdCursor.getLong(0);
			}
			rawContactIdCursor.close();
		}
		return rawContactId;
	}
	/**
	 * 开启授权通讯录删除
	 * @param contactId
	 */
	public static void doDeleteContact(long contactId) {
		Uri uri = ContactsContract.RawContacts.CONTENT_URI;
		String selection = ContactsContract.RawContacts.CONTACT_ID+"=?";
		String[] selectionArgs = new String[] { String.valueOf(contactId) };
		// Deletes every raw contact whose CONTACT_ID matches; unlike the other helpers it catches
		// nothing, so provider exceptions reach the caller.
		MyApplication.getInstance().getContentResolver().delete(uri, selection, selectionArgs);
	}
}
