/*
 * Builds one list row per TrafficInfoEntity and keeps each inflated row in a map keyed by position
 * instead of recycling the passed-in view. Caching the rows lets updateView reach every row
 * created so far and switch its detail text on or off. The activity calls updateView on item
 * clicks and then notifyDataSetChanged.
 */
package com.alnero.etc.activity.trafficinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.entity.TrafficInfoEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
*  实时路况适配器
*/
public class TrafficInfoAdapter extends BaseAdapter {
	Context context;
	List<TrafficInfoEntity> list;
	LayoutInflater inflater;
	private Map<Integer,View> views;

	public Map<Integer, View> getViews() {
		return views;
	}
	public TrafficInfoAdapter(Context ctx, List<TrafficInfoEntity> list) {
		this.context = ctx;
		this.list = list;
		inflater=LayoutInflater.from(context);
		views=new HashMap<Integer, View>();
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int postion) {
		// Returns the position itself, not the entity at that position.
		return postion;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup partent) {
		ViewHolder holder;
		// The supplied convertView is replaced by the cached row for this position, so a row is
		// never reused for another position and each position inflates once.
		convertView=views.get(position);
		if(convertView==null)
		{
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.lvitem_trafficinfo, null);
			holder.title=(TextView)convertView.findViewById(R.id.lvitem_trafficinfo_titleTv);
			holder.context=(TextView)convertView.findViewById(R.id.lvitem_trafficinfo_contextTv);
			holder.time=(TextView)convertView.findViewById(R.id.lvitem_trafficinfo_timeTv);
			convertView.setTag(holder);
			views.put(position, convertView);
		}
		else {
			holder=(ViewHolder)convertView.getTag();
		}
		
		TrafficInfoEntity entity=list.get(position);
		// The title joins the road name, "高速", the area name, "段", the direction and the event
		// name with no separators.
		holder.title.setText(entity.gettCnGsName()+"高速"+entity.gettAreaName()+"段"+entity.gettDirection()+entity.gettEventName());
		holder.context.setText(entity.gettContext());
		holder.time.setText("发生时间："+entity.gettLasttime());
		return convertView;
	}
	
	public void updateView(int position)
	{
		// Walks positions 0 to views.size()-1, expecting a cached row at each. The tapped row
		// flips between VISIBLE and GONE, and every other row is set to GONE.
		for (int i = 0; i < views.size(); i++) {
			View convertView=views.get(i);
			ViewHolder holder=(ViewHolder)convertView.getTag();
			if(i==position)
			{
				if(holder.context.getVisibility()==View.VISIBLE)
				{
					holder.context.setVisibility(View.GONE);
				}
				else {
					holder.context.setVisibility(View.VISIBLE);
				}
			}
			else {
				holder.context.setVisibility(View.GONE);
			}
		}
	}
	
	class ViewHolder{
		TextView title,context,time;
	}
}
