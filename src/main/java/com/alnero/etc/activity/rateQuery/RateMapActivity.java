/*
 * Shows a toll route on a Baidu map for the RateEntity passed in the launching intent under
 * "rateEntity". onCreate fills the text views from the entity, splits its path string into a start
 * node, pass-by nodes and an end node, centres the map between start and end, and starts an
 * asynchronous driving search. The route-plan listener draws the first returned route as an
 * overlay and zooms to it. The map view follows the activity's resume, pause and destroy calls,
 * and the search module is released in onDestroy.
 */
package com.alnero.etc.activity.rateQuery;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.alnero.etc.R;
import com.alnero.etc.activity.banliwd.DrivingRouteOverlay;
import com.alnero.etc.activity.banliwd.OverlayManager;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.RateCarEntity;
import com.alnero.etc.entity.RateEntity;
import com.alnero.support.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class RateMapActivity extends BaseActivity {
    MapView mMapView = null; // 地图View
    private BaiduMap mBaiduMap;
    // 搜索相关
    RoutePlanSearch mSearch; // 搜索模块
    /**
     * Both are set only in the listener, from the first route line of the latest successful
     * search.
     */
    RouteLine route = null;
    OverlayManager routeOverlay = null;
    private TextView tvStart, tvEnd, tvRoute, tvDistance, tvMoney;
    RateEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_map);
        // The entity must be present; its fields are read straight away, and its car detail list
        // needs at least one element for the fee line below.
        entity=(RateEntity) getIntent().getSerializableExtra("rateEntity");
        setHeadText("费率查询");
        enabledBackBtn();
        tvStart=(TextView)findViewById(R.id.tv_start_rqr);
        tvEnd=(TextView)findViewById(R.id.tv_end_rqr);
        tvRoute=(TextView)findViewById(R.id.tv_roadid_rqr);
        tvDistance=(TextView)findViewById(R.id.tv_road_length_rqr);
        tvMoney=(TextView)findViewById(R.id.tv_first_car_money_rqr);
        tvStart.setText(entity.getStartStation());
        tvEnd.setText(entity.getEndStation());
        tvRoute.setText(entity.getRoadId());
        tvDistance.setText("路程："+entity.getLength()+"公里");
        // Only the first car detail entry is shown, formatted to two decimals, e.g. 12.5 becomes
        // "一类车通行费：12.50元".
        tvMoney.setText("一类车通行费："+ String.format("%.2f",((RateCarEntity) entity.getCarsDetailList().get(0)).getPassMoney())+"元");
        // 初始化地图
        mMapView = (MapView) findViewById(R.id.baidumap_ratemap);
        mBaiduMap = mMapView.getMap();
        // 初始化搜索模块，注册事件监听
        mSearch = RoutePlanSearch.newInstance();
        // The listener is registered before drivingSearch is called below, so the result reaches
        // onGetDrivingRouteResult.
        mSearch.setOnGetRoutePlanResultListener(listener);
        Log.d("TAG",entity.getStrPath());
        List<PlanNode> list=new ArrayList<>();
        PlanNode stNode = null, enNode = null;
        double cenLati,cenLng;
        LatLng strStart=null;
        LatLng strEnd=null;
        Log.d("TAG",entity.getStrPath());
        try {
            // 路径格式："经度,纬度|经度,纬度|..."
            String[] lonLatArray = entity.getStrPath().split("\\|");
            // A path with fewer than two points skips both the centring and the search, leaving
            // the map at its default status. For example, "120.1,30.2|120.5,30.4|121.0,30.6" gives
            // a start, one pass-by node and an end.
            if (lonLatArray.length>1) {
                for (int i = 0; i < lonLatArray.length; i++) {
                    Log.d("TAG",lonLatArray[i]);
                    String[] split = lonLatArray[i].split(",");
                    // Each segment is longitude first, but LatLng takes latitude first, hence the
                    // swap. A segment without a comma or number throws, and the catch below
                    // abandons the whole search.
                    double lon = Double.parseDouble(split[0]);
                    double lat = Double.parseDouble(split[1]);
                    Log.d("TAG",lat + "," + lon);
                    PlanNode temp = PlanNode.withLocation(new LatLng(lat, lon));
                    if (i == 0) {
                        stNode = temp;
                        strStart=new LatLng(lat,lon);
                    } else if (lonLatArray.length - 1 == i) {
                        enNode = temp;
                        strEnd=new LatLng(lat,lon);
                    } else {
                        list.add(temp);
                    }
                }
                // The centre is the mean of start and end only, with pass-by points ignored:
                // (30.2,120.1) and (30.6,121.0) give (30.4,120.55).
                cenLati=(strStart.latitude+strEnd.latitude)/2;
                cenLng=(strStart.longitude+strEnd.longitude)/2;
                Log.d("TAG",cenLati+",cenLng="+cenLng);
                LatLng cenLatLon=new LatLng(cenLati,cenLng);
                // Zoom 12 is only the initial view; zoomToSpan replaces it once a route arrives.
                MapStatusUpdate mapStatus=MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(cenLatLon).zoom(12f).build());
                mBaiduMap.setMapStatus(mapStatus);
                mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).passBy(list).to(enNode));
            }

        } catch (Exception e) {
            // A malformed path is only logged, so the map stays without a route and no message is
            // shown.
            e.printStackTrace();
        }
    }

    OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
        public void onGetWalkingRouteResult(WalkingRouteResult result) {
        }

        public void onGetTransitRouteResult(TransitRouteResult result) {
        }

        // A null result shows the toast and returns. Any other error also shows the toast and then
        // falls through. An ambiguous address adds a second toast, and other errors simply draw
        // nothing.
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                ToastHelper.showToast(CTX, "抱歉，未找到结果", Toast.LENGTH_SHORT);
                if (result == null) {
                    return;
                }
            }
            if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                ToastHelper.showToast(CTX, "起终点或途经点地址有岐义", Toast.LENGTH_SHORT);
                return;
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                route = result.getRouteLines().get(0);
                DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
                routeOverlay = overlay;
                // The overlay also receives marker clicks on the map.
                mBaiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(result.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
            }
        }

    };

    /**
     * Adds nothing to DrivingRouteOverlay, so all drawing and zooming behaviour comes from that
     * class.
     */
    private class MyDrivingRouteOverlay extends
            com.alnero.etc.activity.banliwd.DrivingRouteOverlay {
        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Pairs with RoutePlanSearch.newInstance in onCreate.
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
