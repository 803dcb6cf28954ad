/*
 * Stand-in for Baidu's map SDK (not served by any registry): makes the map status changes the
 * stand-in BaiduMap applies to the status it keeps.
 */
package com.baidu.mapapi.map;

public final class MapStatusUpdateFactory {
	private MapStatusUpdateFactory() {
	}

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status, status.zoom);
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(null, zoom);
	}
}
