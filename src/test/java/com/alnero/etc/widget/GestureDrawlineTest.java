/*
 * Tests the gesture-lock line view inside a GestureContentView by feeding it synthetic touches;
 * each callback appends to calls, so a test checks the exact sequence of reports. In edit mode a
 * path is reported as the numbers of the points passed. In verify mode it is compared with the
 * stored password, and a new try counts only after clearDrawlineState.
 */
package com.alnero.etc.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GestureDrawlineTest {
	private final StringBuilder calls = new StringBuilder();
	private final GestureDrawline.GestureCallBack callBack = new GestureDrawline.GestureCallBack() {
		public void onGestureCodeInput(String inputCode) {
			calls.append("input:").append(inputCode).append(' ');
		}

		public void checkedSuccess() {
			calls.append("ok ");
		}

		public void checkedFail() {
			calls.append("fail ");
		}
	};

	/**
	 * Lays the content out at 300 by 300 and idles the looper so the line view, its first child,
	 * has its points placed before any touch arrives.
	 */
	private GestureDrawline line(boolean isVerify, String pwd) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GestureContentView content = new GestureContentView(activity, isVerify, pwd, callBack);
		activity.setContentView(content, new ViewGroup.LayoutParams(300, 300));
		shadowOf(Looper.getMainLooper()).idle();
		return (GestureDrawline) content.getChildAt(0);
	}

	/** 点中心在50/150/250；依次经过 (x,y) 各点后抬起 */
	private static void draw(GestureDrawline line, int... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			// The first pair is the press and later pairs are moves; the last pair is sent again
			// as the release.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			line.onTouchEvent(MotionEvent.obtain(0, 0, action, xy[i], xy[i + 1], 0));
		}
		line.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
	}

	@Test
	public void editModeReportsThePointsPassedInOrder() {
		// Passing 150,50 twice records point 2 once, and with row-by-row numbering 150,150 is
		// point 5, which gives 1235.
		draw(line(false, ""), 50, 50, 150, 50, 150, 50, 250, 50, 150, 150);
		assertEquals("input:1235 ", calls.toString());
	}

	@Test
	public void verifyComparesWithThePasswordAndWaitsForClearBeforeTheNextTry() {
		GestureDrawline line = line(true, "1235");
		// The three-point path fails against 1235. The correct path drawn right after it is
		// ignored, because the view has not been cleared yet.
		draw(line, 50, 50, 150, 50, 250, 50);
		draw(line, 50, 50, 150, 50, 250, 50, 150, 150);
		assertEquals("fail ", calls.toString());
		// A zero-delay clear followed by idling the looper resets the view, so the next path is
		// judged.
		line.clearDrawlineState(0L);
		shadowOf(Looper.getMainLooper()).idle();
		draw(line, 50, 50, 150, 50, 250, 50, 150, 150);
		assertEquals("fail ok ", calls.toString());
	}
}
