/*
 * Feeds a ViewPager an effectively endless carousel. It reports 6000 pages and maps each page
 * position onto the view list by remainder, so the same View objects are reused as the user
 * swipes.
 */
package com.alnero.etc.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 顶部轮播的
 * 适配
 */
public class TopMonthAdapter extends PagerAdapter {

    // 设置最大的条目数
    public static final int COUNT_MAX = 6000;

    // 存放界面的集合
    private ArrayList<View> views;

    public TopMonthAdapter(ArrayList<View> views) {
        super();
        this.views = views;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 计算当前条目的位置，防止数组越界
        int item = position % views.size();
        // For example, with 3 views, position 4 maps to views.get(1); an empty list makes the
        // remainder throw ArithmeticException.
        View view = views.get(item);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 计算当前条目的位置，防止数组越界
        int item = position % views.size();
        // Removes the view by the same remainder mapping that instantiateItem used.
        container.removeView(views.get(item));
    }

    @Override
    public int getCount() {
        return COUNT_MAX;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the View itself as the page key.
        return view == object;
    }

}
