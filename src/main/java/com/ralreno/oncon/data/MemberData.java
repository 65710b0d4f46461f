/*
 * A serializable bean of fifteen string fields, each with a getter and a setter. MemberHelper
 * takes it for sync writes and returns it from its queries, and no field is checked or converted.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

/** A member (employee) of an organisation; op is the sync operation (a add, m modify, d delete). */
public class MemberData implements Serializable {
	/**
	 * Stays 1 while the fields stay compatible; a mismatch makes reading back a serialized member
	 * fail.
	 */
	private static final long serialVersionUID = 1L;
	private String name, sex, position, mobile, office, home, email, fax, empid, enter_code, deptid,
			parentid, enterid, empseq, op;

	public String getName() { return name; }
	public void setName(String v) { name = v; }
	public String getSex() { return sex; }
	public void setSex(String v) { sex = v; }
	public String getPosition() { return position; }
	public void setPosition(String v) { position = v; }
	public String getMobile() { return mobile; }
	public void setMobile(String v) { mobile = v; }
	public String getOffice() { return office; }
	public void setOffice(String v) { office = v; }
	/**
	 * MemberHelper neither writes nor reads home, so members it returns have it null.
	 */
	public String getHome() { return home; }
	public void setHome(String v) { home = v; }
	public String getEmail() { return email; }
	public void setEmail(String v) { email = v; }
	public String getFax() { return fax; }
	public void setFax(String v) { fax = v; }
	public String getEmpid() { return empid; }
	public void setEmpid(String v) { empid = v; }
	public String getEnter_code() { return enter_code; }
	public void setEnter_code(String v) { enter_code = v; }
	public String getDeptid() { return deptid; }
	public void setDeptid(String v) { deptid = v; }
	public String getParentid() { return parentid; }
	public void setParentid(String v) { parentid = v; }
	public String getEnterid() { return enterid; }
	public void setEnterid(String v) { enterid = v; }
	public String getEmpseq() { return empseq; }
	public void setEmpseq(String v) { empseq = v; }
	/**
	 * MemberHelper's sync writes op into the member row, but its queries do not read it back, so
	 * members they return have op null.
	 */
	public String getOp() { return op; }
	public void setOp(String v) { op = v; }
}
