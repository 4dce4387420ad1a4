/*
 * Keeps crash reports in a private SharedPreferences file named bugreport. Calling initialization
 * installs a handler that writes each uncaught crash through buildReport and saveReport; the
 * singleton's constructor first remembers the handler being replaced and, when auto-report is on
 * and the last report is unsent, registers a listener with the message center. The static
 * accessors read or set the ISAUTOREPORT and ISREPORTED flags.
 */
package com.lanvelix.cbframework.bugreporter;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.common.util.CBStreamOperator;
import com.lanvelix.cbframework.messagecenter.CBMessageCenter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 
 * 错误日志工具，该类将当前发生的错误信息保存到SharedPreferences中<br/>
 * 在不使用Try/Catch捕获错误时使用此类可能更好，若隐藏了错误将报告价值降低<br/>
 * 该类功能另外包含上传错误报告的功能<br/>
 * 
 */
public enum CBBugReporter {

	INSTANCE;

	/**
	 * Formats the BUGTIME value written by the crash handler.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * Null leaves crashes to the previous handler; any non-null value makes the crash handler kill
	 * the process, showing the message only when it is non-empty.
	 */
	String crashMessage;

	final Thread.UncaughtExceptionHandler defaultHandler;

	final SharedPreferences preferences;

	/**
	 * 错误报告是否已经开始，若其值为true表示开始上传
	 */
	boolean reportStarted = false;

	/**
	 * 未捕获异常的处理器，保存错误报告
	 */
	final Thread.UncaughtExceptionHandler uncaughtHandler = new BugReportUncaughtHandler(
			this);

	CBBugReporter() {
		preferences = CBFramework.getApplication().getSharedPreferences(
				"bugreport", Context.MODE_PRIVATE);

		// Captured before initialization replaces it, because the first access to INSTANCE inside
		// initialization builds the enum constant before the setter runs.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

		if (preferences.getBoolean("ISAUTOREPORT", false)
				&& (!preferences.getBoolean("ISREPORTED", false))) {
			CBMessageCenter.addListener(new AutoReportListener(this));
		}
	}

	final String buildReport(Thread thread, Throwable throwable) {
		StringBuilder report = new StringBuilder();

		// Layout is threadName, threadId, message and trace lines; a null thread or throwable is
		// written as a marker line instead.
		report.append(thread == null ? "Thread is null\n" : "threadName:"
				+ thread.getName() + "\n" + "threadId:" + thread.getId() + "\n");

		if (throwable == null) {
			report.append("Throwable is null\n");
		} else {
			report.append("message:" + throwable.getMessage() + "\n");
			ByteArrayOutputStream ba = new ByteArrayOutputStream();
			// The stack trace is captured as bytes and turned back into text with the platform
			// default charset.
			throwable.printStackTrace(new PrintStream(ba));
			report.append("trace:" + "\n" + (new String(ba.toByteArray()))
					+ "\n");
			CBStreamOperator.close(ba);
		}

		return report.toString();
	}

	/**
	 * 该方法将错误报告保存到当前应用的{@link SharedPreferences}中
	 * 
	 * @param report
	 *            错误报告内容
	 */
	final void saveReport(String report) {
		preferences.edit().putString("BUGREPORT", report).commit();
	}

	/**
	 * 该方法获取最后一次的报告的内容，该方法和{@link #report()}不同，该方法将上次发生的错误信息返回
	 * 
	 * @return String 错误报告内容
	 */
	public static String getLastBugReport() {
		return INSTANCE.preferences.getString("BUGREPORT", null);
	}

	/**
	 * 调用此方法以默认方式处理异常
	 */
	public static void initialization() {
		Thread.setDefaultUncaughtExceptionHandler(INSTANCE.uncaughtHandler);
	}

	/**
	 * 查询是否自动发送错误报告
	 * 
	 * @return boolean 若返回true将在检测到错误时自动发送最后产生的报告
	 */
	public static boolean isAutoReport() {
		return INSTANCE.preferences.getBoolean("ISAUTOREPORT", false);
	}

	/**
	 * 查询最后一个错误报告是否已经发送<br/>
	 * 若未发送需要调用{@link #report()}发送最后的错误报告
	 * 
	 * @return boolean 已经发送为true
	 */
	public static boolean isReported() {
		return INSTANCE.preferences.getBoolean("ISREPORTED", false);
	}

	/**
	 * 该方法上传当前最后的报告
	 */
	public static void report() {
		// The flag is set before the thread starts, so calls while it stays set do nothing.
		if (!INSTANCE.reportStarted) {
			INSTANCE.reportStarted = true;
			(new ReportThread()).start();
		}
	}

	/**
	 * 该方法设置/取消自动发送错误报告
	 * 
	 * @param autoReport
	 *            true为自动发送
	 */
	public static void setAutoReport(boolean autoReport) {
		INSTANCE.preferences.edit().putBoolean("ISAUTOREPORT", autoReport)
				.commit();
	}

	/**
	 * 该方法设置应用在错误退出时显示的消息
	 * 
	 * @param message
	 *            结束时显示的错误消息
	 */
	public static void setCrashMsg(String message) {
		INSTANCE.crashMessage = message;
	}

}
