// Replacement of the payment SDK's CBInvokeLater: runs a task later on the main thread.
package com.lanvelix.cbframework.common.util;

import android.os.Handler;
import android.os.Looper;

public class CBInvokeLater {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void postDelayed(Runnable task, long delayMillis) {
		handler.postDelayed(task, delayMillis);
	}
}
