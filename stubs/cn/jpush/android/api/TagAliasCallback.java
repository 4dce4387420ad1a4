// Stand-in for the JPush SDK's alias/tag callback (0 = success).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int returnCode, String alias, Set<String> tags);
}
