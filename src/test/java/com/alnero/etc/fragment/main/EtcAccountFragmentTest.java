/*
 * Checks the home grid's tiles. Some open their screen at once; others lead to login, a bind
 * dialog or a toast, depending on the stored login type. The "+" tile's menu picker stores the
 * chosen tiles and shows them on the grid. The helpers find a tile or row by the visible texts
 * under it, gathered depth-first, and click it. awaitStarted consumes each started intent, so
 * successive calls see successive screens.
 */
package com.alnero.etc.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnero.etc.AppHost;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.activity.AddMenuActivity;
import com.alnero.etc.activity.MainActivity;
import com.alnero.etc.activity.banliwd.BanliWdActivity;
import com.alnero.etc.activity.personalcenter.AccountBindActivity;
import com.alnero.etc.activity.personalcenter.LoginActivity;
import com.alnero.etc.entity.EtcMenuEntity;
import com.alnero.etc.utils.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EtcAccountFragmentTest {

	@Test
	public void tilesOpenTheirScreensOrAskForTheLoginTheirLevelNeeds() {
		Activity main = AppHost.launch();
		tap(main, R.id.fragment1_gridview, "办理网点");
		// The branch-office tile opens its screen without any login, while the 通行明细 tile below
		// goes to the login screen with a please-log-in toast.
		assertEquals(BanliWdActivity.class.getName(), awaitStarted().getComponent().getClassName());

		tap(main, R.id.fragment1_gridview, "通行明细");
		assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
		AppHost.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registeredLoginIsAskedToBindAndCardLoginMayNotPreallocate() {
		Activity main = AppHost.launch();
		// Only the stored login type is set here, with no real login, so the tile branch is chosen
		// by that value alone.
		MySharedPreferences.saveLoginType(1);
		tap(main, R.id.fragment1_gridview, "月账单");
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_positive).performClick();
		assertEquals(AccountBindActivity.class.getName(), awaitStarted().getComponent().getClassName());

		MySharedPreferences.saveLoginType(3);
		tap(main, R.id.fragment1_gridview, "预分配");
		AppHost.waitFor(() -> "预分配需使用用户编号登录".equals(ShadowToast.getTextOfLatestToast()));
		// With login type 3, the 预分配 tile shows a toast and no screen is started.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
	}

	@Test
	public void plusTileOpensTheMenuPickerWhoseTogglesAreKeptAndShown() {
		Activity main = AppHost.launch();
		// the nine seeded tiles fill page one, so the "+" tile is on page two
		tap(main, R.id.fragment2_gridview, "");
		Activity picker = AppHost.open(awaitStarted());
		assertTrue(String.valueOf(picker), picker instanceof AddMenuActivity);
		ListView list = (ListView) picker.findViewById(R.id.addmenu_listview);
		toggle(list, "卡信息");
		toggle(list, "费率查询");

		List<Integer> kept = new ArrayList<>();
		for (EtcMenuEntity e : DataSupport.findAll(EtcMenuEntity.class))
			kept.add(e.getEmId());
		// The two toggles are already stored as menu entities: id 10 is kept and id 12 is not.
		assertTrue(kept.toString(), kept.contains(10));
		assertFalse(kept.toString(), kept.contains(12));

		// A newly opened main screen must reflect the choice, with 卡信息 on the first grid page and
		// 费率查询 absent.
		Activity again = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		List<String> tiles = labels(again.findViewById(R.id.fragment1_gridview));
		assertTrue(tiles.toString(), tiles.contains("卡信息"));
		assertFalse(tiles.toString(), tiles.contains("费率查询"));
	}

	static void tap(Activity main, int gridId, String label) {
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(gridId);
		assertNotNull("grid " + gridId, grid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View tile = grid.getChildAt(i);
			// A tile matches when any text under it equals the label. An empty label instead
			// matches a tile with no visible text at all, such as the "+" tile.
			if (labels(tile).contains(label) || (label.isEmpty() && labels(tile).isEmpty())) {
				resetClickGuard();
				// Both position and id are passed as the child index, which equals the adapter
				// position while the grid's first child is item 0.
				grid.performItemClick(tile, i, i);
				return;
			}
		}
		throw new AssertionError("no tile " + label + " in " + labels(grid));
	}

	static void toggle(ListView list, String label) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (labels(row).contains(label)) {
				row.findViewById(R.id.item_addmenu_selIv).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + label + " in " + labels(list));
	}

	static Intent awaitStarted() {
		AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// peek only waits for a start; getNext then removes the intent from the queue, so the next
		// call waits for a later one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static List<String> labels(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Any TextView subclass counts, buttons and edit fields included. Empty texts are left
		// out, which is what lets an empty label match a tile with no text.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	// taps closer than a second apart count as one (ClickHelper)
	private static void resetClickGuard() {
		try {
			java.lang.reflect.Field f = com.alnero.support.utils.ClickHelper.class.getDeclaredField("lastClickTime");
			f.setAccessible(true);
			// The field is static, so the instance argument is null; setting it to zero makes the
			// next tap count as a first tap.
			f.setLong(null, 0L);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
