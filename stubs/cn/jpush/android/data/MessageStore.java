// Stand-in for the JPush SDK's message store: keeps the saved messages in memory by message id.
package cn.jpush.android.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MessageStore {
	private static final Map<String, PushMessage> messages = new HashMap<String, PushMessage>();

	public static synchronized PushMessage find(Context context, String msgId, String sender, String appKey, String type) {
		return messages.get(msgId);
	}

	public static synchronized void save(Context context, PushMessage message) {
		messages.put(message.msgId, message);
	}
}
