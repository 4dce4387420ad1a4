// Stand-in for PullToRefresh's PullToRefreshBase: the refresh modes and listener a pull-to-refresh view takes.
package com.handmark.pulltorefresh.library;

import android.view.View;

public interface PullToRefreshBase<T extends View> {
	enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}
}
