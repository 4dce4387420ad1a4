/*
 * Keeps at most one RadioButton checked among buttons nested at any depth under this layout. After
 * inflation, bindButtons walks the child tree once, gives buttons without an id a generated one,
 * records the last checked button and attaches one shared listener to each button. When a button
 * becomes checked, that listener unchecks the previously recorded button through
 * setCheckedStateForView, records the new id and reports it. mProtectFromCheckedChange is set
 * around that programmatic uncheck so the listener ignores it.
 */
package com.alnero.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组：RadioButton可以放在任意层的子布局中，同一时间只有一个选中
 */
public class MyRadioGroup extends LinearLayout {
	/**
	 * Id of the button currently recorded as checked; View.NO_ID means none has been recorded yet.
	 */
	private int mCheckedId = View.NO_ID;
	private boolean mProtectFromCheckedChange;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Ignores uncheck events and the uncheck issued from setCheckedStateForView, so
			// clearing the old button neither re-enters this logic nor notifies the listener.
			if (mProtectFromCheckedChange || !isChecked) {
				return;
			}
			// Re-checking the same button leaves it alone; otherwise the old one is cleared first,
			// e.g. going from A to B unchecks A and then records B.
			if (mCheckedId != View.NO_ID && mCheckedId != buttonView.getId()) {
				setCheckedStateForView(mCheckedId, false);
			}
			mCheckedId = buttonView.getId();
			if (mOnCheckedChangeListener != null) {
				mOnCheckedChangeListener.onCheckedChanged(MyRadioGroup.this, mCheckedId);
			}
		}
	};

	public MyRadioGroup(Context context) {
		super(context);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindButtons(this);
	}

	private void bindButtons(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof RadioButton) {
				RadioButton rb = (RadioButton) child;
				// A generated id lets mCheckedId and findViewById tell buttons apart even when the
				// layout gave them none.
				if (rb.getId() == View.NO_ID) {
					rb.setId(View.generateViewId());
				}
				// If the layout checks several buttons, each later one unchecks the one before, so
				// the last checked button in tree order wins.
				if (rb.isChecked()) {
					if (mCheckedId != View.NO_ID) {
						setCheckedStateForView(mCheckedId, false);
					}
					mCheckedId = rb.getId();
				}
				rb.setOnCheckedChangeListener(mChildListener);
			} else if (child instanceof ViewGroup) {
				bindButtons((ViewGroup) child);
			}
		}
	}

	private void setCheckedStateForView(int viewId, boolean checked) {
		View checkedView = findViewById(viewId);
		if (checkedView instanceof RadioButton) {
			// Raised around setChecked so the shared child listener returns early for this
			// programmatic change.
			mProtectFromCheckedChange = true;
			((RadioButton) checkedView).setChecked(checked);
			mProtectFromCheckedChange = false;
		}
	}

	public int getCheckedRadioButtonId() {
		return mCheckedId;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(MyRadioGroup group, int checkedId);
	}
}
