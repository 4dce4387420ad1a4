/*
 * Builds the pages and page-indicator dots for an image carousel. setCircleImageLayout must be
 * called first to size the array that getCircleImageLayout fills. Each dot gets the d2 background
 * when its index equals pageIndex, otherwise d1. setPageIndex only changes the index used for dots
 * created after it; dots that already exist keep their background.
 */
package com.alnero.etc.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnero.etc.R;

/**
 * 生成图片轮播的页面和页码圆点，当前页圆点为d2，其余为d1
 */
public class SlideImageLayout {
	private final Context mContext;
	private ImageView[] mCircleViews;
	private int pageIndex = 0;

	public SlideImageLayout(Context context) {
		mContext = context;
	}

	/**
	 * @param size 页数
	 */
	public void setCircleImageLayout(int size) {
		mCircleViews = new ImageView[size];
	}

	/**
	 * 一页：铺满显示图片resId
	 */
	public View getSlideImageLayout(int resId) {
		LinearLayout layout = new LinearLayout(mContext);
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setImageResource(resId);
		layout.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return layout;
	}

	/**
	 * 第index页的圆点
	 */
	public ImageView getCircleImageLayout(int index) {
		ImageView iv = new ImageView(mContext);
		iv.setBackgroundResource(index == pageIndex ? R.drawable.d2 : R.drawable.d1);
		// index must be below the size given to setCircleImageLayout, or this throws.
		mCircleViews[index] = iv;
		return iv;
	}

	/**
	 * 把view放进宽width、高height（px）且左右留白的布局中
	 */
	public View getLinearLayout(View view, int width, int height) {
		LinearLayout layout = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.setMargins(width / 2, 0, width / 2, 0);
		layout.addView(view, params);
		return layout;
	}

	public void setPageIndex(int index) {
		pageIndex = index;
	}
}
