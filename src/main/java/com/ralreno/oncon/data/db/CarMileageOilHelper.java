/*
 * Keeps a mileage-and-oil record per car id in the car_mileage_oil table of the account's database
 * from DatabaseMan. add replaces any row for the car by deleting and then inserting inside one
 * transaction, and findByCarId reads the first match back through cursor2Bean.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralreno.oncon.data.CarMileageOil;
import com.ralreno.onconference.util.Log;

public class CarMileageOilHelper {

	private SQLiteDatabase db = null;

	public CarMileageOilHelper(String account) {
		DatabaseMan dbman = DatabaseMan.getInstance();
		db = dbman.getDB(account);
	}

	/**
	 * Reads the four columns by name, so the cursor must select carId, carNo, mileage and oil.
	 */
	public CarMileageOil cursor2Bean(Cursor c) {
		CarMileageOil o = new CarMileageOil();
		o.setCarId(c.getString(c.getColumnIndex("carId")));
		o.setCarNo(c.getString(c.getColumnIndex("carNo")));
		o.setMileage(c.getString(c.getColumnIndex("mileage")));
		o.setOil(c.getString(c.getColumnIndex("oil")));
		return o;
	}

	public void add(CarMileageOil o) {
		try {
			db.beginTransaction();
			// Deleting first makes add an upsert keyed on carId; because it runs inside the
			// transaction, a failed insert rolls the delete back as well.
			delete(o.getCarId());

			StringBuilder sql_insert = new StringBuilder("");
			sql_insert
			.append(" insert into car_mileage_oil(carId, carNo, mileage, oil) values(?,?,?,?) \n ");
			db.execSQL(
					sql_insert.toString(),
					new Object[]{o.getCarId(), o.getCarNo(),o.getMileage(),o.getOil()});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Errors are only logged, so callers cannot tell a failed add from a successful one.
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		} finally {
			db.endTransaction();
		}
	}

	public void delete(String carId) {
		StringBuilder sql_delete = new StringBuilder("");
		sql_delete
		.append(" delete from car_mileage_oil where carId = ?  \n");
		db.execSQL(sql_delete.toString(),
				new Object[]{carId});
	}

	public CarMileageOil findByCarId(String carId) {
		CarMileageOil o = new CarMileageOil();
		StringBuilder sql = new StringBuilder("");
		sql.append(" select carId, carNo, mileage, oil from car_mileage_oil where carId = ? \n ");
		Cursor c = db.rawQuery(sql.toString(), new String[]{carId});
		// Returns null when no row matches the car id.
		if (c != null && c.moveToFirst()) {
			o = cursor2Bean(c);
		} else {
			o = null;
		}
		if (c != null) {
			c.close();
		}
		return o;

	}

}
