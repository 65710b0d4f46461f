package com.ralreno.oncon.data;

/**
 * One phone number of a contact in the phone's own address book, with the contact's id, name and
 * the index letter it is listed under.
 */
public class FriendData {
	private String contactid;
	private String contactName;
	private String mobile;
	private String index;

	public String getContactid() {
		return contactid;
	}

	public void setContactid(String contactid) {
		this.contactid = contactid;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}
}
