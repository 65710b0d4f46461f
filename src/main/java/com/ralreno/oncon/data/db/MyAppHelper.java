/*
 * Reads and writes two tables in one named SQLite database: myapp, holding per-enterprise,
 * per-employee application records, and app_noti, holding one notification text per app id. The
 * database handle is fetched once from DatabaseMan in the constructor and shared by every method.
 * Most methods catch and log exceptions, so callers get an empty or partial result instead of an
 * error. addApp is the exception: its SQL errors reach the caller.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppNotiData;
import com.ralreno.onconference.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAppHelper {

    private SQLiteDatabase db;

    /**
     * The name selects which database DatabaseMan hands back; every later call uses that same
     * handle.
     */
    public MyAppHelper(String dbName) {
        db = DatabaseMan.getInstance().getDB(dbName);
    }

    /**
     * Matches on enterprise code and app id only, so the row is removed for every empid under that
     * enterprise.
     */
    public void delApp(String enter_code, String app_id) {
        try {
            String sql = "delete from myapp where enter_code = ? and app_id = ?";
            db.execSQL(sql, new Object[] { enter_code, app_id });
        } catch (Exception ex) {
            Log.e("com.ralreno.chewutong", ex.getMessage(), ex);
        }
    }

    public void delApp() {
        try {
            String sql = "delete from myapp";
            db.execSQL(sql);
        } catch (Exception ex) {
            Log.e("com.ralreno.chewutong", ex.getMessage(), ex);
        }
    }

    /**
     * Each column is read as a string into the field of the same name, including the priority
     * columns. The result is null only when rawQuery returns null. If an exception occurs partway
     * through the loop, the rows read so far are still returned.
     */
    public ArrayList<PersonAppData> findAllApp(String enter_code, String empid) {
        Cursor c = null;
        ArrayList<PersonAppData> appList = new ArrayList<PersonAppData>();
        try {
            String sql = "select * from myapp where enter_code = ? and empid = ?";
            c = db.rawQuery(sql, new String[] { enter_code, empid });
            if (c == null) {
                return null;
            }
            // Once the result is known to be non-null, the check only reduces to moveToFirst,
            // which is false for an empty result and gives an empty list.
            if (c != null && c.moveToFirst()) {
                do {
                    PersonAppData perData = new PersonAppData();
                    perData.app_id = c.getString(c.getColumnIndex("app_id"));
                    perData.app_type = c.getString(c
                            .getColumnIndex("app_type"));
                    perData.app_name = c.getString(c
                            .getColumnIndex("app_name"));
                    perData.app_version = c.getString(c
                            .getColumnIndex("app_version"));
                    perData.app_logo_url = c.getString(c
                            .getColumnIndex("app_logo_url"));
                    perData.app_rel_time = c.getString(c
                            .getColumnIndex("app_rel_time"));
                    perData.app_author = c.getString(c
                            .getColumnIndex("app_author"));
                    perData.app_remarks = c.getString(c
                            .getColumnIndex("app_remarks"));
                    perData.app_install_url = c.getString(c
                            .getColumnIndex("app_install_url"));
                    perData.app_load_url = c.getString(c
                            .getColumnIndex("app_load_url"));
                    perData.app_packagename = c.getString(c
                            .getColumnIndex("app_packagename"));
                    perData.app_transact_key = c.getString(c
                            .getColumnIndex("app_transact_key"));
                    perData.enter_code = c.getString(c
                            .getColumnIndex("enter_code"));
                    perData.empid = c.getString(c
                            .getColumnIndex("empid"));
                    perData.param = c.getString(c
                            .getColumnIndex("param"));
                    perData.app_class1_name  = c.getString(c
                    		.getColumnIndex("app_class1_name"));
                    perData.app_class1_priority  = c.getString(c
                    		.getColumnIndex("app_class1_priority"));
                    perData.app_class1_code  = c.getString(c
                    		.getColumnIndex("app_class1_code"));
                    perData.app_class2_name  = c.getString(c
                    		.getColumnIndex("app_class2_name"));
                    perData.app_class2_priority  = c.getString(c
                    		.getColumnIndex("app_class2_priority"));
                    perData.app_class2_code  = c.getString(c
                    		.getColumnIndex("app_class2_code"));
                    perData.priority  = c.getString(c.getColumnIndex("priority"));
                    appList.add(perData);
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

        // The cursor has been closed in finally by this point; errors raised while closing are
        // swallowed.
        return appList;
    }

    /**
     * Unlike the other writers, this has no catch, so SQL errors reach the caller. The insert
     * checks for no existing row, so repeated calls add more rows unless the table schema forbids
     * it.
     */
    public synchronized void addApp(String enter_code, String empid,
            PersonAppData data) {
        String sql = "insert into myapp (enter_code, empid, app_id, app_type, app_name, app_version, app_logo_url, app_rel_time, app_author, app_remarks, app_install_url, app_load_url, app_packagename, app_transact_key, param, app_class1_name,app_class1_priority,app_class1_code,app_class2_name,app_class2_priority,app_class2_code,priority)"
                + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        // The array order must follow the column list exactly: 22 columns and 22 placeholders,
        // with param in position 15 of both. Adding a column means changing the column list, the
        // placeholders and this array together.
        db.execSQL(sql, new Object[] { enter_code, empid, data.app_id,
                data.app_type, data.app_name, data.app_version,
                data.app_logo_url, data.app_rel_time, data.app_author,
                data.app_remarks, data.app_install_url, data.app_load_url,
                data.app_packagename, data.app_transact_key, data.param, data.app_class1_name,
                data.app_class1_priority, data.app_class1_code, data.app_class2_name,
                data.app_class2_priority, data.app_class2_code ,data.priority });
    }

    /**
     * 添加通知
     */
    public void addAppNoti(String app_id, String content) {
        try {
            // Works as an upsert: a lookup decides between inserting a new row and replacing the
            // content of the existing one. If the lookup fails inside getAppNoti, it returns null
            // and the insert branch runs.
            PersonAppNotiData data = getAppNoti(app_id);
            if (data == null) {
                ContentValues cv = new ContentValues();
                cv.put("app_id", app_id);
                cv.put("content", content);
                db.insert("app_noti", null, cv);
            } else {
                ContentValues cv = new ContentValues();
                cv.put("content", content);
                db.update("app_noti", cv, "app_id = ? ",
                        new String[] { app_id });
            }
        } catch (Exception ex) {
            Log.e("com.ralreno.chewutong", ex.getMessage(), ex);
        }
    }

    public void delAppNoti(String app_id) {
        try {
            db.delete("app_noti", "app_id = ?", new String[] { app_id });
        } catch (Exception ex) {
            Log.e("com.ralreno.chewutong", ex.getMessage(), ex);
        }
    }

    /**
     * Returns null when no row matches. If several rows share the app id, each one is parsed in
     * turn and the last one is returned.
     */
    public PersonAppNotiData getAppNoti(String app_id) {
        PersonAppNotiData data = null;
        Cursor c = null;
        try {
            String sql = "select * from app_noti where app_id = ?";
            c = db.rawQuery(sql, new String[] { app_id });
            if (c == null) {
                return null;
            }
            if (c != null && c.moveToFirst()) {
                do {
                    data = PersonAppNotiData.parse(
                            c.getString(c.getColumnIndex("app_id")),
                            c.getString(c.getColumnIndex("content")));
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

        return data;
    }

    /**
     * 获取通知
     */
    public HashMap<String, PersonAppNotiData> getAppNoti() {
        // The map is keyed by the app_id field of each parsed object, so a later row with the same
        // key replaces an earlier one. The map is empty when the table is empty and null only when
        // rawQuery returns null.
        HashMap<String, PersonAppNotiData> datas = new HashMap<String, PersonAppNotiData>();
        Cursor c = null;
        try {
            String sql = "select * from app_noti";
            c = db.rawQuery(sql, null);
            if (c == null) {
                return null;
            }
            if (c != null && c.moveToFirst()) {
                do {
                    PersonAppNotiData data = PersonAppNotiData.parse(
                            c.getString(c.getColumnIndex("app_id")),
                            c.getString(c.getColumnIndex("content")));
                    datas.put(data.app_id, data);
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

        return datas;
    }

}
