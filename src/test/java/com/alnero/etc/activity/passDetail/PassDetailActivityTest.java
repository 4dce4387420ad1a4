package com.alnero.etc.activity.passDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.alnero.etc.AppHost;
import com.alnero.etc.MenuTiles;
import com.alnero.etc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PassDetailActivityTest {

	@Test
	public void tileAfterLoginListsThePassesOfAllCarsAndThePickedCar() {
		Activity pd = MenuTiles.openLoggedIn(AppHost.launch(), "通行明细", "zhangsan", "123456");
		assertTrue(String.valueOf(pd), pd instanceof PassDetailActivity);
		TextView total = pd.findViewById(R.id.tv_pass_detail_all_pass_money);
		AppHost.waitFor(() -> pd.findViewById(R.id.lv_fragment_access_records) != null
				&& ((ListView) pd.findViewById(R.id.lv_fragment_access_records)).getCount() > 0);
		assertEquals("65.50元", total.getText().toString());
		pd.findViewById(R.id.ll_access_records_select_car).performClick();
		Activity cars = AppHost.next(pd);
		ListView carList = cars.findViewById(R.id.lv_select_car);
		AppHost.waitFor(() -> carList.getAdapter() != null && carList.getCount() == 2);
		carList.performItemClick(carList.getAdapter().getView(1, null, carList), 1, 1);
		assertTrue(cars.isFinishing());
		shadowOf(pd).receiveResult(shadowOf(pd).getNextStartedActivityForResult().intent, shadowOf(cars).getResultCode(),
				shadowOf(cars).getResultIntent());
		AppHost.waitFor(() -> "35.50元".contentEquals(total.getText()));
		assertEquals("浙A67890", ((TextView) pd.findViewById(R.id.tv_pass_detail_bar_select_car)).getText().toString());
	}
}
