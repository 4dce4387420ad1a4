/*
 * Checks that ACR35Reader.piccPowerOn calls its listener with status 5 when no reader is plugged
 * into the audio jack. The music stream is set to its maximum volume before the reader is built,
 * and the test thread then waits on a latch that the listener releases.
 */
package com.alnero.etc.activity.quancun.ACR35;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.acs.audiojack.AudioJackReader;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ACR35ReaderTest {

	// With no reader on the jack, powering the card on ends in status 5 instead of waiting forever.
	@Test
	public void powerOnWithoutReaderReportsFailure() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		ACR35Reader reader = new ACR35Reader(am, new AudioJackReader(am, true), ctx, new Handler(Looper.getMainLooper()));
		// The status is kept in a one-element array because the anonymous listener can only
		// capture effectively final locals; -1 stays there if no result arrives.
		final int[] status = { -1 };
		final CountDownLatch done = new CountDownLatch(1);
		reader.piccPowerOn(new ACR35Reader.OnACR35CallListener() {
			@Override
			public void onResult(int s, byte[] response) {
				status[0] = s;
				done.countDown();
			}
		});
		// await returns false after five seconds without a result, so a power-on that never
		// answers fails the test rather than hanging it.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(5, status[0]);
	}
}
