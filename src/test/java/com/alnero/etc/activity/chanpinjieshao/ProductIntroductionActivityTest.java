/*
 * Opens the product introduction screen over the main screen and waits for the two served
 * products. The second row must show its name and date. Tapping that row must open a detail screen
 * with the name, date and full description.
 */
package com.alnero.etc.activity.chanpinjieshao;

import static com.alnero.etc.activity.personalcenter.Logins.text;
import static com.alnero.etc.activity.personalcenter.Logins.texts;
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

@RunWith(RobolectricTestRunner.class)
public class ProductIntroductionActivityTest {

	@Test
	public void listsTheServedProductsAndARowOpensItsDetail() {
		Activity main = AppHost.launch();
		Activity intro = AppHost.open(new Intent(main, ProductIntroductionActivity.class));
		ListView list = intro.findViewById(R.id.lv_product_intro);
		AppHost.waitFor(() -> list.getAdapter().getCount() == 2);
		// getView builds the row straight from the adapter, so its texts can be read even if the
		// list never lays it out. texts ends each text with "|".
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("记账卡|2026-01-05|", texts(row));
		list.performItemClick(row, 1, 1);
		Activity detail = AppHost.next(intro);
		assertTrue(String.valueOf(detail), detail instanceof ProductDetailActivity);
		assertEquals("记账卡", text(detail, R.id.tv_product_detail_name));
		assertEquals("2026-01-05", text(detail, R.id.tv_product_detail_time));
		assertEquals("绑定银行账户，通行费次月从银行账户扣除。", text(detail, R.id.tv_product_detail_content));
	}
}
