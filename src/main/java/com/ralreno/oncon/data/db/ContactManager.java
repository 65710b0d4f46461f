/*
 * Wraps the system contacts provider through one shared instance. search builds a LIKE filter over
 * names, numbers and, on newer SDKs, sort keys, then maps each phone row to a FriendData; the
 * other methods count phone rows, delete a raw contact, and look up an email by contact id or a
 * display name by number, all through the stored Context.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.data.FriendData;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactManager {
	private static ContactManager instance = null;
	private Context context = null;
	/**
	 * Last phone cursor built by getNativeCursor; search closes it after reading.
	 */
	private Cursor nativeCursor = null;
	
	private ContactManager(Context context){
		this.context = context;
	}
	
	/**
	 * The next instance call then builds a new manager with the context it is given.
	 */
	public static void clearInstance(){
		if (instance != null) {
			instance = null;
		}
	}
	/**
	 * The first context passed is kept; a later one is stored only if the held context is null.
	 */
	public static ContactManager instance(Context context){
		if(instance == null){
			instance = new ContactManager(context);
		}else{
			if(instance.context == null)instance.context = context;
		}
		return instance;
	}
	/**
	 * Returns the upper-cased input only when every character is a letter, else null: "li" gives
	 * "LI" and "li3" gives null, while an empty string gives "".
	 */
	private String toTitleString(String title) {
		char[] temp = title.toCharArray();
        for (int index = 0; index < temp.length; ++index) {
            if (Character.isLetter(temp[index]) == false) {
                return null;
            }
        }
        return title.toUpperCase();
    }
	public void delete(String rawContactId)
	{
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// A non-numeric id throws NumberFormatException here, before the try, so it reaches the
		// caller; batch errors are only logged.
		long ids = Long.parseLong(rawContactId);
		ops.add(ContentProviderOperation
				.newDelete(
						ContentUris.withAppendedId(
								RawContacts.CONTENT_URI, ids))
								.build());
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
	}
	/**
	 * Strips all whitespace and returns "" for null; for example " 12 34 " becomes "1234".
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str!=null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
	/**
	 * Each extra pattern lets a number typed without separators match stored numbers written with
	 * spaces or dashes. For "12345678901" the 11-character branch adds "123 4567 8901" and
	 * "123-4567-8901", and the 7-character branch adds "1234567 8901" and "1234567-8901".
	 */
	private Cursor getNativeCursor(String name) {
		String selection = null;
		ArrayList<String> selectionArgsList = new ArrayList<String>();
		if (name != null) {
			selection = "display_name like ? or data1 like ?";
			selectionArgsList.add("%" + name + "%");
			selectionArgsList.add("%" + name + "%");
			if (name.length() >= 11) {
				String title_str = name.substring(0, name.length()-8)+" ";
                title_str +=name.substring(name.length()-8, name.length()-4)+" ";
                title_str +=name.substring(name.length()-4);
				selection+=" or data1 like ?";
				selectionArgsList.add("%"+title_str+"%");
				title_str = name.substring(0, name.length()-8)+"-";
				title_str +=name.substring(name.length()-8, name.length()-4)+"-";
				title_str +=name.substring(name.length()-4);
				selection+=" or data1 like ?";
				selectionArgsList.add("%"+ title_str+ "%");
			}
			if (name.length() >= 7) {
				String title_str = name.substring(0, name.length()-4)+" ";
				title_str +=name.substring(name.length()-4);
				selection+=" or data1 like ?";
				selectionArgsList.add("%"+title_str+"%");
				title_str = name.substring(0, name.length()-4)+"-";
				title_str +=name.substring(name.length()-4);
				selection+=" or data1 like ?";
				selectionArgsList.add("%"+ title_str+ "%");
			}
			// Build.VERSION.SDK is a numeric string; above 7 the sort_key column is also searched,
			// with a prefix match on the upper-cased letters.
			if (Integer.parseInt(Build.VERSION.SDK) > 7) {
				String title_str = toTitleString(name);
				if (title_str!=null) {
					selection = "(" + selection + " or sort_key like ?)";
					selectionArgsList.add(title_str+"%");
				}
			}
		}
		String[] selectionArgs = new String[selectionArgsList.size()];
		selectionArgsList.toArray(selectionArgs);
		// The cached cursor is reused only when name is null and it is still open; any non-null
		// name always runs a new query.
		if (nativeCursor == null || nativeCursor.isClosed() || selection != null) {
			Uri uri = Phone.CONTENT_URI;
			String orderString = " COLLATE LOCALIZED ASC";
			if (Integer.parseInt(Build.VERSION.SDK) > 7) {
				orderString = "sort_key" + orderString;
			} else {
				orderString = Phone.DISPLAY_NAME + orderString;
			}
			String[] projection;
			if (Integer.parseInt(Build.VERSION.SDK) > 7) {
				projection = new String[]{Phone.RAW_CONTACT_ID,Phone.CONTACT_ID,
						Phone.DISPLAY_NAME,Phone.NUMBER,Phone.SORT_KEY_PRIMARY};
			} else {
				projection = new String[]{Phone.RAW_CONTACT_ID,Phone.CONTACT_ID,
						Phone.DISPLAY_NAME,Phone.NUMBER,Phone.DISPLAY_NAME};
			}
			// The projection has five columns on both branches, repeating DISPLAY_NAME where
			// SORT_KEY_PRIMARY is not used.
			nativeCursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, orderString);
		}
		return nativeCursor;
	}
	
	/**
	 * Counts phone rows whose number is not the empty string; any failure, including a null
	 * cursor, is logged and gives 0.
	 */
	public int getCount() {
		int result = 0;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					Phone.CONTENT_URI,
					new String[]{Phone.RAW_CONTACT_ID,},
					Phone.NUMBER + " <> '' ", 
					null,null);
			result = cursor.getCount();
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		finally{
			try {
				if (cursor!=null) {
					cursor.close();
				}
			} catch (Exception e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
			
		}
		return result;
	}
	
	public ArrayList<FriendData> search(String name){
		ArrayList<FriendData> datas = new ArrayList<FriendData>();
		Cursor cursor = null;
		try {
			cursor = getNativeCursor(name);
			if (cursor!=null && cursor.moveToFirst()) {
				do {
					FriendData data = new FriendData();
					data.setContactid(cursor.getString(cursor.getColumnIndexOrThrow(Phone.RAW_CONTACT_ID)));
					data.setContactName(cursor.getString(cursor.getColumnIndexOrThrow(Phone.DISPLAY_NAME)));
					String mobile = cursor.getString(cursor.getColumnIndexOrThrow(Phone.NUMBER));
					// Rows with an empty number are skipped; the index letter comes from the sort
					// key on SDK above 7, otherwise from the display name.
					if(!"".equals(mobile)){
						data.setMobile(StringUtils.timePhoneNum(mobile));
						data.setIndex(StringUtils.getAlpha(
								cursor.getString(cursor.getColumnIndex(
										(Integer.parseInt(Build.VERSION.SDK) > 7) ? Phone.SORT_KEY_PRIMARY : Phone.DISPLAY_NAME))));
						datas.add(data);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// An error mid-loop is logged and the rows collected so far are still returned.
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		finally{
			try {
				if (cursor!=null) {
					cursor.close();
				}
			} catch (Exception e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
		}
		
		return datas;
	}
	/**
	 * Walks every email row of the contact, so the last one wins; returns "" when there is none.
	 */
	public String getEmailById(String cid){
		Cursor emailCursor = context.getContentResolver().query(Email.CONTENT_URI,null, "contact_id = ?", new String[]{cid}, null);
		String email = null;
		if(emailCursor.moveToFirst())
		{
		    do
		    {
		        
		        email = emailCursor.getString(emailCursor.getColumnIndex(Email.DATA));
		        String type = emailCursor.getString(emailCursor.getColumnIndex(Email.TYPE));
		        Log.i("steven", "类型:"+type +"邮箱: "+email);
		    } while(emailCursor.moveToNext());
		}
		emailCursor.close();
		return email == null?"":email; 
	}
	
	public String mobileSearchName(String mobileNumber)
	{
		String[] projection = new String[] { Contacts.DISPLAY_NAME };
		Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(mobileNumber));
		// The number is URI-encoded into the lookup path; only the first hit's display name is
		// used, and "" is returned when nothing matches.
		Cursor nameCursor = context.getContentResolver().query(lookupUri, projection, null, null, null);
		String 	name = "";
		if(nameCursor!=null && 	nameCursor.moveToFirst()){
			name = nameCursor.getString(nameCursor.getColumnIndex(Contacts.DISPLAY_NAME));  
		}
		if (nameCursor != null) {
			nameCursor.close();
		}
		return name; 
	}
}
