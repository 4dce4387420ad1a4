/*
 * Drives the month-bill tile end to end under Robolectric. It logs in through the tile and steps
 * the screen back from last month to the seeded November 2026 bills. It checks the two car rows
 * and the 20.00元 total, then opens the first car and checks that the pass-detail screen shows that
 * car's single pass with the same total.
 */
package com.alnero.etc.activity.monthaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnero.etc.AppHost;
import com.alnero.etc.MenuTiles;
import com.alnero.etc.R;
import com.alnero.etc.activity.passDetail.PassDetailActivity;

import java.time.YearMonth;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonthAccountActivityTest {

	@Test
	public void tileAfterLoginShowsLastMonthsBillPerCarAndACarOpensItsPassesOfThatMonth() {
		Activity ma = MenuTiles.openLoggedIn(AppHost.launch(), "月账单", "zhangsan", "123456");
		assertTrue(String.valueOf(ma), ma instanceof MonthAccountActivity);
		// it opens on last month; the seeded bills are of November 2026
		YearMonth last = YearMonth.now().minusMonths(1);
		View loading = ma.findViewById(R.id.rl_dialog_loading_parent_ma);
		// This is the number of months to step back from last month to November 2026. With last
		// month January 2027 it is 2, so two clicks go from January to December to November; when
		// last month is November 2026 or earlier, the loop clicks nothing.
		for (long back = ChronoUnit.MONTHS.between(YearMonth.of(2026, 11), last); back > 0; back--) {
			// Each click first waits for the loading overlay to be gone, so each step starts from
			// a month whose load has settled.
			AppHost.waitFor(() -> loading.getVisibility() == View.GONE);
			ma.findViewById(R.id.tv_last_month_ma).performClick();
		}
		AppHost.waitFor(() -> ma.findViewById(R.id.lv_fragment_base_aq) != null
				&& ((ListView) ma.findViewById(R.id.lv_fragment_base_aq)).getCount() == 2);
		TextView total = ma.findViewById(R.id.tv_all_pass_money_am);
		AppHost.waitFor(() -> "20.00元".contentEquals(total.getText()));
		ListView cars = ma.findViewById(R.id.lv_fragment_base_aq);
		// The row is built from the adapter rather than read from the list's children, so the test
		// does not depend on the list having been laid out.
		View row = cars.getAdapter().getView(0, null, cars);
		assertTrue(((TextView) row.findViewById(R.id.tv_carId_listview_month_account)).getText().toString().startsWith("浙A12345 "));
		cars.performItemClick(row, 0, 0);
		Activity pd = AppHost.next(ma);
		assertTrue(String.valueOf(pd), pd instanceof PassDetailActivity);
		AppHost.waitFor(() -> pd.findViewById(R.id.lv_fragment_access_records) != null
				&& ((ListView) pd.findViewById(R.id.lv_fragment_access_records)).getCount() == 1);
		assertEquals("20.00元", ((TextView) pd.findViewById(R.id.tv_pass_detail_all_pass_money)).getText().toString());
	}
}
