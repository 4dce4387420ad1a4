// Stand-in for the JPush SDK's string helper.
package cn.jpush.android.util;

public class StringUtil2 {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
