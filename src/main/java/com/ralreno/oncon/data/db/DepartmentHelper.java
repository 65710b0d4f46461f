/*
 * Reads and writes the department table of a SQLite database fetched by name from DatabaseMan,
 * turning each row into a DepartmentData. The lookups differ on no match: findParent2, findDep and
 * findDetail return null, while findByParent returns an empty list. findByParent also counts rows
 * in the member table so it can put a pseudo department first for members filed directly under the
 * parent. The single-row writes each run alone, while edit applies a mixed batch of inserts,
 * updates and deletes in one transaction.
 */
package com.ralreno.oncon.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.DepartmentData;

import java.util.ArrayList;
import java.util.List;

public class DepartmentHelper {
    private SQLiteDatabase db;
	/**
	 * Kept only to resolve the display name of the pseudo department built in findByParent.
	 */
	private Context mContext;

	public DepartmentHelper(String dbName) {
		mContext = MyApplication.getInstance().getApplicationContext();
		db = DatabaseMan.getInstance().getDB(dbName);
	}

	/**
	 * Lists child departments of deptid within enter_code that have a positive mem_num, ordered by
	 * deptseq, with mem_num copied into count. It returns null rather than an empty list when
	 * nothing matches, so callers must null-check. findDep runs the same query.
	 */
	public ArrayList<DepartmentData> findParent2(String enter_code, String deptid) {
		String sql = "select * from department "
				+ "where enter_code = ? and parentid = ? "
				+ "and mem_num is not null and mem_num > 0 order by deptseq";
		Cursor c = db.rawQuery(sql, new String[]{enter_code, deptid});
		ArrayList<DepartmentData> list = null;

		if (c != null) {
			if (c.moveToFirst()) {
				list = new ArrayList<DepartmentData>();
				do {
					DepartmentData dep = new DepartmentData();
					dep.setDeptid(c.getString(c.getColumnIndex("deptid")));
					dep.setDeptname(c.getString(c.getColumnIndex("deptname")));
					dep.setDeptab(c.getString(c.getColumnIndex("deptab")));
					dep.setEnter_code(c.getString(c.getColumnIndex("enter_code")));
					dep.setParentid(c.getString(c.getColumnIndex("parentid")));
					dep.setDeptseq(c.getString(c.getColumnIndex("deptseq")));
					dep.setCount(c.getString(c.getColumnIndex("mem_num")));

					list.add(dep);
				} while (c.moveToNext());
			}

			c.close();
		}

		return list;
	}

	public ArrayList<DepartmentData> findDep(String org_id, String parentid) {
		ArrayList<DepartmentData> list = null;
		String sql = "select * from department where enter_code=? and parentid=? and mem_num is not null and mem_num > 0 order by deptseq";
		Cursor c = db.rawQuery(sql, new String[]{org_id, parentid});
		
		if (c != null) {
			if (c.moveToFirst()) {
				list = new ArrayList<DepartmentData>();
				do {
					DepartmentData dep = new DepartmentData();
					dep.setDeptid(c.getString(c.getColumnIndex("deptid")));
					dep.setDeptname(c.getString(c.getColumnIndex("deptname")));
					dep.setDeptab(c.getString(c.getColumnIndex("deptab")));
					dep.setEnter_code(c.getString(c.getColumnIndex("enter_code")));
					dep.setParentid(c.getString(c.getColumnIndex("parentid")));
					dep.setDeptseq(c.getString(c.getColumnIndex("deptseq")));
					dep.setCount(c.getString(c.getColumnIndex("mem_num")));

					list.add(dep);
				} while (c.moveToNext());
			}

			c.close();
		}

		return list;
	}

	/**
	 * If several rows match, the loop overwrites the same object, so the last row in deptseq order
	 * wins. count is never set here, and null comes back when nothing matches.
	 */
	public DepartmentData findDetail(String enter_code, String deptid) {
		String sql = "select * from department where enter_code = ? and deptid = ? order by deptseq";
		Cursor c = db.rawQuery(sql, new String[]{enter_code, deptid});

		DepartmentData dep = null;

		if (c != null) {
			if (c.moveToFirst()) {
				dep = new DepartmentData();
				do {
					dep.setDeptid(c.getString(c.getColumnIndex("deptid")));
					dep.setDeptname(c.getString(c.getColumnIndex("deptname")));
					dep.setDeptab(c.getString(c.getColumnIndex("deptab")));
					dep.setEnter_code(c.getString(c.getColumnIndex("enter_code")));
					dep.setParentid(c.getString(c.getColumnIndex("parentid")));
					dep.setDeptseq(c.getString(c.getColumnIndex("deptseq")));
				} while (c.moveToNext());
			}

			c.close();
		}

		return dep;
	}

