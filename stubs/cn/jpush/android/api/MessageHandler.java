// Stand-in for the JPush SDK's message handler: no push service, so nothing is reported or shown.
package cn.jpush.android.api;

import android.content.Context;

import cn.jpush.android.data.PushPayload;

public class MessageHandler {
	public static void reportId(Context context, String id) {
	}

	public static void processMessage(Context context, PushPayload payload) {
	}
}
