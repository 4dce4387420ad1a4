/*
 * Lists service branches filtered by city, bank and vehicle type, fifteen per page, and lets the
 * user open one on a map or hand it back to the calling screen. City and bank choices are read
 * from the LitePal store, or fetched once and saved when the store is empty; the three spinners
 * only set fields that the next query reads. Each query goes through startWebService, and
 * BanLiWdHandler fills the shared branchs list behind the adapter. pageIndex and the scroll flag
 * drive paging: reaching the list end requests the next page, and a failed page steps the index
 * back.
 */
package com.alnero.etc.activity.banliwd;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alnero.etc.R;
import com.alnero.etc.adapter.BanliWdAdapter;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.BankEntity;
import com.alnero.etc.entity.Branch;
import com.alnero.etc.entity.CityEntity;
import com.alnero.etc.utils.CityHelper;
import com.alnero.support.widget.UpListView;
import com.alnero.support.utils.LoadingWindowUtil;
import com.alnero.support.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 办理网点
 */
public class BanliWdActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		View.OnTouchListener {

	UpListView listview;
	/**
	 * Backing list handed to the adapter; a page 1 response empties it first and later pages
	 * append to it.
	 */
	ArrayList<Branch> branchs = new ArrayList<Branch>();
	// Handler
	BanLiWdHandler banliwdHandler;
	Button queryBtn;

	// 加载布局
	RelativeLayout loadLayout;

	// 城市和银行
	Spinner cityspinner, bankspinner, carTypeSpinner;

	// 适配器
	BanliWdAdapter adapter;

	// city 的list
	List<CityEntity> citys;
	/**
	 * Sent as the city filter; -1 stands for no particular city and is also what the 全部 entry maps
	 * to.
	 */
	int cityId = -1;

	/**
	 * Default bank and vehicle-type values used until a spinner selection replaces them, including
	 * by the first query made from init.
	 */
	String bankId = "0";

	private String mCarType = "0";

	ViewGroup queryLayout;

	LinearLayout myLayout;

	// 银行list
	List<BankEntity> banks;

	RelativeLayout noMessageLayout;

	TextView nomessageTv;

	// 无网络和服务器关闭的时候
	public void setNoMessage(String msg) {
		if (branchs.size() == 0) {
			noMessageLayout.setVisibility(View.VISIBLE);
			nomessageTv.setText("没有数据，触摸可刷新");
		} else {
			noMessageLayout.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banli_wd);
		banliwdHandler = new BanLiWdHandler();
		// init already starts the first query, so that query uses the default cityId, bankId and
		// mCarType before the spinners are filled.
		init();
		initCity();
		initBank();
		initCarTypeSp();
	}

	// 初始化城市
	public void initCity() {
		citys = DataSupport.findAll(CityEntity.class);
		if (citys == null || citys.size() == 0) {
			// With nothing cached, CityHelper loads the cities and posts them to BlCityHandler,
			// which then builds the spinner.
			new CityHelper(new BlCityHandler()).initCitys();
		} else {
			initCitySp();
		}
	}

	// 初始化银行
	public void initBank() {
		banks = DataSupport.findAll(BankEntity.class);
		if (banks == null || banks.size() == 0) {
			// The reply reaches BankHandler, which adds the banks to this list, saves them and
			// builds the spinner.
			BaseActivity.startWebService(new BankHandler(),
					"GetBanksInfo", "/webservice/ETCNew.asmx");
		} else {
			initBankSp();
		}

	}

