// Replacement of the payment SDK's CrashMessageThread: shows the crash message as a toast before the process ends.
package com.lanvelix.cbframework.bugreporter;

import android.os.Looper;
import android.widget.Toast;

import com.lanvelix.cbframework.CBFramework;

class CrashMessageThread extends Thread {

	private final BugReportUncaughtHandler handler;

	CrashMessageThread(BugReportUncaughtHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		Toast.makeText(CBFramework.getApplication(), handler.reporter.crashMessage, Toast.LENGTH_LONG).show();
		Looper.loop();
	}
}
