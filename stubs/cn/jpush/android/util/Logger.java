// Stand-in for the JPush SDK's logger: the calls without text log nothing.
package cn.jpush.android.util;

import android.util.Log;

public class Logger {
	public static void verbose() {
	}

	public static void debug() {
	}

	public static void info() {
	}

	public static void warn() {
	}

	public static void error() {
	}

	public static void infoWithTag(String tag, String msg) {
		Log.i(tag, msg);
	}
}
