// Stand-in for the Baidu map SDK (no map renderer or map service is rebuilt here):
// hears offline map events: (MKOfflineMap.TYPE_DOWNLOAD_UPDATE, city id) while a city downloads.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
