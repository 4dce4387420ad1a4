/*
 * Shows the outcome of an allocation, one row per CardAccount, pairing each account with the entry
 * at the same index in a boolean array. A row shows its vehicle code, card id and two balances
 * formatted by ConvertUtil.toMoney, plus a success or failure label. The array must have at least
 * list.size() entries, or getView throws ArrayIndexOutOfBoundsException.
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

public class YuFenPeiResultAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<CardAccount> list;
	boolean[] successes;
	/**
	 * The successes array is kept by reference, so later changes to its elements appear when rows
	 * are bound again.
	 */
	public YuFenPeiResultAdapter(Context context, List<CardAccount> list,boolean[] successes) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.successes=successes;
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
					.inflate(R.layout.lvitem_yufenpeiresult, null);
			holder.tv1 = (TextView) convertView.findViewById(R.id.tvCarNo);
			holder.tv2 =  (TextView) convertView.findViewById(R.id.tvBalance);
			holder.tv3 =  (TextView) convertView.findViewById(R.id.tvSuccess);
			holder.tv4 =  (TextView) convertView.findViewById(R.id.tvCardId);
			// Holder fields are numbered out of screen order: tv3 holds the status label and tv5
			// the loadable balance.
			holder.tv5 =  (TextView) convertView.findViewById(R.id.tvKQCBalance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv1.setText(list.get(position).getStrVehicleCode());
		holder.tv4.setText(list.get(position).get3301StrCardId());
		holder.tv2.setText("卡账户余额："+ConvertUtil.toMoney(list.get(position).getnAccountCardBalance())+"元");
		holder.tv5.setText("可圈存余额："+ConvertUtil.toMoney(list.get(position).getnAccountKQCBalance())+"元");
		// Both branches set the text and the color. A recycled row that showed a failure must not
		// keep the red color when it shows a success, and the reverse.
		if (successes[position]) {
			holder.tv3.setText("成功");
			holder.tv3.setTextColor(context.getResources().getColor(R.color.text_green));
		} else {
			holder.tv3.setText("失败");
			holder.tv3.setTextColor(context.getResources().getColor(R.color.txt_red));
		}
		
		return convertView;
	}

	class ViewHolder{
		TextView tv1;
		TextView tv2;
		TextView tv4;
		TextView tv5;
		TextView tv3;
	}

}
