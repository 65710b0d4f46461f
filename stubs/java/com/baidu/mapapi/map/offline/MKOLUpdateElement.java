// Stand-in for the Baidu map SDK (no map renderer or map service is rebuilt here):
// the local state of a city's package: how far it has downloaded (ratio, 0 to 100) and its status.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
	public static final int DOWNLOADING = 1;
	public static final int FINISHED = 4;

	public int cityID;
	public String cityName;
	public int size;
	public int ratio;
	public int status;

	MKOLUpdateElement(MKOLSearchRecord record) {
		cityID = record.cityID;
		cityName = record.cityName;
		size = record.size;
		status = DOWNLOADING;
	}
}
