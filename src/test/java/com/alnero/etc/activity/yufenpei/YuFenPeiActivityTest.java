/*
 * Drives the pre-allocation flow from the home tile to its result screen. After login, it ticks
 * the first of the two listed cards and checks that an amount above the account balance is refused
 * with a toast. A transfer of 50 must then start the result screen with the remaining balance in
 * its bundle. The result screen must list the transfer as successful and show that same balance.
 */
package com.alnero.etc.activity.yufenpei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alnero.etc.AppHost;
import com.alnero.etc.MenuTiles;
import com.alnero.etc.R;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YuFenPeiActivityTest {

	@Test
	public void tileAfterLoginMovesAccountMoneyOntoTheChosenCard() {
		Activity yfp = MenuTiles.openLoggedIn(AppHost.launch(), "预分配", "zhangsan", "123456");
		assertTrue(String.valueOf(yfp), yfp instanceof YuFenPeiActivity);
		ViewGroup cards = yfp.findViewById(R.id.llContainer);
		// The card rows appear only after a load, so the test waits until both are present before
		// ticking the first.
		AppHost.waitFor(() -> cards.getChildCount() == 2);
		((CheckBox) cards.getChildAt(0).findViewById(R.id.cb)).setChecked(true);
		yfp.findViewById(R.id.btn).performClick();
		Activity ing = AppHost.next(yfp);
		TextView balance = ing.findViewById(R.id.yufenpeiing_accountbalance);
		// 500.00 as seeded, less what other jobs have moved since the server started
		AppHost.waitFor(() -> balance.getText().toString().matches("\\d+\\.\\d\\d"));
		// This is the expected balance after the transfer, kept at the shown scale: a shown 500.00
		// gives 500.00 - 50 = 450.00, which is compared as a string below.
		String left = new BigDecimal(balance.getText().toString()).subtract(new BigDecimal(50)).toPlainString();
		TextView amount = ing.findViewById(R.id.yufenpeiing_fpmoneyEt);
		// more than the account holds
		amount.setText("600");
		ing.findViewById(R.id.yufenpeiing_Btn).performClick();
		// The toast says the account balance is insufficient.
		assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());
		amount.setText("50");
		ing.findViewById(R.id.yufenpeiing_Btn).performClick();
		AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// the balance left is handed on for the result screen to show until it has asked anew
		assertEquals(left, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
				.getBundleExtra("money_yufenpeiing").getString("accountmoney_yufenpeiing"));
		Activity result = AppHost.next(ing);
		assertTrue(String.valueOf(result), result instanceof YuFenPeiResultActivity);
		ListView list = result.findViewById(R.id.yufenpeiresult_listview);
		// The first row of the result list must carry the success label.
		assertEquals("成功", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvSuccess)).getText().toString());
		AppHost.waitFor(() -> true);
		assertEquals(left, ((TextView) result.findViewById(R.id.yufenpeiresult_accountbalance)).getText().toString());
	}
}
