// Stand-in for the Baidu map SDK (no map renderer or map service is rebuilt here):
// puts a set of overlay options on a BaiduMap, takes them off again, and moves the map to show
// all its markers.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	BaiduMap mBaiduMap;
	private final List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		if (mBaiduMap == null) {
			return;
		}
		removeFromMap();
		List<OverlayOptions> options = getOverlayOptions();
		if (options != null) {
			for (OverlayOptions option : options) {
				mOverlayList.add(mBaiduMap.addOverlay(option));
			}
		}
	}

	public final void removeFromMap() {
		for (Overlay overlay : mOverlayList) {
			overlay.remove();
		}
		mOverlayList.clear();
	}

	/** Centres the map on its markers' bounds, zoomed so they fit (street level for one). */
	public void zoomToSpan() {
		double n = -90, s = 90, e = -180, w = 180;
		boolean any = false;
		for (Overlay overlay : mOverlayList) {
			if (overlay instanceof Marker) {
				LatLng p = ((Marker) overlay).getPosition();
				n = Math.max(n, p.latitude);
				s = Math.min(s, p.latitude);
				e = Math.max(e, p.longitude);
				w = Math.min(w, p.longitude);
				any = true;
			}
		}
		if (!any) {
			return;
		}
		double span = Math.max(n - s, e - w);
		float zoom = span > 0 ? (float) Math.floor(Math.log(360 / (span * 1.5)) / Math.log(2)) : 17;
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
				new MapStatus.Builder().target(new LatLng((n + s) / 2, (e + w) / 2)).zoom(zoom).build()));
	}
}
