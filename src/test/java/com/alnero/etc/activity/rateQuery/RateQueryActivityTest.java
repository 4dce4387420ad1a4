/*
 * Runs the rate-query tile against the server data: the road and station spinners, a pair with no
 * rate, a pair whose rate shows on the result and map screens, and a seeded road with no name. The
 * first test goes query screen, result screen, map screen, using AppHost.next each time to get the
 * screen the last tap started.
 */
package com.alnero.etc.activity.rateQuery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnero.etc.AppHost;
import com.alnero.etc.MenuTiles;
import com.alnero.etc.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RateQueryActivityTest {

	@Test
	public void tilePicksRoadsAndStationsThenShowsTheRatesAndTheRouteMap() {
		Activity rq = MenuTiles.open(AppHost.launch(), "费率查询");
		Spinner startRoad = rq.findViewById(R.id.sp_start_road_name_rq);
		// Each spinner must hold its two entries before the query is tapped; the start road and
		// the end stations arrive separately.
		AppHost.waitFor(() -> startRoad.getCount() == 2 && ((Spinner) rq.findViewById(R.id.sp_end_toll_station_rq)).getCount() == 2);
		assertEquals("杭宁高速", startRoad.getSelectedItem());
		// as first shown: 杭州北 to 杭州东, a pair without a rate
		rq.findViewById(R.id.btn_query_rq).performClick();
		Activity none = AppHost.next(rq);
		TextView tips = none.findViewById(R.id.tvLoadTips);
		AppHost.waitFor(() -> "未查询到费率信息".contentEquals(tips.getText()));
		// the end on the start's road: its stations are loaded anew
		((Spinner) rq.findViewById(R.id.sp_end_road_name_rq)).setSelection(0);
		AppHost.waitFor(() -> "杭州北".equals(((Spinner) rq.findViewById(R.id.sp_end_toll_station_rq)).getItemAtPosition(0)));
		((Spinner) rq.findViewById(R.id.sp_end_toll_station_rq)).setSelection(1);
		AppHost.waitFor(() -> true);
		rq.findViewById(R.id.btn_query_rq).performClick();
		Activity res = AppHost.next(rq);
		assertTrue(String.valueOf(res), res instanceof RateQueryResultActivity);
		assertEquals("杭宁高速 德清", ((TextView) res.findViewById(R.id.tv_end_rqr)).getText().toString());
		ExpandableListView list = res.findViewById(R.id.lv_result_rqr);
		AppHost.waitFor(() -> list.getVisibility() == View.VISIBLE);
		// One group with six children is expected; the group view is built straight from the
		// adapter with no view to reuse, so its fee text can be read without scrolling the list.
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals(6, list.getExpandableListAdapter().getChildrenCount(0));
		View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		assertEquals("15.00", ((TextView) group.findViewById(R.id.tv_first_car_money_rqr)).getText().toString());
		group.findViewById(R.id.ll_skiptodetail_rqr).performClick();
		Activity map = AppHost.next(res);
		assertTrue(String.valueOf(map), map instanceof RateMapActivity);
		assertEquals("路程：27公里", ((TextView) map.findViewById(R.id.tv_road_length_rqr)).getText().toString());
		assertEquals("一类车通行费：15.00元", ((TextView) map.findViewById(R.id.tv_first_car_money_rqr)).getText().toString());
		// the map stand-in's route search finds nothing
		AppHost.waitFor(() -> "抱歉，未找到结果".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRoadWithoutItsNameLeavesTheRoadsUnlistedAndTheScreenOpen() throws Exception {
		AppHost.startServer();
		// Adds a road that has only n_road_id and no name to the seeded roads list before the app
		// starts.
		AppHost.reseedWith(d -> {
			JsonObject road = new JsonObject();
			road.addProperty("n_road_id", "3312");
			d.getAsJsonArray("roads").add(road);
		});
		Activity rq = MenuTiles.open(AppHost.launch(), "费率查询");
		AppHost.waitFor(() -> ((Spinner) rq.findViewById(R.id.sp_end_toll_station_rq)).getCount() == 2);
		// After the end stations arrive, two more seconds of wall-clock time pass so the roads
		// reply has come back; the start road spinner must still be empty and the screen still
		// open.
		long replied = System.currentTimeMillis() + 2000;
		AppHost.waitFor(() -> System.currentTimeMillis() > replied);
		assertEquals(0, ((Spinner) rq.findViewById(R.id.sp_start_road_name_rq)).getCount());
		assertFalse(rq.isFinishing());
	}
}
