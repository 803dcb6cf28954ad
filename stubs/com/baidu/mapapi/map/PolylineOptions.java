/*
 * Stand-in for Baidu's map SDK (not served by any registry): a line through points, which the
 * stand-in DrivingRouteOverlay puts on the map for a route. Kept by the stand-in BaiduMap instead
 * of being drawn; getPoints reads it back.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions points(List<LatLng> points) {
		this.points.clear();
		this.points.addAll(points);
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
