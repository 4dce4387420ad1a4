/*
 * Lists menu entries, each with an icon, a name and an on/off toggle image. Tapping the toggle
 * flips the entry's selection in three places that must stay in step: this list, the menu list
 * held by MyApplication, and the LitePal table. Selecting adds the entry to the application list
 * and saves it. Unselecting removes it by emId and deletes the matching stored rows.
 * notifyDataSetChanged then redraws the toggle images.
 */
package com.alnero.etc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnero.etc.MyApplication;
import com.alnero.etc.R;
import com.alnero.etc.entity.EtcMenuEntity;

import java.util.List;

import org.litepal.crud.DataSupport;

public class AddMenuAdapter extends BaseAdapter {

	Context context;
	List<EtcMenuEntity> list;
	LayoutInflater inflater;
	MyApplication mapp;

	public AddMenuAdapter(Context c, List<EtcMenuEntity> l,MyApplication mapp) {
		context = c;
		list = l;
		inflater = LayoutInflater.from(context);
		this.mapp = mapp;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entity.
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
			convertView = inflater.inflate(R.layout.lvitem_addmenu, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.item_addmenu_Iv);
			holder.isSel = (ImageView) convertView.findViewById(R.id.item_addmenu_selIv);
			holder.content = (TextView) convertView.findViewById(R.id.item_addmenu_contentTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getEmBm is used as a drawable resource id.
		holder.iv.setImageResource(list.get(position).getEmBm());
		holder.content.setText(list.get(position).getEmMenuName());
		if (list.get(position).isSelected()) {
			holder.isSel.setImageResource(R.drawable.toggle_btn_on_background);
		} else {
			holder.isSel.setImageResource(R.drawable.toggle_btn_off_background);
		}
		// A fresh listener is attached on every bind and captures this call's position. A recycled
		// view therefore acts on the item it currently shows.
		holder.isSel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list.get(position).isSelected()) {
					mapp.removeMenuEntity(list.get(position).getEmId());
					((EtcMenuEntity) mapp.getMenulist().get(position)).setSelected(false);
					DataSupport
							.deleteAll(EtcMenuEntity.class, "emId=?", list.get(position).getEmId() + "");
					notifyDataSetChanged();
				} else {
					mapp.addMenuEntity(list.get(position),true);
					((EtcMenuEntity) mapp.getMenulist().get(position)).setSelected(true);
					// Persists the newly selected entry; this is the counterpart of the deleteAll
					// in the other branch.
					list.get(position).save();
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView iv;
		ImageView isSel;
		TextView content;
	}
}
