/*
 * Stores and queries driver records in the driver_info table and the car_vs_driver link table of a
 * named SQLite database. Every read selects the same sixteen columns and passes each cursor row to
 * cursor2Bean, which also turns the numeric codes for sex, political status, education and licence
 * class into display labels. Writes delete before they insert, so a driver id, or a car-and-driver
 * pair, ends up with a single row. add, addList and addCarVsDriver catch and log errors instead of
 * throwing, so callers get no sign that a write was rolled back.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralreno.oncon.data.DriverInfo;
import com.ralreno.onconference.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DriverInfoHelper {
    private SQLiteDatabase db;

	public DriverInfoHelper(String dbName) {
		db = DatabaseMan.getInstance().getDB(dbName);
	}

	/**
	 * Reads the current row by column name, so the cursor must expose the bare names used here.
	 * Each coded field keeps its raw string and gets a label only for the codes listed. A null or
	 * unlisted code leaves the label unset; for example, sex "3" calls setSex("3") and never calls
	 * setSexStr.
	 */
	public DriverInfo cursor2Bean(Cursor c) {
		DriverInfo driverInfo = new DriverInfo();
		driverInfo.setDriverId(c.getString(c.getColumnIndex("driverId")));
		driverInfo.setDriverName(c.getString(c.getColumnIndex("driverName")));
		String sex = c.getString(c.getColumnIndex("sex"));
		driverInfo.setSex(sex);
		if ("1".equals(sex)) {
			driverInfo.setSexStr("男");
		} else if ("2".equals(sex)) {
			driverInfo.setSexStr("女");
		}

		driverInfo.setPhone(c.getString(c.getColumnIndex("phone")));
		driverInfo.setIdCard(c.getString(c.getColumnIndex("idCard")));
		driverInfo.setAddress(c.getString(c.getColumnIndex("address")));

		String politicalStatus = c.getString(c.getColumnIndex("politicalStatus"));
		driverInfo.setPoliticalStatus(politicalStatus);
		if ("1".equals(politicalStatus)) {
			driverInfo.setPoliticalStatusStr("中共党员");
		} else if ("2".equals(politicalStatus)) {
			driverInfo.setPoliticalStatusStr("共青团员");
		} else if ("3".equals(politicalStatus)) {
			driverInfo.setPoliticalStatusStr("群众");
		} else if ("4".equals(politicalStatus)) {
			driverInfo.setPoliticalStatusStr("民主党派");
		}

		String education = c.getString(c.getColumnIndex("education"));
		driverInfo.setEducation(education);
		if ("1".equals(education)) {
			driverInfo.setEducationStr("本科");
		} else if ("2".equals(education)) {
			driverInfo.setEducationStr("硕士");
		} else if ("3".equals(education)) {
			driverInfo.setEducationStr("高中");
		} else if ("4".equals(education)) {
			driverInfo.setEducationStr("博士");
		} else if ("5".equals(education)) {
			driverInfo.setEducationStr("初中");
		}

		// Codes 1 to 15 each map to their own label, but the labels do not follow code order (code
		// 5 gives A2). Check each code directly rather than inferring it from its neighbours.
		String drivingLicence = c.getString(c.getColumnIndex("drivingLicence"));
		driverInfo.setDrivingLicence(drivingLicence);
		if ("1".equals(drivingLicence)) {
			driverInfo.setDrivingLicenceStr("A1");
		} else if ("2".equals(drivingLicence)) {
			driverInfo.setDrivingLicenceStr("B1");
		} else if ("3".equals(drivingLicence)) {
			driverInfo.setDrivingLicenceStr("C1");
		} else if ("4".equals(drivingLicence)) {
			driverInfo.setDrivingLicenceStr("D");
		} else if ("5".equals(drivingLicence)) {
			driverInfo.setDrivingLicenceStr("A2");
		} else if ("6".equals(drivingLicence)) {
			driverInfo.setDrivingLicenceStr("A3");
		} else if ("7".equals(drivingLicence)) {
			driverInfo.setDrivingLicenceStr("B2");
		} else if ("8".equals(drivingLicence)) {
			driverInfo.setDrivingLicenceStr("C2");
		} else if ("9".equals(drivingLicence)) {
			driverInfo.setDrivingLicenceStr("C3");
		} else if ("10".equals(drivingLicence)) {
			driverInfo.setDrivingLicenceStr("");
		} else if ("11".equals(drivingLicence)) {
			driverInfo.setDrivingLicenceStr("E");
		} else if ("12".equals(drivingLicence)) {
			driverInfo.setDrivingLicenceStr("F");
		} else if ("13".equals(drivingLicence)) {
			driverInfo.setDrivingLicenceStr("M");
		} else if ("14".equals(drivingLicence)) {
			driverInfo.setDrivingLicenceStr("N");
		} else if ("15".equals(drivingLicence)) {
			driverInfo.setDrivingLicenceStr("P");
		}

		driverInfo.setEligibilityNo(c.getString(c.getColumnIndex("eligibilityNo")));
		driverInfo.setLicenceOrg(c.getString(c.getColumnIndex("licenceOrg")));
		driverInfo.setBirthday(c.getString(c.getColumnIndex("birthday")));
		driverInfo.setEmployedDate(c.getString(c.getColumnIndex("employedDate")));
		driverInfo.setEffectDate(c.getString(c.getColumnIndex("effectDate")));
		driverInfo.setCreateTime(c.getString(c.getColumnIndex("createTime")));
		driverInfo.setCorpNo(c.getString(c.getColumnIndex("corpNo")));
		return driverInfo;
	}

	/**
	 * 添加司机
	 *
	 * @param driverInfo
	 */
	public void add(DriverInfo driverInfo) {
		// Runs as its own transaction, or as a nested one when called from addList.
		try {
			db.beginTransaction();
			// Deleting any row with the same driverId first makes this an insert-or-replace keyed
			// on driverId.
			delete(driverInfo.getDriverId());
			StringBuilder sql = new StringBuilder("");
			sql.append(" insert into driver_info  ")
					.append(" (driverId ,         \n")
					.append(" driverName ,       \n")
					.append(" sex ,              \n")
					.append(" phone ,            \n")
					.append(" idCard ,           \n")
					.append(" address ,          \n")
					.append(" politicalStatus ,  \n")
					.append(" education ,        \n")
					.append(" drivingLicence ,   \n")
					.append(" eligibilityNo ,    \n")
					.append(" licenceOrg ,       \n")
					.append(" birthday ,         \n")
					.append(" employedDate ,     \n")
					.append(" effectDate ,       \n")
					.append(" createTime ,       \n")
					.append(" corpNo )            \n")
					.append(" values ")
					.append(" (? ,         \n")
					.append(" ? ,       \n")
					.append(" ? ,              \n")
					.append(" ? ,            \n")
					.append(" ? ,           \n")
					.append(" ? ,          \n")
					.append(" ? ,  \n")
					.append(" ? ,        \n")
					.append(" ? ,   \n")
					.append(" ? ,    \n")
					.append(" ? ,       \n")
					.append(" ? ,         \n")
					.append(" ? ,     \n")
					.append(" ? ,       \n")
					.append(" ? ,       \n")
					.append(" ? )            \n");

			// The values must line up one for one with the column list above, ending with corpNo.
			db.execSQL(
					sql.toString(),
					new Object[]{driverInfo.getDriverId(),
							driverInfo.getDriverName(),
							driverInfo.getSex(),
							driverInfo.getPhone(),
							driverInfo.getIdCard(),
							driverInfo.getAddress(),
							driverInfo.getPoliticalStatus(),
							driverInfo.getEducation(),
							driverInfo.getDrivingLicence(),
							driverInfo.getEligibilityNo(),
							driverInfo.getLicenceOrg(),
							driverInfo.getBirthday(),
							driverInfo.getEmployedDate(),
							driverInfo.getEffectDate(),
							driverInfo.getCreateTime(),
							driverInfo.getCorpNo()});

			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e("com.ralreno.chewutong", ex.getMessage(), ex);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 添加司机列表
	 *
	 * @param drivers
	 */
	public void addList(List<DriverInfo> drivers) {
		try {
			// Each add opens a nested transaction. In Android, if any nested transaction ends
			// without being marked successful, the outer one rolls back when it ends. So one
			// failing driver undoes the whole list, even though add swallows its exception.
			db.beginTransaction();
			for (DriverInfo d : drivers) {
				add(d);
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e("com.ralreno.chewutong", ex.getMessage(), ex);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes by driverId outside any transaction of its own; the driver's car_vs_driver links are
	 * left in place.
	 */
	public void delete(String driverId) {
		StringBuilder sql_delete = new StringBuilder("");
		sql_delete.append(" delete from driver_info where driverId = ?  \n");
		db.execSQL(sql_delete.toString(), new Object[]{driverId});
	}

	/**
	 * Removes all drivers of one corpNo; car_vs_driver rows are not touched.
	 */
	public void deleteAll(String corpNo) {
		StringBuilder sql_delete = new StringBuilder("");
		sql_delete.append(" delete from driver_info where corpNo = ?  \n");
		db.execSQL(sql_delete.toString(), new Object[]{corpNo});
	}

	public DriverInfo findByDriverId(String driverId) {
		// Starts as an empty DriverInfo, so an unknown driverId returns an object with unset
		// fields, never null.
		DriverInfo driverInfo = new DriverInfo();

		StringBuilder sql = new StringBuilder("");
		sql.append(" select   ")
				.append(" driverId ,         \n")
				.append(" driverName ,       \n")
				.append(" sex ,              \n")
				.append(" phone ,            \n")
				.append(" idCard ,           \n")
				.append(" address ,          \n")
				.append(" politicalStatus ,  \n")
				.append(" education ,        \n")
				.append(" drivingLicence ,   \n")
				.append(" eligibilityNo ,    \n")
				.append(" licenceOrg ,       \n")
				.append(" birthday ,         \n")
				.append(" employedDate ,     \n")
				.append(" effectDate ,       \n")
				.append(" createTime ,       \n")
				.append(" corpNo             \n")
				.append(" from driver_info ")
				.append(" where driverId = ?         \n");

		Cursor c = db.rawQuery(sql.toString(), new String[]{driverId});

		if (c != null) {
			// Only the first matching row is mapped.
			if (c.moveToFirst()) {
				driverInfo = cursor2Bean(c);
			}
			c.close();
		}
		return driverInfo;
	}

	/**
	 * Returns an empty list, never null, when corpNo has no drivers.
	 */
	public List<DriverInfo> findAll(String corpNo) {
		List<DriverInfo> drivers = new ArrayList<DriverInfo>();
		StringBuilder sql = new StringBuilder("");
		sql.append(" select   ")
				.append(" driverId ,         \n")
				.append(" driverName ,       \n")
				.append(" sex ,              \n")
				.append(" phone ,            \n")
				.append(" idCard ,           \n")
				.append(" address ,          \n")
				.append(" politicalStatus ,  \n")
				.append(" education ,        \n")
				.append(" drivingLicence ,   \n")
				.append(" eligibilityNo ,    \n")
				.append(" licenceOrg ,       \n")
				.append(" birthday ,         \n")
				.append(" employedDate ,     \n")
				.append(" effectDate ,       \n")
				.append(" createTime ,       \n")
				.append(" corpNo             \n")
				.append(" from driver_info ")
				.append(" where corpNo = ?         \n")
				.append(" order by driverId         \n");

		Cursor c = db.rawQuery(sql.toString(), new String[]{corpNo});

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					// A row that fails to map is logged and skipped, so the list can be shorter
					// than the cursor's row count.
					try {
						drivers.add(cursor2Bean(c));
					} catch (Exception e) {
						Log.e("com.ralreno.chewutong", e.getMessage(), e);
					}
				} while (c.moveToNext());
			}

			c.close();
		}
		return drivers;
	}

	public List<DriverInfo> findByName(String driverName) {
		List<DriverInfo> drivers = new ArrayList<DriverInfo>();
		StringBuilder sql = new StringBuilder("");
		sql.append(" select   ")
				.append(" driverId ,         \n")
				.append(" driverName ,       \n")
				.append(" sex ,              \n")
				.append(" phone ,            \n")
				.append(" idCard ,           \n")
				.append(" address ,          \n")
				.append(" politicalStatus ,  \n")
				.append(" education ,        \n")
				.append(" drivingLicence ,   \n")
				.append(" eligibilityNo ,    \n")
				.append(" licenceOrg ,       \n")
				.append(" birthday ,         \n")
				.append(" employedDate ,     \n")
				.append(" effectDate ,       \n")
				.append(" createTime ,       \n")
				.append(" corpNo             \n")
				.append(" from driver_info ")
				.append(" where driverName like ?         \n")
				.append(" order by driverId         \n");

		// The name is wrapped in % for a substring match. Any % or _ inside driverName also act as
		// LIKE wildcards, and SQLite's LIKE ignores case only for ASCII letters.
		Cursor c = db.rawQuery(sql.toString(), new String[]{"%" + driverName + "%"});

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					try {
						drivers.add(cursor2Bean(c));
					} catch (Exception e) {
						Log.e("com.ralreno.chewutong", e.getMessage(), e);
					}
				} while (c.moveToNext());
			}

			c.close();
		}
		return drivers;
	}

	/**
	 * Deleting the same pair first keeps at most one link row per car and driver, and both steps
	 * commit or roll back together. Errors are logged, not thrown.
	 */
	public void addCarVsDriver(String carId, String driverId) {
		try {
			db.beginTransaction();
			StringBuilder sql_delete = new StringBuilder("");
			sql_delete.append(" delete from car_vs_driver where carId = ? and driverId = ? \n");
			db.execSQL(sql_delete.toString(), new Object[]{carId, driverId});

			StringBuilder sql = new StringBuilder("");
			sql.append(" insert into car_vs_driver  ")
					.append(" (carId ,         \n")
					.append(" driverId )            \n")
					.append(" values ")
					.append(" (? ,         \n")
					.append(" ? )            \n");

			db.execSQL(
					sql.toString(),
					new Object[]{carId, driverId});

			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e("com.ralreno.chewutong", ex.getMessage(), ex);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The inner join on driverId returns only drivers that exist in driver_info and are linked to
	 * carId, ordered by driverId. A link whose driver row is missing yields nothing.
	 */
	public List<DriverInfo> findByCarId(String carId) {
		List<DriverInfo> drivers = new ArrayList<DriverInfo>();
		StringBuilder sql = new StringBuilder("");
		sql.append(" select   ")
				.append(" a.driverId ,         \n")
				.append(" a.driverName ,       \n")
				.append(" a.sex ,              \n")
				.append(" a.phone ,            \n")
				.append(" a.idCard ,           \n")
				.append(" a.address ,          \n")
				.append(" a.politicalStatus ,  \n")
				.append(" a.education ,        \n")
				.append(" a.drivingLicence ,   \n")
				.append(" a.eligibilityNo ,    \n")
				.append(" a.licenceOrg ,       \n")
				.append(" a.birthday ,         \n")
				.append(" a.employedDate ,     \n")
				.append(" a.effectDate ,       \n")
				.append(" a.createTime ,       \n")
				.append(" a.corpNo             \n")
				.append(" from driver_info a, car_vs_driver b ")
				.append(" where a.driverId = b.driverId and b.carId = ?         \n")
				.append(" order by a.driverId         \n");

		Cursor c = db.rawQuery(sql.toString(), new String[]{carId});

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					try {
						drivers.add(cursor2Bean(c));
					} catch (Exception e) {
						Log.e("com.ralreno.chewutong", e.getMessage(), e);
					}
				} while (c.moveToNext());
			}

			c.close();
		}
		return drivers;
	}
}
