// Replacement of the payment SDK's Util: the empty-text test and the card number of an account number.
package com.lanvelix.cyberpay.assist.common.util;

public class Util {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static String getCardNo(String accNo) {
		return accNo.replace(" ", "");
	}
}
