/*
 * Starts the app through its launcher and checks the screen it settles on. That screen must be the
 * main activity, and its visible texts must include the whole seeded home menu: the title, the
 * tabs and every tile. The texts are gathered by a depth-first walk of the window's view tree.
 */
package com.alnero.etc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnero.etc.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsTheSplashThenTheMainScreenWithTheSeededMenu() {
		Activity main = AppHost.launch();
		assertTrue(String.valueOf(main), main instanceof MainActivity);
		List<String> texts = new ArrayList<>();
		collect(main.getWindow().getDecorView(), texts);
		System.out.println("Main screen: " + texts);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("浙江ETC", "ETC账户", "服务信息", "信息中心", "个人中心",
				"充值查询", "通行明细", "月账单", "充值", "预分配", "圈存", "预约办理", "办理网点", "费率查询")));
	}

	/**
	 * Returns at once for a view that is not VISIBLE, so no text inside a hidden or gone container
	 * is ever collected. Empty TextViews are skipped. The list follows tree order, but the test
	 * only checks containment.
	 */
	static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
