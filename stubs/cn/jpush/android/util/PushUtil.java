// Stand-in for the JPush SDK's checks: no package is verified and no release is allowed; receivers are looked up in the package manager.
package cn.jpush.android.util;

import android.content.Context;
import android.content.Intent;

public class PushUtil {
	public static boolean verifyPackage(Context context, String packageName, String token) {
		return false;
	}

	public static boolean checkReleaseAllowed(Context context) {
		return false;
	}

	public static boolean hasReceiver(Context context, String action, boolean inPackage) {
		Intent intent = new Intent(action);
		if (inPackage)
			intent.setPackage(context.getPackageName());
		return !context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty();
	}

	public static void handleMissingReceiver(Context context) {
	}
}
