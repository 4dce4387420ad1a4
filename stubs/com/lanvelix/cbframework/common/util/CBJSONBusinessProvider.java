// Stand-in for the payment SDK's CBJSONBusinessProvider: makes the JSON request of a URL.
package com.lanvelix.cbframework.common.util;

public interface CBJSONBusinessProvider {

	CBJSONBusiness createJSONBusiness(String url);
}
