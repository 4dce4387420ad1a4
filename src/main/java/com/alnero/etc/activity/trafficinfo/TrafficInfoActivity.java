/*
 * Loads real-time road traffic events into a list. onCreate binds the views and calls init, which
 * shows the loading layout and, after a 500 ms delay, either requests data through
 * BaseWebServiceHelper.GetTrafficInfo or, with no network, shows the no-message layout with a
 * hint. Touching that layout hides it and calls init again, so it works as a retry button. When
 * the callback delivers items the list gets a TrafficInfoAdapter, and tapping a row expands that
 * row's detail text.
 */
package com.alnero.etc.activity.trafficinfo;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.activity.quancun.ACR38.BaseActivity;
import com.alnero.etc.entity.TrafficInfoEntity;
import com.alnero.etc.webservice.BaseWebServiceHelper;

import java.util.List;

/**
 * 实时路况
 *
 */
public class TrafficInfoActivity extends BaseActivity implements OnTouchListener  {
	ListView listview;
	RelativeLayout loadLayout,noMessageLayout;
	TextView nomessageTv;
	TrafficInfoAdapter adapter;
	boolean touch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_info);
		setHeadText("实时路况");
		enabledBackBtn();
		listview=(ListView)findView(R.id.Lv_trafficinfo);
		loadLayout=(RelativeLayout)findView(R.id.trafficinfo_loadLayout);
		nomessageTv=(TextView)findView(R.id.nomessage_Tv);
		noMessageLayout=(RelativeLayout)findView(R.id.trafficinfo_nomessage);
		noMessageLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the prompt and restarts the whole load sequence on touch.
				noMessageLayout.setVisibility(View.GONE);
				init();
				return false;
			}
		});
		init();
	}

	/**
	 * 初始化数据
	 */
	public void init() {
		loadLayout.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (isNetworkConnected()) {
					getTrafficInfo();   
				} else {
					loadLayout.setVisibility(View.GONE);
					noMessageLayout.setVisibility(View.VISIBLE);
					nomessageTv.setText("没有网络，可触摸刷新");
				}
			}
		}, 500);
	}
	
	/**
	 * 获取实时路况
	 */
	public void getTrafficInfo()
	{
		BaseWebServiceHelper.GetTrafficInfo(new BaseWebServiceHelper.GetTrafficInfoCallback() {
			@Override
			public void Callback(List<TrafficInfoEntity> list) {
				loadLayout.setVisibility(View.GONE);
				adapter=new TrafficInfoAdapter(CTX,list);
				// An empty result shows the touch-to-refresh prompt instead of attaching the new
				// adapter.
				if(list.size()==0)
				{
					noMessageLayout.setVisibility(View.VISIBLE);
					nomessageTv.setText("没有数据，触摸可刷新");
				}
				else {
					noMessageLayout.setVisibility(View.GONE);
					listview.setAdapter(adapter);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// updateView toggles the detail text of the tapped row and hides it on
							// every other cached row, so at most one row is expanded;
							// notifyDataSetChanged then redraws the list.
							adapter.updateView(position);
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On a press while offline the touch flag is set; on release, if the flag is set and the
		// network is now connected, it is cleared and init reloads. Returning false lets the event
		// continue to other handlers.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(!mApp.isNetworkConnected())
			{
				touch=true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if(touch&&mApp.isNetworkConnected())
			{
				touch=false;
				init();
			}
		default:
			break;
		}
		return false;
	}
}
