// Stand-in for the payment SDK's CBSessionManager: no bank session is ever opened, so the state stays 0.
package com.lanvelix.cbframework.security;

import com.lanvelix.cyberpay.assist.ui.custom.CyberHandshakeDataProvider;

public enum CBSessionManager {

	INSTANCE;

	public static int getSessionState() {
		return 0;
	}

	public void setCBHandshakeDataProvider(CyberHandshakeDataProvider provider) {
	}
}
