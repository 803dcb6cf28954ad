/*
 * Stand-in for Baidu's offline map SDK (not served by any registry): one entry of the offline city
 * list, made by the stand-in MKOfflineMap from the stand-in place table. cityType is 1 for a
 * province (its cities in childCities) and 2 for a city; size is in bytes.
 */
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	public int cityType;
	public long size;
	public ArrayList<MKOLSearchRecord> childCities;
}
