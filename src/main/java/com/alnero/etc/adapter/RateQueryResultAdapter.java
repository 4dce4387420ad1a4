/*
 * Drives an animated expandable list of rate query results. Each group is one RateEntity showing
 * its road id, road length and the first car entry's pass money. Each child is one entry of that
 * road's car detail list. A child row shows a vehicle class label derived from the child position,
 * its pass money, and one dynamically built line per merged-charge entry, read from the merger
 * money array at the same child position. Tapping a group's map area starts RateMapActivity with
 * that group's RateEntity attached, and group and child views are recycled through holders kept in
 * the view tag.
 */
package com.alnero.etc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.activity.rateQuery.RateMapActivity;
import com.alnero.etc.entity.RateCarEntity;
import com.alnero.etc.entity.RateCarMergerEntity;
import com.alnero.etc.entity.RateEntity;
import com.alnero.etc.utils.TransNumberUtil;
import com.alnero.etc.widget.AnimatedExpandableListView;
import com.alnero.support.utils.DensityUtil;

import java.util.ArrayList;

public class RateQueryResultAdapter  extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private Activity mContext;
    private LayoutInflater mInflater;
    /**
     * Each RateEntity must carry a non-null car detail list, because the child count, the group
     * row and the child rows all read it.
     */
    private ArrayList<RateEntity> mList;

    public RateQueryResultAdapter(Activity context, ArrayList<RateEntity> list){

        this.mContext = context;
        this.mList = list;
        this.mInflater = LayoutInflater.from(mContext);
    }


    @Override
    public int getGroupCount() {

        return mList.size();
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {

        return mList.get(groupPosition).getCarsDetailList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return mList.get(groupPosition).getCarsDetailList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final RateEntity rateEntity = mList.get(groupPosition);

        // The group row shows the first car entry's money, so every car detail list needs at least
        // one element; an empty list throws IndexOutOfBoundsException here.
        RateCarEntity firstCar = mList.get(groupPosition).getCarsDetailList().get(0);

        ViewGroupHolder vHolder = null;
        if (convertView == null){

            vHolder = new ViewGroupHolder();
            convertView = mInflater.inflate(R.layout.item_listview_rate_query_result,parent,false);
            vHolder.tvRoadId = (TextView)convertView.findViewById(R.id.tv_roadid_rqr);
            vHolder.tvRoadLength = (TextView)convertView.findViewById(R.id.tv_road_length_rqr);
            vHolder.tvFirstCarMoney = (TextView)convertView.findViewById(R.id.tv_first_car_money_rqr);
            vHolder.viewSkipToMap = convertView.findViewById(R.id.ll_skiptodetail_rqr);

            convertView.setTag(vHolder);

        }else{

            vHolder = (ViewGroupHolder)convertView.getTag();
        }

        vHolder.tvRoadId.setText(""+rateEntity.getRoadId());
        vHolder.tvRoadLength.setText(""+rateEntity.getLength());
        // Pass money is a string parsed with Float.valueOf; for example "35" shows as "35.00", and
        // a non-numeric string throws NumberFormatException.
        vHolder.tvFirstCarMoney.setText(""+ String.format("%.2f",Float.valueOf(firstCar.getPassMoney())));
        // A new listener is set on every bind so that a recycled row opens the map for the entity
        // it now shows, not the one it was first inflated for.
        vHolder.viewSkipToMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, RateMapActivity.class);
                // putExtra only accepts an object of this kind if RateEntity is Serializable or
                // Parcelable, and the key "rateEntity" is what the receiving activity must look
                // up.
                intent.putExtra("rateEntity",rateEntity);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        RateCarEntity rateCarEntity = mList.get(groupPosition).getCarsDetailList().get(childPosition);

        ViewChildHolder vHolder = null;
        if (convertView == null){

            vHolder = new ViewChildHolder();
            convertView = mInflater.inflate(R.layout.item_listview_rate_query_detail,parent,false);

            vHolder.tvCarNum = (TextView)convertView.findViewById(R.id.tv_carNum_detail_item);
            vHolder.tvPassMoney = (TextView)convertView.findViewById(R.id.tv_pass_money_rqd);
            vHolder.llMergerListLayout = (LinearLayout) convertView.findViewById(R.id.ll_merger_list_layout_rqd);

            convertView.setTag(vHolder);

        }else {
            vHolder = (ViewChildHolder) convertView.getTag();
        }

        // Positions 0 to 3 pass 1 to 4 to TransNumberUtil.transform, while positions 4 and 5 skip
        // ahead by one; for example, childPosition 4 passes "6" and childPosition 5 passes "7".
        if (childPosition == 4 || childPosition == 5){
            vHolder.tvCarNum.setText(TransNumberUtil.transform(""+(childPosition+2))+"类车");
        }else{
            vHolder.tvCarNum.setText(TransNumberUtil.transform(""+(childPosition+1))+"类车");
        }

        // A null merger list hides the container. Otherwise the container is emptied first,
        // because a recycled row may still hold lines from the entity it showed before.
        if (rateCarEntity.getMergerList() == null){
            vHolder.llMergerListLayout.setVisibility(View.GONE);
        }else{
            vHolder.llMergerListLayout.removeAllViews();
            vHolder.llMergerListLayout.setVisibility(View.VISIBLE);

            ArrayList<RateCarMergerEntity> listMerger = rateCarEntity.getMergerList();
            for (int i = 0;i<listMerger.size();i++){

                RateCarMergerEntity mergerEntity = listMerger.get(i);

                // Mode 1 adds a trailing asterisk to the title; any other mode adds nothing.
                String mode = mergerEntity.getMode() == 1 ? "*" :"";

                String mergerTitle = "合并收费（"+mergerEntity.getAddress()+")"+mode;
                // Merger money is an array indexed by child position, so each merger entry needs
                // at least as many amounts as there are child rows; for example, childPosition 2
                // reads element 2.
                String mergerMoney = String.format("%.2f",Float.valueOf(mergerEntity.getMergerMoney()[childPosition])) + "元";
                addMergerMoneyView(vHolder.llMergerListLayout,mergerTitle,mergerMoney);
            }
        }

        // Uses the same two-decimal formatting as the group row, with a yuan suffix.
        vHolder.tvPassMoney.setText(String.format("%.2f",Float.valueOf(rateCarEntity.getPassMoney()))+"元");

        return convertView;
    }

    /**
     * 添加费用布局视图
     * @param llParent
     * @param title 标题
     * @param money 金额
     */
    public void addMergerMoneyView(ViewGroup llParent, String title, String money){

        // Builds one merger line: a RelativeLayout with the title centred and the amount aligned
        // right, appended to the parent. It is called once per merger entry, so the lines stack in
        // list order.
        RelativeLayout relativeLayout = new RelativeLayout(mContext);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // The top margin of 15 goes through DensityUtil.dip2px before being set.
        layoutParams.setMargins(0, DensityUtil.dip2px(mContext,15),0,0);

        TextView tvTitle = new TextView(mContext);
        TextView tvMoney = new TextView(mContext);

        RelativeLayout.LayoutParams rlTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams rlMoneyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL );

        tvTitle.setTextSize(14);
        tvTitle.setTextColor(mContext.getResources().getColor(R.color.txt_333));
        tvTitle.setText(title);

        rlMoneyParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The right margin of 20 goes through DensityUtil.dip2px, keeping the amount clear of the
        // row edge.
        rlMoneyParams.setMargins(0,0, DensityUtil.dip2px(mContext,20),0);
        tvMoney.setTextSize(14);
        tvMoney.setTextColor(mContext.getResources().getColor(R.color.txt_red));
        tvMoney.setText(money);

        relativeLayout.addView(tvTitle,rlTitleParams);
        relativeLayout.addView(tvMoney,rlMoneyParams);

        llParent.addView(relativeLayout,layoutParams);

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports itself selectable, so child rows can receive clicks from the list.
        return true;
    }

    class ViewGroupHolder{

        TextView tvRoadId;
        TextView tvRoadLength;
        TextView tvFirstCarMoney;
        View viewSkipToMap;
    }

    class ViewChildHolder{

        TextView tvCarNum;
        TextView tvPassMoney;
        LinearLayout llMergerListLayout;
    }
}
