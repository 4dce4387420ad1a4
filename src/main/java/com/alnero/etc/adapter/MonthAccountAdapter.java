/*
 * Shows one row per car with its id, its plate colour in brackets and its monthly amount. getView
 * inflates a row only when no recycled view is given, caches the two text views in the row's tag
 * and refills them on every call.
 */
package com.alnero.etc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.entity.CarMonthMsgEntity;

import java.util.ArrayList;

public class MonthAccountAdapter extends BaseAdapter {
	private ArrayList<CarMonthMsgEntity> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	private int mType;

	public MonthAccountAdapter(Context context,
			ArrayList<CarMonthMsgEntity> list) {
		this.mList = list;
		this.mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CarMonthMsgEntity entity = mList.get(position);
		// A null entry returns the recycled view untouched, and that may be null.
		if (entity == null) {
			return convertView;
		}
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_listview_month_account, null);
			holder.tvCarId = (TextView) convertView
					.findViewById(R.id.tv_carId_listview_month_account);
			holder.tvMoney = (TextView) convertView
					.findViewById(R.id.tv_money_listview_month_account);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A car "A1" with colour "C" shows as "A1 [C]".
		holder.tvCarId.setText(entity.getCarId() + " [" + entity.getCarColor()
				+ "]");
		// Float.valueOf throws on a null or non-numeric amount; "35" is shown as "35.00 元".
		holder.tvMoney.setText(String.format("%.2f", Float.valueOf(entity.getMonthMoney()))
				+ " 元");
		return convertView;
	}

	class ViewHolder {
		TextView tvCarId;
		TextView tvTime;
		TextView tvAddress;
		TextView tvMoney;

	}
}