	public void initCitySp() {
		// Spinner positions match indexes in citys because the labels are built from that list in
		// order.
		cityspinner = this.getSP(R.id.banliwd_spinner, initData(citys));
		cityspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					cityId = citys.get(position).getcId();
					// Choosing the 全部 entry clears the filter even though it has a city id of its
					// own.
					if ("全部".equals(citys.get(position).getcName())) {
						cityId = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void initCarTypeSp() {
		carTypeSpinner = this.getSP(R.id.sp_cartype_banliwd,
				getResources().getStringArray(R.array.carType));

		carTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Position becomes the code, e.g. position 1 sends "1"; position 2 sends
						// an empty string instead.
						mCarType = position + "";
						if (position == 2) {
							mCarType = "";
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	public void initBankSp() {
		bankspinner = this.getSP(R.id.banliwd_bankspinner, initBanks(banks));
		bankspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				bankId = banks.get(position).getbId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	// 银行名字
	public String[] initBanks(List<BankEntity> banks) {
		String[] Strs = new String[banks.size()];
		for (int i = 0; i < banks.size(); i++) {
			Strs[i] = banks.get(i).getbName();
		}
		return Strs;
	}

	public void init() {
		this.setHeadText("办理网点");
		this.enabledBackBtn();
		queryLayout = (ViewGroup) this.findView(R.id.banliwd_queryRl);
		listview = (UpListView) this.findViewById(R.id.banliwd_listview);
		listview.setOnScrollListener(this);
		listview.setOnItemClickListener(this);
		queryBtn = (Button) this.findViewById(R.id.banliwd_queryBtn);
		queryBtn.setOnClickListener(this);
		footerLayout = (RelativeLayout) this
				.findView(R.id.frag_banliwdListView_footer);
		loadmore_text = (TextView) this
				.findView(R.id.pull_to_refresh_loadmore_text);
		loadLayout = (RelativeLayout) this.findView(R.id.banliwd_loadLayout);
		myLayout = (LinearLayout) this.findView(R.id.banliwd_myLayout);
		myLayout.setOnTouchListener(this);
		listview.setOnTouchListener(this);
		nomessageTv = (TextView) this.findView(R.id.nomessage_Tv);
		noMessageLayout = (RelativeLayout) this
				.findView(R.id.banliwd_nomessage);
		noMessageLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the empty-list notice reruns the query with the modal loading window.
				firstqueryWd(true);
				return false;
			}
		});
		// Initial load uses the inline loading layout rather than the loading window.
		firstqueryWd(false);

	}

	// 查询网点，isFirst 为 true 时显示加载窗口，否则显示加载布局
	public void firstqueryWd(final boolean isFirst) {
		noMessageLayout.setVisibility(View.GONE);
		if (isFirst) {
			LoadingWindowUtil.show(CTX, listview, false, "正在查询...");
		} else {
			loadLayout.setVisibility(View.VISIBLE);
		}
		// When online, the indicator stays up until BanLiWdHandler hides it on reply or error.
		if (isNetworkConnected()) {
			startWebService(pageIndex, cityId);
			return;
		} else {
			// Offline with nothing loaded, the no-network notice appears after 500 ms; with data
			// already shown, only a toast appears so the list stays visible.
			if (branchs.size() == 0) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isFirst) {
							LoadingWindowUtil.dismiss();
						} else {
							loadLayout.setVisibility(View.GONE);
						}
						nomessageTv.setText("没有网络，可触摸刷新");
						noMessageLayout.setVisibility(View.VISIBLE);
					}
				}, 500L);
			} else {
				if (isFirst) {
					LoadingWindowUtil.dismiss();
				} else {
					loadLayout.setVisibility(View.GONE);
				}
				ToastHelper.showToast(getApplicationContext(), "没有网络，可触摸刷新",
						Toast.LENGTH_SHORT);
			}
		}
	}

	public String[] initData(List<CityEntity> citys) {
		String[] Strs = new String[citys.size()];
		for (int i = 0; i < citys.size(); i++) {
			Strs[i] = citys.get(i).getcName();
		}
		return Strs;
	}

	public void startWebService(int pageIndex, int cityId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("cityid", String.valueOf(cityId));
			obj.put("bankId", bankId);
			// Page size 15 matches the threshold BanLiWdHandler uses to decide whether more pages
			// exist.
			obj.put("pagesize", 15);
			obj.put("pageindex", pageIndex);
			obj.put("carType", mCarType);
			this.startWebService(banliwdHandler, "NetworkQuery",
					obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*** 城市Handler **/
	class BlCityHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				citys = (List<CityEntity>) msg.obj;
				initCitySp();
				break;
			}
		}
	}

	/*** 银行Handler **/
	class BankHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				JSONObject obj = (JSONObject) msg.obj;
				try {
					JSONArray bankArr = obj.getJSONArray("banks");
					for (int i = 0; i < bankArr.length(); i++) {
						JSONObject o = bankArr.getJSONObject(i);
						BankEntity b = new BankEntity();
						b.setbId(o.getString("id"));
						b.setbName(o.getString("bankName"));
						banks.add(b);
					}
					DataSupport.saveAll(banks);
					initBankSp();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/** 网点查询Handler **/
	class BanLiWdHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				LoadingWindowUtil.dismiss();
				loadLayout.setVisibility(View.GONE);
				JSONObject obj = (JSONObject) msg.obj;
				scroll = true;
				try {
					// A success value of "0" means the reply carries branch data; a non-numeric
					// value is caught below and leaves the list untouched.
					int flag = Integer.parseInt(obj.getString("success"));

					// 第一次查询的时候， branch将它清空
					if (pageIndex == 1) {
						// Clearing here, not when the query is sent, keeps old results visible
						// until the new first page arrives.
						branchs.removeAll(branchs);
					}

					if (flag == 0) {
						JSONArray data = obj.getJSONObject("data").getJSONArray(
								"branch");

						int leg = data.length();
						// A short page ends paging, e.g. 7 rows on page 3 sets scroll false so no
						// page 4 is requested.
						if (data == null || leg < 15) {
							scroll = false;
						}

						for (int i = 0; i < data.length(); i++) {
							JSONObject ob = data.getJSONObject(i);
							Branch b = new Branch();
							b.setbId(ob.getInt("branchId"));
							b.setbCityName(ob.getString("CityTitle") + "");
							b.setbName(ob.getString("branchName"));
							b.setbAddress(ob.getString("branchAddress"));
							b.setbTel(ob.getString("branchthePhone"));
							b.setbImgUrl(ob.getString("branchImg"));

							b.setbCarType(ob.getString("c_agency"));

							branchs.add(b);
						}

						// Notice appears only for an empty first page; an empty later page leaves
						// existing rows in place.
						if (pageIndex == 1 && branchs.size() == 0) {
							noMessageLayout.setVisibility(View.VISIBLE);
							nomessageTv.setText("没有数据，触摸可刷新");
						}

						// The adapter is created once on branchs, so later pages only need a
						// change notification.
						if (adapter == null) {
							adapter = new BanliWdAdapter(BanliWdActivity.this,
									branchs);
							listview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						// Stepping back means the next scroll to the end requests the same page
						// again.
						if (pageIndex > 1) {
							pageIndex--;
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						setNoMessage("没有数据，触摸可刷新");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				LoadingWindowUtil.dismiss();
				loadLayout.setVisibility(View.GONE);
				scroll = true;
				// Connection errors roll the page back and reopen paging so the user can retry by
				// scrolling.
				if (pageIndex > 1) {
					pageIndex--;
				}
				ToastHelper.showToast(getApplicationContext(),
						"服务器连接错误，请检查你的网络", Toast.LENGTH_SHORT);
				setNoMessage("没有数据，触摸可刷新");
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A nonzero "type" extra marks this screen as a picker: the chosen branch goes back to the
		// caller under result code 1.
		int type = this.getIntent().getIntExtra("type", 0);
		if (type != 0) {
			Intent it = this.getIntent();
			it.putExtra("branch", branchs.get(position));
			this.setResult(1, it);
			this.finish();
		} else {
			skipToNextActivityObject(WdmapActivity.class, false, "wdinfo",
					branchs.get(position));
		}
	}

	@Override
	public void onClick(View v) {
		if (queryBtn == v) {
			// A new search restarts at page 1 with paging reopened; the list is cleared once the
			// reply arrives.
			pageIndex = 1;
			scroll = true;
			listview.setSelection(0);
			firstqueryWd(true);
		}
	}

	RelativeLayout footerLayout;
	TextView loadmore_text;
	/**
	 * Gate against overlapping page loads: cleared when a load starts, set again when a reply or
	 * error arrives, and left false after a short page.
	 */
	boolean scroll = true;
	int pageIndex = 1;

	private void openGPSSettings() {
		Settings.Secure.isLocationProviderEnabled(
				this.getContentResolver(),
				LocationManager.GPS_PROVIDER);
		Settings.Secure.setLocationProviderEnabled(
				this.getContentResolver(),
				LocationManager.GPS_PROVIDER, true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only once scrolling stops with the last row visible and the list reports slide
		// direction 1.
		if (scrollState == SCROLL_STATE_IDLE
				&& listview.getSlideDirection() == 1
				&& listview.getLastVisiblePosition() == (listview.getCount() - 1)) {
			if (scroll) {
				scroll = false;
				footerLayout.setVisibility(View.VISIBLE);
				final boolean connected = mApp.isNetworkConnected();
				if (connected) {
					loadmore_text.setText("正在加载中...");
				} else {
					loadmore_text.setText("网络出错啦...");
				}
				// Footer stays up for 1500 ms before the next page is requested or, if offline,
				// paging is reopened.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						footerLayout.setVisibility(View.GONE);
						if (connected) {
							pageIndex++;
							startWebService(pageIndex, cityId);
						} else {
							scroll = true;
						}
					}
				}, 1500);
			}
		}
	}

	/**
	 * Records a press made while offline so that releasing it after the network returns can
	 * reload.
	 */
	boolean touch;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			boolean connected = mApp.isNetworkConnected();
			if (!connected) {
				touch = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touch) {
				boolean isConn = mApp.isNetworkConnected();
				if (isConn) {
					touch = false;
					// Only a first-page load is retried here; later pages are retried by
					// scrolling.
					if (pageIndex == 1) {
						startWebService(pageIndex, cityId);
					}
				}
			}
			break;
		}
		// Returning false lets the list still scroll and handle item clicks.
		return false;
	}

}
