/*
 * Checks the push hooks. Logging in sets the push alias, and an opened-notification broadcast for
 * the app's package switches the running main screen to the message centre. The same broadcast
 * also starts the start screen, which leads to a main screen showing the message centre too. A
 * bare SDK receiver given a proxy action starts nothing.
 */
package com.alnero.etc.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.PushReceiver;

import com.alnero.etc.AppHost;
import com.alnero.etc.R;
import com.alnero.etc.activity.MainActivity;
import com.alnero.etc.activity.StartActivity;
import com.alnero.etc.fragment.main.MessageCenterFragment;
import com.alnero.etc.fragment.main.MessageCenterFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

	@Test
	public void loginSetsTheAliasAndATappedNotificationOpensTheMessageCentre() {
		Activity main = AppHost.launch();
		assertEquals("", JPushInterface.alias);
		MessageCenterFragmentTest.login(main, 1, "3301000001", "654321");
		// For this user-number login, the alias is the account number after a 2_ prefix.
		assertEquals("2_3301000001", JPushInterface.alias);

		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName()));
		AppHost.waitFor(() -> shown(main) instanceof MessageCenterFragment);
		// The broadcast also started the start screen, whose intent is taken here and opened by
		// hand to follow it to the main screen.
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
		Activity start = AppHost.open(launch);
		AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Activity again = AppHost.next(start);
		assertTrue(String.valueOf(again), again instanceof MainActivity);
		AppHost.waitFor(() -> shown(again) instanceof MessageCenterFragment);
	}

	@Test
	public void theSdkReceiverWithItsEmptiedStringsDoesNothing() {
		Application app = RuntimeEnvironment.getApplication();
		new PushReceiver().onReceive(app, new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED_PROXY"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	static Object shown(Activity main) {
		// Returns the fragment held in the main screen's content container.
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content);
	}
}
