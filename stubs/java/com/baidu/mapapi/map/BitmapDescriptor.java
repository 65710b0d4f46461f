// Stand-in for the Baidu map SDK (no map renderer or map service is rebuilt here):
// an image for the map: a drawable resource or a view.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	final int resId;
	final View view;

	BitmapDescriptor(int resId, View view) {
		this.resId = resId;
		this.view = view;
	}

	/** The drawable resource, or 0 for an image made from a view. */
	public int getResourceId() {
		return resId;
	}

	/** The view the image was made from, or null. */
	public View getView() {
		return view;
	}
}
