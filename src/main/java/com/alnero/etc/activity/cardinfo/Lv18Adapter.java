/*
 * Binds trade records to list rows. Type 1 shows as consumption with a minus sign; every other
 * type shows as a load with a plus sign. Amounts are held in cents and divided by 100. The
 * record's date and time strings are joined, parsed as yyyyMMddHHmmss and reformatted for display.
 */
package com.alnero.etc.activity.cardinfo;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnero.etc.NFC.Record18;
import com.alnero.etc.R;
import com.alnero.support.utils.ConvertUtil;

import java.util.Date;
import java.util.List;

public class Lv18Adapter extends BaseAdapter {
	List<Record18> beans;
	Context context;
	LayoutInflater inflater;

	public Lv18Adapter(Context c, List<Record18> beans) {
		this.beans = beans;
		this.context = c;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.lvitem_record18, null);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
			holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			holder.tvNumber = (TextView) convertView
					.findViewById(R.id.tvNumber);

		} else {
			// The holder is stored as the tag at the end of each bind, so a reused view already
			// carries it here.
			holder = (ViewHolder) convertView.getTag();
		}
		Log.i("TAG", "类型--" + beans.get(position).getType());
		// Example: a money value of 250 shows as "-" plus toMoney(2.5) plus "元" for type 1, and
		// with "+" for any other type.
		if (beans.get(position).getType() == 1) {
			holder.tvType.setText("消费");
			holder.tvMoney
					.setText("-"
							+ ConvertUtil
									.toMoney((double) (beans.get(position)
											.getMoney()) / 100) + "元");
		} else {
			holder.tvType.setText("圈存");
			holder.tvMoney
					.setText("+"
							+ ConvertUtil
									.toMoney((double) (beans.get(position)
											.getMoney()) / 100) + "元");
		}
		// The trade number is shown as plain text.
		holder.tvNumber.setText("" + beans.get(position).getNumber());
		// The date part and the time part together must fill the 14-character yyyyMMddHHmmss
		// pattern, for example 8 digits of date and 6 of time.
		Date d = ConvertUtil.String2Date(
				beans.get(position).getDate() + beans.get(position).getTime(),
				"yyyyMMddHHmmss");
		holder.tvDate.setText(ConvertUtil.Date2String(d));
		convertView.setTag(holder);
		return convertView;
	}

	class ViewHolder {
		TextView tvDate;
		TextView tvMoney;
		TextView tvType;
		TextView tvNumber;
	}
}
