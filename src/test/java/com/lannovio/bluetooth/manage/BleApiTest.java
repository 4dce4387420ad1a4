/*
 * Checks the BleApi helpers that wrap APDU commands in TLV, unpack replies and build the load
 * MAC2. judgeResp returns 6A82 from the first reply even though the second ends in 9000. The MAC2
 * test computes the session key and the card's MAC1 with DES. FormDataMac2 must then return a
 * 14-character date plus an 8-character MAC2 over amount, 02, terminal and date, or an empty
 * string when MAC1 does not match.
 */
package com.lannovio.bluetooth.manage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.recharge.DES;

import org.junit.Test;

public class BleApiTest {

	@Test
	public void apduListTlv() {
		byte[] req = BleApi.composeTLV(2, new String[] {"00A40000021001", "00B095002B"});
		// Outer tag 80 with length 0x10, that is 2+7+2+5 bytes, then each command as a tag
		// numbered from 01, a byte count and the command bytes.
		assertArrayEquals(MyUtil.hexToBin("8010" + "0107" + "00A40000021001" + "0205" + "00B095002B"), req);

		String[] rsp = new String[2];
		assertTrue(BleApi.decomposeTLV("810B" + "01026A82" + "0205AABBCC9000", 2, rsp));
		assertEquals("6A82", rsp[0]);
		assertEquals("AABBCC9000", rsp[1]);
		assertEquals(0x6A82, BleApi.judgeResp(2, rsp));
		assertEquals(0x9000, BleApi.judgeResp(1, new String[] {"9000"}));
	}

	@Test
	public void loadMac2AfterTheCardsMac1() {
		String key = "0123456789ABCDEFFEDCBA9876543210";
		String rnd = "11223344", serial = "0005", balance = "000003E8", amount = "00000064", terminal = "010203040506";
		String session = DES.TripleDes((byte) 0, (byte) 0, rnd + serial + "8000", key);
		String mac1 = DES.CalcSingleMac(session, "0000000000000000", balance + amount + "02" + terminal).substring(0, 8);

		String out = BleApi.FormDataMac2("", key, terminal, "", amount, rnd, balance, mac1, serial);
		assertEquals(22, out.length());
		String date = out.substring(0, 14);
		assertEquals(DES.CalcSingleMac(session, "0000000000000000", amount + "02" + terminal + date).substring(0, 8),
				out.substring(14));

		assertEquals("", BleApi.FormDataMac2("", key, terminal, "", amount, rnd, balance, "00000000", serial));
	}
}
