/*
 * Lists EtcEntity cards for the user to pick from, each row showing issuer plus card number, and
 * the plate number followed by its colour in brackets. It supports live text filtering through
 * getFilter. The adapter displays mList, the same list object the caller handed in. Filtering
 * takes a snapshot of that list on the first pass and rewrites mList in place with the matches.
 * Filter runs performFiltering on a worker thread and publishResults on the main thread, so mList
 * only changes on the main thread while the snapshot is read in the background.
 */
package com.alnero.etc.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.entity.EtcEntity;

import java.util.ArrayList;

/**
 * 绑卡后选择-车牌匹配
 */

public class SelectCarAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private LayoutInflater mInflater;
    private MyFilter myFilter;
    /**
     * Shared with the caller and cleared and refilled by the filter, so the caller's list changes
     * too.
     */
    private ArrayList<EtcEntity> mList;
    private boolean bgFlag = true;

    private Object mLock;
    //记录原始列表值
    private ArrayList<EtcEntity> mOriginalValues;



    public SelectCarAdapter(Context context, ArrayList<EtcEntity> mList){

        this.mContext = context;
        this.mList = mList;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EtcEntity entity = mList.get(position);

        if (entity != null){

            ViewHolder viewHolder = null;
            if (convertView == null){

                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_listview_select_car,null);

                viewHolder.llLine = (LinearLayout) convertView.findViewById(R.id.ll_item_select_car_line);
                viewHolder.tvCardNum = (TextView)convertView.findViewById(R.id.tv_item_select_car_cardNum);
                viewHolder.tvPlateNum = (TextView)convertView.findViewById(R.id.tv_item_select_car_plateNum);
                viewHolder.rlMain = (RelativeLayout) convertView.findViewById(R.id.rl_item_select_car_main);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }

            viewHolder.tvCardNum.setText(entity.getsIssuer()+entity.getCardNumble());
            viewHolder.tvPlateNum.setText(entity.getPlateNumber() + " ["+entity.getPlateColor()+"]");

            // The last row hides its divider line. The else branch restores it, because a recycled
            // view may have been the last row before.
            if (position == mList.size() - 1){
                viewHolder.llLine.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.llLine.setVisibility(View.VISIBLE);
            }

        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created on first request and reused afterwards.
        if (myFilter == null) {
            myFilter = new MyFilter();
        }
        return myFilter;
    }

    class ViewHolder{

        LinearLayout llLine;
        RelativeLayout rlMain;
        TextView tvCardNum;
        TextView tvPlateNum;
    }
    class MyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults result = new FilterResults();

            // The snapshot is taken once, from whatever mList holds at the first filter call.
            // Entries the owner adds to mList later are not in it, so the next filter pass
            // replaces mList without them.
            if (mOriginalValues == null) {
                mOriginalValues = new ArrayList<>(mList);
            }
            // A null or empty query yields a copy of the whole snapshot, so the snapshot object
            // itself never becomes the published list.
            if (charSequence == null || charSequence.length() == 0) {
                ArrayList<EtcEntity> list = new ArrayList<EtcEntity>(mOriginalValues);
                result.values = list;
                result.count = list.size();
            } else {
                // Matching is a case-insensitive substring test: the query and each field are
                // upper-cased, so "ab1" matches the plate "XAB123".
                String prefixString = charSequence.toString().toUpperCase();
                final ArrayList<EtcEntity> values = mOriginalValues;
                final int count = values.size();

                final ArrayList<EtcEntity> newValues = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {

                    final EtcEntity cc = values.get(i);

                    // Logs every entry examined, whether it matches or not.
                    Log.i("TAG","筛选出："+cc.getPlateNumber()+" 颜色："+cc.getPlateColor());

                    // An entry matches when the query occurs in issuer plus card number, in the
                    // plate number, or in the plate colour; plate number and colour must be
                    // non-null here or toUpperCase throws.
                    if ((cc.getsIssuer()+cc.getCardNumble()).toUpperCase().contains(prefixString) ||
                            cc.getPlateNumber().toUpperCase().contains(prefixString) || cc.getPlateColor().toUpperCase().contains(prefixString)){

                        newValues.add(cc);
                    }
                }
                result.values = newValues;
                result.count = newValues.size();

            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // The list is cleared and refilled in place so that the caller's reference keeps
            // showing the current rows.
            mList.clear();
            mList.addAll((ArrayList<EtcEntity>) filterResults.values);

            // Zero matches calls notifyDataSetInvalidated instead of notifyDataSetChanged.
            if (filterResults.count > 0) {
               notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
