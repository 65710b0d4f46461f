/*
 * Reads members of the contacts book from one account's database and applies a server sync to the
 * org, department and member tables. The lookups share a private query that maps every matching
 * row to MemberData, sorted by empseq. synDatas works on a database passed in, replaces rows by
 * their keys, then recounts members per department and organisation, all in one transaction.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.Orgnization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The members (employees) of the contacts book in one account's database. */
public class MemberHelper {
	private final SQLiteDatabase db;

	public MemberHelper(String dbName) {
		// DatabaseMan opens each name's database once and maps a null or empty name to default.db,
		// so helpers for the same name share one connection.
		db = DatabaseMan.getInstance().getDB(dbName);
	}

	/** Members directly in a department, by empseq; null when there are none. */
	public ArrayList<MemberData> findAll(String enter_code, String deptid) {
		ArrayList<MemberData> list = query("enter_code = ? and deptid = ?", enter_code, deptid);
		// An empty result becomes null here, whereas search returns an empty list.
		return list.isEmpty() ? null : list;
	}

	public MemberData findMem(String enter_code, String empid) {
		ArrayList<MemberData> list = query("enter_code = ? and empid = ?", enter_code, empid);
		return list.isEmpty() ? null : list.get(0);
	}

	public MemberData getMemberByMobile(String mobile) {
		ArrayList<MemberData> list = query("mobile = ?", mobile);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Members whose name or mobile holds the word, by empseq. */
	public ArrayList<MemberData> search(String word) {
		// The word is not escaped, so % or _ in it act as wildcards, and an empty word matches
		// every member whose name or mobile is not null.
		return query("name like ? or mobile like ?", "%" + word + "%", "%" + word + "%");
	}

	private ArrayList<MemberData> query(String where, String... args) {
		ArrayList<MemberData> list = new ArrayList<MemberData>();
		Cursor c = db.query("member", null, where, args, null, null, "empseq");
		try {
			while (c.moveToNext()) {
				MemberData m = new MemberData();
				m.setName(c.getString(c.getColumnIndex("name")));
				m.setSex(c.getString(c.getColumnIndex("sex")));
				m.setPosition(c.getString(c.getColumnIndex("position")));
				m.setMobile(c.getString(c.getColumnIndex("mobile")));
				m.setOffice(c.getString(c.getColumnIndex("office")));
				m.setEmail(c.getString(c.getColumnIndex("email")));
				m.setFax(c.getString(c.getColumnIndex("fax")));
				m.setEmpid(c.getString(c.getColumnIndex("empid")));
				m.setEnter_code(c.getString(c.getColumnIndex("enter_code")));
				m.setDeptid(c.getString(c.getColumnIndex("deptid")));
				m.setParentid(c.getString(c.getColumnIndex("parentid")));
				m.setEnterid(c.getString(c.getColumnIndex("enterid")));
				m.setEmpseq(c.getString(c.getColumnIndex("empseq")));
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void delAll() {
		// Only members are removed; organisations, departments and their mem_num counts stay as
		// they are.
		db.delete("member", null, null);
	}

	/** Empties the whole contacts book: organisations, departments and members. */
	public void delAllContacts() {
		db.delete("org", null, null);
		db.delete("department", null, null);
		db.delete("member", null, null);
	}

	/**
	 * Stores one sync's changes in one transaction. Keys: "1"-"3" organisations, "4"-"6"
	 * departments, "7"-"9" members, each as add, modify, delete. Then recounts the members.
	 */
	public static boolean synDatas(SQLiteDatabase db, Map<String, List<Object>> synDatas, String lasttime) {
		db.beginTransaction();
		try {
			for (int key = 1; key <= 9; key++) {
				List<Object> list = synDatas.get(String.valueOf(key));
				if (list == null) continue;
				// For example, key 5 gives 4 % 3 = 1 (modify) and key 9 gives 8 % 3 = 2 (delete);
				// keys run in order, so organisations come before departments and departments
				// before members.
				int op = (key - 1) % 3; // 0 add, 1 modify, 2 delete
				for (Object o : list) {
					String table;
					String where;
					String[] args;
					ContentValues cv = new ContentValues();
					// The table is chosen by the object's class, not by the key; anything that is
					// neither Orgnization nor DepartmentData is cast to MemberData, and the
					// resulting ClassCastException rolls back the whole sync.
					if (o instanceof Orgnization) {
						Orgnization g = (Orgnization) o;
						table = "org";
						where = "enter_code = ?";
						args = new String[] { g.getEnter_code() };
						cv.put("enter_code", g.getEnter_code());
						cv.put("enter_name", g.getEnter_name());
						cv.put("real_name", g.getReal_name());
						cv.put("additional", g.getAdditional());
					} else if (o instanceof DepartmentData) {
						DepartmentData d = (DepartmentData) o;
						table = "department";
						where = "enter_code = ? and deptid = ?";
						args = new String[] { d.getEnter_code(), d.getDeptid() };
						cv.put("enter_code", d.getEnter_code());
						cv.put("deptid", d.getDeptid());
						cv.put("deptab", d.getDeptab());
						cv.put("deptname", d.getDeptname());
						cv.put("parentid", d.getParentid());
						cv.put("deptseq", d.getDeptseq());
					} else {
						MemberData m = (MemberData) o;
						table = "member";
						where = "enter_code = ? and empid = ?";
						args = new String[] { m.getEnter_code(), m.getEmpid() };
						cv.put("enter_code", m.getEnter_code());
						cv.put("empid", m.getEmpid());
						cv.put("deptid", m.getDeptid());
						cv.put("name", m.getName());
						cv.put("sex", m.getSex());
						cv.put("position", m.getPosition());
						cv.put("enterid", m.getEnterid());
						cv.put("mobile", m.getMobile());
						cv.put("email", m.getEmail());
						cv.put("empseq", m.getEmpseq());
						cv.put("op", m.getOp());
					}
					// Each operation first removes the rows with the same key, so an add replaces
					// a row already held instead of duplicating it, and a modify replaces the
					// whole row, dropping columns not put in cv.
					db.delete(table, where, args);
					if (op != 2) db.insert(table, null, cv);
				}
			}
			// a department counts its own members and those of all its sub-departments
			db.execSQL("update department set mem_num = (with recursive sub(id) as (select department.deptid"
					+ " union select d.deptid from department d, sub where d.enter_code = department.enter_code and d.parentid = sub.id)"
					+ " select count(*) from member m where m.enter_code = department.enter_code and m.deptid in sub)");
			// Follows the department recount, which walks sub-departments by parentid within one
			// enter_code: a department A with 1 member and a sub-department B with 2 gets mem_num
			// 3, while B gets 2. An organisation counts all of its members, whatever their
			// department.
			db.execSQL("update org set mem_num = (select count(*) from member m where m.enter_code = org.enter_code)");
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			// Any failure returns false, and endTransaction then undoes every change made by the
			// sync.
			return false;
		} finally {
			db.endTransaction();
		}
	}
}
