/*
 * Runs BlueToothService under Robolectric with the shadow adapter enabled and no device to find. A
 * scan limited to 2000 ms gets 3 seconds of looper time. Afterwards exactly two end-of-scan
 * broadcasts must have arrived, the second being STOP_SCAN, and no results are stored. Connecting
 * to a malformed address fails, and reading card information returns a nonzero code.
 */
package com.lannovio.bluetooth.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import aldaria.etc.obu.common.CardInformation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlueToothServiceTest {

	@Test
	public void scanWithoutObuEndsNotFoundThenStopped() {
		BlueToothService service = Robolectric.setupService(BlueToothService.class);
		final List<String> actions = new ArrayList<String>();
		// The receiver listens only for the two end-of-scan actions, so the count covers just
		// those.
		IntentFilter filter = new IntentFilter(BlueToothService.ACTION_NOT_FIND_DEVICE);
		filter.addAction(BlueToothService.ACTION_STOP_SCAN);
		LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				actions.add(intent.getAction());
			}
		}, filter);
		assertTrue(service.initialize());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

		assertTrue(service.startDiscovery(2000));
		// Three seconds of looper time pass the 2000 ms scan window, so the scan's end-of-scan
		// work has run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		// ServiceControl waits for STOP_SCAN; a NOT_FIND_DEVICE after it would hold it forever
		assertEquals(2, actions.size());
		assertEquals(BlueToothService.ACTION_STOP_SCAN, actions.get(1));
		assertFalse(service.getScanResult(new ArrayList<etc.obu.data.Device>()));

		assertFalse(service.connect("not a mac"));
		assertNotEquals(0, service.getCardInformation(new CardInformation()));
	}
}
