/*
 * Opens the outlet list from its home tile and narrows it by city, bank and car type. The one
 * remaining outlet is tapped to reach its map screen, which names the outlet and reports by toast
 * that its position was not found.
 */
package com.alnero.etc.activity.banliwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnero.etc.AppHost;
import com.alnero.etc.MenuTiles;
import com.alnero.etc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BanliWdActivityTest {

	@Test
	public void tileListsOutletsAndTheQueryByCityBankAndCarTypeOpensTheOutletMap() {
		Activity wd = MenuTiles.open(AppHost.launch(), "办理网点");
		ListView list = wd.findViewById(R.id.banliwd_listview);
		Spinner city = wd.findViewById(R.id.banliwd_spinner);
		Spinner bank = wd.findViewById(R.id.banliwd_bankspinner);
		// at first: all cities and banks, 客车
		AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && bank.getCount() == 3);
		city.setSelection(1);
		bank.setSelection(1);
		((Spinner) wd.findViewById(R.id.sp_cartype_banliwd)).setSelection(1);
		AppHost.waitFor(() -> true);
		wd.findViewById(R.id.banliwd_queryBtn).performClick();
		AppHost.waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("杭州萧山服务网点", ((TextView) row.findViewById(R.id.item_banliwd_name)).getText().toString());
		// The map screen gets the outlet tapped in the list. The name check and the toast both
		// come from that one outlet.
		list.performItemClick(row, 0, 0);
		Activity map = AppHost.next(wd);
		assertTrue(String.valueOf(map), map instanceof WdmapActivity);
		assertEquals("杭州萧山服务网点", ((TextView) map.findViewById(R.id.tv_name_wdmap)).getText().toString());
		AppHost.waitFor(() -> "抱歉，未找到网点位置".equals(ShadowToast.getTextOfLatestToast()));
	}
}
