/*
 * Checks the service-information tab. The news, guide and policy lists must load, and the news
 * list opens a detail screen. With the network off, the page shown before stays in place and a
 * toast appears. When nothing has loaded yet, an offline tab shows a touch-to-refresh view that
 * loads once the network is back.
 */
package com.alnero.etc.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnero.etc.AppHost;
import com.alnero.etc.R;
import com.alnero.etc.activity.serverinfo.NewsDetailActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerInfoFragmentTest {

	@Test
	public void newsGuideAndPolicyListsOpenTheirDetailAndPageOneIsCached() {
		Activity main = AppHost.launch();
		main.findViewById(R.id.serverInfo_layout).performClick();
		AppHost.waitFor(() -> texts(main).contains("ETC车道通行优惠通知"));
		ListView news = (ListView) main.findViewById(R.id.frag_newsListView);
		// Tapping the first news row opens its detail, which shows the same title under the news
		// heading.
		news.performItemClick(news.getChildAt(0), 0, 0);
		Activity detail = AppHost.next(main);
		assertTrue(String.valueOf(detail), detail instanceof NewsDetailActivity);
		assertEquals("ETC车道通行优惠通知", text(detail, R.id.newsdetail_news));
		assertEquals("2026-12-01", text(detail, R.id.newsdetail_time));
		assertEquals("新闻动态", text(detail, R.id.tvHead));

		main.findViewById(R.id.serverGuide_layout).performClick();
		AppHost.waitFor(() -> texts(main).contains("如何办理ETC卡"));
		main.findViewById(R.id.policy_layout).performClick();
		AppHost.waitFor(() -> texts(main).contains("收费公路车辆通行费政策"));

		network(false);
		// Leaving the tab and coming back makes it load again while offline.
		main.findViewById(R.id.etcAccount_layout).performClick();
		main.findViewById(R.id.serverInfo_layout).performClick();
		AppHost.waitFor(() -> "网络未连接".equals(ShadowToast.getTextOfLatestToast()));
		// The policy list shown before is still there after the failed reload.
		assertTrue(texts(main).toString(), texts(main).contains("收费公路车辆通行费政策"));
	}

	@Test
	public void offlineWithNothingCachedAsksForATouchThatFetchesOnceOnline() {
		network(false);
		Activity main = AppHost.launch();
		main.findViewById(R.id.serverInfo_layout).performClick();
		AppHost.waitFor(() -> texts(main).contains("网络未连接，可触摸刷新"));

		network(true);
		View empty = main.findViewById(R.id.frag_newsdynamic_nomessage);
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (1, 1) is the only touch sent; no up event follows.
		empty.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		AppHost.waitFor(() -> texts(main).contains("ETC车道通行优惠通知"));
	}

	static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Turning the network on sets a connected Wi-Fi network; turning it off leaves no active
		// network at all.
		shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	static List<String> texts(Activity a) {
		return EtcAccountFragmentTest.labels(a.getWindow().getDecorView());
	}

	static String text(Activity a, int id) {
		// Reads a TextView's current text by its id.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
