package com.ralreno.oncon.data;

/**
 * One point of a car's track (posListGet, table car_pos_log): a position report with its log id.
 * compareTime is posTime as digits only, so the points sort by time.
 */
public class CarPosLog extends CarPosInfo implements Comparable<CarPosLog> {

	private static final long serialVersionUID = 1L;

	String poslogId;

	long compareTime;

	public String getPoslogId() {
		return poslogId;
	}

	public void setPoslogId(String poslogId) {
		this.poslogId = poslogId;
	}

	public long getCompareTime() {
		return compareTime;
	}

	public void setCompareTime(long compareTime) {
		this.compareTime = compareTime;
	}

	@Override
	public int compareTo(CarPosLog other) {
		return compareTime < other.compareTime ? -1 : compareTime == other.compareTime ? 0 : 1;
	}
}
