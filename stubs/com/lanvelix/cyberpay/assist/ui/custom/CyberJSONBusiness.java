// Stand-in for the payment SDK's CyberJSONBusiness: a bank-server JSON request (no server here).
package com.lanvelix.cyberpay.assist.ui.custom;

import com.lanvelix.cbframework.common.util.CBJSONBusiness;

public class CyberJSONBusiness extends CBJSONBusiness {

	public CyberJSONBusiness(String url) {
		super(url);
	}
}
