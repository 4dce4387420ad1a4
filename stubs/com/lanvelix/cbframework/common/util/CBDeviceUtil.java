// Replacement of the payment SDK's CBDeviceUtil: the app's storage folder and the screen width.
package com.lanvelix.cbframework.common.util;

import com.lanvelix.cbframework.CBFramework;

public class CBDeviceUtil {

	public static String getContentStoragePath() {
		return CBFramework.getApplication().getFilesDir().getAbsolutePath() + "/";
	}

	public static int getScreenWidth() {
		return CBFramework.getApplication().getResources().getDisplayMetrics().widthPixels;
	}
}
