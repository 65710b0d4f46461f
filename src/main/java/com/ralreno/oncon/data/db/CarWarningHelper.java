/*
 * Appends alert records to car_warning of the account database and reads them back by type, date
 * range, car number or all rows. Bean fields map to the columns number, type, warningdate and
 * warningplace in add and cursortobean, and the list add groups single inserts in one transaction.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralreno.oncon.activity.chewutong.CarWarning;

import java.util.ArrayList;
import java.util.List;

public class CarWarningHelper {
	private SQLiteDatabase db = null;

	public CarWarningHelper(String account) {
		DatabaseMan dbman = DatabaseMan.getInstance();
		db = dbman.getDB(account);
	}

	/**
	 * Opens no transaction of its own and lets SQL errors propagate to the caller.
	 */
	public void add(CarWarning warning) {
		String sql = "insert into car_warning (number,type,warningdate,warningplace) values" +
				" (?,?,?,?)";
		db.execSQL(sql, new Object[]{
				warning.getCarNo(),
				warning.getType(),
				warning.getAlertTime(),
				warning.getAlertAddress()
		});
	}

	/**
	 * Synchronized per helper, with one transaction over the whole list: if any insert throws,
	 * endTransaction rolls back every row and the exception reaches the caller.
	 */
	public synchronized void add(List<CarWarning> lList_warnings) {
		try {
			db.beginTransaction();
			for (CarWarning c : lList_warnings) {
				add(c);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public CarWarning cursortobean(Cursor c){
		CarWarning warning = new CarWarning();
		warning.setCarNo(c.getString(c.getColumnIndex("number")));
		warning.setType(c.getString(c.getColumnIndex("type")));
		warning.setAlertTime(c.getString(c.getColumnIndex("warningdate")));
		warning.setAlertAddress(c.getString(c.getColumnIndex("warningplace")));
		return warning;
	}

	/**
	 * param[0] is the type; param[1] and param[2] bound the warningdate range. For findByType("A",
	 * "x", "y") the type-only query runs, is closed, and a second query with type and range
	 * replaces it; with only two arguments the range is ignored.
	 */
	public ArrayList<CarWarning> findByType(String... param){
		
		StringBuffer sql = new StringBuffer("");
		Cursor c = null;
		if(param[0] != null){
			sql.append("select * from car_warning where type = ?");
			c = db.rawQuery(sql.toString(), new String[]{param[0]});
			Log.d("steven","type "+param[0]);
		}
		
		if(param.length > 2){
			if(param[1] != null && param[2] != null){
				sql.append(" and warningdate between ? and ?");
				if (c != null) c.close();
				c = db.rawQuery(sql.toString(), new String[]{param[0],param[1],param[2]});
			}
			Log.d("steven","type/begin/end: "+param[0]+"/"+param[1]+"/"+param[2]);
		}
		
		// Unlike findOneCar and findAll, this returns an empty list rather than null when nothing
		// matches.
		ArrayList<CarWarning> list = new ArrayList<CarWarning>();
		if (c != null) {
			if (c.moveToFirst()) {
				list = new ArrayList<CarWarning>();
				do {
					// A row that fails to map is logged and skipped, and the loop goes on with the
					// next row.
					try {
						list.add(cursortobean(c));
					} catch (Exception e) {
						com.ralreno.onconference.util.Log.e("com.ralreno.chewutong", e.getMessage(), e);
					}
				} while (c.moveToNext());
			}
			c.close();
		}
		Log.d("steven","find by type:"+list);
		return list;
	}

	/**
	 * Returns null, not an empty list, when the car has no warnings.
	 */
	public ArrayList<CarWarning> findOneCar(String number) {
		ArrayList<CarWarning> list = null;
		String sql = "select * from car_warning where number = ?";
		Cursor c = db.rawQuery(sql, new String[] { number });
		if (c != null) {
			if (c.moveToFirst()) {
				list = new ArrayList<CarWarning>();
				do {
					try {
						list.add(cursortobean(c));
					} catch (Exception e) {
						com.ralreno.onconference.util.Log.e("com.ralreno.chewutong", e.getMessage(), e);
					}
				} while (c.moveToNext());
			}
			c.close();
		}
		return list;
	}

	public ArrayList<CarWarning> findAll() {
		ArrayList<CarWarning> list = null;
		String sql = "select * from car_warning";
		Cursor c = db.rawQuery(sql, null);
		if (c != null) {
			if (c.moveToFirst()) {
				list = new ArrayList<CarWarning>();
				do {
					try {
						list.add(cursortobean(c));
					} catch (Exception e) {
						com.ralreno.onconference.util.Log.e("com.ralreno.chewutong", e.getMessage(), e);
					}
				} while (c.moveToNext());
			}
			c.close();
		}
		return list;
	}

	public void del(String carnumber) {
		String sql = "delete from car_warning where number=?";
		db.execSQL(sql, new Object[] { carnumber });
	}

	/**
	 * Passing null as the where clause removes every row in car_warning.
	 */
	public void delAll(){
		db.delete("car_warning", null, null);
	}

}
