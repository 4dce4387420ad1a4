/*
 * Lists ETC cards, each row showing the card number, the plate number, the plate colour in
 * brackets drawn in a highlight colour, and a blacklist marker. getView reuses recycled rows
 * through a ViewHolder tag and resets every field, including the marker's visibility, on each
 * call.
 */
package com.alnero.etc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.entity.EtcEntity;

import java.util.List;

public class MyEtcCardAdapter extends BaseAdapter {

	Context context;
	List<EtcEntity> list;
	LayoutInflater inflater;
	int[] backgrounds = { R.drawable.etccard1, R.drawable.etccard2 };
	

	public MyEtcCardAdapter(Context context, List<EtcEntity> list) {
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
		// Returns the position, not the entity.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.lvitem_myetccard, null);
			holder.cardNumble = (TextView) convertView
					.findViewById(R.id.item_myetcCard_cardNumbleTv);
			holder.plateColor = (TextView) convertView
					.findViewById(R.id.item_myetcCard_plateColorTv);
			holder.plateNumble = (TextView) convertView
					.findViewById(R.id.item_myetcCard_plateNumbleTv);
			holder.llBlackListStatus = (LinearLayout) convertView.findViewById(R.id.ll_blacklist_item_myetcCard);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.cardNumble.setText("ETC通行卡卡号：" + list.get(position).getCardNumble());
		holder.plateNumble.setText("车牌号：" + list.get(position).getPlateNumber());
		String color = list.get(position).getPlateColor();
		// The span runs from index 2 to color.length() + 2, which covers exactly the colour text
		// between "[ " and " ]"; for a two-character colour the string has length 6 and the span
		// covers 2 to 4.
		SpannableString ss = new SpannableString(new String("[ "+ color +" ]"));
		ss.setSpan(new ForegroundColorSpan(Color .parseColor("#ff33b5e5")),2,color.length() + 2, 
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.plateColor.setText(ss);	
		// Visibility is set in both branches so a recycled row never keeps the marker of an
		// earlier card; any card with a non-null black entity shows it.
		if (list.get(position).getBlackEntity() != null) {
			holder.llBlackListStatus.setVisibility(View.VISIBLE);
		} else {
			holder.llBlackListStatus.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView plateColor;
		TextView cardNumble;
		TextView plateNumble;
		LinearLayout llBlackListStatus;
	}
}
