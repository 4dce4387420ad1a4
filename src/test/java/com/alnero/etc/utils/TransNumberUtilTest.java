/*
 * Checks that TransNumberUtil.transform turns each tested digit string into its Chinese numeral; 5
 * is not among the tested inputs.
 */
package com.alnero.etc.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TransNumberUtilTest {

	@Test
	public void vehicleClassNumbersBecomeChineseNumerals() {
		String[] expected = {"一", "二", "三", "四", "六", "七"};
		String[] digits = {"1", "2", "3", "4", "6", "7"};
		for (int i = 0; i < digits.length; i++) {
			assertEquals(expected[i], TransNumberUtil.transform(digits[i]));
		}
	}
}
