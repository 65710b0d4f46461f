// Stand-in for the Baidu map SDK (no map renderer or map service is rebuilt here):
// a change of the map's status, applied by BaiduMap.setMapStatus.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
