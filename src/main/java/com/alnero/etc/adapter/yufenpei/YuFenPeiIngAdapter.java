/*
 * Lists card accounts during an allocation, one row per CardAccount, with the vehicle code, card
 * id and two balances formatted by ConvertUtil.toMoney. Every row also shows a single shared
 * amount set through setMoney.
 */
package com.alnero.etc.adapter.yufenpei;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.webbean.CardAccount;
import com.alnero.support.utils.ConvertUtil;

import java.util.List;

public class YuFenPeiIngAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<CardAccount> list;
	/**
	 * The one amount shown on every row; it is 0 until setMoney is called.
	 */
	int money=0;
	public YuFenPeiIngAdapter(Context context, List<CardAccount> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Does not refresh the list; rows show the new amount only after they are bound again, for
	 * example after notifyDataSetChanged.
	 */
	public void setMoney(int money){
		this.money=money;
	}
	
	@Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View convertView,
			ViewGroup parent) 
	{
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.lvitem_yufenpeiing, null);
			holder.tv1 = (TextView) convertView.findViewById(R.id.tvCarNo);
			holder.tv2 =  (TextView) convertView.findViewById(R.id.tvBalance);
			// Holder fields are numbered out of screen order: tv5 is the loadable balance and tv3
			// the allocated amount.
			holder.tv5 =  (TextView) convertView.findViewById(R.id.tvKQCBalance);
			holder.tv3 =  (TextView) convertView.findViewById(R.id.tvYFP);
			holder.tv4 =  (TextView) convertView.findViewById(R.id.tvCardId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv1.setText(list.get(position).getStrVehicleCode());
		holder.tv2.setText("卡账户余额："+ConvertUtil.toMoney(list.get(position).getnAccountCardBalance())+"元");
		holder.tv5.setText("可圈存余额："+ConvertUtil.toMoney(list.get(position).getnAccountKQCBalance())+"元");
		// The amount is printed as the raw int followed by the unit, without ConvertUtil.toMoney.
		// Setting 50 shows "50元" on every row.
		holder.tv3.setText(money+"元");
		holder.tv4.setText(list.get(position).get3301StrCardId());
		return convertView;
	}

	class ViewHolder{
		TextView tv1;
		TextView tv2;
		TextView tv5;
		TextView tv3;
		TextView tv4;
	}

}
