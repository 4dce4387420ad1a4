/*
 * Robolectric tests for WJDataInit framing. A stub BleService captures each frame a message is
 * split into by Ble_Tx_Data. Those frames are fed back through Ble_recv and Ble_Service_Rx_resData
 * to check that they reassemble into the original reply. DecodeBleData's rejection of altered
 * frames is also tested. Shared WJVariables state is reset after each test so the stub and the
 * receive flag do not leak into the next one.
 */
package aldaria.etc.obu.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import aldaria.etc.obu.service.WJVariables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WJDataInitTest {

	@After
	public void tearDown() {
		WJVariables.mService = null;
		WJVariables.gBleRecFlag = false;
	}

	private static List<byte[]> send(byte[] msg) {
		final List<byte[]> frames = new ArrayList<byte[]>();
		// Installs a stub whose writeRXCharacteristic records every frame instead of sending it,
		// and reports success.
		WJVariables.mService = new BleService() {
			@Override
			public int writeRXCharacteristic(byte[] value) {
				frames.add(value);
				return 0;
			}
		};
		assertEquals(0, WJDataInit.Ble_Tx_Data(msg, msg.length));
		return frames;
	}

	@Test
	public void framesSplitAndJoinIntoOneReply() {
		// a 0x92 reply: error 0, data type 1, length 20 (low byte first), then 20 bytes
		byte[] msg = new byte[25];
		msg[0] = (byte) 0x92;
		msg[2] = 1;
		msg[3] = 20;
		for (int i = 0; i < 20; i++)
			msg[5 + i] = (byte) (i + 1);
		List<byte[]> frames = send(msg);

		assertEquals(2, frames.size());
		// Expected headers: 0x50, then 0x80 only on the first frame, 2 as the frame count, and the
		// payload length. The two lengths, 15 and 10, add up to the 25 bytes sent.
		assertArrayEquals(new byte[] {0x50, (byte) 0x80, 2, 15}, Arrays.copyOf(frames.get(0), 4));
		assertArrayEquals(new byte[] {0x50, 0, 2, 10}, Arrays.copyOf(frames.get(1), 4));

		// joined once both packets have come; a repeated packet is ignored
		WJDataInit.Ble_recv(frames.get(0), frames.get(0).length);
		WJDataInit.Ble_recv(frames.get(0), frames.get(0).length);
		// One packet, even if delivered twice, is not enough to complete the reply.
		assertEquals(false, WJVariables.gBleRecFlag);
		WJDataInit.Ble_recv(frames.get(1), frames.get(1).length);
		assertTrue(WJVariables.gBleRecFlag);
		// RxLen is the joined length and matches the 25 bytes sent.
		assertEquals(25, WJVariables.RxLen);

		assertEquals(0, WJDataInit.Ble_Service_Rx_resData());
		assertEquals((byte) 0x92, WJVariables.gble_rec_valid_data.FrameType);
		assertEquals(20, WJVariables.gble_rec_valid_data.Length);
		assertArrayEquals(Arrays.copyOfRange(msg, 5, 25), Arrays.copyOf(WJVariables.gble_rec_valid_data.Content, 20));
	}

	@Test
	public void badFramesAndNoLinkAreRefused() {
		byte[] frame = send(new byte[] {1, 2, 3}).get(0);
		// Changing a single bit at offset 4 of a one-frame message must make DecodeBleData fail.
		frame[4] ^= 1;
		assertEquals(-1, WJDataInit.DecodeBleData(frame, frame.length));
		frame[4] ^= 1;
		// Restores that bit, then changes the lead byte from 0x50 to 0x51 and the last byte; the
		// test expects -1 for this frame too.
		frame[0] = 0x51;
		frame[frame.length - 1] ^= 0x01;
		assertEquals(-1, WJDataInit.DecodeBleData(frame, frame.length));

		WJVariables.mService = null;
		// With no service installed, sending fails with -1.
		assertEquals(-1, WJDataInit.Ble_Tx_Data(new byte[] {1}, 1));
	}
}
