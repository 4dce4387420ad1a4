/*
 * Records a crash for CBBugReporter by logging it, storing the crash time, clearing ISREPORTED and
 * saving the report text, then either delegates to the handler that was installed before or ends
 * the process itself.
 */
package com.lanvelix.cbframework.bugreporter;

import com.lanvelix.cbframework.log.CBLogger;

class BugReportUncaughtHandler implements Thread.UncaughtExceptionHandler {

	final CBBugReporter reporter;

	BugReportUncaughtHandler(CBBugReporter reporter) {
		super();
		this.reporter = reporter;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		CBLogger.t(throwable);

		CBBugReporter.INSTANCE.preferences
				.edit()
				.putString(
						"BUGTIME",
						CBBugReporter.dateFormat.format(System
								.currentTimeMillis()))
				.putBoolean("ISREPORTED", false).commit();

		CBBugReporter.INSTANCE.saveReport(CBBugReporter.INSTANCE.buildReport(
				thread, throwable));

		// A null message leaves the crash to the previous handler; an empty one kills the process
		// at once, otherwise the message thread gets 2000 ms first.
		if (reporter.crashMessage == null) {
			CBBugReporter.INSTANCE.defaultHandler.uncaughtException(thread,
					throwable);
		} else {
			if (!"".equals(reporter.crashMessage)) {
				(new CrashMessageThread(this)).start();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			}

			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

}
