/*
 * Stand-in for Baidu's search SDK (not served by any registry): a point of a route request. The
 * stand-in RoutePlanSearch joins these with straight lines.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public final class PlanNode {
	final LatLng location;

	private PlanNode(LatLng location) {
		this.location = location;
	}

	public static PlanNode withLocation(LatLng location) {
		return new PlanNode(location);
	}
}
