// Stand-in for the JPush SDK's message index: no push service, so no message is indexed.
package cn.jpush.android.data;

import android.content.Context;

public class MessageIndex {
	public static String lookup(Context context, String key) {
		return null;
	}
}
