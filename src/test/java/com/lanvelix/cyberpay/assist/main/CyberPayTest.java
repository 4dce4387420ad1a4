/*
 * Checks that CyberPay.pay starts nothing for an empty order string, and that for a JSON order it
 * starts CyberPayMainActivity with the order text unchanged in the data extra.
 */
package com.lanvelix.cyberpay.assist.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lanvelix.cyberpay.assist.ui.CyberPayMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CyberPayTest {

	@Test
	public void payOpensThePaymentScreenWithTheOrder() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// CyberPay is built on the application context, while pay is given the activity that
		// starts the screen.
		CyberPay pay = new CyberPay(RuntimeEnvironment.getApplication());

		pay.pay(screen, "");
		assertNull(shadowOf(screen).getNextStartedActivity());

		pay.pay(screen, "{\"orderId\":\"1\"}");
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(CyberPayMainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("{\"orderId\":\"1\"}", intent.getStringExtra("data"));
	}
}