	/**
	 * Puts an optional pseudo department first, then every child department in deptseq order.
	 * Unlike findDep, there is no mem_num filter.
	 */
	public List<DepartmentData> findByParent(String enter_code, String parentid) {
		List<DepartmentData> depts = new ArrayList<DepartmentData>();

		// count(*) always yields exactly one row, so moveToFirst succeeds even with zero members.
		// The count of members whose deptid equals parentid decides whether the pseudo entry is
		// made; for example, 3 such members give an entry with count "3".
		String sql = "select count(*), enter_code, parentid from member where enter_code = ? and deptid = ? order by empseq";
		Cursor c = db.rawQuery(sql, new String[]{enter_code, parentid});

		DepartmentData directPerDept = null;

		if (c != null) {
			if (c.moveToFirst()) {
				if (c.getInt(0) > 0) {
					// pseudo department holding the members directly under this parent
					directPerDept = new DepartmentData();
					// The fixed id and seq of -999 set this entry apart from real department rows.
					directPerDept.setDeptid("-999");
					directPerDept.setDeptname(mContext.getString(R.string.direct_per));
					directPerDept.setDeptab("");
					directPerDept.setEnter_code(c.getString(c.getColumnIndex("enter_code")));
					directPerDept.setParentid(c.getString(c.getColumnIndex("parentid")));
					directPerDept.setDeptseq("-999");
					directPerDept.setCount(c.getString(0));
				}
			}

			c.close();
		}

		sql = "select * from department where enter_code = ? and parentid = ? order by deptseq";
		c = db.rawQuery(sql, new String[]{enter_code, parentid});

		if (c != null) {
			if (c.moveToFirst()) {
				// The pseudo entry is added only inside this branch, so a parent with direct
				// members but no child departments returns an empty list.
				if (directPerDept != null) {
					depts.add(directPerDept);
				}

				do {
					DepartmentData dep = new DepartmentData();
					dep.setDeptid(c.getString(c.getColumnIndex("deptid")));
					dep.setDeptname(c.getString(c.getColumnIndex("deptname")));
					dep.setDeptab(c.getString(c.getColumnIndex("deptab")));
					dep.setEnter_code(c.getString(c.getColumnIndex("enter_code")));
					dep.setParentid(c.getString(c.getColumnIndex("parentid")));
					dep.setDeptseq(c.getString(c.getColumnIndex("deptseq")));
					dep.setCount(c.getString(c.getColumnIndex("mem_num")));

					depts.add(dep);
				} while (c.moveToNext());
			}

			c.close();
		}

		return depts;
	}

	/**
	 * mem_num is not among the written columns, while findParent2 and findDep list only rows whose
	 * mem_num is positive.
	 */
	public void addDep(DepartmentData dep) {
		String sql = "insert into department (deptid, deptname, deptab, enter_code, parentid, deptseq) values (?,?,?,?,?,?)";
		db.execSQL(sql,
				new Object[]{dep.getDeptid(), dep.getDeptname(), dep.getDeptab(), dep.getEnter_code(), dep.getParentid(), dep.getDeptseq()});
	}

	/**
	 * The row is matched on deptid alone, so enter_code and parentid can be moved by the update.
	 * mem_num is left unchanged.
	 */
	public void updDep(DepartmentData dep) {
		String sql = "update department set deptname = ?, deptab = ?, enter_code = ?, parentid = ?, deptseq = ? where deptid = ?";
		db.execSQL(sql,
				new Object[]{dep.getDeptname(), dep.getDeptab(), dep.getEnter_code(), dep.getParentid(), dep.getDeptseq(), dep.getDeptid()});
	}

	public void delDep(DepartmentData dep) {
		String sql = "delete from department where deptid = ?";
		db.execSQL(sql, new Object[]{dep.getDeptid()});
	}

	/**
	 * Empties the table for every enter_code, not just one.
	 */
	public void delAll() {
		db.execSQL("delete from department");
	}

	/**
	 * Applies the batch in list order within one transaction; synchronized stops two batches on
	 * the same instance from interleaving. Entries whose op is anything else, including null, are
	 * skipped. If a statement throws, setTransactionSuccessful is never reached, endTransaction
	 * rolls the whole batch back, and the exception still reaches the caller.
	 */
	public synchronized void edit(List<DepartmentData> depts) {
		try {
			db.beginTransaction();

			String sqlInsert = "insert into department (deptid, deptname, deptab, enter_code, parentid, deptseq) values (?,?,?,?,?,?)";

			String sqlUpdate = "update department set deptname = ?, deptab = ?, enter_code = ?, parentid = ?, deptseq = ? where deptid = ?";

			String sqlDelete = "delete from department where deptid = ?";

			for (DepartmentData dept : depts) {
				// op: "a" = add, "m" = modify, "d" = delete
				if ("a".equals(dept.getOp())) {
					db.execSQL(sqlInsert,
							new Object[]{dept.getDeptid(), dept.getDeptname(), dept.getDeptab(), dept.getEnter_code(), dept.getParentid(), dept.getDeptseq()});
				} else if ("m".equals(dept.getOp())) {
					db.execSQL(sqlUpdate,
							new Object[]{dept.getDeptname(), dept.getDeptab(), dept.getEnter_code(), dept.getParentid(), dept.getDeptseq(), dept.getDeptid()});
				} else if ("d".equals(dept.getOp())) {
					db.execSQL(sqlDelete, new Object[]{dept.getDeptid()});
				}
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
