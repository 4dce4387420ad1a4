/*
 * Lists the current account's submitted advice records, fifteen per page. Rows cached in LitePal
 * for the account are loaded first. The list then requests page 1 from getComplaintInfo, and
 * ComplainAdviceListHandler turns each reply into AdviceEntity rows: it replaces the list on page
 * 1 and appends otherwise. A non-empty page 1 also replaces the whole cache. Scrolling to the last
 * row shows a footer for 1.5 seconds and then asks for the next page. The scroll flag holds off
 * more loads while a request is pending or after a short page. Tapping the empty panel retries,
 * and tapping a row opens its detail screen.
 */
package com.alnero.etc.activity.personalcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.adapter.ComplainAdviceListAdapter;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.AdviceEntity;
import com.alnero.support.widget.UpListView;
import com.alnero.support.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class ComplainAdviceListActivity extends BaseActivity implements
		OnItemClickListener, OnScrollListener {

	UpListView listview;
	ComplainAdviceListAdapter adapter;
	ComplainAdviceListHandler handler;
	RelativeLayout loadLayout;
	RelativeLayout footerLayout;
	TextView loadmore_text;
	RelativeLayout noMessageLayout;
	TextView nomessageTv;

	/**
	 * The adapter keeps this list's reference, so replies change it in place rather than
	 * reassigning it.
	 */
	List<AdviceEntity> advices = new ArrayList<AdviceEntity>();

	/**
	 * Page last requested. It is incremented before a scroll load and decremented again on a
	 * connection error.
	 */
	int pageIndex = 1;
	/**
	 * Gate for scroll loads: false while a page request is pending and after a page shorter than
	 * 15 rows.
	 */
	boolean scroll = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain_advice_list);
		init();
	}

	public void init() {
		loadLayout = (RelativeLayout) findView(R.id.complain_advice_list_loadLayout);
		listview = (UpListView) findView(R.id.complain_advice_list_ListView);
		listview.setOnItemClickListener(this);
		listview.setOnScrollListener(this);
		handler = new ComplainAdviceListHandler();
		setHeadText("咨询建议");
		enabledBackBtn();
		footerLayout = (RelativeLayout) findView(R.id.complain_advice_list_footer);
		loadmore_text = (TextView) findView(R.id.pull_to_refresh_loadmore_text);
		noMessageLayout = (RelativeLayout) findView(R.id.complain_advice_list_nomessage);
		nomessageTv = (TextView) findView(R.id.nomessage_Tv);
		noMessageLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				noMessageLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.VISIBLE);
				initData();
				return false;
			}
		});
		// Cached rows are shown when the network is unavailable, because initData then binds this
		// list.
		advices = DataSupport.where("accountId=?",
				AccountHelper.getQueryId()).find(AdviceEntity.class);
		initData();
	}

	/**
	 * When offline, the spinner is hidden and the cached list is bound. The empty panel appears
	 * only if no rows are cached.
	 */
	public void initData() {
		if (isNetworkConnected()) {
			noMessageLayout.setVisibility(View.GONE);
			startQueryMyAdvices(1);
		} else {
			loadLayout.setVisibility(View.GONE);
			ToastHelper.showToast(CTX.getApplicationContext(), "网络连接错误",
					0);
			setNoMessage("网络连接错误，请连接网络后点击刷新");
			setAdapter();
		}
	}

	public void setNoMessage(String text) {
		// The panel shows only when the list is empty, whatever text is passed.
		if (advices.size() == 0) {
			noMessageLayout.setVisibility(View.VISIBLE);
			nomessageTv.setText(text);
		} else {
			noMessageLayout.setVisibility(View.GONE);
		}
	}

	public void setAdapter() {
		setNoMessage("没有数据，可触摸刷新");
		// Later calls only notify, because advices is mutated in place.
		if (adapter == null) {
			adapter = new ComplainAdviceListAdapter(CTX, advices);
			listview.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The argument shadows the field. The handler decides between replacing and appending from the
	 * field pageIndex, not from this value.
	 */
	public void startQueryMyAdvices(int pageIndex) {
		JSONObject param = new JSONObject();
		try {
			param.put("userId", AccountHelper.getQueryId());
			param.put("type", MySharedPreferences.getLoginType());
			param.put("pageIndex", pageIndex);
			param.put("pageSize", 15);
			startWebService(handler, "getComplaintInfo", param,
					"/webservice/EtcComplaint.asmx");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		// The position indexes advices directly.
		skipToNextActivityObject(MyComplainAdviceActivity.class, false,
				"advice", advices.get(position));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int arg1) {
		// Loads only when scrolling has stopped, the list reports slide direction 1 and the last
		// row is visible.
		if (arg1 == SCROLL_STATE_IDLE
				&& listview.getSlideDirection() == 1
				&& listview.getLastVisiblePosition() == listview.getCount() - 1) {
			if (scroll) {
				scroll = false;
				footerLayout.setVisibility(View.VISIBLE);
				final boolean connected = mApp.isNetworkConnected();
				if (connected) {
					loadmore_text.setText("正在加载中...");
				} else {
					loadmore_text.setText("网络出错啦...");
				}
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						footerLayout.setVisibility(View.GONE);
						// With no network, nothing is requested and the gate reopens after the
						// footer hides.
						if (connected) {
							startQueryMyAdvices(++pageIndex);
						} else {
							scroll = true;
						}
					}
				}, 1500);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	class ComplainAdviceListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadLayout.setVisibility(View.GONE);
				JSONObject j = (JSONObject) msg.obj;
				// The gate is reopened on every reply before parsing. A short page then closes it
				// again.
				scroll = true;
				try {
					int res = Integer.parseInt(j.getString("success"));
					if (res == 0) {
						try {
							JSONArray array = j.getJSONArray("data");
							// For example, 9 rows means this is the last page, so no more scroll
							// loads happen.
							if (array == null || array.length() < 15) {
								scroll = false;
							}
							if (pageIndex == 1) {
								advices.removeAll(advices);
							}
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								AdviceEntity advice = new AdviceEntity();
								advice.setAccountId(AccountHelper
										.getQueryId());
								advice.setaId(obj.getString("complaintId"));
								advice.setaTime(obj.getString("complaintTime"));
								advice.setaContent(obj
										.getString("complaintContent"));
								advice.setaResult(obj.getString("handle"));
								advice.setaName(obj.getString("contact"));
								advice.setaAddress(obj.getString("cityTitle"));
								advice.setaTel(obj.getString("contactNumber"));
								advice.setaType(parseType(obj
										.getInt("complaintType")));
								advice.setaBusiness(obj.getString("business"));
								advices.add(advice);
							}
							// The cache holds only the first page and is replaced only when that
							// page has rows.
							if (pageIndex == 1 && advices.size() > 0) {
								DataSupport.deleteAll(AdviceEntity.class);
								DataSupport.saveAll(advices);
							}
							setAdapter();
						} catch (Exception e) {
							setNoMessage("没有数据，可触摸刷新");
						}
					} else {
						setAdapter();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				loadLayout.setVisibility(View.GONE);
				ToastHelper.showToast(CTX.getApplicationContext(), "服务器连接错误",
						0);
				scroll = true;
				// Page 1 is never decremented below 1, so a failed first load does not move the
				// index.
				if (pageIndex > 1) {
					pageIndex--;
				}
				setAdapter();
				break;
			}
		}
	}

	/**
	 * Maps 1, 2 and 3 to the three labels. Any other value falls back to the first label.
	 */
	public String parseType(int type) {
		String ans = "咨询";
		switch (type) {
		case 1:
			ans = "咨询";
			break;
		case 2:
			ans = "建议";
			break;
		case 3:
			ans = "投诉";
			break;
		}
		return ans;
	}
}
