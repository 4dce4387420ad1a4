/*
 * Fills a grid of menu cells from EtcMenuEntity items using the same item layout as the account
 * menu grid, showing each item's image resource and its name unless its id is 0. Each bind first
 * sizes the cell's RelativeLayout to one third of the application's width minus one and to the
 * height stored in MySharedPreferences. Views are recycled through a ViewHolder stored in the view
 * tag.
 */
package com.alnero.etc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnero.etc.MyApplication;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.entity.EtcMenuEntity;

import java.util.List;

/**
 * 更多业务
 */
public class etcAccountFragment3Adapter extends BaseAdapter {

    Context context;

    MyApplication mapp;

    List<EtcMenuEntity> list;

    LayoutInflater inflater;

    public etcAccountFragment3Adapter(Context context,
                                      List<EtcMenuEntity> list, MyApplication mapp) {
        super();
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.mapp = mapp;
    }

    public void setList(List<EtcMenuEntity> list) {
        // Replaces the reference only; nothing is redrawn until the caller calls
        // notifyDataSetChanged.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the EtcMenuEntity.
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
            convertView = inflater.inflate(R.layout.item_gridview_fragment2,
                    null);
            holder.rl = (RelativeLayout) convertView
                    .findViewById(R.id.gridview_fragment2Rl);
            holder.iv = (ImageView) convertView
                    .findViewById(R.id.gridview_fragment2_iv);
            holder.content = (TextView) convertView
                    .findViewById(R.id.gridview_fragment2_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Resizing happens before binding on every call, so recycled cells are covered too.
        setHeight(holder.rl);
        // getEmBm must be a drawable resource id, since setImageResource takes one.
        holder.iv.setImageResource(list.get(position).getEmBm());
        // An id of 0 hides the label; the else branch makes it visible again for recycled cells.
        if (list.get(position).getEmId() == 0) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(list.get(position).getEmMenuName());
        }
        return convertView;
    }

    /**************
     * @Title: 计算高度
     * @Description: 计算高度
     */
    public void setHeight(RelativeLayout l) {
        // The RelativeLayout must be a child of a LinearLayout in item_gridview_fragment2,
        // otherwise this cast throws ClassCastException.
        LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) l
                .getLayoutParams();
        // Integer division sets the width; for example, 720 gives 720 / 3 - 1 = 239. A cell whose
        // height and width already match returns here without touching its layout.
        if (params.height == MySharedPreferences.getMenuHeight()
                && params.width == mapp.width / 3 - 1) {
            return;
        }
        params.height = MySharedPreferences.getMenuHeight();
        params.width = mapp.width / 3 - 1;
        l.setLayoutParams(params);
        // Notifies observers only when the cell size actually changed.
        this.notifyDataSetChanged();
    }

    class ViewHolder {
        /**
         * Cell root whose size setHeight adjusts.
         */
        RelativeLayout rl;

        ImageView iv;

        TextView content;
    }
}
