// Stand-in for the JPush SDK's download service: nothing is downloaded.
package cn.jpush.android.service;

import android.content.Context;

public class DownloadService {
	public static boolean hasPendingDownloads() {
		return false;
	}

	public static void resumeDownloads(Context context) {
	}
}
