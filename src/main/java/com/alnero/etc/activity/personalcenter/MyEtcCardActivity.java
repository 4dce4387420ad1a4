/*
 * Shows the account's ETC cards in a list and opens blacklist details when a blacklisted card is
 * tapped. onCreate reads the card count from the intent and sets up the views. If the network is
 * up it sends an "AccountAllETC" request whose reply reaches MyEtcCardHandler, which builds the
 * card list, replaces the locally stored cards, sets the adapter and then starts the
 * "GetBlackList" request. That reply is parsed into mBlackList and matched onto the cards by
 * joined issuer and card id, and the list is then redrawn. Touching the no-data area restarts the
 * whole load.
 */
package com.alnero.etc.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.adapter.MyEtcCardAdapter;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.BlackEntity;
import com.alnero.etc.entity.EtcEntity;
import com.alnero.etc.webservice.WebServiceThread;
import com.alnero.support.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 我的ETC卡
 */
public class MyEtcCardActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	ListView listview;
	List<EtcEntity> list;
	MyEtcCardAdapter adapter;
	RelativeLayout loadLayout;
	TextView nomessageTv;
	RelativeLayout noMessageLayout;
	Handler handler;
	private int cardSize;
	private ArrayList<BlackEntity> mBlackList;
	private Animation shakeAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_etc_card);
		listview = (ListView) findViewById(R.id.myetcCardListView);
		handler = new MyEtcCardHandler();
		Intent intent = getIntent();
		// cardSize becomes the page size of the blacklist request, defaulting to 50 when the
		// caller passes no "intCardSize" extra.
		cardSize = intent.getIntExtra("intCardSize", 50);
		// Created once per activity; jsonParse only ever adds to it and nothing here clears it.
		mBlackList = new ArrayList<BlackEntity>();
		init();
		initData();
		listview.setOnItemClickListener(this);
		shakeAnim = AnimationUtils.loadAnimation(MyEtcCardActivity.this, R.anim.shake);
	}

	public void initData() {
		// The loading layout stays visible while a request runs and is hidden by the reply
		// handlers; offline, it is hidden here and the refresh prompt is shown instead.
		if (isNetworkConnected()) {
			noMessageLayout.setVisibility(View.GONE);
			startWebService();
		} else {
			loadLayout.setVisibility(View.GONE);
			ToastHelper.showToast(CTX.getApplicationContext(), "网络异常，请连接网络后重试", Toast.LENGTH_SHORT);
			setNoMessage("网络连接错误，请连接网络后点击刷新");
		}
	}

	public void startWebService() {
		JSONObject jno = new JSONObject();
		try {
			jno.put("accountId", AccountHelper.getQueryId());
			// cardType is the stored login type minus one, so login type 3 sends 2.
			jno.put("cardType", MySharedPreferences.getLoginType() - 1);
			startWebService(handler, "AccountAllETC", jno);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void startBlackListService() {
		JSONObject jno = new JSONObject();
		try {
			jno.put("userInfo", AccountHelper.getQueryId());
			// Unlike cardType above, userType sends the login type unchanged; the request asks for
			// page 1 sized by cardSize.
			jno.put("userType", MySharedPreferences.getLoginType());
			jno.put("pageindex", 1);
			jno.put("pagesize", cardSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request runs on a separately started thread, and its result is expected as a message
		// to mBlackListHandler.
		WebServiceThread webServiceThread = new WebServiceThread(jno, mBlackListHandler, "GetBlackList", "/webservice/ETCNew.asmx");
		webServiceThread.start();
	}

	/**
	 * Built in a field initializer with the no-argument Handler constructor, so it is bound to the
	 * looper of the thread creating the activity. Only what == 1 is acted on; other results are
	 * dropped silently.
	 */
	private Handler mBlackListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				JSONObject jsonObject = (JSONObject) msg.obj;
				if (jsonObject != null) {
					if (jsonParse(jsonObject, mBlackList)) {
						// list is non-null here because startBlackListService is only called after
						// the card reply has assigned it.
						matchBlackList(list, mBlackList);
						// adapter is still null when the card reply was empty, because setAdapter
						// is skipped in that case.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	};

	/**
	 * Compares every card with every blacklist entry using sIssuer + cardId, the same join used to
	 * build card numbers, so "A" + "123" matches card "A123". A later matching entry overwrites an
	 * earlier one.
	 */
	private void matchBlackList(List<EtcEntity> list, ArrayList<BlackEntity> mBlackList) {
		for (int i = 0; i < list.size(); i++) {
			EtcEntity etcEntity = list.get(i);
			for (int j = 0; j < mBlackList.size(); j++) {
				BlackEntity blackEntity = mBlackList.get(j);
				if (etcEntity.getCardNumble().equals(blackEntity.getsIssuer() + blackEntity.getCardId())) {
					etcEntity.setBlackEntity(blackEntity);
				}
			}
		}
	}

	/**
	 * Inner handler for the card request: what 1 carries the JSON reply and what 2 signals a
	 * server connection failure.
	 */
	class MyEtcCardHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadLayout.setVisibility(View.GONE);
				JSONObject jno = (JSONObject) msg.obj;
				JSONArray jArray;
				try {
					// "success" is read as text and must parse to 0 for the data to be used. A
					// non-numeric value is caught and shows the refresh message.
					int str = Integer.parseInt(jno.getString("success"));
					if (str == 0) {
						jArray = jno.getJSONArray("data");
						// Each successful reply assigns a fresh list to the field.
						list = new ArrayList<EtcEntity>();
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jsonObject = jArray.getJSONObject(i);

							EtcEntity etc = new EtcEntity();
							etc.setCardNumble(jsonObject.getString("sIssuer") + jsonObject.getString("cardId"));// 卡号
							etc.setAccountBalance(jsonObject.getString("cardMoney"));// 卡余额
							etc.setPlateNumber(jsonObject.getString("carNo"));// 车牌号
							etc.setPlateColor(jsonObject.getString("carColor"));// 车牌颜色
							list.add(etc);
						}
						// An empty reply leaves the previously stored cards in the database and
						// only shows the refresh prompt.
						if (list.size() == 0) {
							setNoMessage("还没有数据，请点击刷新");
						} else {
							// Stored cards are wiped before saving, so the database holds exactly
							// the latest reply.
							DataSupport.deleteAll(EtcEntity.class);// 先清空再添加
							DataSupport.saveAll(list);
							setAdapter();
						}
						// Started whether or not any cards came back.
						startBlackListService();
					} else {
						setNoMessage("还没有数据，请点击刷新");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					setNoMessage("还没有数据，请点击刷新");
				} catch (JSONException e) {
					e.printStackTrace();
					setNoMessage("还没有数据，请点击刷新");
				}
				break;
			case 2:
				loadLayout.setVisibility(View.GONE);
				ToastHelper.showToast(CTX, "服务器连接错误", Toast.LENGTH_SHORT);
				setNoMessage("网络异常，请连接网络后重试");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The first call binds a new adapter to the current list; later calls only ask the existing
	 * adapter to redraw.
	 */
	public void setAdapter() {
		if (adapter == null) {
			adapter = new MyEtcCardAdapter(this, list);
			listview.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public void init() {
		setHeadText("我的车辆");
		enabledBackBtn();
		loadLayout = (RelativeLayout) findView(R.id.myetcCard_loadLayout);
		noMessageLayout = (RelativeLayout) findView(R.id.myappointments_nomessage);
		nomessageTv = (TextView) findView(R.id.nomessage_Tv);

		// Runs for touch events delivered to the layout: it hides the layout, shows loading and
		// restarts the load. Returning false leaves the event unconsumed.
		noMessageLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				noMessageLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.VISIBLE);
				initData();
				return false;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the field list, and the blacklist entity is only present on cards
		// matched by matchBlackList.
		EtcEntity etcEntity = list.get(position);
		BlackEntity blackEntity = etcEntity.getBlackEntity();
		if (blackEntity != null) {
			skipToNextActivityExtra(MySingleBlackListActivity.class, false, "BlackEntity", blackEntity);
		} else {
			view.startAnimation(shakeAnim);
		}
	}

	/**
	 * 刷新处理
	 * 
	 * @param message
	 */
	public void setNoMessage(String message) {
		noMessageLayout.setVisibility(View.VISIBLE);
		nomessageTv.setText(message);
	}

	/**
	 * Returns true only when "success" is 0 and "data" holds a non-empty array. Parsed entries are
	 * appended to the given list, and a bad field partway through keeps the earlier entries.
	 */
	public boolean jsonParse(JSONObject jsonObject, ArrayList<BlackEntity> list) {
		JSONArray jArray;
		try {
			int str = jsonObject.getInt("success");
			if (str != 0) {
				return false;
			}
			String data = jsonObject.getString("data");
			jArray = new JSONArray(data);
			if (jArray.length() == 0) {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		try {
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jo = jArray.getJSONObject(i);
				String sIssuer = jo.getString("sIssuer");
				String reason = jo.getString("reason");
				String accountId = jo.getString("accountId");
				int origin = jo.getInt("origin");
				String carNo = jo.getString("carNo");// 车牌号
				String cardId = jo.getString("cardId");
				String createTime = jo.getString("createTime");
				String bankName = jo.getString("bankName");
				BlackEntity entity = new BlackEntity();
				entity.setsIssuer(sIssuer);
				entity.setAccountId(accountId);
				// createTime fills both the remind time and the create time; the bank number is
				// left blank and the car color is fixed at 1.
				entity.setRemindTime(createTime);
				entity.setCreateTime(createTime);
				entity.setBank(bankName);
				entity.setBankNo("");
				entity.setCardId(cardId);
				entity.setCarColor(1);
				entity.setOrigin(origin);
				entity.setCarNo(carNo);
				entity.setReason(reason);
				list.add(entity);
			}
		} catch (JSONException e) {
			// 已解析的条目保留，仍视为成功
			e.printStackTrace();
		}
		return true;
	}

}
