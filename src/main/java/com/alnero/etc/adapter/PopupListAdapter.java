/*
 * Feeds a list of strings to a list view, one string per row, by setting it as the text of a
 * recycled row whose TextView is cached in a ViewHolder kept in the row's tag.
 */
package com.alnero.etc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnero.etc.R;

import java.util.List;

/**
 * 申诉建议弹出
 */
public class PopupListAdapter extends BaseAdapter {

    List<String> datas;

    Context ctx;

    LayoutInflater inflater;

    public PopupListAdapter(List<String> datas, Context ctx) {
        super();
        this.datas = datas;
        this.ctx = ctx;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the string, so a caller that wants the text must index
        // the list it passed in.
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
            convertView = inflater.inflate(R.layout.lvitem_complainadvicepopup,
                    null);
            holder.popupTv = (TextView) convertView
                    .findViewById(R.id.complainadvicepopup_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text is set on every call because a recycled row still holds the string of the row it
        // showed before.
        holder.popupTv.setText(datas.get(position));
        return convertView;
    }

    public static class ViewHolder {
        TextView popupTv;
    }
}
