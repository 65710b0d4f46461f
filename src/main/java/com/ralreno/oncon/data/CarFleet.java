package com.ralreno.oncon.data;

/**
 * One fleet of the company as the fleet list shows and caches it: name, id and how many cars it has.
 */
public class CarFleet {

	private String fleetName;
	private String fleetId;
	private String carCount;

	public CarFleet() {
	}

	public CarFleet(String fleetName, String fleetId, String carCount) {
		this.fleetName = fleetName;
		this.fleetId = fleetId;
		this.carCount = carCount;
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

	public String getCarCount() {
		return carCount;
	}

	public void setCarCount(String carCount) {
		this.carCount = carCount;
	}
}
