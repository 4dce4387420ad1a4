// Stand-in for the JPush SDK's JPushInterface: no push service; it keeps the alias and tags it is given and reports success.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static String alias;
	public static Set<String> tags;

	public static void init(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		setAliasAndTags(context, alias, tags, null);
	}

	// null tags leave the kept tags as they are
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		if (tags != null)
			JPushInterface.tags = tags;
		if (callback != null)
			callback.gotResult(0, alias, tags);
	}

	// the stand-in shows no notifications, so there are none to clear
	public static void clearAllNotifications(Context context) {
	}
}
