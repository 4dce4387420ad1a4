/*
 * Binds message-center entries to list rows, drawing each one in either a shared normal layout or
 * a separate blacklist layout. getItemViewType picks the layout from the entry's type code.
 * getView inflates that layout once per new row and caches its child views in a ViewHolder, then
 * fills the row by type code with fixed label texts, visibility of the extra bars and label sizes.
 * The list and a selected position come in from outside through setmList and setIndex, and getView
 * reads both on every call.
 */
package com.alnero.etc.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.entity.BlackEntity;
import com.alnero.etc.entity.ComplainMsgEntity;
import com.alnero.etc.entity.MessageCommonEntity;
import com.alnero.etc.entity.PassMsgEntity;
import com.alnero.etc.entity.RechargeMsgEntity;
import com.alnero.etc.entity.TransferMsgEntity;
import com.alnero.support.utils.DensityUtil;

import java.util.ArrayList;

public class MCListViewAdapter extends BaseAdapter {
	
	private ArrayList<MessageCommonEntity> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * There are two row layouts, and the list view recycles a row only into positions of the same
	 * view type, so each cached ViewHolder matches the layout it was built from.
	 */
	private final int LAYOUT_TYPE_COUNT = 2;
	private final int LAYOUT_TYPE_NORMAL = 0;
	private final int LAYOUT_TYPE_BLACKLIST = 1;
	/**
	 * Position whose pass-money text is marked selected. It starts at 0, so the first row counts
	 * as selected until setIndex is called, and only type 1 rows read it.
	 */
	private int index ;
	
