/*
 * Drives back presses on the main screen. From another tab, back returns to the home fragment
 * without finishing. On the home tab, back shows an exit confirmation: its negative button keeps
 * the activity and its positive button finishes it.
 */
package com.alnero.etc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.alnero.etc.AppHost;
import com.alnero.etc.R;
import com.alnero.etc.fragment.main.EtcAccountFragment;
import com.alnero.etc.fragment.main.ServerInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void backLeadsToTheHomeTabWhereItAsksBeforeExiting() {
		Activity main = AppHost.launch();
		main.findViewById(R.id.serverInfo_layout).performClick();
		AppHost.waitFor(() -> shown(main) instanceof ServerInfoFragment);
		main.onBackPressed();
		AppHost.waitFor(() -> shown(main) instanceof EtcAccountFragment);
		assertFalse(main.isFinishing());

		main.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出浙江ETC吗？", ((TextView) dialog.findViewById(R.id.customdialog_message)).getText().toString());
		dialog.findViewById(R.id.customdialog_negative).performClick();
		assertFalse(main.isFinishing());
		// Each press on the home tab shows a new dialog, so the latest dialog is fetched again
		// before its positive button is tapped.
		main.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_positive).performClick();
		assertTrue(main.isFinishing());
	}

	/**
	 * Returns whichever fragment now fills the content container. The cast assumes the launched
	 * activity is a FragmentActivity.
	 */
	static Object shown(Activity main) {
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content);
	}
}
