// Stand-in for the JPush SDK's preferences: nothing to load.
package cn.jpush.android.util;

import android.content.Context;

public class Prefs {
	public static void init(Context context) {
	}
}
