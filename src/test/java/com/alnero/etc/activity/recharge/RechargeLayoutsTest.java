/*
 * Inflates the recharge layouts inside a bare Activity, with no app code running, and checks that
 * each id the screens look up has the expected view type. A click listener found on an inflated
 * view can only come from the layout's android:onClick attribute.
 */
package com.alnero.etc.activity.recharge;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alnero.etc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RechargeLayoutsTest {

	private View inflate(int layout) {
		// A built Activity gives the inflater a themed context; the null root means the layout's
		// root params are not applied, which these lookups do not need.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		return LayoutInflater.from(a).inflate(layout, null);
	}

	@Test
	public void rechargeScreenHasTheViewsTheCodeCastsAndBindsItsTapsInXml() {
		View v = inflate(R.layout.activity_recharge);
		assertTrue(v.findViewById(R.id.tvHead) instanceof TextView);
		assertTrue(v.findViewById(R.id.rlCard) instanceof ViewGroup);
		assertTrue(v.findViewById(R.id.etMoney) instanceof EditText);
		assertTrue(v.findViewById(R.id.btnRecharge).hasOnClickListeners());
		assertTrue(v.findViewById(R.id.rlUser).hasOnClickListeners());
	}

	@Test
	public void selCardLoadingViewHoldsWhatSetLoadingViewLooksUp() {
		// Looks inside the included view with id in, so each loading-view id is checked within
		// that block and not somewhere else in the screen.
		View in = inflate(R.layout.activity_sel_card).findViewById(R.id.in);
		assertTrue(in.findViewById(R.id.btnReload) instanceof Button);
		assertTrue(in.findViewById(R.id.tvLoadTips) instanceof TextView);
		assertTrue(in.findViewById(R.id.pbLoadData) != null);
		assertTrue(inflate(R.layout.lvitem_cardinfo).findViewById(R.id.rlItem).hasOnClickListeners());
	}
}
