// Stand-in for the Baidu map SDK (no map renderer or map service is rebuilt here):
// something drawn on the map; remove() takes it off its map.
package com.baidu.mapapi.map;

public abstract class Overlay {
	BaiduMap map;

	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
		}
	}
}
