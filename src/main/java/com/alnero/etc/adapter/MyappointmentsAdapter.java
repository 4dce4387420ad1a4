/*
 * Lists appointments, each row showing the appointment id and time after fixed labels, with rows
 * recycled through a ViewHolder stored in the view's tag.
 */
package com.alnero.etc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.entity.AppointmentsEntity;

import java.util.List;

public class MyappointmentsAdapter extends BaseAdapter{
	
	Context context;
	List<AppointmentsEntity> list;
	LayoutInflater inflater;
	
	public MyappointmentsAdapter(Context context, List<AppointmentsEntity> list){
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position, not the entity, so callers of getItem get an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row is inflated and its views looked up; a recycled row reuses its cached
		// text views, which are refilled below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.lvitem_myappointments, null);
			holder.id = (TextView)convertView.findViewById(R.id.lvitem_myappointments_idTv);
			holder.time = (TextView)convertView.findViewById(R.id.lvitem_myappointments_timeTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.id.setText("预约编号："+list.get(position).getaId());
		holder.time.setText("预约时间："+list.get(position).getaTime());
		return convertView;
	}
	
	class ViewHolder {
		TextView id;
		TextView time;
	}
	

}
