/*
 * Binds a list of PassMsgEntity records to ListView rows, one row per record, showing car id,
 * transit time, entry and exit stations joined by a dash, and the pass money as a negative
 * two-decimal amount. Each inflated row keeps a ViewHolder in its tag, so its text views are
 * looked up once and only their text is reset when the row is reused.
 */
package com.alnero.etc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.entity.PassMsgEntity;

import java.util.ArrayList;

/**
 * 通行详情界面
 */

public class PassDetailAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied; getCount and getView read it live, so changes the owner makes
     * appear after a notify call.
     */
    private ArrayList<PassMsgEntity> mList;
    private int mType;


    public PassDetailAdapter(Context context,ArrayList<PassMsgEntity> mList){

        this.mList = mList;
        this.mContext = context;
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
    public View getView(int position, View convertView, ViewGroup parent) {

        PassMsgEntity msgEntity = mList.get(position);
        // A null record skips binding, and the incoming convertView is returned unchanged.
        if (msgEntity != null){

            ViewHolder vHolder = null;
            if (convertView == null){
                vHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_listview_pass_detail,null);
                vHolder.tvCarId = (TextView)convertView.findViewById(R.id.tv_carId_listview_pd);
                vHolder.tvMoney = (TextView)convertView.findViewById(R.id.tv_money_listview_pd);
                vHolder.tvTime = (TextView)convertView.findViewById(R.id.tv_time_listview_pd);
                vHolder.tvAddress = (TextView)convertView.findViewById(R.id.tv_address_listview_pd);

                convertView.setTag(vHolder);


            }else{

                vHolder = (ViewHolder)convertView.getTag();
            }

            try{

                Float.parseFloat(msgEntity.getMergerMoney());
            }catch (NumberFormatException e){

                e.printStackTrace();
            }
            vHolder.tvCarId.setText(""+msgEntity.getCarID());
            vHolder.tvTime.setText(""+msgEntity.getTransitTime());
            vHolder.tvAddress.setText(msgEntity.getInStation() + "  -  " + msgEntity.getOutStation());
            // Example: a pass money of "12.5" is shown as "-12.50"; a string that does not parse
            // as a number throws NumberFormatException out of getView.
            vHolder.tvMoney.setText("-"+ String.format("%.2f",Float.parseFloat(msgEntity.getPassMoney())));
        }

        return convertView;
    }

    /**
     * Caches the four text views of one row so that a recycled row skips findViewById.
     */
    class ViewHolder{

        TextView tvTime;
        TextView tvAddress;
        TextView tvMoney;
        TextView tvCarId;
    }


}
