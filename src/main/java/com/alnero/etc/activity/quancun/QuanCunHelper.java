/*
 * Static helpers for the card-loading screens: hex and byte conversions, the status check on card
 * command replies, GBK decoding of the plate number, and timestamp bytes.
 */
package com.alnero.etc.activity.quancun;

import android.util.Log;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class QuanCunHelper {

	private static final String TAG = "NFC";
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Drops trailing "00" pairs, rebuilds bytes from pairs of hex digits, and decodes them as GBK.
	 * An all-zero 24-digit value gives "", and any exception inside the try gives null.
	 */
	public static String toCarCode(String str) {
		if ("000000000000000000000000".equals(str)) {
			return "";
		}

		while (str.substring(str.length() - 2).equals("00")) {
			str = str.substring(0, str.length() - 2);
		}

		try {
			byte[] byteCarCode = new byte[str.length() / 2];
			for (int i = 0; i < byteCarCode.length; i++) {
				byte tmp1 = Byte.parseByte(str.substring(2 * i, 2 * i + 1),
						16);
				byte tmp2 = Byte.parseByte(
						str.substring(2 * i + 1, 2 * i + 2), 16);
				// The high nibble comes from the first digit, so "D5" gives 0xD5.
				byteCarCode[i] = (byte) ((tmp1 << 4) | tmp2);
			}
			return new String(byteCarCode, "gbk");
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 去掉末尾两字节
	 * 
	 * @param data
	 */
	public static byte[] cutData(byte[] data) {
		// Removes the two-byte status word that isSuccess checks.
		return Arrays.copyOf(data, data.length - 2);
	}

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static String toHexString(byte[] array) {
		return toHexString(array, 0, array.length);
	}

	public static String toHexString(byte[] array, int start, int length) {
		char[] buf = new char[length * 2];
		int bufIndex = 0;
		for (int i = start; i < start + length; i++) {
			byte b = array[i];
			// Upper-case hex, two characters per byte, so {0x1A, (byte) 0xF0} becomes "1AF0". The
			// mask keeps only the high nibble after the sign-extending shift.
			buf[bufIndex++] = HEX[(b >>> 4) & 0x0F];
			buf[bufIndex++] = HEX[b & 0x0F];
		}
		return new String(buf);
	}

	/**
	 * 命令执行成功
	 */
	public static boolean isSuccess(byte[] result) {
		if (result.length < 2) {
			return false;
		}
		// Success means the ISO 7816 status word 90 00 closes the reply.
		return result[result.length - 2] == (byte) 0x90
				&& result[result.length - 1] == 0x00;
	}

	/**
	 * 获取系统时间yyyyMMddHHmmss
	 */
	public static byte[] getDate() {
		// Each pair of decimal digits is read as hex, giving packed BCD bytes: seven bytes for the
		// 14 digits.
		String dataStr = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		return toByteArray(dataStr);
	}

	public static byte[] toByteArray(String str) {
		// Reads two hex digits per byte; with an odd length the last character is ignored.
		byte[] result = new byte[str.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(
					str.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}

	/**
	 * 将数字转成4字节 byte 数组，大端方式
	 */
	public static byte[] toByteArray(int i, int len) {
		// The result is always 4 bytes, left-padded with zeros. For example, 300 gives "12c",
		// padded to "012c", which becomes {0x00, 0x00, 0x01, 0x2C}.
		String hex = Integer.toHexString(i);
		if (hex.length() % 2 == 1) {
			hex = "0" + hex;
		}
		byte[] high = QuanCunHelper.toByteArray(hex);
		return ByteBuffer.allocate(4).put(new byte[4 - high.length])
				.put(high).array();
	}
}
