// Stand-in for the JPush SDK's pushed payload.
package cn.jpush.android.data;

import java.io.Serializable;

public class PushPayload implements Serializable {
	public String messageId;

	public boolean isDownloadable() {
		return false;
	}
}
