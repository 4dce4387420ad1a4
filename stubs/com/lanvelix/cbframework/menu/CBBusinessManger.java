// Stand-in for the payment SDK's CBBusinessManger: no business packages are known, so no version is recorded.
package com.lanvelix.cbframework.menu;

public class CBBusinessManger {

	public static void setUpdateParams(String businessId, int index, String value) {
	}

	public static void setUpdateParams(String businessId, String[] params) {
	}

	public static String getBusinessVersion(String businessId) {
		return "";
	}

	public static void setBusinessVersion(String businessId, String version) {
	}
}
