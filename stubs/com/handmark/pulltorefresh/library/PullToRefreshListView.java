// Stand-in for PullToRefresh's PullToRefreshListView: a plain ListView with no pull gesture; it keeps the mode and listener it is given.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Nothing in this view calls the stored refresh listener.
 */
public class PullToRefreshListView extends ListView implements PullToRefreshBase<ListView> {
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<ListView> listener;

	private final ILoadingLayout loadingLayout = new ILoadingLayout() {
		public void setLoadingDrawable(Drawable drawable) {
		}

		public void setPullLabel(CharSequence label) {
		}

		public void setRefreshingLabel(CharSequence label) {
		}

		public void setReleaseLabel(CharSequence label) {
		}
	};

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public Mode getMode() {
		return mode;
	}

	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return loadingLayout;
	}

	public void setOnRefreshListener(OnRefreshListener2<ListView> listener) {
		this.listener = listener;
	}

	public OnRefreshListener2<ListView> getOnRefreshListener() {
		return listener;
	}

	/**
	 * Empty here; the library's version ends the refreshing state and resets the header.
	 */
	public void onRefreshComplete() {
	}
}
