/*
 * Builds a list of device contacts, each pairing a contact's display name with one of its phone
 * numbers, by reading two Android contacts tables through the application's ContentResolver.
 * getNames reads contact ids with display names and getPhones reads contact ids with cleaned
 * numbers; getContacts joins the two lists on the id text. Neither reader lets an exception
 * escape: each logs it and returns whatever rows it had collected by then.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.FriendData;
import com.umeng.common.Log;

import java.util.ArrayList;
import java.util.List;

public class LocalContactHelper {

    /**
     * Returns a new list and never null; it is empty when either source list is empty.
     */
    public static List<FriendData> getContacts() {
        List<FriendData> datas = new ArrayList<FriendData>();
        List<FriendData> phones = getPhones();
        List<FriendData> names = getNames();
        if (phones != null && phones.size() > 0 && names != null
                && names.size() > 0) {
            // Nested-loop join: for each phone row, the first name row with the same contact id
            // supplies the name and the inner loop stops. A contact with two numbers yields two
            // entries, and a phone whose id has no name row is dropped. The cost grows as phones
            // times names.
            for (FriendData pd : phones) {
                for (FriendData nm : names) {
                    // Both readers turn the numeric id into decimal text, so ids from the two
                    // tables compare equal as strings.
                    if (pd.getContactid().equals(nm.getContactid())) {
                        FriendData fd = new FriendData();
                        fd.setContactid(pd.getContactid());
                        fd.setContactName(nm.getContactName());
                        fd.setMobile(pd.getMobile());
                        datas.add(fd);
                        break;
                    }
                }

            }
        }
        return datas;
    }

    // 获取通讯录联系人信息
    private static List<FriendData> getNames() {
        List<FriendData> datas = new ArrayList<FriendData>();
        ContentResolver resolver = MyApplication.getInstance()
                .getApplicationContext().getContentResolver();
        // 获取手机联系人
        Cursor cur = null;
        try {
            // If the query returns null, moveToFirst throws; the catch logs it and the empty list
            // is returned.
            cur = resolver.query(
                    ContactsContract.Contacts.CONTENT_URI, null,
                    null, null, null);
            if (cur.moveToFirst()) {
                int idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID);
                int displayNameColumn = cur
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                do {
                    FriendData fd = new FriendData();
                    // Get the field values
                    Long contactId = cur.getLong(idColumn);
                    // The id is stored as text so it matches the text id built in getPhones.
                    fd.setContactid(contactId + "");
                    String disPlayName = cur.getString(displayNameColumn);
                    fd.setContactName(disPlayName);
                    datas.add(fd);

                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return datas;
    }

    private static List<FriendData> getPhones() {
        List<FriendData> datas = new ArrayList<FriendData>();
        Cursor phones = null;
        ContentResolver resolver = MyApplication.getInstance()
                .getApplicationContext().getContentResolver();

        try {
            // 获取手机联系人
            phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, null, null, null);
            if (phones.moveToFirst()) {
                do {
                    // Gives the same decimal text as contactId + "" in getNames, which the join in
                    // getContacts depends on.
                    String contactIdTemp = new StringBuilder(String.valueOf(phones.getLong(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))))
                            .toString();
                    // 得到手机号码
                    String phoneNumber = phones.getString(phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // 去除分隔符
                    phoneNumber = phoneNumber.replaceAll("-", "");
                    // The plus sign is escaped because replaceAll takes a regex. Every "+86" is
                    // removed, not only a leading one, and spaces stay, so "+86123-4567" becomes
                    // "1234567".
                    phoneNumber = phoneNumber.replaceAll("\\+86", "");
                    FriendData fd = new FriendData();
                    fd.setContactid(contactIdTemp);
                    fd.setMobile(phoneNumber);
                    datas.add(fd);
                } while (phones.moveToNext());
            }
        } catch (Exception ex) {
            Log.e("com.ralreno.chewutong", ex.getMessage(), ex);
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
        return datas;
    }

}
