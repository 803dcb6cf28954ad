/*
 * Stand-in for Baidu's search SDK (not served by any registry). Instead of asking Baidu's route
 * service, a driving route is the straight line through the request's points (start, pass-bys,
 * end). A point that is missing or at (0, 0) gives RESULT_NOT_FOUND. The result reaches the
 * listener later, posted on the main looper; destroy() drops results not yet delivered.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class RoutePlanSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		List<PlanNode> nodes = new ArrayList<PlanNode>();
		nodes.add(option.from);
		nodes.addAll(option.passBys);
		nodes.add(option.to);
		List<LatLng> points = new ArrayList<LatLng>();
		for (PlanNode node : nodes) {
			LatLng p = node == null ? null : node.location;
			if (p == null || (p.latitude == 0 && p.longitude == 0)) {
				points = null;
				break;
			}
			points.add(p);
		}
		final DrivingRouteResult result = new DrivingRouteResult(points == null ? null : new DrivingRouteLine(points));
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnGetRoutePlanResultListener l = listener;
				if (l != null) {
					l.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
