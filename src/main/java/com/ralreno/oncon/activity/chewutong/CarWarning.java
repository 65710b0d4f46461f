/*
 * Plain holder of a car number, warning type, alert time and alert address, all kept as strings.
 * Nothing checks or converts the values, so each field stays null until its setter is called.
 */
package com.ralreno.oncon.activity.chewutong;

/**
 * One warning of a car (its type, time and place) as car_warning stores it.
 */
public class CarWarning {

	private String carNo;
	private String type;
	private String alertTime;
	private String alertAddress;

	/**
	 * Leaves every field null; callers fill it through the setters.
	 */
	public CarWarning() {
	}

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAlertTime() {
		return alertTime;
	}

	public void setAlertTime(String alertTime) {
		this.alertTime = alertTime;
	}

	public String getAlertAddress() {
		return alertAddress;
	}

	public void setAlertAddress(String alertAddress) {
		this.alertAddress = alertAddress;
	}
}
