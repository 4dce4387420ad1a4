// Stand-in for the Baidu map SDK's driving route request: holds its start, pass-by points and end.
package com.baidu.mapapi.search.route;

import java.util.List;

public class DrivingRoutePlanOption {
	public PlanNode from;
	public List<PlanNode> passBy;
	public PlanNode to;

	public DrivingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public DrivingRoutePlanOption passBy(List<PlanNode> passBy) {
		this.passBy = passBy;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
