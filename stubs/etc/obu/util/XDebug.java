// Replacement of the OBU vendor SDK's etc.obu.util.XDebug: logging to android.util.Log.
package etc.obu.util;

import android.util.Log;

public class XDebug {
	public static void log_i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void log_e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
