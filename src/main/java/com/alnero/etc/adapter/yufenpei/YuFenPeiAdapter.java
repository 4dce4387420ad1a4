/*
 * Lists card entries (EtcEntity) as rows with a balance, a bound plate number and a selection
 * checkbox. Ticking or unticking a box does not change the entity. It sends a message to the
 * supplied Handler: what=1 for checked, what=2 for unchecked, with arg1 set to the row position.
 * The box is bound from isSelected, so a selection persists across scrolling only if the Handler's
 * side updates that flag.
 */
package com.alnero.etc.adapter.yufenpei;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.entity.EtcEntity;

import java.util.List;

public class YuFenPeiAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<EtcEntity> list;
	int[] backgrounds = { R.drawable.etccard1, R.drawable.etccard2,
			R.drawable.etccard1 };
	Handler handler;
	public YuFenPeiAdapter(Context context, List<EtcEntity> list,Handler handler) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.handler=handler;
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

		// Rows are recycled. A fresh view gets its holder stored as tag, and a reused view gets
		// its holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.lvitem_yufenpei, null);
			holder.accountBalance = (TextView) convertView.findViewById(R.id.item_yufenpei_accountBalanceTv);
			holder.plateNumble =  (TextView) convertView.findViewById(R.id.item_yufenpei_plateNumbleTv);
			holder.cb = (CheckBox) convertView.findViewById(R.id.item_yufenpei_checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.accountBalance.setText("卡账户余额："+list.get(position).getAccountBalance()+"元");
		holder.plateNumble.setText("绑定车辆："+list.get(position).getPlateNumber());
		// The old listener must be removed before setChecked. Otherwise, binding a recycled row
		// would fire the listener of the row it last showed and send a message for the wrong
		// position.
		holder.cb.setOnCheckedChangeListener(null);
		holder.cb.setChecked(list.get(position).isSelected());
		
		// Each bind installs a listener that captures this row's final position. Message arg1
		// therefore names the row the user actually touched.
		holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Message msg =new Message();
					msg.what=1;
					msg.arg1=position;
					handler.sendMessage(msg);
				}else {
					Message msg =new Message();
					msg.what=2;
					msg.arg1=position;
					handler.sendMessage(msg);
				}
			}
		});
		
		return convertView;
	}

	class ViewHolder{
		TextView accountBalance;
		TextView plateNumble;
		CheckBox cb;
	}

}
