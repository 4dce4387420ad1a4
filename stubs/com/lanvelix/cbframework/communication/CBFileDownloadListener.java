// Stand-in for the payment SDK's CBFileDownloadListener: progress and end of a file download.
package com.lanvelix.cbframework.communication;

public interface CBFileDownloadListener {

	void onData(long totalLength, long bytesReceived);

	void onFinish();
}
