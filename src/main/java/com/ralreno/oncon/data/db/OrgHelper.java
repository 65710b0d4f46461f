/*
 * Reads the org table of a named SQLite database and counts rows in its member table. findAll
 * attaches a member count to each organization by calling selectCountFromMember for it. findOrg
 * and findRealOrg look organizations up by enterprise code.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.Orgnization;

import java.util.ArrayList;

public class OrgHelper {

	private SQLiteDatabase db;

	public OrgHelper(String dbName) {
		db = DatabaseMan.getInstance().getDB(dbName);
	}

	/**
	 * Returns null, not an empty list, when the table has no rows or the query fails before the
	 * first row is read.
	 */
	public ArrayList<Orgnization> findAll() {
		ArrayList<Orgnization> list = null;
		Cursor c = null;
		try {
			String sql = "select * from org";
			c = db.rawQuery(sql, null);
			if (c == null) {
				return null;
			}
			if (c != null && c.moveToFirst()) {
				list = new ArrayList<Orgnization>();
				do {
					Orgnization org = new Orgnization();
					org.setId(c.getLong(c.getColumnIndex("_id")));
					org.setEnter_code(c.getString(c.getColumnIndex("enter_code")));
					org.setEnter_name(c.getString(c
							.getColumnIndex("enter_name")));
					org.setReal_name(c.getString(c.getColumnIndex("real_name")));
					org.setAdditional(c.getString(c
							.getColumnIndex("additional")));
					// Passing a null department chooses the exact-match enter_code branch of
					// selectCountFromMember.
					org.setCount(String.valueOf(selectCountFromMember(org.getEnter_code(), null)));
					list.add(org);
				} while (c.moveToNext());
			}
		} catch (Exception ex) {
			Log.e("com.ralreno.chewutong", ex.getMessage(), ex);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return list;
	}
	
	/**
	 * Has no catch, so database errors reach the caller. With both arguments given, enter_code is
	 * matched with LIKE wrapped in %, so "12" also counts members under "312". With only
	 * enter_code, the match is exact. With neither non-empty, the whole member table is counted.
	 */
	public int selectCountFromMember(String enter_code, String dptmt_id){
		int count = 0;
		String sql;
		Cursor c ;
		if(dptmt_id!=null&&dptmt_id.length()>0&&enter_code!=null&&enter_code.length()>0){
			sql = "select count(*) from member where dptmt_id=? and enter_code like ?";
			c = db.rawQuery(sql, new String[]{dptmt_id,"%"+enter_code+"%"});
		}else if(enter_code!=null&&enter_code.length()>0){
			sql = "select count(*) from member where enter_code=?";
			c = db.rawQuery(sql, new String[]{enter_code});
		}else{
			sql = "select count(*) from member";
			c = db.rawQuery(sql, null);
		}
		if(c!=null&&c!=null){
			if(c.moveToFirst()){
				count=c.getInt(0);
			}
			c.close();
		}
		return count;
	}

	/**
	 * Returns the enter_name of the first matching row, or "" when there is no match or an error
	 * occurs.
	 */
	public String findOrg(String enter_code) {
		Cursor c = null;
		String name = "";
		try {
			String sql = "select * from org where enter_code = ?";
			c = db.rawQuery(sql, new String[] { enter_code });
			if (c == null) {
				return name;
			}
			if (c != null && c.moveToFirst()) {
				name = c.getString(c.getColumnIndex("enter_name"));
			}
		} catch (Exception ex) {
			Log.e("com.ralreno.chewutong", ex.getMessage(), ex);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return name;
	}

	/**
	 * Keeps only rows whose additional column is null or equal to Orgnization.ADDITIONAL_REAL_ENT.
	 * If several match, the last row wins.
	 */
	public Orgnization findRealOrg(String enter_code) {
		Orgnization org = null;
		Cursor c = null;
		try {
			String sql = "select * from org where (additional is null or additional = '"
					+ Orgnization.ADDITIONAL_REAL_ENT
					+ "') and enter_code = ?";
			c = db.rawQuery(sql, new String[] { enter_code });
			if (c == null) {
				return null;
			}
			if (c != null && c.moveToFirst()) {
				do {
					org = new Orgnization();
					org.setId(c.getLong(c.getColumnIndex("_id")));
					org.setEnter_code(c.getString(c.getColumnIndex("enter_code")));
					org.setEnter_name(c.getString(c
							.getColumnIndex("enter_name")));
					org.setReal_name(c.getString(c.getColumnIndex("real_name")));
					org.setAdditional(c.getString(c
							.getColumnIndex("additional")));
					// Unlike findAll, the count here is the number of matching org rows in this
					// cursor, not a member count.
					org.setCount(String.valueOf(c.getCount()));
				} while (c.moveToNext());
			}
		} catch (Exception ex) {
			Log.e("com.ralreno.chewutong", ex.getMessage(), ex);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return org;
	}
	
	 /**
     * 删除所有组织
     */
    public void delAll() {
        db.execSQL("delete from org");
    }
}
