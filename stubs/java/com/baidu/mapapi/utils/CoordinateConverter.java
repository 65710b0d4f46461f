// Stand-in for the Baidu map SDK (no map renderer or map service is rebuilt here):
// converts a GPS (WGS-84) or a common (GCJ-02) coordinate to Baidu's BD-09 coordinates with the
// published conversion formulas.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
	public enum CoordType {
		GPS, COMMON
	}

	private LatLng source;
	private CoordType from = CoordType.GPS;

	public CoordinateConverter coord(LatLng source) {
		this.source = source;
		return this;
	}

	public CoordinateConverter from(CoordType type) {
		from = type;
		return this;
	}

	public LatLng convert() {
		if (source == null) {
			return null;
		}
		LatLng gcj = from == CoordType.GPS ? wgsToGcj(source) : source;
		double x = gcj.longitude, y = gcj.latitude, xPi = Math.PI * 3000.0 / 180.0;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
		return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}

	private static LatLng wgsToGcj(LatLng p) {
		double a = 6378245.0, ee = 0.00669342162296594323;
		double x = p.longitude - 105.0, y = p.latitude - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ wave(x, 6, 2, 20, 20) + wave(y, 1, 1.0 / 3, 20, 40) + wave(y, 1.0 / 12, 1.0 / 30, 160, 320);
		double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ wave(x, 6, 2, 20, 20) + wave(x, 1, 1.0 / 3, 20, 40) + wave(x, 1.0 / 12, 1.0 / 30, 150, 300);
		double radLat = Math.toRadians(p.latitude);
		double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat), sqrtMagic = Math.sqrt(magic);
		dLat = dLat * 180.0 / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
		dLon = dLon * 180.0 / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new LatLng(p.latitude + dLat, p.longitude + dLon);
	}

	private static double wave(double v, double f1, double f2, double a1, double a2) {
		return (a1 * Math.sin(f1 * v * Math.PI) + a2 * Math.sin(f2 * v * Math.PI)) * 2.0 / 3.0;
	}
}
