/*
 * Gives an expandable list fade animations on child rows when a group opens or closes. The adapter
 * subclass keeps a set of group positions that are currently animating. expandGroupWithAnimation
 * puts a group in that set for DURATION ms, so each child row that getChildView builds during that
 * time starts a fade-in. Collapsing works on rows already on screen: the group's visible children
 * fade out first, and the group collapses only after the fade ends. Animation applies only when
 * the adapter given to setAdapter extends AnimatedExpandableListAdapter.
 */
package com.alnero.etc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.Set;

/**
 * 展开、收起分组时子项渐显、渐隐的ExpandableListView，需配合AnimatedExpandableListAdapter使用
 */
public class AnimatedExpandableListView extends ExpandableListView {
	private static final long DURATION = 250;
	private AnimatedExpandableListAdapter adapter;

	public AnimatedExpandableListView(Context context) {
		super(context);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// With any other adapter, this.adapter is left as it was; while it is null,
		// expandGroupWithAnimation skips the fade set-up and simply expands.
		if (adapter instanceof AnimatedExpandableListAdapter) {
			this.adapter = (AnimatedExpandableListAdapter) adapter;
		}
	}

	public boolean expandGroupWithAnimation(final int groupPos) {
		if (adapter != null) {
			// The group is marked before expandGroup so the child views built by the resulting
			// layout find it in the set; removing it after DURATION stops later rebinds, such as
			// scrolling, from fading again.
			adapter.animatingGroups.add(groupPos);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					adapter.animatingGroups.remove(groupPos);
				}
			}, DURATION);
		}
		return expandGroup(groupPos);
	}

	public boolean collapseGroupWithAnimation(final int groupPos) {
		boolean animated = false;
		// Only attached rows are checked, each mapped to its flat list position through
		// getFirstVisiblePosition() + i.
		for (int i = 0; i < getChildCount(); i++) {
			long pos = getExpandableListPosition(getFirstVisiblePosition() + i);
			if (getPackedPositionType(pos) == PACKED_POSITION_TYPE_CHILD
					&& getPackedPositionGroup(pos) == groupPos) {
				getChildAt(i).startAnimation(fade(1, 0));
				animated = true;
			}
		}
		// If none of the group's children are on screen, the group collapses at once and
		// collapseGroup's own result is returned.
		if (!animated) {
			return collapseGroup(groupPos);
		}
		// The collapse waits until the fade is over, or the rows would disappear before the
		// animation shows; true is returned without knowing collapseGroup's result.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				collapseGroup(groupPos);
			}
		}, DURATION);
		return true;
	}

	private static Animation fade(float from, float to) {
		Animation a = new AlphaAnimation(from, to);
		a.setDuration(DURATION);
		a.setFillAfter(false);
		return a;
	}

	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
		private final Set<Integer> animatingGroups = new HashSet<Integer>();

		public abstract int getRealChildrenCount(int groupPosition);

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent);

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			View v = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			if (animatingGroups.contains(groupPosition)) {
				v.startAnimation(fade(0, 1));
			}
			return v;
		}
	}
}
