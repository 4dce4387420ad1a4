// Stand-in for the JPush SDK's push service: it never runs.
package cn.jpush.android.service;

public class PushService {
	public static boolean restartOnTimeChange;
	public static boolean restartOnConnect;

	public static boolean isReady() {
		return false;
	}
}
