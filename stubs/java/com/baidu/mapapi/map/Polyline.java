// Stand-in for the Baidu map SDK (no map renderer or map service is rebuilt here):
// a line through points, in a colour (ARGB) and a width (pixels).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Polyline extends Overlay {
	final List<LatLng> points;
	final int color;
	final int width;

	Polyline(List<LatLng> points, int color, int width) {
		this.points = points;
		this.color = color;
		this.width = width;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}

	public int getWidth() {
		return width;
	}
}
