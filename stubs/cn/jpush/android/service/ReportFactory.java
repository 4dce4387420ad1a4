// Stand-in for the JPush SDK's reports of received and dropped messages.
package cn.jpush.android.service;

public class ReportFactory {
	public static String received(String id) {
		return "received:" + id;
	}

	public static String dropped(String id) {
		return "dropped:" + id;
	}
}
