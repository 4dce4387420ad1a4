// Stand-in for the payment SDK's CBFramework: keeps the Application, loads the logger config; the session, keyboard and listeners do nothing.
package com.lanvelix.cbframework;

import android.app.Application;

import com.lanvelix.cbframework.log.config.CBLogCfg;
import com.lanvelix.cbframework.securitykeyboard.impl.CBDefaultSecurityKeyboard;

public class CBFramework {

	private static Application application;

	private static CBDefaultSecurityKeyboard securityKeyboard;

	public static void initialization(Application app) {
		application = app;
		CBLogCfg.initialization();
	}

	public static Application getApplication() {
		return application;
	}

	public static CBDefaultSecurityKeyboard getSecurityKeyboard() {
		return securityKeyboard;
	}

	public static void setSecurityKeyboard(CBDefaultSecurityKeyboard keyboard) {
		securityKeyboard = keyboard;
	}

	public static void addListener(CBFrameworkListener.SessionEventListener listener) {
	}

	public static void removeListener(CBFrameworkListener.SessionEventListener listener) {
	}
}
