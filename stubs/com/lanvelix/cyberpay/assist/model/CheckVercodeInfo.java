// Stand-in for the payment SDK's CheckVercodeInfo: no verification code is ever sent, so there is no code id.
package com.lanvelix.cyberpay.assist.model;

public class CheckVercodeInfo {

	private static final CheckVercodeInfo INSTANCE = new CheckVercodeInfo();

	public static CheckVercodeInfo getInstance() {
		return INSTANCE;
	}

	public String getVercodeID() {
		return null;
	}
}
