// Stand-in for the Baidu map SDK (no map renderer or map service is rebuilt here):
// an offline map package a city (or province, or the nation) offers: size in bytes, type
// 0 nation / 1 province / 2 city, and a province's cities.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	public int cityType;
	public int size;
	public ArrayList<MKOLSearchRecord> childCities;

	MKOLSearchRecord(int cityID, String cityName, int cityType, int size, MKOLSearchRecord... children) {
		this.cityID = cityID;
		this.cityName = cityName;
		this.cityType = cityType;
		this.size = size;
		if (children.length > 0) {
			childCities = new ArrayList<MKOLSearchRecord>(java.util.Arrays.asList(children));
		}
	}
}
