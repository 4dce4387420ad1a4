/*
 * Turns a driving route into two markers, start first and then terminal, which OverlayManager puts
 * on the map and can center on.
 */
package com.alnero.etc.activity.banliwd;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线覆盖物：标出路线的起点和终点
 */
public class DrivingRouteOverlay extends OverlayManager {
	private DrivingRouteLine mRouteLine;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(DrivingRouteLine line) {
		mRouteLine = line;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		// With no route set, the list is empty, so addToMap adds nothing and zoomToSpan leaves the
		// map where it is.
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (mRouteLine != null) {
			// Once a route is set, getStarting and getTerminal must both return non-null points.
			options.add(new MarkerOptions().position(mRouteLine.getStarting().getLocation()));
			options.add(new MarkerOptions().position(mRouteLine.getTerminal().getLocation()));
		}
		return options;
	}
}
