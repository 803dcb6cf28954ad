/*
 * Stand-in for Baidu's search SDK (not served by any registry): a driving route made by the
 * stand-in RoutePlanSearch, the straight line through the request's points (start, pass-bys, end).
 * getPoints gives them; getDistance is the sum of the straight distances in metres.
 */
package com.baidu.mapapi.search.route;

import com.baidu.PlaceTable;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DrivingRouteLine {
	private final List<LatLng> points;
	private final int distance;

	DrivingRouteLine(List<LatLng> points) {
		this.points = Collections.unmodifiableList(new ArrayList<LatLng>(points));
		double sum = 0;
		for (int i = 1; i < points.size(); i++) {
			LatLng a = points.get(i - 1);
			LatLng b = points.get(i);
			sum += PlaceTable.distance(a.latitude, a.longitude, b.latitude, b.longitude);
		}
		this.distance = (int) Math.round(sum);
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getDistance() {
		return distance;
	}
}
