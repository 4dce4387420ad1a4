// Stand-in for the JPush SDK's PushConfig: push is enabled (the stand-in service itself stays stopped).
package cn.jpush.android;

import android.content.Context;

public class PushConfig {
	public static boolean isEnabled(Context context) {
		return true;
	}
}
