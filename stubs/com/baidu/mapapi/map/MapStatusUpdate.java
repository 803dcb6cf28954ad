/*
 * Stand-in for Baidu's map SDK (not served by any registry): a change of the map status (a whole
 * new status, or only a new zoom), applied by the stand-in BaiduMap to the status it keeps.
 */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
	private final MapStatus status;
	private final float zoom;

	MapStatusUpdate(MapStatus status, float zoom) {
		this.status = status;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus current) {
		if (status != null) {
			return status;
		}
		return new MapStatus(current.target, zoom);
	}
}
