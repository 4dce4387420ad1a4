/*
 * Unit tests for WJDataAnalysis decoders. Each test loads a hand-built hex reply body into
 * gble_rec_valid_data and checks the fields decoded into WJVariables. They cover the card
 * information and balance reply, a version-dependent last byte, a failing status word, the
 * load-initialise reply, and a transaction record list that stops at an empty record.
 */
package aldaria.etc.obu.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WJDataAnalysisTest {

	/** Puts a reply body (hex) where the decoders read it. */
	private static void reply(String hex) {
		// Two hex digits per byte, so an odd-length string drops its last digit. Length limits
		// decoders to these bytes, even though Content keeps older bytes past it.
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		System.arraycopy(b, 0, WJVariables.gble_rec_valid_data.Content, 0, b.length);
		WJVariables.gble_rec_valid_data.Length = b.length;
	}

	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++)
			b[i] = (byte) v[i];
		return b;
	}

	// 0015 file (43 bytes) + 9000, then the balance (4 bytes) + 9000
	private static String cardInfo(String version) {
		// Spliced so the card number is 14 01 00 00 00 00 00 00 12 34 and the expiry is 20300101.
		// The three bytes before the first 9000 are 00 01 02, and the balance 000003E8 is 1000.
		return "022D" + "B9E3B6AB00000000" + "17" + version + "14010000000000001234" + "20200101" + "20300101"
				+ "D4C141313233343500000000" + "00" + "01" + "02" + "9000" + "06" + "000003E8" + "9000";
	}

	@Test
	public void cardInformationAndBalance() {
		reply(cardInfo("40"));
		assertEquals(0, WJDataAnalysis.Decode_PROG_GetCardInformation());
		WJStructs.PROG_GetCardInformation c = WJVariables.gCardInformation;
		assertArrayEquals(bytes(0x14, 0x01, 0, 0, 0, 0, 0, 0, 0x12, 0x34), c.b_cardNo);
		assertArrayEquals(bytes(0x20, 0x30, 0x01, 0x01), c.b_ExpiredDate);
		assertEquals(1, c.b_PlateColor);
		assertEquals(2, c.b_VehicleMode);
		assertArrayEquals(bytes(0, 0, 0x03, 0xE8), c.b_Balance);

		// before version 0x40 the last byte is the plate colour
		reply(cardInfo("10"));
		assertEquals(0, WJDataAnalysis.Decode_PROG_GetCardInformation());
		// With the older version, the vehicle mode comes back as 0 rather than keeping the earlier
		// 2.
		assertEquals(2, c.b_PlateColor);
		assertEquals(0, c.b_VehicleMode);

		// The $ anchor replaces only the final 9000, the balance's status word, and the resulting
		// -1 shows that this status is checked.
		reply(cardInfo("40").replaceAll("9000$", "6A82"));
		assertEquals(-1, WJDataAnalysis.Decode_PROG_GetCardInformation());
	}

	@Test
	public void loadInitialiseReply() {
		// balance, online serial, key version, algorithm, random, MAC1, 9000
		reply("0112" + "000003E8" + "0005" + "01" + "00" + "11223344" + "A1B2C3D4" + "9000");
		// Key version 01 and algorithm 00 sit between the serial and the random number and are not
		// asserted.
		assertEquals(0, WJDataAnalysis.Decode_PROG_LoadCreditGetMac1());
		assertArrayEquals(bytes(0, 0, 0x03, 0xE8), WJVariables.gCreditGetMac1.b_cbb);
		assertArrayEquals(bytes(0, 5), WJVariables.gCreditGetMac1.b_on);
		assertArrayEquals(bytes(0x11, 0x22, 0x33, 0x44), WJVariables.gCreditGetMac1.b_rnd);
		assertArrayEquals(bytes(0xA1, 0xB2, 0xC3, 0xD4), WJVariables.gCreditGetMac1.b_m1);
	}

	@Test
	public void transactionRecordsEndAtAnEmptyOne() {
		// Each record is 25 bytes, matching the 0x19 length byte before it: serial 2, overdraft 3,
		// amount 4, type 1, terminal 6, date 4, time 3 and status 2.
		String rec = "0005" + "000000" + "000003E8" + "02" + "123456789012" + "20240102" + "123456" + "9000";
		// The same record with serial FFFF, which the test expects to end the list.
		String empty = "FFFF" + rec.substring(4);
		// The count says 03, but the third record, after the empty one, must not be listed.
		reply("03" + "19" + rec + "19" + empty + "19" + rec);
		List<WJStructs.CardTransactionRecord> list = new ArrayList<WJStructs.CardTransactionRecord>();
		assertEquals(0, WJDataAnalysis.ReadCardTransactionRecord_list(list));
		assertEquals(1, list.size());
		WJStructs.CardTransactionRecord r = list.get(0);
		assertEquals("0005", r.onlineSn);
		// Overdraft and amount come back as decimal strings, so 000000 gives 0 and 000003E8 gives
		// 1000, while serial, type, terminal, date and time keep their hex digits.
		assertEquals("0", r.overdrawLimit);
		assertEquals("1000", r.transAmount);
		assertEquals("02", r.transType);
		assertEquals("123456789012", r.terminalNo);
		assertEquals("20240102", r.transDate);
		assertEquals("123456", r.transTime);
	}
}
