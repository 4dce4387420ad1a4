// Replacement of the payment SDK's CBVersionCodeUtil: compares dotted version codes part by part.
package com.lanvelix.cbframework.common.util;

public class CBVersionCodeUtil {

	public static int compareVersionCode(String version1, String version2) {
		String[] a = version1.split("\\.");
		String[] b = version2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}
}
