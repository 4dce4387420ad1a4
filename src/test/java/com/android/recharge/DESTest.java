package com.android.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DESTest {
	private static final String K = "0123456789ABCDEF";

	// Expected values: the classic DES vector (K, "Now is t") and openssl des-ecb for the rest.
	@Test
	public void knownAnswers() {
		assertEquals("3FA40E8A984D4815", DES.TripleDes((byte) 0, (byte) 0, "4E6F772069732074", K + K));
		assertEquals("4E6F772069732074", DES.TripleDes((byte) 1, (byte) 0, "3FA40E8A984D4815", K + K));
		// one data block plus the 80 00.. padding block, CBC from a zero IV
		assertEquals("02D106FAC9CF78F9", DES.CalcSingleMac(K, "0000000000000000", "4E6F772069732074"));
		assertEquals("3FA40E8A984D4815" + "4F16D19FCAB1DB3B", DES.DesDiversify("4E6F772069732074", K + K));
	}

	@Test
	public void badKeyOrDataGivesNull() {
		assertNull(DES.DesDiversify("4E6F772069732074", "YOUR_MASTER_KEY"));
		assertNull(DES.TripleDes((byte) 0, (byte) 0, "4E6F7720", K + K));
		assertNull(DES.CalcSingleMac(K + K, "0000000000000000", "00"));
	}
}
