/*
 * Shows one page of menu tiles in a grid, filled from the F2 list held by MyApplication. onCreate
 * inflates the page view once, and onCreateView returns that same view after detaching it from any
 * earlier parent. onResume calls setData so the tiles follow the application's list, and a tap
 * hands the tile's id, permission and name to a new UserPremissionCheck that is started.
 */
package com.alnero.etc.fragment.main.etcaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alnero.etc.MyApplication;
import com.alnero.etc.R;
import com.alnero.etc.adapter.etcAccountFragment2Adapter;
import com.alnero.etc.entity.EtcMenuEntity;
import com.alnero.etc.fragment.MyBaseFragment;
import com.alnero.etc.utils.UserPremissionCheck;
import com.alnero.support.utils.ClickHelper;

import java.util.ArrayList;
import java.util.List;

public class fragment2 extends MyBaseFragment implements AdapterView.OnItemClickListener{
	//头布局View
	private View mMainView;
	GridView gridview;
	etcAccountFragment2Adapter adapter;
	List<EtcMenuEntity> list=new ArrayList<EtcMenuEntity>();
	MyApplication mapp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing the pager with attachToRoot false only gives the view its layout parameters; the
		// view is cached in mMainView for reuse.
		mMainView = getActivity().getLayoutInflater().inflate(R.layout.fragment2, (ViewGroup) getActivity().findViewById(R.id.fragment_etcacount_viewpager),false);
		mapp= (MyApplication) getActivity().getApplication();
		gridview = (GridView) mMainView.findViewById(R.id.fragment2_gridview);
		gridview.setOnItemClickListener(this);
	}

	public fragment2() {
	}

	public void setData(){
		// Clearing first keeps a second setData call from appending the same items again.
		list.removeAll(list);
		for (int j = 0; j < mapp.getF2list().size(); j++) {
			list.add(mapp.getF2list().get(j));
		}
		// While there are fewer than nine items, a plus tile with id 0, permission 0 and an empty
		// name is appended; for example, 8 items give 9 tiles, while 9 items give 9 tiles and no
		// plus.
		if(list.size()<9){
			EtcMenuEntity map=new EtcMenuEntity();
			map.setEmBm(R.drawable.main_plus);
			map.setSelected(true);
			map.setEmId(0);
			map.setEmMenuName("");
			map.setPermission(0);
			list.add(map);
		}
		// Only the first call creates and attaches the adapter; afterwards the list is set again
		// and the grid redrawn.
		if (adapter==null){
			adapter = new etcAccountFragment2Adapter(getActivity(),list,mapp);
			gridview.setAdapter(adapter);
		}else{
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so changes to the application's F2 list made while this page was
		// away appear here.
		if (mapp!=null){
			setData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，
        ViewGroup parent = (ViewGroup) mMainView.getParent();
        // A view that still has a parent cannot be added again. removeView detaches only this
        // view from that parent.
        if (parent != null) {
            parent.removeView(mMainView);

        }
		return mMainView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(ClickHelper.isDoubleClick()){
			return;
		}
		// The tile at position is read from this fragment's list, so the plus tile, if present,
		// sends id 0 like a normal entry.
		Class mClass = getClass(list.get(position).getEmId());
		UserPremissionCheck upc = new UserPremissionCheck(getActivity(),mClass,list.get(position).getPermission(),list.get(position).getEmMenuName());
		upc.start();
	}
}
