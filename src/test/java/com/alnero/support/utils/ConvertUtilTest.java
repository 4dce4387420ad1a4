/*
 * Checks ConvertUtil's money text (two decimals, rounded half up), its lower-case hex MD5, and the
 * date round trip used for card record times, where an unparsable string prints as empty.
 */
package com.alnero.support.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConvertUtilTest {

	@Test
	public void moneyHasTwoDecimalsRoundedHalfUp() {
		assertEquals("12.50", ConvertUtil.toMoney(12.5f));
		assertEquals("0.30", ConvertUtil.toMoney(0.1 + 0.2));
		// The double nearest 15.755 lies just below it, so getting 15.76 needs half-up rounding on
		// the decimal form rather than on the raw binary value.
		assertEquals("15.76", ConvertUtil.toMoney(15.755));
		assertEquals("100.00", ConvertUtil.toMoney(100));
	}

	@Test
	public void md5IsLowerCaseHex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", ConvertUtil.toMD5("abc"));
	}

	@Test
	public void cardRecordTimeIsShownWithSeparators() {
		assertEquals("2016-03-05 08:09:10",
				ConvertUtil.Date2String(ConvertUtil.String2Date("20160305080910", "yyyyMMddHHmmss")));
		assertEquals("", ConvertUtil.Date2String(ConvertUtil.String2Date("bad", "yyyyMMddHHmmss")));
	}
}
