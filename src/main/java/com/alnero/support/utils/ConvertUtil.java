/*
 * Static conversions: money formatting, MD5 hex, dp to px, and date parsing and formatting with
 * Locale.CHINA.
 */
package com.alnero.support.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConvertUtil {

	/**
	 * 金额保留两位小数，如12.5得"12.50"
	 */
	public static String toMoney(double money) {
		// Going through String.valueOf keeps the short decimal form: 2.675 becomes "2.675" and
		// rounds half-up to "2.68", whereas new BigDecimal(2.675) would give "2.67".
		return new BigDecimal(String.valueOf(money)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * 32位小写MD5（UTF-8）
	 */
	public static String toMD5(String str) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff gives 0–255, so each byte yields exactly two digits; for example, -1
				// gives "ff" and 10 gives "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static int dip2px(Context context, float dpValue) {
		return DensityUtil.dip2px(context, dpValue);
	}

	/**
	 * @return 无法解析时为null
	 */
	public static Date String2Date(String str, String pattern) {
		try {
			// Unparseable text returns null; a null str or an invalid pattern throws a different
			// exception that is not caught here.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * yyyy-MM-dd HH:mm:ss，null得""
	 */
	public static String Date2String(Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
	}
}
