/*
 * Exercises the pass-detail screen after logging in through its tile. The first test picks
 * December 2026 and checks the all-cars total, then picks the second car in the car list and
 * checks that car's total and plate, and finally checks that a month later than the current one is
 * refused with a toast. The second test picks November 2026 and checks its single pass, its total
 * and the range's end date. Month arguments to Logins.pickDate count from 0.
 */
package com.alnero.etc.activity.passDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnero.etc.AppHost;
import com.alnero.etc.MenuTiles;
import com.alnero.etc.R;
import com.alnero.etc.activity.personalcenter.Logins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PassDetailActivityTest {

	@Test
	public void tileAfterLoginListsThePassesOfAllCarsAndThePickedCarAndRefusesALaterMonth() {
		Activity pd = MenuTiles.openLoggedIn(AppHost.launch(), "通行明细", "zhangsan", "123456");
		assertTrue(String.valueOf(pd), pd instanceof PassDetailActivity);
		TextView total = pd.findViewById(R.id.tv_pass_detail_all_pass_money);
		View loading = pd.findViewById(R.id.rl_dialog_loading_parent_pd);
		AppHost.waitFor(() -> loading.getVisibility() == View.GONE);
		// the seeded passes are of December 2026
		Logins.pickDate(pd, R.id.tv_select_month_access_records, 2026, 11, 1);
		AppHost.waitFor(() -> pd.findViewById(R.id.lv_fragment_access_records) != null
				&& ((ListView) pd.findViewById(R.id.lv_fragment_access_records)).getCount() > 0
				&& "65.50元".contentEquals(total.getText()));
		pd.findViewById(R.id.ll_access_records_select_car).performClick();
		Activity cars = AppHost.next(pd);
		ListView carList = cars.findViewById(R.id.lv_select_car);
		AppHost.waitFor(() -> carList.getAdapter() != null && carList.getCount() == 2);
		carList.performItemClick(carList.getAdapter().getView(1, null, carList), 1, 1);
		assertTrue(cars.isFinishing());
		// Robolectric does not hand the car list's result back by itself. The result code and
		// intent that the list set are therefore delivered to the pass-detail screen, matched to
		// the intent it started for a result.
		shadowOf(pd).receiveResult(shadowOf(pd).getNextStartedActivityForResult().intent, shadowOf(cars).getResultCode(),
				shadowOf(cars).getResultIntent());
		// 35.50元 is the second car's part of the 65.50元 all-cars total, which leaves 30.00元 for
		// the remaining passes.
		AppHost.waitFor(() -> "35.50元".contentEquals(total.getText()));
		assertEquals("浙A67890", ((TextView) pd.findViewById(R.id.tv_pass_detail_bar_select_car)).getText().toString());
		// a month after this one is refused
		Logins.pickDate(pd, R.id.tv_select_month_access_records, 2099, 0, 1);
		AppHost.waitFor(() -> "设置无效：必须小于或等于当前年月".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aPickedEarlierMonthListsOnlyThatMonth() {
		Activity pd = MenuTiles.openLoggedIn(AppHost.launch(), "通行明细", "zhangsan", "123456");
		TextView total = pd.findViewById(R.id.tv_pass_detail_all_pass_money);
		View loading = pd.findViewById(R.id.rl_dialog_loading_parent_pd);
		// November 2026, which the seed holds one pass of; its other passes are of December 2026
		AppHost.waitFor(() -> loading.getVisibility() == View.GONE);
		// Month 10, counted from 0, is November. The wait below also requires the month label to
		// show November, so the checks after it read that month's load.
		Logins.pickDate(pd, R.id.tv_select_month_access_records, 2026, 10, 1);
		AppHost.waitFor(() -> "2026年11月".equals(Logins.text(pd, R.id.tv_select_month_access_records))
				&& loading.getVisibility() == View.GONE);
		assertEquals("20.00元", total.getText().toString());
		assertEquals(1, ((ListView) pd.findViewById(R.id.lv_fragment_access_records)).getCount());
		assertEquals("2026-11-30", Logins.text(pd, R.id.tv_toTime_access_records));
	}
}
