/*
 * Shows a paged list of type 1 information items, first from rows cached through LitePal and then
 * from the ReleaseInformationDetail service, fifteen per page. onCreateView finds the views and
 * calls init, which loads the cache, binds the adapter and calls initData to ask for page 1.
 * NewDynamicHandler takes each reply, rebuilds or extends the shared list, rewrites the cache on
 * page 1, and refreshes the adapter and the empty view. Reaching the bottom of the list asks for
 * the next page, and the pageIndex, scroll and touch fields keep a second load from starting while
 * one is pending and let an offline start be retried by touch.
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
 * 首页----资讯---最新动态
 */
public class NewDynamic extends MyBaseFragment implements OnItemClickListener,
                        OnScrollListener,OnTouchListener{

	View mainView;
	UpListView listview;
	NewDynamicHandler ndHandler;
	serverInfoAdapter adapter;
	Context context;
	/**
	 * Backs the adapter. init swaps in the cached rows before the adapter exists; after that the
	 * same instance is cleared or appended to, so notifyDataSetChanged sees every change.
	 */
	List<ServerInfoEntity> list = new ArrayList<ServerInfoEntity>();
	/**
	 * Page last requested. It stays 0 until a request is sent, which onTouch uses to tell that no
	 * fetch has started.
	 */
	int pageIndex;
	RelativeLayout footerLayout,noMessageLayout;
	/**
	 * scroll allows the bottom-of-list load and is false while a request is pending or after a
	 * short page; touch records a press made while offline.
	 */
	boolean scroll= true,touch;
	TextView loadmore_text,noMessageTv;
	MyApplication mapp;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_newsdynamic, container,false);
		context = getActivity();
		listview = (UpListView) mainView.findViewById(R.id.frag_newsListView);
		ndHandler = new NewDynamicHandler();
		mapp = (MyApplication) getActivity().getApplication();
		// init uses listview in setAdapter and mapp in initData, so both must be assigned before
		// this call.
		init();
		listview.setOnTouchListener(this);
		listview.setOnItemClickListener(this);
		listview.setOnScrollListener(this);
		return mainView;
	}
	
	public void init() {
		footerLayout = (RelativeLayout) mainView.findViewById(R.id.frag_newsListView_footer);
		loadmore_text = (TextView) mainView.findViewById(R.id.pull_to_refresh_loadmore_text);
		
		noMessageLayout = (RelativeLayout) mainView.findViewById(R.id.frag_newsdynamic_nomessage);
		noMessageLayout.setVisibility(View.GONE);
		noMessageTv = (TextView) mainView.findViewById(R.id.nomessage_Tv);
		
		noMessageLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the empty view and retries page 1 with the loading window shown; returning
				// false leaves the touch unconsumed.
				noMessageLayout.setVisibility(View.GONE);
				LoadingWindowUtil.show(context, listview, false, "正在查询...");
				initData();
				return false;
			}
		});
		
		//查询本地数据
		list = DataSupport.where("type = ?","1").find(ServerInfoEntity.class);
		// The cached rows appear at once, and the page 1 reply from initData replaces them.
		setAdapter();
		initData();
		
	}
	
	public void initData() {
		boolean i = mapp.isNetworkConnected();
		if (i) {
			// The empty view shows only when nothing is listed, so a retry asks for page 1 again.
			scroll = false;
			startWebService(pageIndex = 1);
		} else {
			// Offline, the failure shows after half a second, and touch is set so a later press
			// and release on the list can fetch page 1 once the network is back.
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
	
	//加载等待界面
	@Override
	public void onStop() {
		super.onStop();
		// Dismisses the loading window if the fragment stops before a reply arrives.
		LoadingWindowUtil.dismiss();
	};

	/**
	 * 请求服务器，获取数据
	 * @param pageIndex
	 */
	public void startWebService(int pageIndex) {
		JSONObject jobj = new JSONObject();
		try {
			// 15 must match the short-page check in NewDynamicHandler, which treats fewer items as
			// the last page.
			jobj.put("pagesize", 15);
			// The parameter shadows the field. Callers set the field first (pageIndex = 1 or
			// ++pageIndex), so the handler reads the page that was asked for.
			jobj.put("pageindex", pageIndex);
			jobj.put("informationType", "1");
			startWebService(ndHandler, "ReleaseInformationDetail", jobj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setAdapter() {
		// The adapter is made once over list; later calls only refresh it.
		if (adapter == null) {
			adapter = new serverInfoAdapter(context, list);
			listview.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	
	public void setNoMessage(String s) {
		// A failure while items are listed keeps them on screen and hides the empty view.
		if (list.size() == 0) {
			noMessageLayout.setVisibility(View.VISIBLE);
			noMessageTv.setText(s);
		} else {
			noMessageLayout.setVisibility(View.GONE);
		}
	}
	

	/**
	 * Handles request outcomes: what 1 carries the JSON reply in obj, 2 marks a failed request,
	 * and 3 only shows the loading window for page 1.
	 */
	class NewDynamicHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			

			switch (msg.what) {
			case 1:
				LoadingWindowUtil.dismiss();
				scroll = true;
				JSONObject jobj = (JSONObject) msg.obj;
				try {
					// success arrives as a string, and 0 means data follows. A missing key or
					// non-numeric value ends in the catch blocks, with the window dismissed,
					// scroll true and the list unchanged.
					int success = Integer.parseInt(jobj.getString("success"));
					if (success == 0) {
						JSONArray jarr = jobj.getJSONArray("data");
						// A short page ends paging. For example, 9 items on page 3 leave scroll
						// false, so scrolling to the bottom asks for nothing more until a later
						// reply sets it true.
						if (jarr == null || jarr.length() < 15) {
							scroll = false;
						}
						if (pageIndex == 1) {
							// Page 1 empties the list in place, dropping the cached rows before
							// the fresh ones are added.
							list.removeAll(list);
						}
						for (int i = 0; i < jarr.length(); i++) {
							JSONObject job = jarr.getJSONObject(i);
							ServerInfoEntity na = new ServerInfoEntity();
							na.setType(1);
							na.setContent(job.getString("content"));
							na.setTitle(job.getString("title"));
							na.setTime(job.getString("createDate").substring(0, 10));
							na.setBmUrl(job.getString("fileUrl"));
							list.add(na);
						}
						//如果是第一页
						if (pageIndex == 1) {
							//先删除本地
							String[] where = { "type=?", "1" };
							// The stored type 1 rows are replaced with exactly the fresh first
							// page, which the next start shows before the network answers.
							DataSupport.deleteAll(ServerInfoEntity.class, where);
							//再插入json的数据
							DataSupport.saveAll(list);
						}
						setAdapter();
						setNoMessage("没有数据，可触摸刷新");
					} else {
						// A refused later page rolls back, for example from 3 to 2, so the next
						// scroll asks for page 3 again.
						if (pageIndex > 1) {
							pageIndex--;
						}
						setNoMessage("没有数据，可触摸刷新");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
				case 2:
					//获取数据失败
					LoadingWindowUtil.dismiss();
					scroll = true;
					// Rolls back the failed page the same way as a refused reply.
					if (pageIndex > 1) {
						pageIndex--;
					}
					setNoMessage("没有数据，可触摸刷新");
					break;
					
				// Later pages use the footer shown in onScrollStateChanged instead of the blocking
				// window.
				case 3:
					//从网络请求数据
					if (pageIndex == 1)
						LoadingWindowUtil.show(context, listview, false, "正在查询...");
					break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context,NewsDetailActivity.class);
		Bundle bundle = new Bundle();
		// Sends the chosen entity to NewsDetailActivity as a Serializable extra under serverinfo.
		bundle.putSerializable("serverinfo", list.get(position));
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when scrolling stops, the last row is visible, getSlideDirection returns 1 and
		// no load is pending. scroll is cleared at once so repeated idle events queue nothing
		// more.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& listview.getSlideDirection() == 1
				&& listview.getLastVisiblePosition() == listview.getCount() - 1
				&& scroll) {
			scroll = false;
			footerLayout.setVisibility(View.VISIBLE);
			final boolean f = mapp.isNetworkConnected();
			if (f) {
				loadmore_text.setText("正在加载中...");
			} else {
				loadmore_text.setText("网络出错啦...");
			}
			// After 1.5 seconds the footer hides. Online, it asks for ++pageIndex (2 after page
			// 1); offline, it only re-enables scroll. Connectivity is read before the delay.
			new Handler().postDelayed(new Runnable() {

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
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A press made while offline sets touch. A release once online clears it and, only if no
		// page was ever requested (pageIndex 0), fetches page 1. Returning false lets the list
		// still scroll and take clicks.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			boolean f = mapp.isNetworkConnected();
			if (!f) {
				touch = true;
			}

			break;
		case MotionEvent.ACTION_UP:
			if (touch && mapp.isNetworkConnected()) {
				touch = false;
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
