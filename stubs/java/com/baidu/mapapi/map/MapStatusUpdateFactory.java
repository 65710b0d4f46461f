// Stand-in for the Baidu map SDK (no map renderer or map service is rebuilt here):
// makes the map status updates the app asks for.
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status);
	}
}
