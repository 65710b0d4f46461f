// Stand-in for the Baidu map SDK (no map renderer or map service is rebuilt here):
// a marker at a position, with its icon and the app's extra Bundle.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	final LatLng position;
	final BitmapDescriptor icon;
	final Bundle extraInfo;

	Marker(LatLng position, BitmapDescriptor icon, Bundle extraInfo) {
		this.position = position;
		this.icon = icon;
		this.extraInfo = extraInfo;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
