/*
 * Pins SHA1.getDigestOfString to upper-case hex SHA-1, using the known digests of "abc" and of
 * empty input.
 */
package com.alnero.etc.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SHA1Test {

	@Test
	public void passwordDigestIsUpperCaseSha1Hex() {
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", new SHA1().getDigestOfString("abc".getBytes()));
		assertEquals("DA39A3EE5E6B4B0D3255BFEF95601890AFD80709", new SHA1().getDigestOfString(new byte[0]));
	}
}
