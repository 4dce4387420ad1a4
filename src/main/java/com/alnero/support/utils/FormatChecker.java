/*
 * Static validators built on precompiled regexes, each returning false for null. Car, phone and
 * mobile numbers are trimmed before matching; postal codes, ID numbers and names are not. ID
 * numbers accept any 15 digits, or 18 characters whose last one matches a weighted checksum.
 */
package com.alnero.support.utils;

import java.util.regex.Pattern;

/**
 * 输入格式校验，null均为不合格
 */
public class FormatChecker {
	/**
	 * A province abbreviation or 使/领, then a letter, then 4–5 letters or digits, then a final
	 * letter, digit or 挂学警港澳, for 7 or 8 characters in all; lowercase letters pass.
	 */
	private static final Pattern CAR_NO = Pattern.compile(
			"^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领][A-Z][A-Z0-9]{4,5}[A-Z0-9挂学警港澳]$",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * A 0 plus 2–3 digits, an optional hyphen, then 7–8 digits; for example, "010-12345678".
	 */
	private static final Pattern TEL = Pattern.compile("^0\\d{2,3}-?\\d{7,8}$");
	private static final Pattern POSTAL = Pattern.compile("^[1-9]\\d{5}$");
	/**
	 * Without the UNICODE_CHARACTER_CLASS flag, \w is [a-zA-Z_0-9], so Chinese names fail.
	 */
	private static final Pattern REG_NAME = Pattern.compile("^\\w+$");
	private static final Pattern ID15 = Pattern.compile("^\\d{15}$");
	private static final Pattern ID18 = Pattern.compile("^\\d{17}[\\dXx]$");
	private static final int[] ID_WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String ID_CHECK = "10X98765432";

	/** 车牌号，如浙A12345，新能源浙AD12345 */
	public static boolean checkCarNO(String carNo) {
		return carNo != null && CAR_NO.matcher(carNo.trim()).matches();
	}

	/** 手机号或固定电话 */
	public static boolean checkPhoneNumber(String phone) {
		return phone != null && (MOBILE.matcher(phone.trim()).matches() || TEL.matcher(phone.trim()).matches());
	}

	/** 手机号 */
	public static boolean checkMobileNumber(String mobile) {
		return mobile != null && MOBILE.matcher(mobile.trim()).matches();
	}

	/** 邮政编码 */
	public static boolean checkPostalCode(String code) {
		return code != null && POSTAL.matcher(code).matches();
	}

	/** 身份证号：15位或带校验位的18位 */
	public static boolean checkIDCard(String id) {
		if (id == null) {
			return false;
		}
		if (ID15.matcher(id).matches()) {
			return true;
		}
		if (!ID18.matcher(id).matches()) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHT[i];
		}
		// sum % 11 picks the required last character from ID_CHECK: remainder 0 needs '1' and
		// remainder 2 needs 'X'. A lowercase x passes through toUpperCase.
		return Character.toUpperCase(id.charAt(17)) == ID_CHECK.charAt(sum % 11);
	}

	/** 注册名：英文字符、数字和下划线 */
	public static boolean checkRegName(String name) {
		return name != null && REG_NAME.matcher(name).matches();
	}
}
