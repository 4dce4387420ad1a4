/*
 * Lists bank signing records, one row per entity showing car number, customer name, phone, bank
 * and signing time, each after a fixed label. Rows are inflated only when no recycled view is
 * passed, the five text views are cached in a ViewHolder stored in the tag, and every call
 * rewrites all five from the entity at that position.
 */
package com.alnero.etc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.entity.BankSignEntity;

import java.util.List;

public class MyBankSignAdapter extends BaseAdapter {

	Context context;
	List<BankSignEntity> list;
	LayoutInflater inflater;

	public MyBankSignAdapter(Context context, List<BankSignEntity> list) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entity, so getItem callers receive an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Lookups run only for a fresh row; a recycled row brings its holder in the tag, and all
		// five fields are overwritten below either way.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.lvitem_mybanksign, null);
			holder.carNum = (TextView) convertView
					.findViewById(R.id.tv_lvitem_mybanksign_carNo);
			holder.userName = (TextView) convertView
					.findViewById(R.id.tv_lvitem_mybanksign_username);
			holder.phoneNum = (TextView) convertView
					.findViewById(R.id.tv_lvitem_mybanksign_phoneNo);
			holder.signBank = (TextView) convertView
					.findViewById(R.id.tv_lvitem_mybanksign_bank);
			holder.signTime = (TextView) convertView
					.findViewById(R.id.tv_lvitem_mybanksign_sign_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each value follows its label and a tab; string concatenation prints a null value as
		// "null".
		holder.carNum.setText("车 牌 号 码\t：" + list.get(position).getStrCarNo());
		holder.userName.setText("用 户 名 称\t：" + list.get(position).getStrCustomerName());
		holder.phoneNum.setText("手 机 号 码\t：" + list.get(position).getStrPhone());
		holder.signTime.setText("签 约 时 间\t："+list.get(position).getDtUpdateTime());
		holder.signBank.setText("签 约 银 行\t："+list.get(position).getStrBank());
		return convertView;
	}

	class ViewHolder {
		TextView carNum;
		TextView userName;
		TextView phoneNum;
		TextView signBank;
		TextView signTime;
	}

}
