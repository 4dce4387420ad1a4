/*
 * Feeds a ListView with account records, one row per AccountInfoEntity. Rows are recycled through
 * a ViewHolder stored in the view tag. Each row shows a title, a time, a bottom-right label and an
 * amount. The amount is formatted to two decimals, with a plus sign added for types 1 and 3.
 */
package com.alnero.etc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.entity.AccountInfoEntity;

import java.util.ArrayList;

public class AccountQueryAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AccountInfoEntity> mList;
	private LayoutInflater mInflater;
	private int mType;
	
	public AccountQueryAdapter(Context mContext,ArrayList<AccountInfoEntity> mList) {
		this.mList = mList;
		this.mContext = mContext;
		mInflater =(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AccountInfoEntity bean = 	mList.get(position);
		ViewHolder holder;
		// When the entry is null, nothing is bound and convertView is returned exactly as it was
		// passed in.
		if (bean!=null) {
			if (convertView==null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_listview_account_query, null);
				holder.tvLeftTopContent = (TextView) convertView.findViewById(R.id.tv_title_listview_aq);
				holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money_listview_aq);
				holder.tvTime  = (TextView) convertView.findViewById(R.id.tv_time_listview_aq);
				holder.tvRightBottomContent  = (TextView) convertView.findViewById(R.id.tv_right_bottom_aq);
				// 设置标记
				convertView.setTag(holder);
			}else{
				// A recycled row reuses the holder that was tagged when it was first inflated, so
				// findViewById runs only once per row view.
				holder = (ViewHolder) convertView.getTag();
			} 
			holder.tvLeftTopContent.setText(bean.getLetfTopContent());
			holder.tvRightBottomContent.setText(bean.getRightBottomContent());
			holder.tvTime.setText(bean.getTime());
			// The money string is parsed as a float and printed with two decimals. For example,
			// "12.5" shows as "+12.50" for type 1 and as "12.50" for type 2. A string that
			// Float.parseFloat cannot read throws NumberFormatException.
			if (bean.getType() ==  1) {
				holder.tvMoney.setText("+" + String.format("%.2f",Float.parseFloat(bean.getMoney())));
			}else if(bean.getType() ==  2){
				holder.tvMoney.setText("" + String.format("%.2f",Float.parseFloat(bean.getMoney())));
			}else if(bean.getType() ==  3){
				holder.tvMoney.setText("+" + String.format("%.2f",Float.parseFloat(bean.getMoney())));
			}
		}
		return convertView;
	}

	/**
	 * Caches the four TextViews of a row so that binding skips the view lookups.
	 */
	class ViewHolder{
		/**标题和余额**/
		TextView tvLeftTopContent,tvMoney;
		/**时间和底部类型右对齐**/
		TextView tvTime,tvRightBottomContent;
	}
}
