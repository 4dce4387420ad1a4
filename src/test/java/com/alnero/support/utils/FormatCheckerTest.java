/*
 * Pins FormatChecker with accepted and refused samples for each rule. Phone checks take mobile and
 * hyphenated landline numbers; mobile checks refuse landlines and null. ID cards pass in the
 * 15-digit form or in 18 digits with a matching last character. Plates need a leading province
 * character and five or six signs, postal codes may not start with 0, and registration names are
 * ASCII.
 */
package com.alnero.support.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FormatCheckerTest {

	@Test
	public void phoneAcceptsMobileAndLandlineButMobileOnlyMobile() {
		assertTrue(FormatChecker.checkPhoneNumber("13812345678"));
		assertTrue(FormatChecker.checkPhoneNumber("0571-87654321"));
		assertFalse(FormatChecker.checkPhoneNumber("1381234567"));
		assertTrue(FormatChecker.checkMobileNumber("13812345678"));
		assertFalse(FormatChecker.checkMobileNumber("057187654321"));
		assertFalse(FormatChecker.checkMobileNumber(null));
	}

	@Test
	public void idCardChecksTheEighteenthDigit() {
		assertTrue(FormatChecker.checkIDCard("11010519491231002X"));
		assertTrue(FormatChecker.checkIDCard("110105491231002"));
		// The first seventeen digits match the valid sample, but the final check character is
		// wrong.
		assertFalse(FormatChecker.checkIDCard("110105194912310021"));
		assertFalse(FormatChecker.checkIDCard(""));
	}

	@Test
	public void plateNeedsProvinceLetterAndFiveOrSixSigns() {
		assertTrue(FormatChecker.checkCarNO("浙A12345"));
		assertTrue(FormatChecker.checkCarNO("浙AD12345"));
		assertFalse(FormatChecker.checkCarNO("A12345"));
		assertFalse(FormatChecker.checkCarNO("浙A1234"));
	}

	@Test
	public void postalCodeAndRegName() {
		assertTrue(FormatChecker.checkPostalCode("310000"));
		assertFalse(FormatChecker.checkPostalCode("031000"));
		assertTrue(FormatChecker.checkRegName("user_01"));
		assertFalse(FormatChecker.checkRegName("用户01"));
	}
}
