// Stand-in for the Alipay SDK's PayTask: a billing stand-in with no payment service; every payment answers "4000" (not paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String getVersion() {
		return "0";
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "4000");
		result.put("result", "");
		result.put("memo", "没有支付服务");
		return result;
	}
}
