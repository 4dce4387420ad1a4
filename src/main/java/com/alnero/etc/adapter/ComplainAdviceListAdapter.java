/*
 * Lists complaint and advice records, with two lines per row. The first line is the record's type
 * followed by an id label and the id. The second is the type followed by a time label and the
 * time. Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.alnero.etc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.entity.AdviceEntity;

import java.util.List;

public class ComplainAdviceListAdapter extends BaseAdapter {
	Context context;
	int money = 0;
			
	List<AdviceEntity> list;
	LayoutInflater inflater;
	
	public ComplainAdviceListAdapter(Context c,List<AdviceEntity> l) {
		context = c;
		list = l;
		inflater = LayoutInflater.from(context);
	}
	
	public void setMoney(int m){
		money = m;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the AdviceEntity.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.lvitem_complainadvicelist, null);
			holder.idTv = (TextView) convertView.findViewById(R.id.lvitem_complainadvicelist_idTv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.lvitem_complainadvicelist_timeTv);
			convertView.setTag(holder);
		}else {
			holder= (ViewHolder) convertView.getTag();
		}
		
		// The type text prefixes both labels. For example, type T with id 12 gives "T编号：12", and
		// the time line reads "T时间：" followed by the time.
		holder.idTv.setText(list.get(position).getaType()+"编号："+list.get(position).getaId());
		holder.timeTv.setText(list.get(position).getaType()+"时间："+list.get(position).getaTime());
		
		return convertView;
	}

	/**
	 * Caches the two TextViews of a row.
	 */
	class ViewHolder{
		TextView idTv ,timeTv;
	}
}
