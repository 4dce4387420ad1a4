/*
 * Base class for map overlays. A subclass supplies option objects, and addToMap adds each one to
 * the map and keeps the list. zoomToSpan then centers the map on the average position of the
 * markers in that kept list. The calls must come in that order, because zoomToSpan does nothing
 * before addToMap has run.
 */
package com.alnero.etc.activity.banliwd;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * 覆盖物管理：把子类给出的覆盖物加到地图上，并把地图移到它们的中心
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	protected BaiduMap mBaiduMap;
	/**
	 * Set only by addToMap and null until then.
	 */
	private List<OverlayOptions> mOverlayOptions;

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		// The list is kept so that zoomToSpan centers on exactly what was added rather than on a
		// fresh call to the subclass. The subclass must return a non-null list.
		mOverlayOptions = getOverlayOptions();
		for (OverlayOptions options : mOverlayOptions) {
			mBaiduMap.addOverlay(options);
		}
	}

	// 地图中心移到所有标注点的中点
	public void zoomToSpan() {
		if (mOverlayOptions == null) {
			return;
		}
		// Plain average of the marker coordinates: markers at (30, 120) and (32, 122) give the
		// center (31, 121). Options that are not MarkerOptions are skipped.
		double lat = 0, lng = 0;
		int count = 0;
		for (OverlayOptions options : mOverlayOptions) {
			if (options instanceof MarkerOptions) {
				LatLng position = ((MarkerOptions) options).getPosition();
				lat += position.latitude;
				lng += position.longitude;
				count++;
			}
		}
		// With no markers the map stays where it is, and no division by a zero count takes place.
		if (count > 0) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
					new MapStatus.Builder().target(new LatLng(lat / count, lng / count)).build()));
		}
	}

	/**
	 * Marker clicks are not handled here, and false is returned for every marker.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
