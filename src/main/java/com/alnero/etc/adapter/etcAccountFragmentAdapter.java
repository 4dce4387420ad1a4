/*
 * Supplies the cells of a menu grid, one per EtcMenuEntity in the list, each showing the entry's
 * icon and name. Every call to getView inflates a new cell and sizes its RelativeLayout to a
 * stored menu height and a third of the application width. setHeight applies the same sizing to a
 * given layout and asks the grid to redraw.
 */
package com.alnero.etc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnero.etc.MyApplication;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.entity.EtcMenuEntity;

import java.util.List;

public class etcAccountFragmentAdapter extends BaseAdapter {
	Context context;
	List<EtcMenuEntity> list;
	LayoutInflater inflater;
	MyApplication mapp;
	public etcAccountFragmentAdapter(Context context,List<EtcMenuEntity> list,MyApplication mApp){
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		mapp = mApp;
	}
	/**
	 * Only swaps the reference; the grid shows the new entries once notifyDataSetChanged is
	 * called.
	 */
	public void setList(List<EtcMenuEntity> list){
		this.list = list;
		
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index, not the EtcMenuEntity, so callers must look the entry up in
		// the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder =  new ViewHolder();
		// A new cell is inflated on every call and convertView is not reused, so the holder set as
		// tag is never read back here.
		convertView = inflater.inflate(R.layout.item_gridview_fragment2,null);
		
		holder.rl = (RelativeLayout) convertView.findViewById(R.id.gridview_fragment2Rl);
		holder.iv = (ImageView) convertView.findViewById(R.id.gridview_fragment2_iv);
		holder.content = (TextView) convertView.findViewById(R.id.gridview_fragment2_tv);
		convertView.setTag(holder);
		// The cast requires the RelativeLayout's parent in item_gridview_fragment2 to be a
		// LinearLayout, or a ClassCastException follows.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.rl.getLayoutParams();
		lp.height = MySharedPreferences.getMenuHeight();
		// Three cells fill a row, each one pixel narrower than an exact third: a width of 1080
		// gives 359.
		lp.width = MyApplication.width/3 -1;
		holder.rl.setLayoutParams(lp);
		holder.iv.setImageResource(list.get(position).getEmBm());
		holder.content.setText(""+list.get(position).getEmMenuName());
		// An entry with id 0 shows only its icon. Because every cell is freshly inflated, the
		// hidden label never needs to be made visible again.
		if (list.get(position).getEmId()==0) {
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setText(list.get(position).getEmMenuName());
		}
		return convertView;
	}
	/**
	 * Gives an existing cell layout the same height and width rules as getView, then triggers a
	 * redraw.
	 */
	public void setHeight(RelativeLayout rl){
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl.getLayoutParams();
		lp.height = MySharedPreferences.getMenuHeight();
		lp.width = MyApplication.width/3 -1;
		rl.setLayoutParams(lp);
		notifyDataSetChanged();
	}
	class ViewHolder{
		RelativeLayout rl;
		ImageView iv;
		TextView content;
	}

}
