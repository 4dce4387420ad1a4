/*
 * Checks that StringUtil.formatWithZero pads a single-digit month, day and hour to two digits, and
 * leaves an already padded time unchanged.
 */
package com.alnero.etc.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void passTimesArePaddedToYyyyMmDdHhMmSs() {
		assertEquals("2017-07-01 08:39:09", StringUtil.formatWithZero("2017-7-1 8:39:09"));
		assertEquals("2017-12-31 23:05:00", StringUtil.formatWithZero("2017-12-31 23:05:00"));
	}
}
