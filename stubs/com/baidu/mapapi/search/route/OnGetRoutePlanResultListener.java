/*
 * Stand-in for Baidu's search SDK (not served by any registry): receives the stand-in
 * RoutePlanSearch's results on the main looper. Only driving results are ever delivered.
 */
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {
	void onGetWalkingRouteResult(WalkingRouteResult result);

	void onGetTransitRouteResult(TransitRouteResult result);

	void onGetDrivingRouteResult(DrivingRouteResult result);

	void onGetBikingRouteResult(BikingRouteResult result);
}
