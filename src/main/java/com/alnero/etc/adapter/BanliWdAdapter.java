/*
 * Renders rows of service branches. Each row shows a thumbnail loaded through ImageManager2, the
 * name, the address, the phone number and a vehicle-type tag. The name and address only mark
 * themselves selected when tapped. The phone area opens the dialer with the number, and the
 * navigation icon starts WdmapActivity with the Branch passed as the "wdinfo" extra. Rows are
 * recycled through the static ViewHolder kept in the view tag.
 */
package com.alnero.etc.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.activity.banliwd.WdmapActivity;
import com.alnero.etc.entity.Branch;
import com.alnero.etc.utils.ImageManager2;

import java.util.ArrayList;

public class BanliWdAdapter extends BaseAdapter {
	
	Context context;
	LayoutInflater inflater;
	ArrayList<Branch> branchs;
	
	public BanliWdAdapter(Context c,ArrayList<Branch> l) {
		context = c;
		inflater = LayoutInflater.from(context);
		branchs = l;
	}
	
	@Override
	public int getCount() {
		return branchs.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.lvitem_banliwd, null);
			
			holder.telLayout = (LinearLayout) convertView.findViewById(R.id.item_banliwd_telLayout);
			holder.name = (TextView) convertView.findViewById(R.id.item_banliwd_name);
			holder.carType = (TextView) convertView.findViewById(R.id.item_banliwd_car_type);
			holder.address = (TextView) convertView.findViewById(R.id.item_banliwd_address);
			holder.tel = (TextView) convertView.findViewById(R.id.item_banliwd_telTextView);
			holder.thumble = (ImageView) convertView.findViewById(R.id.item_banliwd_thumble);
			holder.telIcon = (ImageView) convertView.findViewById(R.id.item_banliwd_telIv);
			holder.naviIcon = (ImageView) convertView.findViewById(R.id.item_banliwd_navigation);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Passes the branch image URL, R.drawable.blwdicon_addr and the values 50, 50 to
		// ImageManager2 to fill the thumbnail.
		ImageManager2.from(context).displayImage(
				holder.thumble,branchs.get(position).getbImgUrl(), 
				R.drawable.blwdicon_addr, 50, 50);
		
		holder.name.setText(branchs.get(position).getbName());
		holder.address.setText("地址："+branchs.get(position).getbAddress());
		
		holder.tel.setText(":" + branchs.get(position).getbTel());
		// The number is copied into a final local so the dial listener below can capture it.
		final String tel = branchs.get(position).getbTel();
		// A car type of "0" shows the 客车 tag and "1" shows the 货车 tag. Any other value, including
		// null, shows both, because equals is called on the constant.
		if("0".equals(branchs.get(position).getbCarType())){
    		holder.carType.setText("[客车]");
		}else if("1".equals(branchs.get(position).getbCarType())){
    		holder.carType.setText("[货车]");
		}else{
    		holder.carType.setText("[客车|货车]");
		}
		holder.name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only sets the selected state on the tapped view; no navigation happens.
				v.setSelected(true);
			}
		});
		holder.address.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setSelected(true);
			}
		});
		holder.telLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + tel));//跳转到拨号界面，同时传递电话号码  
				context.startActivity(intent);  
			}
		});
		
		holder.naviIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new listener is created on every bind and captures this call's position, so a
				// recycled row opens the branch it currently shows.
				Intent intent = new Intent(context,WdmapActivity.class);
				Bundle b = new Bundle();
				// The Branch is stored as a Serializable under "wdinfo", and WdmapActivity must
				// read it with that same key.
				b.putSerializable("wdinfo", branchs.get(position));
				intent.putExtras(b);
				context.startActivity(intent);
				
			}
		});
		
		return convertView;
	}
	
	/**
	 * Static, so it holds no reference to the adapter; it only caches the row's views.
	 */
	public static class ViewHolder{
		LinearLayout telLayout;
		ImageView thumble;
		TextView name;
		TextView carType;
		TextView address;
		TextView tel;
		ImageView telIcon;
		ImageView naviIcon;
	}
	
}
