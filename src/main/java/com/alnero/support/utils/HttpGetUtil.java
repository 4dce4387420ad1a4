/*
 * Fetches a URL on a new background thread and returns the body through a Handler, so the callback
 * runs on the thread that owns that Handler's looper.
 */
package com.alnero.support.utils;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetUtil {

	/**
	 * 在子线程中GET url，成功时把UTF-8响应文本作为msg.obj发给handler，失败时不发消息
	 */
	public static void getData(final String url, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					// Any non-200 status ends silently with no message; the finally block still
					// disconnects.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					in.close();
					Message msg = handler.obtainMessage();
					// The whole body is buffered in memory first; msg.what stays at
					// obtainMessage's default of 0.
					msg.obj = out.toString("UTF-8");
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
}
