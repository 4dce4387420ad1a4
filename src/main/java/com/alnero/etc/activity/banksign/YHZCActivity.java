/*
 * Supplies the screen title and the fixed page address that the base web-view screen loads for the
 * signing page.
 */
package com.alnero.etc.activity.banksign;

import com.alnero.etc.base.BaseWebViewActivity;

public class YHZCActivity extends BaseWebViewActivity {
	
	@Override
	public String getTitleActvitiy() {
		return "签约办理";
	}
	
	@Override
	public String getUrl() {
		return "http://203.0.113.10/AppWeb/App_Rule_Detailed.aspx?ruleId=10";
	}
	
}
