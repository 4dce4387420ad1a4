// Replacement of the payment SDK's CBResourceUtil: finds a resource id by name (0 if none).
package com.lanvelix.cbframework.common.util;

import android.app.Application;

import com.lanvelix.cbframework.CBFramework;

public class CBResourceUtil {

	public static int getResourceIdByName(String name, String type) {
		Application app = CBFramework.getApplication();
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}
}
