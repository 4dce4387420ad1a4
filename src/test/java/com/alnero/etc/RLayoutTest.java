/*
 * Inflates two list-item layouts with a plain Application host and checks the view types and ids
 * that adapter code relies on. These are the home grid cell's nested structure and the blacklist
 * row's text fields and containers.
 */
package com.alnero.etc;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RLayoutTest {

	/**
	 * With a null parent the root view gets no layout params. Its children still get params from
	 * their own parent, which is what the LinearLayout.LayoutParams check depends on.
	 */
	private View inflate(int layout) {
		Application app = RuntimeEnvironment.getApplication();
		return LayoutInflater.from(app).inflate(layout, null);
	}

	@Test
	public void homeGridCellIsARelativeLayoutInsideALinearLayout() {
		View cell = inflate(R.layout.item_gridview_fragment2);
		View rl = cell.findViewById(R.id.gridview_fragment2Rl);
		assertTrue(rl instanceof RelativeLayout);
		// etcAccountFragment*Adapter.setHeight casts these params
		assertTrue(rl.getLayoutParams() instanceof LinearLayout.LayoutParams);
		assertTrue(cell.findViewById(R.id.gridview_fragment2_iv) instanceof ImageView);
		assertTrue(cell.findViewById(R.id.gridview_fragment2_tv) instanceof TextView);
	}

	@Test
	public void blacklistRowHoldsTheViewsOfBothOfItsAdapters() {
		// One layout serves two adapters, so it must carry the views of both. A missing id makes
		// findViewById return null, and that fails both the instanceof and the null checks.
		View row = inflate(R.layout.item_listview_blacklist);
		int[] texts = { R.id.tv_remind_time_blacklist, R.id.tv_create_time_blacklist, R.id.tv_bank_blacklist,
				R.id.tv_bankId_blacklist, R.id.tv_cardId_blacklist, R.id.tv_reason_blacklist_item, R.id.tv_carNo_blacklist };
		for (int id : texts) {
			assertTrue(row.findViewById(id) instanceof TextView);
		}
		assertTrue(row.findViewById(R.id.ll_item_bankname) instanceof LinearLayout);
		assertTrue(row.findViewById(R.id.ll_item_bankid) instanceof LinearLayout);
		assertTrue(row.findViewById(R.id.rl_head_blacklist) != null);
		assertTrue(row.findViewById(R.id.ll_item_listview_aq) != null);
	}
}
