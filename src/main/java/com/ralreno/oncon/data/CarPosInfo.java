package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * A car's position report as the vehicle server sends it (newPosGet) and car_pos_info stores it.
 * Every value is kept as the text received.
 */
public class CarPosInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 车辆id ***/
	String carId;

	/** 车牌号 ***/
	String carNo;

	/** 经度 ***/
	String longitude;

	/** 纬度 ***/
	String latitude;

	/** 在线标识 0 离线 1 在线 ***/
	String onlineFlag;

	/** ACC 标识 ***/
	String accFlag;

	/** 速度 km/h ***/
	String speed;

	/** 方向 ***/
	String direction;

	/** 海拔 ***/
	String elevation;

	/** 里程 ***/
	String mileage;

	/** 定位时间 ***/
	String posTime;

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

	public String getOnlineFlag() {
		return onlineFlag;
	}

	public void setOnlineFlag(String onlineFlag) {
		this.onlineFlag = onlineFlag;
	}

	public String getAccFlag() {
		return accFlag;
	}

	public void setAccFlag(String accFlag) {
		this.accFlag = accFlag;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getElevation() {
		return elevation;
	}

	public void setElevation(String elevation) {
		this.elevation = elevation;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getPosTime() {
		return posTime;
	}

	public void setPosTime(String posTime) {
		this.posTime = posTime;
	}
}
