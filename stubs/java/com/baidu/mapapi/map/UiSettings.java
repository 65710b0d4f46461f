// Stand-in for the Baidu map SDK (no map renderer or map service is rebuilt here):
// the map's control settings; the compass is drawn by MapView when enabled.
package com.baidu.mapapi.map;

public class UiSettings {
	boolean compassEnabled;

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
