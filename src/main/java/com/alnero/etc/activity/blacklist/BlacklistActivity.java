/*
 * Shows a paged blacklist fetched from a web service in a pull-to-refresh list. onCreate reads the
 * login type and query id, then starts a WebServiceThread for page 1. The thread posts its result
 * back to mHandler, which hides the loading indicators and has jsonParse append records to mList,
 * the same list the adapter renders. Pulling down resets to page 1 and empties the list. Pulling
 * up moves to the next page only if the last response had data and no server error, so an empty or
 * failed page is requested again with the same index.
 */
package com.alnero.etc.activity.blacklist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alnero.etc.AccountHelper;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.activity.personalcenter.LoginActivity;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.BlackEntity;
import com.alnero.etc.webservice.WebServiceThread;
import com.alnero.support.utils.ShowLoadWindowUtil;
import com.alnero.support.utils.ToastHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlacklistActivity extends BaseActivity {

	private String userInfo = "";
	private int userType;
	private ListView mListView;
	private ArrayList<BlackEntity> mList;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * True when the last parsed response held at least one record; onPullUpToRefresh needs it
	 * before it moves to the next page.
	 */
	protected boolean mIsHaveData;
	/**
	 * One-based page number, sent as "pageindex" and set back to 1 on pull-down.
	 */
	private int pageIndex = 1;
	private int pageSize = 15;
	private BlacklistAdapter mAdapter;
	/**
	 * Set on message 2 and cleared on message 1, so after a failure the next pull-up asks for the
	 * same page again.
	 */
	private boolean isNetException;
	/**
	 * Receives the outcome of every WebServiceThread request: what 1 carries the JSON result in
	 * obj, what 2 marks a server error. Both cases end the refresh animations and dismiss the load
	 * dialog.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				hideLoading();
				isNetException = false;
				JSONObject json = (JSONObject) msg.obj;
				if (json != null) {
					// Records are appended to mList, which the adapter shares, so a refresh is
					// needed only when something was added. A null result still hides the loading
					// views but parses nothing.
					mIsHaveData = jsonParse(json, mList);
					if (mIsHaveData && mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 2:// 请求服务器异常时
				hideLoading();
				isNetException = true;
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blacklist);
		mList = new ArrayList<BlackEntity>();
		setHeadText("黑名单");
		enabledBackBtn();
		initView();
		// Fills userInfo and userType before the first request is built; if reading them throws,
		// the user is sent to LoginActivity.
		getUserInfo();
		if (isNetworkConnected()) {
			ShowLoadWindowUtil.showLoadDialog(0.5f, CTX);
			startServiceThread(pageIndex, pageSize);
		} else {
			ToastHelper.showToast(CTX, "无网络访问", Toast.LENGTH_SHORT);
		}
	}

	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) findView(R.id.lv_blacklist);
		// BOTH enables pull-down and pull-up. The proxies with (true, false) are the header and
		// those with (false, true) the footer, and each gets its labels and drawable blanked.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setLoadingDrawable(null);
		pullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
				"");
		pullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("");
		pullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("");

		pullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setLoadingDrawable(null);
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"");
		pullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("");
		pullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("");
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (isNetworkConnected()) {
							pageIndex = 1;
							mList.clear();// 下拉刷新时，需要把集合数据清空，才能重新请求数据
							mAdapter.notifyDataSetChanged();
							ShowLoadWindowUtil.showLoadDialog(0.5f, CTX);
						} else {
							ToastHelper.showToast(CTX, "无网络访问",
									Toast.LENGTH_SHORT);
						}

						// Called in both branches, so a request for the current page is sent even
						// when the toast reports no network.
						startServiceThread(pageIndex, pageSize);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The footer stays visible until hideLoading runs on the handler's reply.
						showFootLoading();
						// 上次请求有数据且未发生网络异常时，才请求下一页
						if (mIsHaveData && !isNetException) {
							// Example: page 2 returned records, so this pull-up asks for page 3;
							// if page 3 comes back empty, mIsHaveData is false and the next
							// pull-up asks for page 3 again.
							pageIndex++;
						}
						startServiceThread(pageIndex, pageSize);
					}
				});

		mAdapter = new BlacklistAdapter(mList, CTX);
		pullToRefreshListView.setAdapter(mAdapter);
	}

	/**
	 * 解析JSON对象，处理本地业务
	 * 
	 * @param dataSource
	 *            服务器返回的数据
	 * @param mList
	 *            解析结果追加到此集合
	 * @return 是否解析到数据
	 */
	public boolean jsonParse(JSONObject dataSource, ArrayList<BlackEntity> mList) {
		BlackEntity blackEntity;
		try {
			// Only a "success" of 0 is parsed; any other value falls through to return false.
			int speccess = dataSource.getInt("success");
			if (speccess == 0) {
				String data = dataSource.getString("data");
				// "data" holds the array as a string, so it is read as a string and parsed a
				// second time.
				JSONArray result = new JSONArray(data);
				// An empty page returns false, which stops pull-up from moving to a further page.
				if (result.length() == 0) {
					return false;
				}
				// 单条记录解析失败时，保留已解析的记录
				try {
					for (int i = 0; i < result.length(); i++) {
						JSONObject resultObj = result.getJSONObject(i);
						String sIssuer = resultObj.getString("sIssuer");
						String reason = resultObj.getString("reason");
						String accountId = resultObj.getString("accountId");
						int origin = resultObj.getInt("origin");
						String carNo = resultObj.getString("carNo");
						String cardId = resultObj.getString("cardId");
						String createTime = resultObj.getString("createTime");
						String bankName = resultObj.getString("bankName");
						blackEntity = new BlackEntity();
						blackEntity.setsIssuer(sIssuer);
						blackEntity.setAccountId(accountId);
						// createTime fills both the remind time and the create time; the bank
						// number is left empty and the car color is fixed at 1.
						blackEntity.setRemindTime(createTime);
						blackEntity.setCreateTime(createTime);
						blackEntity.setBank(bankName);
						blackEntity.setBankNo("");
						blackEntity.setCardId(cardId);
						blackEntity.setCarColor(1);
						blackEntity.setOrigin(origin);
						blackEntity.setCarNo(carNo);
						blackEntity.setReason(reason);
						mList.add(blackEntity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Returns true even when a later record failed to parse, since the records before
				// it are already in the list.
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	private void startServiceThread(int pageIndex, int pageSize) {
		// The server keys are lowercase "pageindex" and "pagesize". A failed put is only printed,
		// and the request is still sent.
		JSONObject mJson = new JSONObject();
		try {
			mJson.put("userInfo", userInfo);
			mJson.put("userType", userType);
			mJson.put("pageindex", pageIndex);
			mJson.put("pagesize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Calls the "GetBlackList" method at this service path; the thread reports back through
		// mHandler with what 1 or 2.
		WebServiceThread mThread = new WebServiceThread(mJson, mHandler,
				"GetBlackList", "/webservice/ETCNew.asmx");
		mThread.start();
	}

	public void getUserInfo() {
		try {
			userType = MySharedPreferences.getLoginType();
			userInfo = AccountHelper.getQueryId();
		} catch (Exception e) {
			skipToNextActivity(LoginActivity.class, true);
		}
	}

	private void hideLoading() {
		hideFootLoading();
		// Ends the header or footer animation started by the pull gesture.
		pullToRefreshListView.onRefreshComplete();
		// 取消加载进度条
		ShowLoadWindowUtil.dismiss();
	}

	public void showFootLoading() {
		// footer_view is looked up by id in the activity layout each time it is shown or hidden.
		View loadView = findView(R.id.footer_view);
		loadView.setVisibility(View.VISIBLE);
	}

	public void hideFootLoading() {
		View loadView = findView(R.id.footer_view);
		loadView.setVisibility(View.GONE);
	}
}
