// Stand-in for the JPush SDK's boot tasks: none to run.
package cn.jpush.android.util;

import android.content.Context;

public class BootTasks {
	public static void run(Context context) {
	}
}
