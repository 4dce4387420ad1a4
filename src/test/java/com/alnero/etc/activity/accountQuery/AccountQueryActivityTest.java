/*
 * Tests the recharge query screen, reached through its home tile after login. The default period
 * is empty, a start date after today is refused, a November start finds one recharge of 600.00,
 * and 全部 lists more rows. The second test pages through 20 reseeded recharges and checks that a
 * new query returns to page one. rows reads the list's count, and tap and swipeUp feed raw touch
 * events.
 */
package com.alnero.etc.activity.accountQuery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnero.etc.AppHost;
import com.alnero.etc.MenuTiles;
import com.alnero.etc.R;
import com.alnero.etc.activity.personalcenter.Logins;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountQueryActivityTest {

	@Test
	public void tileAfterLoginListsRechargesOfTheChosenPeriodAndAllMovements() {
		Activity aq = MenuTiles.openLoggedIn(AppHost.launch(), "充值查询", "zhangsan", "123456");
		assertTrue(String.valueOf(aq), aq instanceof AccountQueryActivity);
		View loading = aq.findViewById(R.id.rl_dialog_loading_parent_aq);
		// Results are only read after the loading overlay is gone; an earlier check could still
		// see the empty list.
		AppHost.waitFor(() -> loading.getVisibility() == View.GONE);
		// the last 20 days hold no recharge
		assertEquals(0, rows(aq));
		// a start after today is refused
		Logins.pickDate(aq, R.id.tv_fromTime_account_query, 2099, 0, 1);
		AppHost.waitFor(() -> "设置无效：必须小于或等于最大时间".equals(ShadowToast.getTextOfLatestToast()));
		// Months are zero-based here (elsewhere 4 yields May), so 10 picks 1 November 2026.
		Logins.pickDate(aq, R.id.tv_fromTime_account_query, 2026, 10, 1);
		AppHost.waitFor(() -> rows(aq) == 1);
		ListView list = aq.findViewById(R.id.lv_fragment_base_aq);
		assertEquals("+600.00", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_money_listview_aq)).getText().toString());
		// 全部: the recharge, the seeded pre-allocations and load (and any other job's since the server started)
		tap(aq.findViewById(R.id.tv_account_query_all));
		AppHost.waitFor(() -> rows(aq) >= 4);
	}

	@Test
	public void aNewQueryAfterScrollingToPageTwoListsPageOneAgain() throws Exception {
		AppHost.startServer();
		// 19 more November recharges for zhangsan's account: 20 rows, two pages of 15
		AppHost.reseedWith(d -> {
			// Each copy keeps the first recharge's fields and changes only its time. With the
			// seeded one, that gives 20 rows from 1 November: 15 on page one and 5 on page two.
			for (int day = 1; day <= 19; day++) {
				JsonObject r = d.getAsJsonArray("recharges").get(0).getAsJsonObject().deepCopy();
				r.addProperty("time", String.format("2026-11-%02d 10:00:00", day));
				d.getAsJsonArray("recharges").add(r);
			}
		});
		Activity aq = MenuTiles.openLoggedIn(AppHost.launch(), "充值查询", "zhangsan", "123456");
		Logins.pickDate(aq, R.id.tv_fromTime_account_query, 2026, 10, 1);
		AppHost.waitFor(() -> rows(aq) == 15);
		// Dragging to the end of the list loads page two, so the count rises from 15 to 20.
		swipeUp(aq.findViewById(R.id.lv_fragment_base_aq));
		AppHost.waitFor(() -> rows(aq) == 20);
		tap(aq.findViewById(R.id.tv_account_query_recharge));
		// Waiting for the count to change first keeps the check from reading the old 20 rows. A
		// count of 15 shows the new query started again at page one.
		AppHost.waitFor(() -> rows(aq) != 20);
		assertEquals(15, rows(aq));
	}

	/** Drags the list up by a few screens, slowly, and lets go. */
	static void swipeUp(View v) {
		// Sixty moves of 50 pixels each, 100 ms apart, drag 3000 pixels upward over six seconds.
		// The up event comes 100 ms after the last move, at the same point (y = -2700).
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		for (int i = 1; i <= 60; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 10, 300 - 50 * i, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 6100, MotionEvent.ACTION_UP, 10, 300 - 3000, 0));
	}

	/**
	 * A down and an up at the same point and instant go through the view's touch handling the way
	 * a finger tap does.
	 */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * Gives 0 both when the list is missing and when it has no adapter yet, so waits can poll
	 * before the first load.
	 */
	static int rows(Activity aq) {
		ListView l = aq.findViewById(R.id.lv_fragment_base_aq);
		return l == null || l.getAdapter() == null ? 0 : l.getCount();
	}
}
