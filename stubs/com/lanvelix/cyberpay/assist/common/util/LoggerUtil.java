// Replacement of the payment SDK's LoggerUtil: warnings and exceptions to the Android log.
package com.lanvelix.cyberpay.assist.common.util;

import android.util.Log;

public class LoggerUtil {

	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}

	public static void exception(Exception e) {
		Log.e("CyberPay", "exception", e);
	}
}
