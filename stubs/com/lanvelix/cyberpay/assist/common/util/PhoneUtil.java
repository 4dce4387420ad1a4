// Replacement of the payment SDK's PhoneUtil: keeps the Context and reads its saved settings.
package com.lanvelix.cyberpay.assist.common.util;

import android.content.Context;

public class PhoneUtil {

	private static Context context;

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static String getValueFromSharedPreferences(String key, String defValue) {
		return context.getSharedPreferences("cyberpay", Context.MODE_PRIVATE).getString(key, defValue);
	}
}