	/**
	 * The list is kept by reference, so later changes the caller makes to it show up after
	 * notifyDataSetChanged.
	 */
	public MCListViewAdapter(Context context, ArrayList<MessageCommonEntity> list) {
		this.mContext = context;
		this.mList = list;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the reference; rows change after notifyDataSetChanged or another redraw.
	 */
	public void setmList(ArrayList<MessageCommonEntity> list) {
		this.mList = list;
	}
	
	public void setIndex(int index) {
		this.index = index;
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
		// Ids are the positions, so they shift whenever the list is replaced or reordered.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return LAYOUT_TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 5 entries get the blacklist layout. Types 1 to 4 share the normal layout and differ
		// only in how getView fills it.
		if (mList.get(position).getType() == 5) {
			return LAYOUT_TYPE_BLACKLIST;
		}
		return LAYOUT_TYPE_NORMAL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With an empty list or a null entry, the recycled view comes back unchanged, and it may
		// be null.
		if (mList.size() == 0) return convertView;	
		MessageCommonEntity item = mList.get(position);
		if (item == null) return convertView;
		ViewHolder holder = null;
		// New rows are inflated by view type and their children looked up once; recycled rows
		// reuse the holder stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			int type = getItemViewType(position);
			switch (type) {
			case LAYOUT_TYPE_NORMAL:
				convertView = mInflater.inflate(R.layout.item_listview_message_center, null);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title_listview_mc);
				holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money_listview_mc);
				holder.tvRemindTime = (TextView) convertView.findViewById(R.id.tv_time_listview_mc);
				holder.tvTransitTime = (TextView) convertView.findViewById(R.id.tv_transit_time_item_message_center);
				holder.tvInStation = (TextView) convertView.findViewById(R.id.tv_in_station_item_message_center);
				holder.tvOutStation = (TextView) convertView.findViewById(R.id.tv_out_station_item_message_center);
				holder.tvPassMoney = (TextView) convertView.findViewById(R.id.tv_pass_money_item_message_center);
				holder.tvCarID = (TextView) convertView.findViewById(R.id.tv_carid_item_message_center);
				holder.llbar3 = (LinearLayout) convertView.findViewById(R.id.ll_item3_bar_mc);
				holder.llbar4 = (LinearLayout) convertView.findViewById(R.id.ll_item4_bar_mc);
				holder.llbar5 = (LinearLayout) convertView.findViewById(R.id.ll_item5_bar_mc);
				holder.tvName1 = (TextView) convertView.findViewById(R.id.tv_name1_item_mc);
				// Keeps tvName1's own inflated params object, so the type 4 branch can hand it
				// back after types 1 to 3 made tvName1 share tvName2's or tvName3's params.
				holder.name1Params = holder.tvName1.getLayoutParams();
				holder.tvName2 = (TextView) convertView.findViewById(R.id.tv_name2_item_mc);
				holder.tvName3 = (TextView) convertView.findViewById(R.id.tv_name3_item_mc);
				holder.tvName4 = (TextView) convertView.findViewById(R.id.tv_name4_item_mc);
				holder.tvName5 = (TextView) convertView.findViewById(R.id.tv_name5_item_mc);
				break;
			case LAYOUT_TYPE_BLACKLIST:
				// The blacklist layout reuses the tvName fields for its value views and leaves
				// tvTitle, tvMoney and the other normal-row fields null, so only the type 5 branch
				// fills it.
				convertView = mInflater.inflate(R.layout.item_listview_blacklist, null);
				holder.tvRemindTime = (TextView) convertView.findViewById(R.id.tv_remind_time_blacklist);
				holder.tvName1 = (TextView) convertView.findViewById(R.id.tv_create_time_blacklist);
				holder.tvName2 = (TextView) convertView.findViewById(R.id.tv_bank_blacklist);
				holder.tvName3 = (TextView) convertView.findViewById(R.id.tv_bankId_blacklist);
				holder.tvName4 = (TextView) convertView.findViewById(R.id.tv_cardId_blacklist);
				holder.tvName5 = (TextView) convertView.findViewById(R.id.tv_reason_blacklist_item);
				holder.tvCarID = (TextView) convertView.findViewById(R.id.tv_carNo_blacklist);
				holder.llbar3 = (LinearLayout) convertView.findViewById(R.id.ll_item_bankname);
				break;
			default: {
				return convertView;
			}
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 1: toll charge, 2: consultation reply, 3: recharge, 4: card load, 5: blacklist
		int type = item.getType();
		// Each branch resets visibility and label sizes itself, because a recycled normal row may
		// last have shown any of types 1 to 4.
		if (type == 1) {
			PassMsgEntity passEntity = item.getPassEntity();
			holder.tvTitle.setText("扣费提醒");
			holder.tvMoney.setVisibility(View.VISIBLE);
			holder.llbar3.setVisibility(View.VISIBLE);
			holder.llbar4.setVisibility(View.VISIBLE);
			holder.llbar5.setVisibility(View.VISIBLE);
			holder.tvName1.setText("通行时间");
			holder.tvName2.setText("入口站点");
			holder.tvName3.setText("出口站点");
			holder.tvName4.setText("通行费");
			holder.tvName5.setText("车牌号");
			// tvName1 and tvName2 are both given tvName2's params object while tvName3 keeps its
			// own; each is set to 61 x 25 dp, converted to pixels by DensityUtil.
			ViewGroup.LayoutParams l1 = holder.tvName2.getLayoutParams();
			l1.width = DensityUtil.dip2px(mContext, 61);
			l1.height = DensityUtil.dip2px(mContext, 25);
			ViewGroup.LayoutParams l2 = holder.tvName3.getLayoutParams();
			l2.width = DensityUtil.dip2px(mContext, 61);
			l2.height = DensityUtil.dip2px(mContext, 25);
			holder.tvName1.setLayoutParams(l1);
			holder.tvName2.setLayoutParams(l1);
			holder.tvName3.setLayoutParams(l2);
			// parseFloat throws on a null or non-numeric amount; "12.5" becomes " - 12.50".
			holder.tvMoney.setText(" - " + String.format("%.2f", Float.parseFloat(passEntity.getPassMoney())));
			holder.tvRemindTime.setText(passEntity.getRemindTime());
			holder.tvTransitTime.setText(passEntity.getTransitTime());
			holder.tvInStation.setText(passEntity.getInStation() );
			holder.tvOutStation.setText(passEntity.getOutStation());
			// Only a null merger amount, or one that is exactly "0" after trimming, gives the
			// plain form such as "12.50元"; "0.00" or "3" takes the longer form with the merged
			// part in parentheses.
			if (passEntity.getMergerMoney() == null || passEntity.getMergerMoney().trim().equals("0")) {
				holder.tvPassMoney.setText(String.format("%.2f", Float.parseFloat(passEntity.getPassMoney())) + "元");
			} else {
				holder.tvPassMoney.setText(String.format("%.2f", Float.parseFloat(passEntity.getPassMoney())) + "元(其中合并收费" + String.format("%.2f", Float.parseFloat(passEntity.getMergerMoney()))+ "元)");
			}
			holder.tvCarID.setText(passEntity.getCarID());
			// Selection is set in both branches because a recycled row may still carry the state
			// of an earlier position.
			if (index == position) {
				holder.tvPassMoney.setSelected(true);
			} else {
				holder.tvPassMoney.setSelected(false);
			}
		} else if (type == 2) {
			ComplainMsgEntity complainEntity = item.getComplainEntity();
			holder.tvTitle.setText("回复提醒");
			// Reply rows hide the money text and bars 3 to 5, leaving only the consultation text
			// and the reply.
			holder.tvMoney.setVisibility(View.GONE);
			holder.llbar3.setVisibility(View.GONE);
			holder.llbar4.setVisibility(View.GONE);
			holder.llbar5.setVisibility(View.GONE);
			holder.tvName1.setText("咨询内容");
			// tvName2's params get wrap-content width, but tvName1, tvName2 and tvName3 are then
			// all given tvName3's params object at 61 x 25 dp.
			ViewGroup.LayoutParams l1 = holder.tvName2.getLayoutParams();
			l1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			ViewGroup.LayoutParams l2 = holder.tvName3.getLayoutParams();
			l2.width = DensityUtil.dip2px(mContext, 61);
			l2.height = DensityUtil.dip2px(mContext, 25);
			holder.tvName1.setLayoutParams(l2);
			holder.tvName2.setLayoutParams(l2);
			holder.tvName2.setText("回复");
			holder.tvName3.setLayoutParams(l2);
			// Appending "" turns a null value into the text "null" instead of passing null to
			// setText; Html.fromHtml renders both contents as HTML.
			holder.tvRemindTime.setText(complainEntity.getRemindTime() + "");
			holder.tvTransitTime.setText(Html.fromHtml(complainEntity.getComplainContent() + ""));
			holder.tvInStation.setText(Html.fromHtml(complainEntity.getDealContent()+ ""));
		} else if (type == 3) {
			RechargeMsgEntity rechargeEntity = item.getRechargeEntity();
			holder.tvTitle.setText("充值提醒");
			holder.tvMoney.setVisibility(View.VISIBLE);
			holder.llbar3.setVisibility(View.VISIBLE);
			holder.llbar4.setVisibility(View.VISIBLE);
			// Recharge rows use four label rows, so only bar 5 is hidden.
			holder.llbar5.setVisibility(View.GONE);
			holder.tvName1.setText("充值渠道");
			holder.tvName2.setText("支付方式");
			holder.tvName3.setText("充值账户");
			holder.tvName4.setText("充值金额");
			ViewGroup.LayoutParams l1 = holder.tvName2.getLayoutParams();
			l1.width = DensityUtil.dip2px(mContext, 61);
			l1.height = DensityUtil.dip2px(mContext, 25);
			ViewGroup.LayoutParams l2 = holder.tvName3.getLayoutParams();
			l2.width = DensityUtil.dip2px(mContext, 61);
			l2.height = DensityUtil.dip2px(mContext, 25);
			holder.tvName1.setLayoutParams(l2);
			holder.tvName2.setLayoutParams(l2);
			holder.tvName3.setLayoutParams(l2);
			holder.tvName4.setLayoutParams(l2);
			holder.tvRemindTime.setText(rechargeEntity.getRemindTime() + "");
			// Both money fields parse the same string: "50" shows as " + 50.00" in the header and
			// "50.00元" in the detail row.
			holder.tvMoney.setText(" + " + String.format("%.2f", Float.parseFloat(rechargeEntity.getMoney())));
			holder.tvTransitTime.setText(rechargeEntity.getSource() + "");
			holder.tvInStation.setText(rechargeEntity.getMethods() + "");
			holder.tvOutStation.setText(rechargeEntity.getAccountId() + "");
			holder.tvPassMoney.setText(String.format("%.2f", Float.parseFloat(rechargeEntity.getMoney()))+ "元");
		} else if (type == 4) {
			TransferMsgEntity transferEntity = item.getTransferEntity();
			holder.tvTitle.setText("圈存提醒");
			holder.tvMoney.setVisibility(View.VISIBLE);
			holder.llbar3.setVisibility(View.VISIBLE);
			// Transfer rows use three label rows, so bars 4 and 5 are hidden.
			holder.llbar4.setVisibility(View.GONE);
			holder.llbar5.setVisibility(View.GONE);

			holder.tvName1.setText("通行卡卡号");
			holder.tvName2.setText("圈存车辆");
			holder.tvName3.setText("圈存金额");
			// tvName1 gets wrap-content width through its own inflated params. tvName2 and tvName3 then
			// share the 61 x 25 dp params.
			ViewGroup.LayoutParams l1 = holder.tvName2.getLayoutParams();
			l1.width = DensityUtil.dip2px(mContext, 61);
			l1.height = DensityUtil.dip2px(mContext, 25);
			ViewGroup.LayoutParams l2 = holder.name1Params;
			l2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.tvName1.setLayoutParams(l2);
			holder.tvName2.setLayoutParams(l1);
			holder.tvName3.setLayoutParams(l1);
			holder.tvRemindTime.setText(transferEntity.getRemindTime());
			holder.tvMoney.setText(" + " + String.format("%.2f", Float.parseFloat(transferEntity.getMoney())));
			holder.tvTransitTime.setText(transferEntity.getCardCpuId() + "");
			holder.tvInStation.setText(transferEntity.getCarNum());
			holder.tvOutStation.setText(String.format("%.2f", Float.parseFloat(transferEntity.getMoney())) +  "元");
		} else if (type == 5) {
			BlackEntity blackEntity = item.getBlackEntity();
			// Only entries whose origin is 3 show the bank bar; every other origin hides it, so a
			// recycled row does not keep an earlier state.
			if (blackEntity.getOrigin() == 3) {
				holder.llbar3.setVisibility(View.VISIBLE);
			} else {
				holder.llbar3.setVisibility(View.GONE);
			}
			holder.tvRemindTime.setText(blackEntity.getRemindTime() + "");
			holder.tvName1.setText(blackEntity.getCreateTime() + "");
			holder.tvName2.setText(blackEntity.getBank() + "");
			holder.tvName3.setText(blackEntity.getBankNo() + "");
			// Issuer and card id are joined with no separator.
			holder.tvName4.setText(blackEntity.getsIssuer() + blackEntity.getCardId());
			holder.tvName5.setText(blackEntity.getReason() + "");
			holder.tvCarID.setText(blackEntity.getCarNo() + "");
		}
		return convertView;
	}		
	/**
	 * One holder per inflated row, stored in its tag; which fields are set depends on the layout
	 * it was inflated from.
	 */
	public class ViewHolder {
		TextView tvTitle ;
		TextView tvMoney ;
		TextView tvRemindTime ;
		TextView tvName1 ;
		TextView tvName2 ;
		TextView tvName3 ;
		TextView tvName4 ;
		TextView tvName5 ;
		TextView tvTransitTime ;
		TextView tvInStation ;
		TextView tvOutStation ;
		public TextView tvPassMoney ;
		TextView tvCarID ;
		LinearLayout llbar3;
		LinearLayout llbar5;
		LinearLayout llbar4;
		ViewGroup.LayoutParams name1Params;
	}
}
