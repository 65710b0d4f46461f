/*
 * Keeps brief fleet records in the car_fleet table of a named database. Fleets can be inserted one
 * by one or in a batch inside a transaction, read in full or by name substring, and cleared all at
 * once.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralreno.oncon.data.CarFleet;
import com.ralreno.onconference.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 车队管理，描述车队的简要信息
 * </p>
 * 
 */
public class CarFleetHelper {
	private SQLiteDatabase db;

	public CarFleetHelper(String dbname) {
		db = DatabaseMan.getInstance().getDB(dbname);
	}

	/**
	 * Plain insert with no duplicate check, so calling it twice adds two rows; exceptions reach
	 * the caller.
	 */
	public void add(CarFleet w) {
		Log.d("steven", "insert fleet:" + w);
		String sql = "insert into car_fleet (fleetName,fleetId,carCount) values (?,?,?)";

		db.execSQL(sql, new Object[] { w.getFleetName(), w.getFleetId(), w.getCarCount() });

	}

	/**
	 * If any add throws, endTransaction runs without setTransactionSuccessful and rolls back the
	 * whole batch.
	 */
	public synchronized void addBatch(List<CarFleet> ws) {
		try {
			db.beginTransaction();
			for (CarFleet w : ws) {
				add(w);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Reads the row the cursor currently points at; the caller positions and closes the cursor.
	 */
	public CarFleet cursortobean(Cursor c) {
		CarFleet w = new CarFleet();
		w.setFleetName(c.getString(c.getColumnIndex("fleetName")));
		w.setFleetId(c.getString(c.getColumnIndex("fleetId")));
		w.setCarCount(c.getString(c.getColumnIndex("carCount")));
		return w;
	}

	/**
	 * fetch all fleets.
	 */
	public ArrayList<CarFleet> findAll() {
		ArrayList<CarFleet> list = new ArrayList<CarFleet>();
		String sql = "select * from car_fleet";
		Cursor c = db.rawQuery(sql, null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					try {
						// A row that fails to convert is logged and skipped, and the loop
						// continues.
						list.add(cursortobean(c));
					} catch (Exception e) {
					    Log.e("com.ralreno.chewutong", e.getMessage(), e);
					}
				} while (c.moveToNext());
			}
			c.close();
		}
		return list;
	}

	/**
	 * find fleets those names are wildcard matched with name
	 */
	public List<CarFleet> findByName(String name) {
		List<CarFleet> list = new ArrayList<CarFleet>();
		String sql = "select * from car_fleet where fleetName like ?";
		// The name is wrapped in % so it matches anywhere in fleetName; a % or _ inside name also
		// acts as a wildcard.
		Cursor c = db.rawQuery(sql, new String[] { "%" + name + "%" });
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					try {
						list.add(cursortobean(c));
					} catch (Exception e) {
                        Log.e("com.ralreno.chewutong", e.getMessage(), e);
					}
				} while (c.moveToNext());
			}
			c.close();
		}
		return list;
	}

	/**
	 * delete all fleets.
	 */
	public void delAll() {
		db.delete("car_fleet", null, null);
	}

}
