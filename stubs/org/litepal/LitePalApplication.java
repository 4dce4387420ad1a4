// Replacement of LitePal's LitePalApplication: the Application base class that gives the object store its Context.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

	private static Context sContext;

	public LitePalApplication() {
		sContext = this;
	}

	/** The app, or the running Application when the app class does not extend this one. */
	public static Context getContext() {
		if (sContext == null) {
			try {
				return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return sContext;
	}
}
