/*
 * A mutable bean of ten string fields, with a no-argument constructor and a getter and setter for
 * each field. No value is checked, converted or derived, so each field is null until its setter
 * runs.
 */
package com.ralreno.oncon.data;

/**
 * The user's company as corpInfoGet returns it and corp_info stores it.
 */
public class CorpInfo {

	private String corpNo;
	private String corpName;
	private String business;
	private String address;
	private String linkMan;
	private String linkPhone;
	private String email;
	private String fax;
	private String area;
	/**
	 * The logo is kept only as its address text; nothing in this class fetches or validates it.
	 */
	private String logoUrl;

	/**
	 * This constructor sets nothing, so code builds an empty instance and then fills it field by
	 * field through the setters.
	 */
	public CorpInfo() {
	}

	public String getCorpNo() {
		return corpNo;
	}

	public void setCorpNo(String corpNo) {
		this.corpNo = corpNo;
	}

	public String getCorpName() {
		return corpName;
	}

	public void setCorpName(String corpName) {
		this.corpName = corpName;
	}

	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getLinkPhone() {
		return linkPhone;
	}

	public void setLinkPhone(String linkPhone) {
		this.linkPhone = linkPhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
}
