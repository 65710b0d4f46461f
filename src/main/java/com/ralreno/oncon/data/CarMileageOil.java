package com.ralreno.oncon.data;

/**
 * One car's mileage and oil use for the current month, as car_mileage_oil stores it.
 */
public class CarMileageOil {

	private String carId;
	private String carNo;
	private String mileage;
	private String oil;

	public CarMileageOil() {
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

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getOil() {
		return oil;
	}

	public void setOil(String oil) {
		this.oil = oil;
	}
}
