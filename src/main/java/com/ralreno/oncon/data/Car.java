/*
 * Holds one vehicle's record as plain strings: its fleet, identifiers, device and SIM codes,
 * description, status, driver, last reported position, purchase time and photo link. Callers fill
 * it through the setters and read it back through the getters. Nothing is parsed, checked or
 * converted, so numeric-looking values such as coordinates or average fuel use stay as text
 * exactly as supplied, and null is kept as null. toString renders every field in one line.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * Every field is a String, so default Java serialization writes and restores all of them. The
 * fields are package-private, so other classes in this package can read or change them directly
 * without going through the accessors.
 */
public class Car implements Serializable{
	
	/** 车队名称 ***/
	String fleetName;
	
	/** 车队id ***/
	String fleetId;
	
	/** 车辆id ***/
	String carId;
    
	/** 车牌号 ***/
	String carNo;
	
	/** 设备码 ***/
	String myCarCode;
	
	/** SIM码 ***/
	String simCode;
	
	/** 车辆类型 ***/
	String carType;
	
	/** 颜色 ***/
	String carColor;
	
	/** 品牌-颜色 ***/
	String brandColor;
	
	/** 平均油耗 ***/
	String averageOil;
	
	/** 创建时间 ***/
	String createTime;
	
	/** 车辆状态 ***/
	String carStatus;
	
	/** 发动机编号 ***/
	String engineId;
	
	/** 车架号 ***/
	String frameNo;
	
	/** 危险标识 ***/
	String dangerFlag;
	
	/** 司机姓名 ***/
	String driverName;
	
	/** 经度 ***/
	String longitude;
	
	/** 纬度 ***/
	String latitude;
	
	/** 定位时间 ***/
	String posTime;
	
	/** 购车时间 ***/
	String buyTime;
	
	/** 车辆照片url ***/
	String photoUrl;

	/**
	 * Longitude and latitude are stored separately and never checked against each other. Setting
	 * one does not touch the other or posTime, so a position update needs all three setters to
	 * keep them consistent.
	 */
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getEngineId() {
		return engineId;
	}
	public void setEngineId(String engineId) {
		this.engineId = engineId;
	}
	public String getFrameNo() {
		return frameNo;
	}
	public void setFrameNo(String frameNo) {
		this.frameNo = frameNo;
	}
	public String getDangerFlag() {
		return dangerFlag;
	}
	public void setDangerFlag(String dangerFlag) {
		this.dangerFlag = dangerFlag;
	}
	public String getDriverName() {
		return driverName;
	}
	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}
		
	public String getBuyTime() {
		return buyTime;
	}
	public void setBuyTime(String buyTime) {
		this.buyTime = buyTime;
	}
	
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public String getFleetName() {
		return fleetName;
	}
	public void setFleetName(String fleetName) {
		this.fleetName = fleetName;
	}
	public String getFleetId() {
		return fleetId;
	}
	public void setFleetId(String fleetId) {
		this.fleetId = fleetId;
	}
	
	public String getCarId() {
		return carId;
	}
	public void setCarId(String carId) {
		this.carId = carId;
	}
	public String getCarNo() {
		return carNo;
	}
	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
	public String getMyCarCode() {
		return myCarCode;
	}
	public void setMyCarCode(String myCarCode) {
		this.myCarCode = myCarCode;
	}
	public String getSimCode() {
		return simCode;
	}
	public void setSimCode(String simCode) {
		this.simCode = simCode;
	}
	
	public String getCarType() {
		return carType;
	}
	public void setCarType(String carType) {
		this.carType = carType;
	}
	
	public String getCarColor() {
		return carColor;
	}
	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}
	public String getBrandColor() {
		return brandColor;
	}
	public void setBrandColor(String brandColor) {
		this.brandColor = brandColor;
	}
	/**
	 * Returned as text exactly as set, so any arithmetic on the fuel figure needs the caller to
	 * parse it first, and to handle null or non-numeric text.
	 */
	public String getAverageOil() {
		return averageOil;
	}
	public void setAverageOil(String averageOil) {
		this.averageOil = averageOil;
	}
	/**
	 * No date format is imposed on createTime, posTime or buyTime, so each holds whatever text its
	 * setter received and ordering them needs parsing elsewhere.
	 */
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getCarStatus() {
		return carStatus;
	}
	public void setCarStatus(String carStatus) {
		this.carStatus = carStatus;
	}
	
	public String getPosTime() {
		return posTime;
	}
	public void setPosTime(String posTime) {
		this.posTime = posTime;
	}
	
	@Override
	public String toString() {
		// Lists all twenty-one fields in declaration order. String concatenation prints an unset
		// field as the word null, so a car with only carNo set to A123 yields "Car
		// [fleetName=null, fleetId=null, carId=null, carNo=A123, ..." through to photoUrl=null.
		return "Car [fleetName=" + fleetName + ", fleetId=" + fleetId
				+ ", carId=" + carId + ", carNo=" + carNo + ", myCarCode="
				+ myCarCode + ", simCode=" + simCode + ", carType=" + carType
				+ ", carColor=" + carColor + ", brandColor=" + brandColor
				+ ", averageOil=" + averageOil + ", createTime=" + createTime
				+ ", carStatus=" + carStatus + ", engineId=" + engineId
				+ ", frameNo=" + frameNo + ", dangerFlag=" + dangerFlag
				+ ", driverName=" + driverName + ", longitude=" + longitude
				+ ", latitude=" + latitude + ", posTime=" + posTime
				+ ", buyTime=" + buyTime + ", photoUrl=" + photoUrl + "]";
	}
	
}
