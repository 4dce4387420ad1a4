/*
 * Shows menu entries as rows with an icon and a name, reusing the lvitem_addmenu layout. The
 * layout's selection image is bound to arrowIv, but this adapter never sets a new image on it, so
 * it keeps whatever the layout defines. Rows are recycled through a ViewHolder.
 */
package com.alnero.etc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.entity.EtcMenuEntity;

import java.util.List;

public class FunctionIntroduceAdapter extends BaseAdapter {

	Context context;
	List<EtcMenuEntity> list;
	LayoutInflater inflater;

	public FunctionIntroduceAdapter(Context c, List<EtcMenuEntity> l) {
		context = c;
		list = l;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the EtcMenuEntity.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			// Uses the same row layout as the menu selection list, so the view ids match that
			// layout.
			convertView = inflater.inflate(R.layout.lvitem_addmenu , null);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_addmenu_Iv);
			holder.arrowIv = (ImageView) convertView.findViewById(R.id.item_addmenu_selIv);
			holder.content = (TextView) convertView.findViewById(R.id.item_addmenu_contentTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// getEmBm supplies a drawable resource id for the icon.
		holder.icon.setImageResource(list.get(position).getEmBm());
		holder.content.setText(list.get(position).getEmMenuName());

		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		ImageView arrowIv;
		TextView content;
	}
}
