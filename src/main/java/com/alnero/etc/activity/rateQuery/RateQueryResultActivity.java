/*
 * Shows toll rates between two stations. onCreate reads the station ids and names from the "data"
 * bundle and calls query, which shows the loading view and starts a WebServiceXmlThread with an
 * XML request. The reply comes back to mHandler, which turns the JSON into RateEntity routes with
 * parseRate. It then either fills the expandable list or shows a failure message. The reload
 * button runs query again, and isDestroy stops a late reply from touching views after onDestroy.
 */
package com.alnero.etc.activity.rateQuery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.adapter.RateQueryResultAdapter;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.RateEntity;
import com.alnero.etc.webservice.WebServiceXmlThread;
import com.alnero.etc.widget.AnimatedExpandableListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 费率查询结果：按起止收费站向"RateQuery"查询费率，每条路线一组，展开为各类车的费用
 */
public class RateQueryResultActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The what code handed to the request thread. mHandler treats a message with this code as the
	 * JSON reply and a message with what == 2 as a connection failure.
	 */
	public static final int WHAT_REQUEST_SUCCESS_RATE = 303;
	private String mStrStartStationId, mStrEndStationId;
	private AnimatedExpandableListView lvResult;
	protected boolean isDestroy = false;

	/**
	 * Created on the main thread while the activity is built, so messages arrive on the main
	 * looper, where views may be changed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isDestroy) {
				return;
			}
			if (msg.what == WHAT_REQUEST_SUCCESS_RATE) {
				// parseRate never returns null, so isEmpty is safe here. An empty list covers both
				// unparseable JSON and a reply with no route that has car fees.
				ArrayList<RateEntity> list = parseRate((String) msg.obj);
				if (list.isEmpty()) {
					onLoadFailed("未查询到费率信息");
				} else {
					lvResult.setAdapter(new RateQueryResultAdapter(RateQueryResultActivity.this, list));
					showShowDataView();
				}
			} else if (msg.what == 2) {
				onLoadFailed("无法连接到服务器");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate_query_result);
		setHeadText("费率查询");
		enabledBackBtn();
		Bundle data = getIntent().getBundleExtra("data");
		// Keys are case-sensitive and must match the sender. StartStationId starts with a capital
		// letter, endStationId does not.
		mStrStartStationId = data.getString("StartStationId");
		mStrEndStationId = data.getString("endStationId");
		((TextView) findViewById(R.id.tv_start_rqr)).setText(
				data.getString("startRoadName") + " " + data.getString("startTollStation"));
		((TextView) findViewById(R.id.tv_end_rqr)).setText(
				data.getString("endRoadName") + " " + data.getString("endTollStation"));
		lvResult = (AnimatedExpandableListView) findViewById(R.id.lv_result_rqr);
		lvResult.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so the list does not also run its own
				// unanimated expand or collapse.
				if (lvResult.isGroupExpanded(groupPosition)) {
					lvResult.collapseGroupWithAnimation(groupPosition);
				} else {
					lvResult.expandGroupWithAnimation(groupPosition);
				}
				return true;
			}
		});
		setLoadingView(R.id.lv_result_rqr, R.id.ll_load_rqr);
		findViewById(R.id.btnReload).setOnClickListener(this);
		query();
	}

	private void query() {
		showLoadingView();
		// With start id A and end id B, the request contains
		// <StartStationId>A</StartStationId><EndStationId>B</EndStationId>. The ids are inserted
		// as given.
		String strInXml = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><root><SearchType>GetRate</SearchType><Parameter><StartStationId>"
				+ mStrStartStationId + "</StartStationId><EndStationId>" + mStrEndStationId
				+ "</EndStationId></Parameter></root>";
		new WebServiceXmlThread(mHandler, WHAT_REQUEST_SUCCESS_RATE, "RateQuery", strInXml).start();
	}

	/**
	 * 费率 json解析：RateEntity数组，字段名同实体；没有车型费用的路线不显示
	 */
	static ArrayList<RateEntity> parseRate(String strJson) {
		ArrayList<RateEntity> list = null;
		// Any exception, including one from malformed JSON, is logged and leaves list null.
		try {
			list = new Gson().fromJson(strJson, new TypeToken<ArrayList<RateEntity>>() {
			}.getType());
		} catch (Exception e) {
			Log.e("TAG", "费率查询-parseRate解析错误" + e.getMessage());
		}
		// Gson also returns null for a null or empty string, so this one check covers every
		// failure.
		if (list == null) {
			return new ArrayList<RateEntity>();
		}
		// Iterator.remove drops entries during the loop without a ConcurrentModificationException.
		// For example, [A with two car fees, B with an empty list, null] leaves [A].
		for (Iterator<RateEntity> it = list.iterator(); it.hasNext();) {
			RateEntity entity = it.next();
			if (entity == null || entity.getCarsDetailList() == null || entity.getCarsDetailList().isEmpty()) {
				it.remove();
			}
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnReload) {
			query();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set after super.onDestroy. mHandler checks this flag first and drops any reply that
		// arrives later.
		isDestroy = true;
	}
}
