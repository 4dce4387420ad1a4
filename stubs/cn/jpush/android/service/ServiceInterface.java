// Stand-in for the JPush SDK's service calls: the push service is stopped, so nothing is started or reported.
package cn.jpush.android.service;

import android.content.Context;

public class ServiceInterface {
	public static void startServiceDelayed(Context context, int delayMs) {
	}

	public static void sendReport(Context context, String report) {
	}

	public static void reportMessageStatus(String msgId, int status, Context context) {
	}

	public static void restart(Context context) {
	}

	public static boolean isPushStopped(Context context) {
		return true;
	}

	public static void onNetworkConnected(Context context) {
	}

	public static void onNetworkDisconnected(Context context) {
	}
}
