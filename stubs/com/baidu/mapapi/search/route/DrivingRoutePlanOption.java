/*
 * Stand-in for Baidu's search SDK (not served by any registry): a driving route request, start,
 * pass-bys and end, for the stand-in RoutePlanSearch.
 */
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

public final class DrivingRoutePlanOption {
	PlanNode from;
	PlanNode to;
	final List<PlanNode> passBys = new ArrayList<PlanNode>();

	public DrivingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}

	public DrivingRoutePlanOption passBy(List<PlanNode> passBys) {
		this.passBys.clear();
		if (passBys != null) {
			this.passBys.addAll(passBys);
		}
		return this;
	}
}
