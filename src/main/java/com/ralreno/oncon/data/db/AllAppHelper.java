/*
 * Caches app listings, app categories and per-app details in a SQLite database that DatabaseMan
 * looks up by name. There are three tables. In all_app, a listing row is identified by classname,
 * classlevel, sortfields and app_id, so the same app can sit in several listings. In app_class, a
 * category row is keyed by code. In all_app_detail, a detail row is keyed by app_id. Each add
 * method first counts the matching rows and then inserts or updates, while the find methods map
 * cursor columns back onto PersonAppData or AppClassData. Screenshot pairs are flattened by
 * addAppDetail into two "~"-joined strings and split back by findApp, so the ids and urls must
 * keep matching positions.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.onconference.util.Log;

import java.util.ArrayList;

/**
 * <p>
 * 我所有应用
 * </p>
 *
 */
public class AllAppHelper {

	/**
	 * Handle fetched once in the constructor and shared by every instance method; the static
	 * addAppDetail takes its own handle instead.
	 */
	private SQLiteDatabase db;

	public AllAppHelper(String dbname) {
		db = DatabaseMan.getInstance().getDB(dbname);
	}

	/**
	 * Removes every all_app row of one listing. String.valueOf turns a null argument into the text
	 * "null", so a null matches only rows stored with that text. Errors are logged, not thrown.
	 */
	public void delApp(String classname, String classlevel, String sortfields) {
		try {
			String sql = "delete from all_app where classname=? and classlevel=? and sortfields=?";
			db.execSQL(sql, new Object[] { String.valueOf(classname), String.valueOf(classlevel),
					String.valueOf(sortfields) });
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
	}

    /**
     * Empties the whole app_class table; errors are logged, not thrown.
     */
    public void delAppClass() {
        try {
            String sql = "delete from app_class";
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
    }

	/**
	 * start_page is zero-based and becomes the LIMIT offset start_page*count, so start_page 2 with
	 * count 10 builds "limit 20,10" and returns rows 21 to 30. The result is empty when nothing
	 * matches or a query error is logged; null comes back only if rawQuery itself returns null.
	 */
	public ArrayList<PersonAppData> findAllApp(int start_page, int count, String classname, String classlevel,
			String sortfields) {
		Cursor c = null;
		ArrayList<PersonAppData> appList = new ArrayList<PersonAppData>();
		try {
			String sql = "select app_id, app_type, app_name, app_version, app_logo, app_rel_time, app_author, app_remarks,"
					+ "app_desc_url, install_url, load_url, packagename, install_status, app_class1_name, app_class1_priority,"
					+ " app_class1_code, app_class2_name, app_class2_priority, app_class2_code, priority from all_app where classname = ?"
					+ " and classlevel = ? and sortfields = ? limit "
					+ start_page * count
					+ ","
					+ count;
			// The three filter values are bound as arguments, while the two paging numbers were
			// concatenated into the SQL as integers.
			c = db.rawQuery(sql, new String[] { classname, classlevel, sortfields });
			if (c == null) {
				return null;
			}
			if (c != null && c.moveToFirst()) {
				do {
					PersonAppData perData = new PersonAppData();
					// Several columns land on differently named fields: app_logo goes to
					// app_logo_url, install_url to app_install_url and load_url to app_load_url;
					// addApp writes them back the same way.
					perData.app_id = c.getString(c.getColumnIndex("app_id"));
					perData.app_type = c.getString(c.getColumnIndex("app_type"));
					perData.app_name = c.getString(c.getColumnIndex("app_name"));
					perData.app_version = c.getString(c.getColumnIndex("app_version"));
					perData.app_logo_url = c.getString(c.getColumnIndex("app_logo"));
					perData.app_rel_time = c.getString(c.getColumnIndex("app_rel_time"));
					perData.app_author = c.getString(c.getColumnIndex("app_author"));
					perData.app_remarks = c.getString(c.getColumnIndex("app_remarks"));
					perData.app_desc_url = c.getString(c.getColumnIndex("app_desc_url"));
					perData.app_install_url = c.getString(c.getColumnIndex("install_url"));
					perData.app_load_url = c.getString(c.getColumnIndex("load_url"));
					perData.app_packagename = c.getString(c.getColumnIndex("packagename"));
					perData.install_status = c.getString(c.getColumnIndex("install_status"));
					perData.app_class1_name = c.getString(c.getColumnIndex("app_class1_name"));
					perData.app_class1_priority = c.getString(c.getColumnIndex("app_class1_priority"));
					perData.app_class1_code = c.getString(c.getColumnIndex("app_class1_code"));
					perData.app_class2_name = c.getString(c.getColumnIndex("app_class2_name"));
					perData.app_class2_priority = c.getString(c.getColumnIndex("app_class2_priority"));
					perData.app_class2_code = c.getString(c.getColumnIndex("app_class2_code"));
					perData.priority = c.getString(c.getColumnIndex("priority"));
					appList.add(perData);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		} finally {
			// Runs on every exit path, including the early null return and a caught exception; a
			// failure while closing is ignored.
			if (c != null) {
				try {
					c.close();
				} catch (Exception e2) {
				}
			}
		}
		return appList;
	}

    /**
     * Reads every category row with no filter or order; the same null, empty and error handling as
     * findAllApp applies.
     */
    public ArrayList<AppClassData> findAppClass() {
        Cursor c = null;
        ArrayList<AppClassData> appList = new ArrayList<AppClassData>();
        try {
            String sql = "select code, level, name, priority from app_class";
            c = db.rawQuery(sql, null);
            if (c == null) {
                return null;
            }
            if (c != null && c.moveToFirst()) {
                do {
                    AppClassData perData = new AppClassData();
                    perData.code = c.getString(c.getColumnIndex("code"));
                    perData.level = c.getString(c.getColumnIndex("level"));
                    perData.name = c.getString(c.getColumnIndex("name"));
                    perData.priority = c.getString(c.getColumnIndex("priority"));
                    appList.add(perData);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e2) {
                }
            }
        }
        return appList;
    }

	/**
	 * Returns the detail row for app_id, or null when there is none or an error is logged. perData
	 * is replaced on each pass, so if several rows matched, only the last one would be returned.
	 */
	public PersonAppData findApp(String app_id) {
		PersonAppData perData = null;
		Cursor c = null;
		try {
			String sql = "select * from all_app_detail where app_id = ?";
			c = db.rawQuery(sql, new String[] { app_id });
			if (c != null) {
				if (c != null && c.moveToFirst()) {
					do {
						perData = new PersonAppData();
						perData.app_id = c.getString(c.getColumnIndex("app_id"));
						perData.app_size = c.getString(c.getColumnIndex("app_size"));
						perData.required = c.getString(c.getColumnIndex("required"));
						perData.copyright = c.getString(c.getColumnIndex("copyright"));
						perData.app_desc = c.getString(c.getColumnIndex("app_desc"));
						perData.app_level = c.getString(c.getColumnIndex("app_level"));
						perData.recommend = c.getString(c.getColumnIndex("recommend"));
						perData.price = c.getString(c.getColumnIndex("price"));
						perData.pricetype = c.getString(c.getColumnIndex("pricetype"));
						perData.duration = c.getString(c.getColumnIndex("duration"));
						String screenimgid = c.getString(c.getColumnIndex("screenimgid"));
						String screenimgurl = c.getString(c.getColumnIndex("screenimgurl"));
						// The limit -1 keeps trailing empty entries so both arrays keep the
						// positions addAppDetail joined. For example, "a~b" with "u1~u2" gives the
						// pairs [a,u1] and [b,u2]. A stored empty string splits into one empty
						// element, so one pair of empty strings is added.
						String[] screenimgids = screenimgid.split("~", -1);
						String[] screenimgurls = screenimgurl.split("~", -1);
						if (screenimgids != null && screenimgids.length > 0) {
							for (int i = 0; i < screenimgids.length; i++) {
								// Each pair holds the id at index 0 and the url at index 1, the
								// layout addAppDetail reads back.
								String[] imgs = new String[2];
								imgs[0] = screenimgids[i];
								imgs[1] = screenimgurls[i];
								perData.screenImgs.add(imgs);
							}
						}
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e2) {
				}
			}
		}
		return perData;
	}
	
	/**
	 * Upsert keyed on the listing triple plus app_id. The lock is this helper instance, and
	 * database exceptions are not caught here, so they reach the caller.
	 */
	public synchronized void addApp(String classname, String classlevel, String sortfields, PersonAppData data) {
	    // add
		Cursor cursor = db.rawQuery("SELECT * FROM all_app WHERE classname=? and classlevel=? and sortfields=? and app_id=?",
				new String[] { String.valueOf(classname), String.valueOf(classlevel), String.valueOf(sortfields),
						String.valueOf(data.app_id) });
		// The cursor is closed before writing; a count of zero means insert, anything else means
		// update.
		int count = cursor.getCount();
		cursor.close();
		if (count == 0) {
			String sql = "insert into all_app (classname, classlevel, sortfields, app_id, app_type, app_name, app_version,"
					+ " app_logo, app_rel_time, app_author, app_remarks, app_desc_url, install_url, load_url, packagename,"
					+ " install_status, app_class1_name, app_class1_priority, app_class1_code, app_class2_name,"
					+ " app_class2_priority, app_class2_code, priority)" + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// The value order must follow the 23-column list above exactly, with one placeholder
			// per column.
			db.execSQL(sql, new Object[] { classname, classlevel, sortfields, data.app_id, data.app_type, data.app_name,
					data.app_version, data.app_logo_url, data.app_rel_time, data.app_author, data.app_remarks, data.app_desc_url,
					data.app_install_url, data.app_load_url, data.app_packagename, data.install_status, data.app_class1_name,
					data.app_class1_priority, data.app_class1_code, data.app_class2_name, data.app_class2_priority,
					data.app_class2_code, data.priority });
		} else {
		// update
		    ContentValues cv = new ContentValues();
			// The update rewrites every listing column except the four identifying ones, which
			// stay in the where clause.
			cv.put("app_type", data.app_type);
			cv.put("app_name", data.app_name);
			cv.put("app_version", data.app_version);
			cv.put("app_logo", data.app_logo_url);
			cv.put("app_rel_time", data.app_rel_time);
			cv.put("app_author", data.app_author);
			cv.put("app_remarks", data.app_remarks);
			cv.put("app_desc_url", data.app_desc_url);
			cv.put("install_url", data.app_install_url);
			cv.put("load_url", data.app_load_url);
			cv.put("packagename", data.app_packagename);
			cv.put("install_status", data.install_status);
			cv.put("app_class1_name", data.app_class1_name);
			cv.put("app_class1_priority", data.app_class1_priority);
			cv.put("app_class1_code", data.app_class1_code);
			cv.put("app_class2_name", data.app_class2_name);
			cv.put("app_class2_priority", data.app_class2_priority);
			cv.put("app_class2_code", data.app_class2_code);
			cv.put("priority", data.priority);
			db.update("all_app", cv, "classname=? and classlevel=? and sortfields=? and app_id=?", new String[] { classname,
					classlevel, sortfields, data.app_id });
		}

	}

	public synchronized void updAppStatus(PersonAppData data) {
		ContentValues cv = new ContentValues();
		cv.put("install_status", data.install_status);
		// Matches on app_id alone, so the install status changes in every listing that contains
		// the app.
		db.update("all_app", cv, "app_id = ?", new String[] { data.app_id });
	}
	
	/**
	 * Upsert keyed on code only; an existing row gets new level, name and priority.
	 */
	public synchronized void addAppClass(AppClassData data){
	    Cursor cursor = db.rawQuery("SELECT * FROM app_class WHERE code=?", new String[] { String.valueOf(data.code) });
        int count = cursor.getCount();
        cursor.close();
        if (count == 0) {
            String sql = "insert into app_class (code, level, name, priority) values (?,?,?,?)";
            db.execSQL(sql, new Object[] { data.code, data.level, data.name, data.priority });
        } else {
            ContentValues cv = new ContentValues();
            cv.put("level", data.level);
            cv.put("name", data.name);
            cv.put("priority", data.priority);
            db.update("app_class", cv, "code=?", new String[] { data.code });
        }
	}

	/**
	 * Static, with the database passed in, so it needs no helper instance; being static
	 * synchronized, it locks on the class rather than on an instance.
	 */
	public static synchronized void addAppDetail(SQLiteDatabase db, PersonAppData data) {
		Cursor cursor = db.rawQuery("SELECT * FROM all_app_detail WHERE app_id=?", new String[] { String.valueOf(data.app_id) });
		int count = cursor.getCount();
		cursor.close();
		String screenimgid = "";
		String screenimgurl = "";
		// Joins the screenshot pairs: [a,u1] and [b,u2] become "a~b" and "u1~u2", with "~" added
		// only before the second and later items. A null or empty list stores "" in both columns.
		if (data.screenImgs != null && data.screenImgs.size() > 0) {
			for (int i = 0; i < data.screenImgs.size(); i++) {
				if (i > 0) {
					screenimgid = screenimgid + "~";
					screenimgurl = screenimgurl + "~";
				}
				screenimgid = screenimgid + data.screenImgs.get(i)[0];
				screenimgurl = screenimgurl + data.screenImgs.get(i)[1];
			}
		}
		// Count zero inserts a new row; otherwise every detail column except app_id is
		// overwritten.
		if (count == 0) {
			String sql = "insert into all_app_detail (app_id, app_size, required, copyright, app_desc, app_level, recommend,"
					+ " screenimgid, screenimgurl, price, pricetype, duration) values (?,?,?,?,?,?,?,?,?,?,?,?)";
			db.execSQL(sql, new Object[] { data.app_id, data.app_size, data.required, data.copyright, data.app_desc, data.app_level,
					data.recommend, screenimgid, screenimgurl, data.price, data.pricetype, data.duration });
		} else {
			ContentValues cv = new ContentValues();
			cv.put("app_size", data.app_size);
			cv.put("required", data.required);
			cv.put("copyright", data.copyright);
			cv.put("app_desc", data.app_desc);
			cv.put("app_level", data.app_level);
			cv.put("recommend", data.recommend);
			cv.put("screenimgid", screenimgid);
			cv.put("screenimgurl", screenimgurl);
			cv.put("price", data.price);
			cv.put("pricetype", data.pricetype);
			cv.put("duration", data.duration);
			db.update("all_app_detail", cv, "app_id=?", new String[] { data.app_id });
		}

	}
}
