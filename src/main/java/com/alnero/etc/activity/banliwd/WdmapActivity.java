/*
 * Shows one service outlet on a map. The outlet arrives as a Serializable extra, its name and
 * address fill two text views, and its city and address go to the geocoder. The geocoder answers
 * asynchronously through the listener field. On success it adds a marker at the found point and
 * centers there at zoom 16, and when nothing is found it shows a toast. The map view and geocoder
 * follow the activity lifecycle in onResume, onPause and onDestroy.
 */
package com.alnero.etc.activity.banliwd;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.alnero.etc.R;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.Branch;
import com.alnero.support.utils.ToastHelper;

/**
 * 网点地图：按网点的城市和地址在地图上标出网点（网点由 "wdinfo" 传入）
 */
public class WdmapActivity extends BaseActivity {
	MapView mMapView = null;
	private BaiduMap mBaiduMap;
	GeoCoder mSearch;
	Branch branch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wdmap);
		// The Intent must carry a Branch under "wdinfo", because the branch is dereferenced just
		// below.
		branch = (Branch) getIntent().getSerializableExtra("wdinfo");
		setHeadText("网点地图");
		enabledBackBtn();
		((TextView) findViewById(R.id.tv_name_wdmap)).setText(branch.getbName());
		((TextView) findViewById(R.id.tv_address_wdmap)).setText("地址：" + branch.getbAddress());
		mMapView = (MapView) findViewById(R.id.baidumap_wdmap);
		mBaiduMap = mMapView.getMap();
		mSearch = GeoCoder.newInstance();
		// The listener field is initialized when the activity object is built, before onCreate
		// runs, so it is non-null here. It is registered before geocode so that the answer has a
		// receiver.
		mSearch.setOnGetGeoCodeResultListener(listener);
		mSearch.geocode(new GeoCodeOption().city(branch.getbCityName()).address(branch.getbAddress()));
	}

	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		public void onGetGeoCodeResult(GeoCodeResult result) {
			// A null result or any error code ends here with a toast, and the map keeps its
			// default view.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				ToastHelper.showToast(CTX, "抱歉，未找到网点位置", Toast.LENGTH_SHORT);
				return;
			}
			LatLng location = result.getLocation();
			mBaiduMap.addOverlay(new MarkerOptions().position(location));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
					new MapStatus.Builder().target(location).zoom(16f).build()));
		}

		// No reverse geocoding is requested, so this stays empty.
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the map view and the geocoder. Both are created in onCreate, so this relies on
		// onCreate having run.
		mMapView.onDestroy();
		mSearch.destroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
}
