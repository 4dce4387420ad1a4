/*
 * Pages through a fixed list of ready-made Views in a ViewPager. Each page is added to the
 * container when instantiated and removed when destroyed, and the view itself serves as the page
 * key.
 */
package com.alnero.etc.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FunctionDetailIntroAdapter extends PagerAdapter{
	
	private ArrayList<View> views;
	
	
	public FunctionDetailIntroAdapter(ArrayList<View> views) {
		this.views =views;
	}
	
	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Since instantiateItem returns the view, an identity comparison is enough to match a page
		// to its key.
		return view==object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	

}
