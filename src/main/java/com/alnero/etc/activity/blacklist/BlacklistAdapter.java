/*
 * Binds BlackEntity records to blacklist rows. It reads the list it is given directly, so changes
 * the activity makes show up after notifyDataSetChanged. Inflated rows are reused through a
 * ViewHolder kept as the view tag. The bank rows appear only for records whose origin is 3.
 */
package com.alnero.etc.activity.blacklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.entity.BlackEntity;

import java.util.ArrayList;

public class BlacklistAdapter extends BaseAdapter {
	private ArrayList<BlackEntity> mlist;
	private LayoutInflater mInflater;
	private Context mContext;

	public BlacklistAdapter(ArrayList<BlackEntity> list, Context context) {
		// Kept by reference, so the adapter and its owner see the same records.
		mlist = list;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With an empty list or a null record the given convertView is returned unchanged, which
		// may be null.
		if (mlist == null || mlist.size() == 0) {
			return convertView;
		}
		BlackEntity blackEntity = mlist.get(position);
		if (blackEntity == null) {
			return convertView;
		}
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_listview_blacklist,
					null);
			holder.tvRemindTime = (TextView) convertView
					.findViewById(R.id.tv_remind_time_blacklist);
			holder.tvCreateTime = (TextView) convertView
					.findViewById(R.id.tv_create_time_blacklist);
			holder.tvBank = (TextView) convertView
					.findViewById(R.id.tv_bank_blacklist);
			holder.tvCardId = (TextView) convertView
					.findViewById(R.id.tv_cardId_blacklist);
			holder.tvCarNo = (TextView) convertView
					.findViewById(R.id.tv_carNo_blacklist);
			holder.tvReason = (TextView) convertView
					.findViewById(R.id.tv_reason_blacklist_item);
			holder.llBank = (LinearLayout) convertView
					.findViewById(R.id.ll_item_bankname);
			holder.llBankId = (LinearLayout) convertView
					.findViewById(R.id.ll_item_bankid);
			// Hidden only once, at inflation; a reused view keeps these sections hidden, so
			// binding does not need to hide them again.
			convertView.findViewById(R.id.rl_head_blacklist).setVisibility(
					View.GONE);
			convertView.findViewById(R.id.ll_item_listview_aq).setVisibility(
					View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches set visibility because a reused row may carry the other state. For
		// example, a row first bound to an origin 3 record and then reused for an origin 1 record
		// must hide its bank rows again.
		if (blackEntity.getOrigin() == 3) {
			holder.llBank.setVisibility(View.VISIBLE);
			holder.llBankId.setVisibility(View.VISIBLE);
		} else {
			holder.llBank.setVisibility(View.GONE);
			holder.llBankId.setVisibility(View.GONE);
		}
		holder.tvRemindTime.setVisibility(View.GONE);
		// Prefixing with "" turns any value into text, so a null shows as "null".
		holder.tvCreateTime.setText("" + blackEntity.getCreateTime());
		holder.tvBank.setText("" + blackEntity.getBank());
		// The trimmed issuer is joined directly to the card id, so issuer " 12 " and card "345"
		// show as "12345". trim() needs a non-null issuer.
		holder.tvCardId.setText(blackEntity.getsIssuer().trim()
				+ blackEntity.getCardId());
		holder.tvCarNo.setText("" + blackEntity.getCarNo());
		holder.tvReason.setText("" + blackEntity.getReason());
		return convertView;
	}

	class ViewHolder {
		TextView tvRemindTime;
		TextView tvCreateTime;
		TextView tvBank;
		TextView tvCarNo;
		TextView tvBankId;
		TextView tvCardId;
		LinearLayout llBankId;
		LinearLayout llBank;
		TextView tvReason;
	}
}
