/*
 * Holds one position report per car in car_pos_info of the account database. add replaces the
 * car's row by calling delete and then inserting all eleven fields in one transaction, and
 * getCarPosInfoById loads it back through cursortobean, which reads each column as a string by
 * name.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralreno.oncon.data.CarPosInfo;
import com.ralreno.onconference.util.Log;

public class CarPosInfoHelper {
	private SQLiteDatabase db = null;

	public CarPosInfoHelper(String account) {
		DatabaseMan dbman = DatabaseMan.getInstance();
		db = dbman.getDB(account);
	}

	public void add(CarPosInfo p) {
		Log.d("steven", "insert car:" + p);
		try {
			db.beginTransaction();
			// Runs inside the open transaction, so if the insert below fails the old row is
			// restored on rollback.
			delete(p);
			StringBuilder sql_insert = new StringBuilder("");
			sql_insert.append(" insert into car_pos_info ")
					.append(" ( carId         , \n")
					.append(" carNo         , \n")
					.append(" longitude     , \n")
					.append(" latitude      , \n")
					.append(" onlineFlag    , \n")
					.append(" accFlag       , \n")
					.append(" speed         , \n")
					.append(" direction     , \n")
					.append(" elevation     , \n")
					.append(" mileage       , \n")
					.append(" posTime       ) \n")
					.append(" values(         \n").append(" ?,         \n ")
					.append(" ?,         \n ").append(" ?,         \n ")
					.append(" ?,         \n ").append(" ?,         \n ")
					.append(" ?,         \n ").append(" ?,         \n ")
					.append(" ?,         \n ").append(" ?,         \n ")
					.append(" ?,         \n ").append(" ?         \n ")
					.append(" )         \n ");
			// The bound values follow the column order listed above; reordering either side stores
			// fields in the wrong columns.
			db.execSQL(
					sql_insert.toString(),
					new Object[] { p.getCarId(), p.getCarNo(),
							p.getLongitude(), p.getLatitude(),
							p.getOnlineFlag(), p.getAccFlag(),
							p.getSpeed(), p.getDirection(), p.getElevation(),
							p.getMileage(), p.getPosTime() });
			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			// The catch above is empty, so any failure leaves the transaction unmarked and
			// endTransaction rolls back both the delete and the insert with nothing logged.
			db.endTransaction();
		}
	}

	/**
	 * The cursor must select all eleven columns named here, since each is looked up by name.
	 */
	public CarPosInfo cursortobean(Cursor c) {
		CarPosInfo p = new CarPosInfo();
		p.setCarId(c.getString(c.getColumnIndex("carId")));
		p.setCarNo(c.getString(c.getColumnIndex("carNo")));
		p.setLongitude(c.getString(c.getColumnIndex("longitude")));
		p.setLatitude(c.getString(c.getColumnIndex("latitude")));
		p.setOnlineFlag(c.getString(c.getColumnIndex("onlineFlag")));
		p.setAccFlag(c.getString(c.getColumnIndex("accFlag")));
		p.setSpeed(c.getString(c.getColumnIndex("speed")));
		p.setDirection(c.getString(c.getColumnIndex("direction")));
		p.setElevation(c.getString(c.getColumnIndex("elevation")));
		p.setMileage(c.getString(c.getColumnIndex("mileage")));
		p.setPosTime(c.getString(c.getColumnIndex("posTime")));
		return p;
	}
	
	public CarPosInfo getCarPosInfoById(String carId){
		CarPosInfo p = null;
		String sql = " select carId , " +
				"carNo , " +
				"longitude , " +
				"latitude , " +
				"onlineFlag , " +
				"accFlag , " +
				"speed ," +
				"direction , " +
				"elevation , " +
				"mileage , " +
				"posTime from car_pos_info where carId = ?" ;
		Cursor c = db.rawQuery(sql, new String[]{carId});
		try {
			// Returns null when the car has no row; the finally closes the cursor even if mapping
			// throws.
			if(c != null && c.moveToFirst()) {
				p = cursortobean(c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return p;
	}

	/**
	 * Only the bean's carId is used, and every row with that id is removed.
	 */
	public void delete(CarPosInfo p) {
		StringBuilder sql_delete = new StringBuilder("");
		sql_delete.append(" delete from car_pos_info where carId = ?  \n");
		db.execSQL(sql_delete.toString(), new Object[] { p.getCarId() });

	}

}
