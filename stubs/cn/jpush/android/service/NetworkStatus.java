// Stand-in for the JPush SDK's network state.
package cn.jpush.android.service;

public class NetworkStatus {
	public static boolean connected;
}
