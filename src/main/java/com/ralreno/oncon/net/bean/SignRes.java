/*
 * Holds seven string fields of the reply, each with a getter and setter. Values are stored as
 * given, without parsing.
 */
package com.ralreno.oncon.net.bean;

/** The server's answer to a sign-in/sign-out. */
public class SignRes {
	/**
	 * isLocValid is a string, not a boolean, so readers compare its text. Any field the reply
	 * lacks stays null.
	 */
	private String corpID, notesID, signTime, code, officeLoc, isLocValid, planSignTime;

	public String getCorpID() { return corpID; }
	public void setCorpID(String v) { corpID = v; }
	public String getNotesID() { return notesID; }
	public void setNotesID(String v) { notesID = v; }
	public String getSignTime() { return signTime; }
	public void setSignTime(String v) { signTime = v; }
	public String getCode() { return code; }
	public void setCode(String v) { code = v; }
	public String getOfficeLoc() { return officeLoc; }
	public void setOfficeLoc(String v) { officeLoc = v; }
	public String getIsLocValid() { return isLocValid; }
	public void setIsLocValid(String v) { isLocValid = v; }
	public String getPlanSignTime() { return planSignTime; }
	public void setPlanSignTime(String v) { planSignTime = v; }
}
