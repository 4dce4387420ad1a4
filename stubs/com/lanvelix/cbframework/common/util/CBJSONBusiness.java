// Stand-in for the payment SDK's CBJSONBusiness: the base of a bank-server JSON request (no server here).
package com.lanvelix.cbframework.common.util;

public class CBJSONBusiness {

	public CBJSONBusiness(String url) {
	}
}
