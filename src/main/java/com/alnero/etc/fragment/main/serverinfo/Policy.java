/*
 * Shows the policy subsidy list, stored as type 4 information items, first from rows cached
 * through LitePal and then from the ReleaseInformationDetail service in pages of fifteen.
 * onCreateView builds the views and calls init, which loads the cache, binds the adapter and calls
 * initData for page 1. PolicyHandler merges each reply into the shared list, replaces the cache on
 * page 1, and updates the adapter and the empty view. Scrolling to the bottom loads further pages,
 * and pageIndex, scroll and touch together keep loads from overlapping and let an offline start be
 * retried by touch.
 */
package com.alnero.etc.fragment.main.serverinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnero.etc.MyApplication;
import com.alnero.etc.R;
import com.alnero.etc.activity.serverinfo.NewsDetailActivity;
import com.alnero.etc.adapter.serverInfoAdapter;
import com.alnero.etc.entity.ServerInfoEntity;
import com.alnero.etc.fragment.MyBaseFragment;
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
 * 首页----政策性补贴页面
 *
 */
public class Policy extends MyBaseFragment implements 
								OnScrollListener,OnItemClickListener,
								OnTouchListener{

	View rootview;
	UpListView listView;
	serverInfoAdapter adapter;
	PolicyHandler pHandler;
	MyApplication mapp;
	/**
	 * The adapter's data. init replaces it with the cached rows before the adapter is built; after
	 * that it is cleared and appended to in place, so notifyDataSetChanged picks up changes.
	 */
	List<ServerInfoEntity> list = new ArrayList<ServerInfoEntity>();
	RelativeLayout footerLayout,noMessageLayout;
	/**
	 * Last page requested. It stays 0 when the first initData found no network, which onTouch
	 * checks before fetching.
	 */
	int pageIndex;
	/**
	 * scroll is false while page 1 or a load-more is pending or after a short page. touch records a
	 * press made while offline.
	 */
	boolean scroll = true,touch;
	TextView loadmore_text,noMessageTv;
	Context context;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.fragment_policy, container, false);
		context = getActivity();
		listView = (UpListView) rootview.findViewById(R.id.frag_policyListView);
		pHandler = new PolicyHandler();
		mapp = (MyApplication) getActivity().getApplication();
		// init calls setAdapter and initData, which use listView and mapp, so those must be set
		// first.
		init();
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(this);
		return rootview;
	}
	
	public void init() {
		footerLayout = (RelativeLayout) rootview.findViewById(R.id.frag_policyListView_footer);
		loadmore_text = (TextView) rootview.findViewById(R.id.pull_to_refresh_loadmore_text);
		//暂无数据
		noMessageLayout = (RelativeLayout) rootview.findViewById(R.id.frag_policy_nomessage);
		noMessageLayout.setVisibility(View.GONE);
		noMessageTv = (TextView) rootview.findViewById(R.id.nomessage_Tv);
		noMessageLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the empty view and retries through initData; the loading window then comes
				// from PolicyHandler case 3 or from the offline branch.
				noMessageLayout.setVisibility(View.GONE);
				initData();
				return false;
			}
		});
		//查询本地数据
		list = DataSupport.where("type = ?","4").find(ServerInfoEntity.class);
		// Cached rows show immediately; the page 1 reply replaces them.
		setAdapter();
		initData();
	}
	
	/** 初始化数据 **/
	public void initData() {
		boolean i = mapp.isNetworkConnected();
		if (i) {
			// The empty view shows only when nothing is listed, so a retry asks for page 1 again.
			scroll = false;
			startWebService(pageIndex = 1);
		} else {
			// Offline, the window stays up for half a second, then gives way to a toast and the
			// empty view, and touch is set so a later release on the list can fetch once online.
			LoadingWindowUtil.show(context, listView, false, "正在查询...");
			new android.os.Handler().postDelayed(
				new Runnable(){
					@Override
					public void run() {
						LoadingWindowUtil.dismiss();
						touch = true;
						ToastHelper.showToast(context, "网络未连接", 0);
						setNoMessage("网络未连接，可触摸刷新");
						
					}
			
				},500);
		}
	}
	
	//停止时关闭加载窗口
	@Override
	public void onStop() {
		super.onStop();
		// Keeps the loading window from outliving the visible fragment.
		LoadingWindowUtil.dismiss();
	};
	

	/**
	 * 请求服务器，获取数据
	 * @param pageIndex
	 */
	public void startWebService(int pageIndex) {
		JSONObject jobj = new JSONObject();
		try {
			// Must equal the 15 that PolicyHandler compares against to spot the last page.
			jobj.put("pagesize", 15);
			jobj.put("pageindex", pageIndex);
			// Type 4 here matches the type stored on each entity and the one used for cache
			// queries and deletes.
			jobj.put("informationType", "4");
			startWebService(pHandler, "ReleaseInformationDetail", jobj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setAdapter() {
		// Made once; later calls only notify, since list keeps one instance after init.
		if (adapter == null) {
			adapter = new serverInfoAdapter(context, list);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	//暂无数据
	public void setNoMessage(String s) {
		// With items listed, a failure leaves them visible and keeps the empty view hidden.
		if (list.size() == 0) {
			noMessageLayout.setVisibility(View.VISIBLE);
			noMessageTv.setText(s);
		} else {
			noMessageLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * what 1 brings the JSON reply in obj, 2 a failed request, and 3 shows the blocking window
	 * only for page 1.
	 */
	class PolicyHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				LoadingWindowUtil.dismiss();
				JSONObject jobj = (JSONObject) msg.obj;
				scroll = true;
				try {
					// A non-numeric success or a missing key goes to the catch blocks, leaving the
					// list untouched but scroll already true.
					int success = Integer.parseInt(jobj.getString("success"));
					if (success == 0) {
						JSONArray jarr = jobj.getJSONArray("data");
						// Fewer than 15 items marks the last page. For example, a second page of 4
						// items keeps scroll false, so no third page is asked for.
						if (jarr == null || jarr.length() < 15) {
							scroll = false;
						}
						if (pageIndex == 1) {
							// Clearing in place drops the cached rows only when page 1 arrives.
							list.removeAll(list);
						}
						for (int i = 0; i < jarr.length(); i++) {
							JSONObject job = jarr.getJSONObject(i);
							ServerInfoEntity na = new ServerInfoEntity();
							na.setType(4);
							na.setContent(job.getString("content"));
							na.setTitle(job.getString("title"));
							na.setTime(job.getString("createDate").substring(0, 10));
							na.setBmUrl(job.getString("fileUrl"));
							list.add(na);
						}
						//如果是第一页
						if (pageIndex == 1) {
							//先删除本地
							String[] where = { "type=?", "4" };
							// The cache for type 4 becomes exactly the fresh first page; later
							// pages are never stored.
							DataSupport.deleteAll(ServerInfoEntity.class, where);
							//再插入json的数据
							DataSupport.saveAll(list);
						}
						setAdapter();
						setNoMessage("没有数据，可触摸刷新");
					} else {
						// Steps back from a refused page, for example 3 to 2, so the next bottom
						// scroll retries page 3; page 1 is never lowered.
						if (pageIndex > 1) pageIndex--;
						setNoMessage("没有数据，可触摸刷新");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
				case 2:
					LoadingWindowUtil.dismiss();
					scroll = true;
					// Same rollback after a failed request, so paging resumes at the lost page.
					if (pageIndex > 1) pageIndex--;
					setNoMessage("没有数据，可触摸刷新");
					break;
					
				case 3:
					// Later pages show progress in the footer instead.
					if (pageIndex == 1)
						LoadingWindowUtil.show(context, listView, false, "正在查询...");
					break;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	//滑到底部时自动加载下一页
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only an idle stop with the last row visible, getSlideDirection equal to 1 and scroll
		// true triggers a load. scroll is cleared at once so further idle events add nothing.
		if (OnScrollListener.SCROLL_STATE_IDLE == scrollState
				&& listView.getSlideDirection() == 1
				&& listView.getLastVisiblePosition() == listView.getCount() - 1
				&& scroll) {
			scroll = false;
			footerLayout.setVisibility(View.VISIBLE);
			final boolean f = mapp.isNetworkConnected();
			if (f) {
				loadmore_text.setText("正在加载中...");
			} else {
				loadmore_text.setText("网络出错啦...");
			}
			// After 1.5 seconds the footer hides and, if the network was up when scrolling
			// stopped, page ++pageIndex is requested; otherwise scroll is re-enabled for another
			// try.
			new android.os.Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					footerLayout.setVisibility(View.GONE);
					if (f) {
						startWebService(++pageIndex);
					} else {
						scroll = true;
					}

				}

			}, 1500);

		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
				Intent intent = new Intent(context, NewsDetailActivity.class);
				Bundle bundle = new Bundle();
				// Hands the tapped entity to NewsDetailActivity under serverinfo.
				bundle.putSerializable("serverinfo", list.get(position));
				intent.putExtras(bundle);
				context.startActivity(intent);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		//按下
		case MotionEvent.ACTION_DOWN:
			boolean f = mapp.isNetworkConnected();
			if (!f) {
				touch = true;
			}

			break;
		//抬起时若网络已恢复则重新请求
		case MotionEvent.ACTION_UP:
			if (touch && mapp.isNetworkConnected()) {
				touch = false;
				// Fetches only when no request has ever gone out; once any page was requested, an
				// offline press followed by a release does nothing.
				if (pageIndex == 0) {
					scroll = false;
					startWebService(++pageIndex);
				}

			}
			break;
		}
		return false;
	}
}
