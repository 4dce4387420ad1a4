// Stand-in for the JPush SDK's stored push message.
package cn.jpush.android.data;

public class PushMessage {
	public String msgId;
	public boolean removable;
	public boolean removed;
}
