/*
 * Holds ten string fields, each with its own getter and setter. Nothing is checked, converted or
 * defaulted, so every field stays null until it is set.
 */
package com.ralreno.oncon.net.bean;

/** A sign-in/sign-out request: who, when, where and from which device. */
public class SignReq {
	/**
	 * Coordinates and time are kept as strings, so the caller decides their format. The setters
	 * store whatever they are given, including null or empty values.
	 */
	private String corpID, mobile, notesID, time, signFlag, longitude, latitude, IP, IMEI, appmac;

	public String getCorpID() { return corpID; }
	public void setCorpID(String v) { corpID = v; }
	public String getMobile() { return mobile; }
	public void setMobile(String v) { mobile = v; }
	public String getNotesID() { return notesID; }
	public void setNotesID(String v) { notesID = v; }
	public String getTime() { return time; }
	public void setTime(String v) { time = v; }
	public String getSignFlag() { return signFlag; }
	public void setSignFlag(String v) { signFlag = v; }
	public String getLongitude() { return longitude; }
	public void setLongitude(String v) { longitude = v; }
	public String getLatitude() { return latitude; }
	public void setLatitude(String v) { latitude = v; }
	public String getIP() { return IP; }
	public void setIP(String v) { IP = v; }
	public String getIMEI() { return IMEI; }
	public void setIMEI(String v) { IMEI = v; }
	public String getAppmac() { return appmac; }
	public void setAppmac(String v) { appmac = v; }
}
