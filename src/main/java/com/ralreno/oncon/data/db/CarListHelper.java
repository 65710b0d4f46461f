/*
 * Keeps the cars of every fleet in the car_carList table, where each row carries its fleet's
 * fleetId and fleetName. Cars are inserted in batches inside a transaction, read back by fleet, by
 * text search within a fleet or by id, and later refreshed with position and status only. Every
 * read maps rows through cursortobean, and each query closes its cursor before returning.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralreno.oncon.data.Car;
import com.ralreno.onconference.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 每个车队都有多辆车，此表存储车队下的所有车
 * </p>
 * 
 */
public class CarListHelper {
	private SQLiteDatabase db;

	public CarListHelper(String dbname) {
		db = DatabaseMan.getInstance().getDB(dbname);
	}

	/**
	 * add one car to the car list table.
	 * 
	 * @param c
	 *            the car to add.
	 */

	public void add(Car c) {
		Log.d("steven", "insert car:" + c);
		// The SQL is built from four pieces joined at execution; the 21 column names, the 21
		// placeholders and the 21 values below must stay in the same order.
		String sql = "insert into car_carList (carId,carNo,myCarCode,simCode,engineId,frameNo,carColor,",
				sql2 = "brandColor,carType,averageOil,dangerFlag,driverName,longitude,latitude,buyTime,",
				sql3 = "createTime,photoUrl,carStatus,fleetName,fleetId,posTime) values ",
				sql4 = "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		db.execSQL(sql + sql2 + sql3 + sql4, new Object[] { c.getCarId(), c.getCarNo(), c.getMyCarCode(),
				c.getSimCode(), c.getEngineId(), c.getFrameNo(), c.getCarColor(), c.getBrandColor(), c.getCarType(),
				c.getAverageOil(), c.getDangerFlag(), c.getDriverName(), c.getLongitude(), c.getLatitude(),
				c.getBuyTime(), c.getCreateTime(), c.getPhotoUrl(), c.getCarStatus(), c.getFleetName(),
				c.getFleetId(), c.getPosTime() });

	}

	/**
	 * Any exception from add skips setTransactionSuccessful, so endTransaction rolls back every
	 * car of the batch.
	 */
	public synchronized void addBatch(List<Car> ws) {
		try {
			db.beginTransaction();
			for (Car w : ws) {
				add(w);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * convert Cursor to Car bean.
	 * 
	 * @param c
	 *            the cursor pointed row.
	 * @return the Car in given row of Cursor.
	 */
	public Car cursortobean(Cursor c) {
		Car car = new Car();

		// Columns are looked up by name, so the column order of "select *" does not matter, but
		// each name must exist in the table.
		car.setAverageOil(c.getString(c.getColumnIndex("averageOil")));
		car.setBrandColor(c.getString(c.getColumnIndex("brandColor")));
		car.setBuyTime(c.getString(c.getColumnIndex("buyTime")));
		car.setCarColor(c.getString(c.getColumnIndex("carColor")));
		car.setCarId(c.getString(c.getColumnIndex("carId")));
		car.setCarNo(c.getString(c.getColumnIndex("carNo")));
		car.setCarStatus(c.getString(c.getColumnIndex("carStatus")));
		car.setCarType(c.getString(c.getColumnIndex("carType")));
		car.setCreateTime(c.getString(c.getColumnIndex("createTime")));
		car.setDangerFlag(c.getString(c.getColumnIndex("dangerFlag")));
		car.setDriverName(c.getString(c.getColumnIndex("driverName")));
		car.setEngineId(c.getString(c.getColumnIndex("engineId")));
		car.setFleetName(c.getString(c.getColumnIndex("fleetName")));
		car.setFleetId(c.getString(c.getColumnIndex("fleetId")));
		car.setFrameNo(c.getString(c.getColumnIndex("frameNo")));
		car.setLatitude(c.getString(c.getColumnIndex("latitude")));
		car.setLongitude(c.getString(c.getColumnIndex("longitude")));
		car.setMyCarCode(c.getString(c.getColumnIndex("myCarCode")));
		car.setPhotoUrl(c.getString(c.getColumnIndex("photoUrl")));
		car.setSimCode(c.getString(c.getColumnIndex("simCode")));
		car.setPosTime(c.getString(c.getColumnIndex("posTime")));
		return car;
	}

	/**
	 * 根据车队id，将车队中的车全部查出来
	 */
	public ArrayList<Car> getCarByFleet(String fleetId) {
		ArrayList<Car> list = new ArrayList<Car>();
		String sql = "select * from car_carList where fleetId = ?";
		// Rows that fail to convert are logged and left out, so the list may be shorter than the
		// row count.
		Cursor c = db.rawQuery(sql, new String[] { fleetId });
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
	 * 车辆搜索
	 * 
	 * @param searchWord
	 *            根据车牌，SIM卡号查询
	 */
	public List<Car> getCarByFleetSearch(String fleetId, String searchWord) {
		List<Car> list = new ArrayList<Car>();
		String sql = "select * from car_carList where fleetId = ? and (carNo like ? or simCode like ?)";
		// The same word is bound twice, once for plate and once for SIM code, as a substring match
		// inside the given fleet. For example, "123" finds a car whose carNo or simCode contains
		// 123.
		Cursor c = db.rawQuery(sql, new String[] { fleetId, "%" + searchWord + "%", "%" + searchWord + "%" });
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
	 * 根据车队id和车辆id,查询车辆信息
	 */
	public Car getCarById(String fleetId, String carid) {
		Car car = null;
		String sql = "select * from car_carList where fleetId= ? and carId = ?";
		Cursor c = db.rawQuery(sql, new String[] { fleetId, carid });
		// Only the first matching row is used; null is returned when none matches.
		if (c != null && c.moveToFirst()) {
			car = cursortobean(c);
		}
		if (c != null) {
			c.close();
		}
		return car;
	}

	/**
	 * delete all cars.
	 */
	public void delAll() {
		// Clears the cars of every fleet, not just one.
		db.delete("car_carList", null, null);
	}

	/**
	 * 更新车辆信息 : 经纬度 状态 定位时间 这些是变动的参数 其他不变的都不用更新
	 */
	public void update(Car c) {
		// Only the four changing fields are written. The match is on carId alone, so the same
		// carId in several fleets is updated in each, and an unknown carId changes nothing without
		// an error.
		db.execSQL(" update car_carList set longitude = ? , latitude = ?, carStatus = ?, posTime = ?  where carId = ?", 
		        new Object[] { c.getLongitude(), c.getLatitude(), c.getCarStatus(), c.getPosTime(), c.getCarId() });
	}
}
