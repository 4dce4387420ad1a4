// Stand-in for the payment SDK's security keyboard (no keyboard is shown).
package com.lanvelix.cbframework.securitykeyboard.impl;

import com.lanvelix.cyberpay.assist.ui.custom.CyberpayInputStatistician;

public enum CBDefaultSecurityKeyboard {

	INSTANCE;

	public void setInputStatistician(CyberpayInputStatistician statistician) {
	}
}
