/*
 * Opens the appointments screen directly after logging in. A customer-account user sees one
 * appointment, and its detail screen lists the appointment's fields; a registered user with none
 * sees the empty hint. Rows are compared through Logins.texts, which joins the texts of the
 * visible TextViews with '|' after each.
 */
package com.alnero.etc.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alnero.etc.AppHost;
import com.alnero.etc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyAppointmentsActivityTest {

	@Test
	public void customerSeesItsAppointmentAndOpensItsDetail() {
		Logins.login(2, "3301000001", "654321");
		Activity mine = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), MyAppointmentsActivity.class));
		ListView rows = (ListView) mine.findViewById(R.id.myappointmentsListView);
		// The test waits for a laid-out child, not just the adapter count, so that getChildAt(0)
		// below returns the row.
		AppHost.waitFor(() -> rows.getChildCount() > 0);
		assertEquals(1, rows.getCount());
		assertEquals("预约编号：1|预约时间：2026-12-10 15:20:00|", Logins.texts(rows.getChildAt(0)));

		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity detail = AppHost.next(mine);
		assertTrue(String.valueOf(detail), detail instanceof AppointmentsActivity);
		// The detail's texts are read only once their layout is visible, because Logins.texts
		// returns an empty string for a view that is not visible.
		AppHost.waitFor(() -> detail.findViewById(R.id.appointments_textsLayout).getVisibility() == View.VISIBLE);
		assertEquals("预约编号：1|提交时间：2026-12-20 10:00:00|姓　　名：张三|身  份  证：330106199001011234|"
				+ "手机号码：13800000001|联系地址：杭州市西湖区文三路1号|办理网点：杭州文三路营业厅|"
				+ "车 牌  号 码：浙A88888|车 牌  颜 色：[蓝]|车辆识别码：|车型座位数：5座|通行卡类型：储值卡|",
				Logins.texts(detail.findViewById(R.id.appointments_textsLayout)));
	}

	@Test
	public void userWithoutAppointmentsSeesTheRefreshHint() {
		Logins.login(1, "lisi", "123456");
		Activity mine = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), MyAppointmentsActivity.class));
		AppHost.waitFor(() -> mine.findViewById(R.id.myappointments_list_loadLayout).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.myappointments_nomessage).getVisibility());
		assertEquals("还没有数据，请点击刷新", Logins.text(mine, R.id.nomessage_Tv));
	}
}
