/*
 * Stand-in for Baidu's offline map SDK (not served by any registry): the download state of one
 * city's offline map in the stand-in MKOfflineMap. ratio is 0..100; status is 1 downloading,
 * 2 waiting, 3 suspended, 4 downloaded.
 */
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
	public int cityID;
	public String cityName;
	public int ratio;
	public int status;
	public long size;

	MKOLUpdateElement(int cityID, String cityName, long size) {
		this.cityID = cityID;
		this.cityName = cityName;
		this.size = size;
	}

	MKOLUpdateElement copy() {
		MKOLUpdateElement e = new MKOLUpdateElement(cityID, cityName, size);
		e.ratio = ratio;
		e.status = status;
		return e;
	}
}
