package com.ralreno.oncon.data;

import java.io.Serializable;

/** One account as stored on the phone: its login, the bound mobile and the sync marks. */
public class AccountDataStruct implements Serializable {
	private static final long serialVersionUID = 1L;
	private String username = "";
	private String password = "";
	private String bindphonenumber = "";
	/** Country prefix used when the login is a phone number. */
	private String nationalNumber = "0086";
	private String corpNo = "";
	private String sessionId = "";
	private String lastLoginTime = "";
	private String tag = "";
	/** Time marks of the last contacts sync, "url~time|url~time", "0" before the first. */
	private String lasttime = "0";
	/** Time mark of the head picture held on the phone. */
	private String timestamp = "";

	public void copy(AccountDataStruct o) {
		username = o.username;
		password = o.password;
		bindphonenumber = o.bindphonenumber;
		nationalNumber = o.nationalNumber;
		corpNo = o.corpNo;
		sessionId = o.sessionId;
		lastLoginTime = o.lastLoginTime;
		tag = o.tag;
		lasttime = o.lasttime;
		timestamp = o.timestamp;
	}

	public String getUsername() { return username; }
	public void setUsername(String v) { username = v; }
	public String getPassword() { return password; }
	public void setPassword(String v) { password = v; }
	public String getBindphonenumber() { return bindphonenumber; }
	public void setBindphonenumber(String v) { bindphonenumber = v; }
	public String getNationalNumber() { return nationalNumber; }
	public void setNationalNumber(String v) { nationalNumber = v; }
	public String getCorpNo() { return corpNo; }
	public void setCorpNo(String v) { corpNo = v; }
	public String getSessionId() { return sessionId; }
	public void setSessionId(String v) { sessionId = v; }
	public String getLastLoginTime() { return lastLoginTime; }
	public void setLastLoginTime(String v) { lastLoginTime = v; }
	public String getTag() { return tag; }
	public void setTag(String v) { tag = v; }
	public String getLasttime() { return lasttime; }
	public void setLasttime(String v) { lasttime = v; }
	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String v) { timestamp = v; }
}
