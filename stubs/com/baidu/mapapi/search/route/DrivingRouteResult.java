/*
 * Stand-in for Baidu's search SDK (not served by any registry): the answer of the stand-in
 * RoutePlanSearch, one straight-line route, or RESULT_NOT_FOUND and no routes.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public final class DrivingRouteResult extends SearchResult {
	private final List<DrivingRouteLine> routeLines;

	DrivingRouteResult(DrivingRouteLine line) {
		if (line == null) {
			error = ERRORNO.RESULT_NOT_FOUND;
			routeLines = Collections.emptyList();
		} else {
			routeLines = Collections.singletonList(line);
		}
	}

	public List<DrivingRouteLine> getRouteLines() {
		return routeLines;
	}
}
