// Stand-in for the JPush SDK's payload of a downloaded file.
package cn.jpush.android.data;

public class FilePayload extends PushPayload {
	public String filePath;

	@Override
	public boolean isDownloadable() {
		return true;
	}
}
