/*
 * Builds a fixed row of three equal-width text tabs in code and highlights one of them by text and
 * background colour. A tap first highlights the tapped tab, then reports its index to the
 * listener. The first tab is highlighted on construction.
 */
package com.alnero.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 卡片交易记录的标签栏：全部、圈存、消费，顺序与页面一致
 */
public class TabView extends LinearLayout {
	private static final String[] TITLES = {"全部", "圈存", "消费"};
	private static final int COLOR_SELECTED = 0xFF1E88E5;
	private static final int COLOR_NORMAL = 0xFF666666;
	private final TextView[] tabs = new TextView[TITLES.length];
	private OnTabClickListener mListener;

	public TabView(Context context) {
		this(context, null);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Ten density-independent pixels of vertical padding, e.g. 20 px at a density of 2.0.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < TITLES.length; i++) {
			// Copied to a final local so each click listener reports its own tab's index.
			final int index = i;
			TextView tv = new TextView(context);
			tv.setText(TITLES[i]);
			tv.setTextSize(15);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, pad, 0, pad);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setIndex(index);
					if (mListener != null) {
						mListener.OnTabClick(index);
					}
				}
			});
			tabs[i] = tv;
			// Zero width with weight 1 splits the row evenly among the three tabs.
			addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		setIndex(0);
	}

	/**
	 * The index is not range-checked: any value outside 0 to 2 leaves every tab in the normal
	 * colours.
	 */
	public void setIndex(int index) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
			tabs[i].setBackgroundColor(i == index ? 0xFFE3F2FD : 0xFFFFFFFF);
		}
	}

	public void setOnTabClickListener(OnTabClickListener listener) {
		mListener = listener;
	}

	public interface OnTabClickListener {
		void OnTabClick(int index);
	}
}
