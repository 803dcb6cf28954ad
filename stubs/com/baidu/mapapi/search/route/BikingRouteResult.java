/*
 * Stand-in for Baidu's search SDK (not served by any registry): the app asks for driving routes
 * only, so the stand-in RoutePlanSearch never makes this result; it only types a listener method.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public final class BikingRouteResult extends SearchResult {
	private BikingRouteResult() {
	}
}
