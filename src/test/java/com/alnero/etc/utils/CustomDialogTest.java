/*
 * Checks under Robolectric that a dialog built with CustomDialog.Builder puts its message in the
 * message view and hides the negative button when none was set. It also checks that tapping the
 * positive button calls its listener with BUTTON_POSITIVE, and that the dismiss in that listener
 * leaves the dialog closed.
 */
package com.alnero.etc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.alnero.etc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomDialogTest {

	@Test
	public void confirmButtonRunsItsListenerAndUnsetButtonIsHidden() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous listener record the button code, because a local
		// captured by an inner class must be effectively final.
		final int[] clicked = {0};
		CustomDialog dialog = new CustomDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("确定要退出浙江ETC吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						clicked[0] = which;
						d.dismiss();
					}
				}).create();
		dialog.show();
		assertEquals("确定要退出浙江ETC吗？", ((TextView) dialog.findViewById(R.id.customdialog_message)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.customdialog_negative).getVisibility());
		dialog.findViewById(R.id.customdialog_positive).performClick();
		assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
		assertFalse(dialog.isShowing());
	}
}
