/*
 * Lets the user pick a start and end road and toll station from spinners filled by web-service
 * replies, then sends the selection to RateQueryResultActivity. Each request runs on a
 * WebServiceXmlThread that reports back through mHandler with a what code. The handler parses the
 * JSON reply into one of three maps, rebuilds the matching spinner and attaches its selection
 * listener. Choosing a road requests that road's stations, and choosing a station updates the name
 * and id fields that the query button sends. These fields start with default values, so a query
 * made before any selection still carries a complete pair.
 */
package com.alnero.etc.activity.rateQuery;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.alnero.etc.R;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.webservice.WebServiceXmlThread;
import com.alnero.support.utils.ToastHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RateQueryActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * What codes by which mHandler tells replies apart; the handler also handles the literal code
	 * 2.
	 */
	public static final int WHAT_REQUEST_SUCCESS_ROAD = 300;
	public static final int WHAT_REQUEST_SUCCESS_START_STATION = 301;
	public static final int WHAT_REQUEST_SUCCESS_END_STATION = 302;
	public static final int WHAT_NOT_NET = 1024;
	/**
	 * The road list request has a fixed body; only station requests vary, by road id.
	 */
	private static final String roadStrInXml = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><root><SearchType>GetRoad</SearchType><Parameter><RoadName>无</RoadName></Parameter></root>";
	private Context mContext;
	private Spinner spStartRoadName, spEndRoadName, spStartTollStation,
			spEndTollStation;
	/**
	 * These defaults are sent as they are if the user never changes a selection.
	 */
	private String mStrStartRoadName = "沪杭甬";
	private String mStrStartTollStation = "浙沪主线";
	private String mStrEndRoadName = "杭金衢";
	private String mStrEndTollStation = "萧山东";
	private String mStrStartStationId = "1011";
	private String mStrEndStationId = "1111";
	private Button btnQuery;
	/**
	 * Each map holds two parallel arrays under "idList" and "nameList", where the same index means
	 * the same entry. Spinner listeners read both arrays at the selected position.
	 */
	Map<String, String[]> mRoadMap,mStartStationMap,mEndStationMap;
	/**
	 * activity是否已销毁，true为已销毁
	 */
	protected boolean isDestroy = false;

	/**
	 * The handler is created on the main thread, so replies are handled there, after onCreate has
	 * returned.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result;
			boolean isGetData;
			switch (msg.what) {
			case WHAT_REQUEST_SUCCESS_ROAD:
				result = (String) msg.obj;
				// The map is updated even after destruction; only the spinner rebuild checks
				// isDestroy.
				isGetData = jsonParseRoad(result);
				if (!isDestroy && isGetData) {
					String[] nameList = mRoadMap.get("nameList");
					// Both spinner fields are replaced by whatever getSP returns for the name
					// list.
					spStartRoadName =  getSP(R.id.sp_start_road_name_rq, nameList);
					spEndRoadName = getSP(R.id.sp_end_road_name_rq, nameList);
					// The end road starts at index 1, so by default the start and end roads
					// differ.
					spEndRoadName.setSelection(1);
					// Listeners are attached only once road data exists, so station requests
					// triggered by selection always find mRoadMap filled.
					initSpRoadListener();
				}
				break;
			case WHAT_REQUEST_SUCCESS_START_STATION:
				result = (String) msg.obj;
				isGetData = jsonParseStation(result,Station.Start);
				if (!isDestroy && isGetData) {
					String[] nameList = mStartStationMap.get("nameList");
					spStartTollStation =getSP(R.id.sp_start_toll_station_rq, nameList);
					initSpStationStartListener();
				}
				break;
			case WHAT_REQUEST_SUCCESS_END_STATION:
				result = (String) msg.obj;
				isGetData = jsonParseStation(result,Station.end);
				if (!isDestroy && isGetData) {
					String[] nameList = mEndStationMap.get("nameList");
					spEndTollStation =getSP(R.id.sp_end_toll_station_rq, nameList);
					initSpStationEndListener();
				}
				break;
			case WHAT_NOT_NET:
				ToastHelper.showToast(mContext, "无网络", Toast.LENGTH_SHORT);
				break;
			case 2:
				// 无法连接到服务器
				ToastHelper.showToast(mContext.getApplicationContext(), "无法连接到服务器",
						Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate_query);
		mContext=this;
		mRoadMap=new HashMap<>();
		mStartStationMap=new HashMap<>();
		mEndStationMap=new HashMap<>();
		// Three threads run at once, so replies may arrive in any order. The two station requests
		// preload lists for roads "3310" and "3311" before any road is chosen.
		startServerThread(roadStrInXml, WHAT_REQUEST_SUCCESS_ROAD);
		startServerThread(getStrInXmlForStation("3310"), WHAT_REQUEST_SUCCESS_START_STATION);
		startServerThread(getStrInXmlForStation("3311"), this.WHAT_REQUEST_SUCCESS_END_STATION);
		initView();
	}

	private void initSpRoadListener() {
		spStartRoadName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the arrays from the latest road reply.
				String roadId = mRoadMap.get("idList")[position];
				String roadName = mRoadMap.get("nameList")[position];
				mStrStartRoadName=roadName;
				String strInXml = getStrInXmlForStation(roadId);
				// The reply rebuilds the start station spinner; the station name and id fields
				// keep their old values until a new station is selected.
				startServerThread(strInXml, WHAT_REQUEST_SUCCESS_START_STATION);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		spEndRoadName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				String roadId = mRoadMap.get("idList")[position];
				String roadName = mRoadMap.get("nameList")[position];
				mStrEndRoadName=roadName;
				String strInXml = getStrInXmlForStation(roadId);
				startServerThread(strInXml, WHAT_REQUEST_SUCCESS_END_STATION);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}


	private void initSpStationStartListener() {
		spStartTollStation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String station_id = mStartStationMap.get("idList")[position];
				String station_name = mStartStationMap.get("nameList")[position];
				mStrStartTollStation=station_name;
				mStrStartStationId=station_id;

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	private void initSpStationEndListener() {
		spEndTollStation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				String station_id = mEndStationMap.get("idList")[position];
				String station_name = mEndStationMap.get("nameList")[position];
				mStrEndTollStation=station_name;
				mStrEndStationId=station_id;

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}


	private void initView() {
		setHeadText("费率查询");
		enabledBackBtn();
		spStartRoadName = (Spinner) findViewById(R.id.sp_start_road_name_rq);
		spEndRoadName = (Spinner) findViewById(R.id.sp_end_road_name_rq);
		spStartTollStation = (Spinner) findViewById(R.id.sp_start_toll_station_rq);
		spEndTollStation = (Spinner) findViewById(R.id.sp_end_toll_station_rq);
		btnQuery = (Button) findViewById(R.id.btn_query_rq);
		btnQuery.setOnClickListener(this);
	}

	/**
	 * Each call starts a new thread that is never cancelled; the reply arrives on mHandler tagged
	 * with what.
	 */
	private void startServerThread(String xml, int what) {
		WebServiceXmlThread wsThread = new WebServiceXmlThread(mHandler, what,
				"RateQuery", xml);
		wsThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}

	private enum Station {
		Start, end
	}

	/**
	 * 收费路段分类 json解析
	 */
	public boolean jsonParseRoad(String strJson) {
		// Returns false for an empty array or unparseable text. For example,
		// [{"n_road_id":"A","c_road_name":"B"}] gives idList {"A"} and nameList {"B"}.
		boolean flag = true;
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(strJson);
			if (jsonArray.length() == 0) {
				return false;
			}
			int jsonLength = jsonArray.length();
			// The map is cleared only after the reply is known to be non-empty, so an empty reply
			// keeps the previous lists.
			mRoadMap.clear();
			String[] idList = new String[jsonLength];// id列表
			String[] nameList = new String[jsonLength];
			String id;
			String name;
			JSONObject jsonObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				id = jsonObject.getString("n_road_id");
				name = jsonObject.getString("c_road_name");
				idList[i] = id;
				nameList[i] = name;
			}
			mRoadMap.put("idList", idList);
			mRoadMap.put("nameList", nameList);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TAG", "费率查询-jsonParseRoad解析错误" + e.getMessage());
			// 无法读出数组，或某一项缺少字段（已清空的表未存入新列表）时返回失败
			if (jsonArray == null || !mRoadMap.containsKey("nameList")) {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * 收费站分类 json解析
	 */
	public boolean jsonParseStation(String strJson,Station station) {
		boolean flag = true;
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(strJson);
			if (jsonArray.length() == 0) {
				return false;
			}
			int jsonLength = jsonArray.length();
			// Station selects which map to refill, so start and end lists never overwrite each
			// other.
			if (station== Station.Start){
				mStartStationMap.clear();
			}else {
				mEndStationMap.clear();
			}
			String[] idList = new String[jsonLength];// id列表
			String[] nameList = new String[jsonLength];
			String id;
			String name;
			JSONObject jsonObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				id = jsonObject.getString("n_station_id");
				name = jsonObject.getString("c_station_name");
				idList[i] = id;
				nameList[i] = name;
			}
			if (station== Station.Start){
				mStartStationMap.put("idList", idList);
				mStartStationMap.put("nameList", nameList);
			}else {
				mEndStationMap.put("idList", idList);
				mEndStationMap.put("nameList", nameList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TAG", "费率查询-jsonParseStation解析错误" + e.getMessage());
			// 无法读出数组，或某一项缺少字段（已清空的表未存入新列表）时返回失败
			if (jsonArray == null || !(station == Station.Start ? mStartStationMap : mEndStationMap).containsKey("nameList")) {
				flag = false;
			}
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		if (v==btnQuery){
			// Without a network, WHAT_NOT_NET goes through the handler, which shows the toast.
			if (isNetworkConnected()) {
				bundle = new Bundle();
				bundle.putString("startRoadName", mStrStartRoadName);
				bundle.putString("startTollStation", mStrStartTollStation);
				bundle.putString("endRoadName", mStrEndRoadName);
				bundle.putString("endTollStation", mStrEndTollStation);
				// The receiving activity must read these exact keys, including the capital S in
				// "StartStationId" and the lowercase e in "endStationId".
				bundle.putString("StartStationId", mStrStartStationId);
				bundle.putString("endStationId", mStrEndStationId);
				skipToNextActivityExtra(RateQueryResultActivity.class,false,"data",bundle);
			} else {
				Message msg=new Message();
				msg.what=WHAT_NOT_NET;
				mHandler.sendMessage(msg);
			}
			
		}
		
	}
	/**
	 * roadId is inserted between the RoadId tags as it is, e.g. "3310" gives
	 * <RoadId>3310</RoadId>.
	 */
	public String getStrInXmlForStation(String roadId) {
		String strInXml = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><root><SearchType>GetTollStation</SearchType><Parameter><RoadId>"
				+ roadId + "</RoadId></Parameter></root>";
		return strInXml;
	}
}
