/*
 * Drives the gesture-lock flows on the app's screens: creating a pattern from the settings screen,
 * switching the lock off and on, being asked for the pattern on a new launch or on return from the
 * background, and being sent to login after five wrong patterns. draw turns a digit string into
 * touch events on the lock grid, and text, openSetting and setTop give the tests screen text, the
 * settings screen and a faked foreground task. Both tests share the stored lock state in
 * MySharedPreferences, which the second test sets before it starts any screen.
 */
package com.alnero.etc.activity.personalcenter.setting.gusturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnero.etc.AppHost;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.activity.MainActivity;
import com.alnero.etc.activity.personalcenter.LoginActivity;
import com.alnero.etc.activity.personalcenter.SettingActivity;
import com.alnero.etc.widget.GestureDrawline;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

	/** Draws the pattern (points 1-9 by rows) on the screen's lock grid. */
	static void draw(Activity a, String code) {
		// The grid view is the first child of the first child of gesture_container. The cell size
		// uses the shorter side so the 3x3 grid is square, and left and top centre it; e.g. a
		// 300x600 view gives cell 100, left 0, top 150, so point 5 (p=4, column 1, row 1) is
		// touched at (150, 300).
		GestureDrawline line = (GestureDrawline) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.gesture_container)).getChildAt(0)).getChildAt(0);
		float cell = Math.min(line.getWidth(), line.getHeight()) / 3f;
		float left = (line.getWidth() - cell * 3) / 2, top = (line.getHeight() - cell * 3) / 2;
		// The loop sends length+1 events: DOWN on the first digit, MOVE on each later digit, and
		// UP on the last digit again (Math.min keeps the index in range); "1235" gives DOWN 1,
		// MOVE 2, 3, 5, UP 5. An empty code throws, because index -1 is read.
		for (int i = 0; i <= code.length(); i++) {
			int p = code.charAt(Math.min(i, code.length() - 1)) - '1';
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == code.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			line.onTouchEvent(MotionEvent.obtain(0, 0, action, left + cell * (p % 3 + 0.5f), top + cell * (p / 3 + 0.5f), 0));
		}
		// Runs the main looper for two seconds so that work the grid posts with a delay after UP
		// has run before the caller reads the tip text.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Activity openSetting() {
		Activity main = AppHost.launch();
		main.findViewById(R.id.personalCenter_layout).performClick();
		// The settings row only exists once the personal-center tab has been shown, so queued
		// main-thread work must run before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.personal_settingLayout).performClick();
		return AppHost.next(main);
	}

	@Test
	public void setInSettingsThenVerifiedAtStart() {
		Activity setting = openSetting();
		assertTrue(setting instanceof SettingActivity);
		setting.findViewById(R.id.setting_GustureLockLayout).performClick();
		Activity first = AppHost.next(setting);
		first.findViewById(R.id.gusturelockfirst_createBtn).performClick();
		Activity edit = AppHost.next(first);
		// Three points are too few; "1235" is taken as the first drawing, "1236" does not match
		// it, and "1235" again confirms, which closes the screen and turns the lock on.
		draw(edit, "123");
		assertEquals("最少链接4个点, 请重新输入", text(edit, R.id.text_tip));
		draw(edit, "1235");
		assertEquals("确认解锁图案", text(edit, R.id.text_tip));
		draw(edit, "1236");
		assertEquals("与上一次绘制不一致，请重新绘制", text(edit, R.id.text_tip));
		draw(edit, "1235");
		assertTrue(edit.isFinishing());
		assertTrue(MySharedPreferences.getGustureLockState());

		// once set, the settings row opens the switch
		setting.findViewById(R.id.setting_GustureLockLayout).performClick();
		Activity lock = AppHost.next(setting);
		assertTrue(String.valueOf(lock), lock instanceof GustureLockActivity);
		lock.findViewById(R.id.gustureLock_settingIb).performClick();
		assertFalse(MySharedPreferences.getGustureLockState());
		lock.findViewById(R.id.gustureLock_settingIb).performClick();
		assertTrue(MySharedPreferences.getGustureLockState());

		// the next start asks for the pattern before the main screen
		Activity verify = AppHost.launch();
		assertTrue(String.valueOf(verify), verify instanceof GestureVerifyActivity);
		draw(verify, "1235");
		assertTrue(AppHost.next(verify) instanceof MainActivity);

	}

	/**
	 * Replaces the ActivityManager's task list with a single task whose top activity is the given
	 * component, so code that asks which screen is in front sees this one.
	 */
	static void setTop(ComponentName top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	@Test
	public void verifiedAfterTimeAwayAndFiveWrongPatternsLeadToLogin() {
		MySharedPreferences.setGustureLockPwd("1478");
		MySharedPreferences.setGustureLockIsLocked(true);
		MySharedPreferences.setGustureLockState(true);
		// back from the background: the screen that starts again asks for it
		setTop(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		setTop(new ComponentName("com.android.launcher", "Home"));
		c.pause().stop();
		setTop(c.get().getComponentName());
		// Empties the queue of started activities, so the intent read after the restart is the one
		// that the restart itself starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		c.restart();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GestureVerifyActivity.class.getName(), next.getComponent().getClassName());

		Activity verify = AppHost.launch();
		// Each wrong pattern lowers the tries left by one: after try i the text says 5 - i, so 4,
		// 3, 2 and then 1 are expected; the fifth wrong pattern opens LoginActivity and turns the
		// lock off.
		for (int i = 1; i <= 4; i++) {
			draw(verify, "1236");
			assertEquals("密码错误，还可以再试" + (5 - i) + "次", text(verify, R.id.unlock_tv2));
		}
		draw(verify, "1236");
		Activity login = AppHost.next(verify);
		assertTrue(String.valueOf(login), login instanceof LoginActivity);
		assertFalse(MySharedPreferences.getGustureLockState());
	}
}
