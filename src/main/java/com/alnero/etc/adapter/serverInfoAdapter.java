/*
 * Shows a list of ServerInfoEntity items, one row each with title and time, and reuses row views
 * through a ViewHolder kept in each view's tag.
 */
package com.alnero.etc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.entity.ServerInfoEntity;

import java.util.List;

/**
 * Rows of the news, service guide and policy lists: title and date.
 */
public class serverInfoAdapter extends BaseAdapter {
    private final Context context;
    private final List<ServerInfoEntity> list;

    public serverInfoAdapter(Context context, List<ServerInfoEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of an exception.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay tied to an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against parent to get layout params but not attached, because the list view
            // attaches the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.lvitem_serverinfo, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.serverinfo_title);
            holder.time = (TextView) convertView.findViewById(R.id.serverinfo_time);
            // The holder travels with the view, so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            // Relies on convertView being a row built above, since every such row gets a holder
            // tag.
            holder = (ViewHolder) convertView.getTag();
        }
        ServerInfoEntity item = list.get(position);
        holder.title.setText(item.getTitle());
        holder.time.setText(item.getTime());
        return convertView;
    }

    static class ViewHolder {
        TextView title;
        TextView time;
    }
}
