/*
 * A serializable bean whose eight string fields are each read and written through their own getter
 * and setter. Nothing here checks or converts the values.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

/** A department of an organisation; op is the sync operation (a add, m modify, d delete). */
public class DepartmentData implements Serializable {
	/**
	 * The fixed version 1 keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every field is a string, deptseq and count included, so any numeric ordering or sum needs
	 * parsing by the caller.
	 */
	private String enter_code, deptid, deptab, deptname, parentid, deptseq, op, count;

	public String getEnter_code() { return enter_code; }
	public void setEnter_code(String v) { enter_code = v; }
	public String getDeptid() { return deptid; }
	public void setDeptid(String v) { deptid = v; }
	public String getDeptab() { return deptab; }
	public void setDeptab(String v) { deptab = v; }
	public String getDeptname() { return deptname; }
	public void setDeptname(String v) { deptname = v; }
	public String getParentid() { return parentid; }
	public void setParentid(String v) { parentid = v; }
	public String getDeptseq() { return deptseq; }
	public void setDeptseq(String v) { deptseq = v; }
	public String getOp() { return op; }
	public void setOp(String v) { op = v; }
	/** Member count, as text. */
	public String getCount() { return count; }
	public void setCount(String v) { count = v; }
}
