// Stand-in for the payment SDK's CBJSONBusinessUtil: takes the JSON request provider (no requests are sent).
package com.lanvelix.cbframework.common.util;

public enum CBJSONBusinessUtil {

	INSTANCE;

	public void setJSONBusinessProvider(CBJSONBusinessProvider provider) {
	}
}
