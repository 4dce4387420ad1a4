/*
 * A ViewFlipper that starts cycling its child views by itself once attached, every 4000 ms, with
 * the system fade-in and fade-out animations.
 */
package com.alnero.etc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * 轮播：布局中放入的子视图（如图片）每4秒自动切换一次
 */
public class SlideShowView extends ViewFlipper {

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(4000);
		setAutoStart(true);
		setInAnimation(context, android.R.anim.fade_in);
		setOutAnimation(context, android.R.anim.fade_out);
	}
}
