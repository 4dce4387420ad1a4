/*
 * A ViewPager whose swipe paging can be switched off: while isScrollable is false it neither
 * intercepts nor handles touches, so pages change only through code.
 */
package com.alnero.etc.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止手指滑动翻页的ViewPager（setCurrentItem仍可翻页）
 */
public class CanotSlidingViewpager extends ViewPager {
	private boolean isScrollable = true;

	public CanotSlidingViewpager(Context context) {
		super(context);
	}

	public CanotSlidingViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollble(boolean scrollable) {
		isScrollable = scrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isScrollable && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves the touch with the page's children.
		return isScrollable && super.onInterceptTouchEvent(ev);
	}
}
