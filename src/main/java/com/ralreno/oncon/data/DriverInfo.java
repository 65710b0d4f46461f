/*
 * Carries one driver's details as strings, pairing each coded field with a label string. Both
 * argument constructors store the codes as given and fill the labels through label(), which maps
 * "1" to the first array entry, "2" to the second, and so on. The no-argument constructor fills
 * nothing, so setters must supply both code and label. The short constructor labels only sex,
 * while the long one labels all four coded fields. No setter recomputes a label.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * One driver of the company. The coded fields (sex, political status, education, licence) come with
 * their labels: DriverInfoHelper sets them for stored rows, the constructors for the server's rows
 * (codes 1, 2, ... in the order of the arrays below). It travels between screens as an intent extra.
 */
public class DriverInfo implements Serializable {

	/**
	 * The fixed version 1 lets a serialized driver be read back while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Index i holds the label for code i+1, so code "2" gives the second entry.
	 */
	private static final String[] SEX = { "男", "女" };
	private static final String[] POLITICAL_STATUS = { "中共党员", "共青团员", "群众", "民主党派" };
	private static final String[] EDUCATION = { "本科", "硕士", "高中", "博士", "初中" };
	/**
	 * Fifteen entries give codes "1" to "15" a label from here: code "1" gives A1 and code "7"
	 * gives B2, while "16" and above give null.
	 */
	private static final String[] DRIVING_LICENCE = { "A1", "B1", "C1", "D", "A2", "A3", "B2", "C2", "C3", "", "E", "F", "M", "N", "P" };

	private String corpNo;
	private String driverId;
	private String driverName;
	private String sex;
	private String sexStr;
	private String phone;
	private String idCard;
	private String address;
	private String politicalStatus;
	private String politicalStatusStr;
	private String education;
	private String educationStr;
	private String drivingLicence;
	private String drivingLicenceStr;
	private String eligibilityNo;
	private String licenceOrg;
	private String birthday;
	private String employedDate;
	private String effectDate;
	private String createTime;

	public DriverInfo() {
	}

	/**
	 * Only sexStr is derived here; the other three labels and every detail not passed in stay
	 * null.
	 */
	public DriverInfo(String corpNo, String driverId, String driverName, String sex, String phone, String createTime) {
		this.corpNo = corpNo;
		this.driverId = driverId;
		this.driverName = driverName;
		this.sex = sex;
		this.phone = phone;
		this.createTime = createTime;
		this.sexStr = label(sex, SEX);
	}

	public DriverInfo(String corpNo, String driverId, String driverName, String sex, String phone, String idCard, String address, String politicalStatus, String education, String drivingLicence, String eligibilityNo, String licenceOrg, String birthday, String employedDate, String effectDate, String createTime) {
		this.corpNo = corpNo;
		this.driverId = driverId;
		this.driverName = driverName;
		this.sex = sex;
		this.phone = phone;
		this.idCard = idCard;
		this.address = address;
		this.politicalStatus = politicalStatus;
		this.education = education;
		this.drivingLicence = drivingLicence;
		this.eligibilityNo = eligibilityNo;
		this.licenceOrg = licenceOrg;
		this.birthday = birthday;
		this.employedDate = employedDate;
		this.effectDate = effectDate;
		this.createTime = createTime;
		// Each label is derived from the code just stored; for example, education "3" takes the
		// third EDUCATION entry.
		this.sexStr = label(sex, SEX);
		this.politicalStatusStr = label(politicalStatus, POLITICAL_STATUS);
		this.educationStr = label(education, EDUCATION);
		this.drivingLicenceStr = label(drivingLicence, DRIVING_LICENCE);
	}

	/** The label of code 1, 2, ... or null for any other code, as DriverInfoHelper leaves it. */
	private static String label(String code, String[] labels) {
		// The loop turns each index into its code text and stops at the first match, so at most
		// labels.length comparisons run.
		for (int i = 0; i < labels.length; i++) {
			// This compares text, not numbers: "01" or " 1" match no code, and a null code never
			// matches because equals(null) is false.
			if (String.valueOf(i + 1).equals(code)) {
				return labels[i];
			}
		}
		// null means there is no label, the same state the no-argument constructor leaves.
		return null;
	}

	public String getCorpNo() {
		return corpNo;
	}

	public void setCorpNo(String corpNo) {
		this.corpNo = corpNo;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		// This changes only the code; sexStr keeps whatever label was set before.
		this.sex = sex;
	}

	public String getSexStr() {
		return sexStr;
	}

	public void setSexStr(String sexStr) {
		// Setting a label leaves the code untouched, so keeping the pair consistent is up to the
		// caller.
		this.sexStr = sexStr;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPoliticalStatus() {
		return politicalStatus;
	}

	public void setPoliticalStatus(String politicalStatus) {
		// Like setSex, this does not update politicalStatusStr.
		this.politicalStatus = politicalStatus;
	}

	public String getPoliticalStatusStr() {
		return politicalStatusStr;
	}

	public void setPoliticalStatusStr(String politicalStatusStr) {
		this.politicalStatusStr = politicalStatusStr;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getEducationStr() {
		return educationStr;
	}

	public void setEducationStr(String educationStr) {
		this.educationStr = educationStr;
	}

	public String getDrivingLicence() {
		return drivingLicence;
	}

	public void setDrivingLicence(String drivingLicence) {
		// drivingLicenceStr is not recomputed here either; set it as well when the code changes.
		this.drivingLicence = drivingLicence;
	}

	public String getDrivingLicenceStr() {
		return drivingLicenceStr;
	}

	public void setDrivingLicenceStr(String drivingLicenceStr) {
		this.drivingLicenceStr = drivingLicenceStr;
	}

	public String getEligibilityNo() {
		return eligibilityNo;
	}

	public void setEligibilityNo(String eligibilityNo) {
		this.eligibilityNo = eligibilityNo;
	}

	public String getLicenceOrg() {
		return licenceOrg;
	}

	public void setLicenceOrg(String licenceOrg) {
		this.licenceOrg = licenceOrg;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmployedDate() {
		return employedDate;
	}

	public void setEmployedDate(String employedDate) {
		this.employedDate = employedDate;
	}

	public String getEffectDate() {
		return effectDate;
	}

	public void setEffectDate(String effectDate) {
		this.effectDate = effectDate;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
