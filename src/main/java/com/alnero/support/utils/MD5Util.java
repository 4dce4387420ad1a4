/*
 * Hashes a string with MD5 and writes the 16-byte digest as 32 uppercase hex characters; md5For16
 * builds on that result and keeps its middle 16 characters.
 */
package com.alnero.support.utils;

import java.security.MessageDigest;

public class MD5Util {

	public static final String MD5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			byte[] btInput = s.getBytes();
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(btInput);
			byte[] md = mdInst.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// Each byte gives two characters, high nibble first; the mask with 0xf keeps the
				// index in 0..15 even when the byte is negative.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String md5For16(String s) {
		// Keeps characters 8 to 23 of the 32-character hex string, which are digest bytes 4
		// through 11.
		return MD5(s).substring(8, 24);
	}

	public static void main(String[] args) {
	}
}
