/*
 * Tests TyProtocol's joining of multi-frame replies written into its ring buffer. frame builds a
 * frame with its XOR byte, and feed resets the ring before writing, so each call starts clean. The
 * tests check the joined data, the stored status and the -3 refusals.
 */
package com.lannovio.bluetooth.manage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TyProtocolTest {

	/** 0x33 | frame number (0x80 on the first) | status | frames to follow | length | data | XOR */
	private static byte[] frame(int fn, int status, int left, String dataHex) {
		// A leading 00 keeps the array non-empty even for empty data; that byte is skipped when
		// the data is copied into the frame.
		byte[] d = MyUtil.hexToBin("00" + dataHex);
		byte[] f = new byte[d.length + 5];
		f[0] = 0x33;
		f[1] = (byte) fn;
		f[2] = (byte) status;
		f[3] = (byte) left;
		f[4] = (byte) (d.length - 1);
		System.arraycopy(d, 1, f, 5, d.length - 1);
		for (int i = 0; i < f.length - 1; i++)
			f[f.length - 1] ^= f[i];
		return f;
	}

	private static void feed(byte[]... frames) {
		TyProtocol.initRing();
		for (byte[] f : frames)
			TyProtocol.ringWrite(f, 0, f.length);
	}

	@Test
	public void replyFramesAreJoined() {
		feed(frame(0x85, 0x10, 1, "0102030405"), frame(0x05, 0x10, 0, "0607"));
		byte[] out = new byte[32];
		assertEquals(7, TyProtocol.recvBleFrame((byte) 5, out));
		assertEquals("01020304050607", MyUtil.binToHex(out, 0, 7));
		assertEquals(0x10, TyProtocol.mFrameStatus);
	}

	@Test
	public void lostOrForeignFramesAreRefused() {
		byte[] out = new byte[32];
		// The first frame promises two more but only one follows; next, a frame numbered 6 arrives
		// when 5 is asked for.
		feed(frame(0x85, 0, 2, "01"), frame(0x05, 0, 0, "02"));
		assertEquals(-3, TyProtocol.recvBleFrame((byte) 5, out));
		feed(frame(0x86, 0, 0, "01"));
		assertEquals(-3, TyProtocol.recvBleFrame((byte) 5, out));
	}
}
