/*
 * Opens TrafficInfoActivity from a launched app and checks that the served traffic events fill its
 * list, the loading view is hidden, and a tap on a row adds that event's detail.
 */
package com.alnero.etc.activity.trafficinfo;

import static com.alnero.etc.activity.personalcenter.Logins.texts;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alnero.etc.AppHost;
import com.alnero.etc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrafficInfoActivityTest {

	@Test
	public void showsTheServedTrafficEventsAndATapExpandsTheDetail() {
		Activity main = AppHost.launch();
		Activity traffic = AppHost.open(new Intent(main, TrafficInfoActivity.class));
		ListView list = traffic.findViewById(R.id.Lv_trafficinfo);
		AppHost.waitFor(() -> list.getAdapter() != null);
		assertEquals(View.GONE, traffic.findViewById(R.id.trafficinfo_loadLayout).getVisibility());
		assertEquals(1, list.getCount());
		// The row is built straight from the adapter, and the same view is passed to the item
		// click, so the expanded detail is read from that view; texts gives each text followed by
		// a bar.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("杭宁高速杭州段往南京方向施工|发生时间：2026-12-17 08:00:00|", texts(row));
		list.performItemClick(row, 0, 0);
		assertEquals("杭宁高速杭州段往南京方向施工|发生时间：2026-12-17 08:00:00|K120处施工，占用第二车道|", texts(row));
	}
}
