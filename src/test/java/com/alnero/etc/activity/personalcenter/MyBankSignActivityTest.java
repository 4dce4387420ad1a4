/*
 * Logs in as a registered user and opens the bank-signing screen directly. It checks the screen's
 * single row and the detail screen that row opens.
 */
package com.alnero.etc.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alnero.etc.AppHost;
import com.alnero.etc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyBankSignActivityTest {

	@Test
	public void registeredUserSeesItsSigningAndOpensIt() {
		Logins.login(1, "zhangsan", "123456");
		Activity mine = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), MyBankSignActivity.class));
		// The list is found by the myappointmentsListView id, the same id the appointments screen
		// uses.
		ListView rows = (ListView) mine.findViewById(R.id.myappointmentsListView);
		AppHost.waitFor(() -> rows.getChildCount() > 0);
		assertEquals(1, rows.getCount());
		// In the row, the labels are padded with spaces and a tab before the colon, while the
		// detail screen below shows the same values with plain labels.
		assertEquals("车 牌 号 码\t：浙A12345|用 户 名 称\t：张三|手 机 号 码\t：13800000001|签 约 银 行\t：ICBC|"
				+ "签 约 时 间\t：2026-10-01 10:00:00|", Logins.texts(rows.getChildAt(0)));

		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity detail = AppHost.next(mine);
		assertTrue(String.valueOf(detail), detail instanceof MyBankSignDetailActivity);
		assertEquals("用户名称：张三", Logins.text(detail, R.id.tv_mybanksigndetail_name));
		assertEquals("手机号码：13800000001", Logins.text(detail, R.id.tv_mybanksigndetail_mobilephone));
		assertEquals("签约时间：2026-10-01 10:00:00", Logins.text(detail, R.id.tv_mybanksigndetail_time));
		assertEquals("签约银行：ICBC", Logins.text(detail, R.id.tv_mybanksigndetail_banksign));
		assertEquals("车牌号码：浙A12345", Logins.text(detail, R.id.tv_mybanksigndetail_carNo));
	}
}
