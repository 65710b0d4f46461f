// Stand-in for the Baidu map SDK (no map renderer or map service is rebuilt here):
// the map of a MapView. It keeps what the app gives it (its status, overlays, the info window,
// the marker click listener) and has its MapView redraw them.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status = new MapStatus.Builder().build();
	private InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	BaiduMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.status;
		view.postInvalidate();
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.map = this;
		overlays.add(overlay);
		view.postInvalidate();
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
		overlay.map = null;
		view.postInvalidate();
	}

	/** The overlays on the map, in the order they were added. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	OnMarkerClickListener getOnMarkerClickListener() {
		return markerClickListener;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
		view.postInvalidate();
	}

	public void hideInfoWindow() {
		infoWindow = null;
		view.postInvalidate();
	}

	/** The info window shown, or null. */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}
}
