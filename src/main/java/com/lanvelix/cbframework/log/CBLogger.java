/*
 * Process-wide logger held in the single enum constant. A level bitmask decides which calls go
 * through, and each accepted message becomes a CBLoggingEvent handed to every registered appender
 * in the order they were added. The static d, e, i and t methods test their bit before doing any
 * work, so at the default OFF level nothing is formatted or dispatched; setLevel and addAppender
 * are meant to run first, as CBLogCfg does.
 */
package com.lanvelix.cbframework.log;

import com.lanvelix.cbframework.common.util.CBStreamOperator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 框架公共的日志记录的工具类
 */
public enum CBLogger {
	INSTANCE;

	public static final int OFF = 0;
	public static final int INFO = 2;
	public static final int DEBUG = 4;
	public static final int ERROR = 8;

	public static final int ALL = 255;

	private int level = CBLogger.OFF;

	private List<CBAppender> appenders = new ArrayList<CBAppender>();

	private static String stackTraceOf(Throwable throwable) {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final PrintStream ps = new PrintStream(baos);
		throwable.printStackTrace(ps);
		CBStreamOperator.close(baos);
		return new String(baos.toByteArray());
	}

	/**
	 * Synchronized so appenders receive one event at a time; the Throwable is built here so the
	 * event can read its call site from a fixed stack depth.
	 */
	private synchronized void dispatch(int level, String message) {
		final CBLoggingEvent event = new CBLoggingEvent(level, message,
				new Throwable());
		for (CBAppender append : this.appenders) {
			append.doAppend(event);
		}
	}

	public static void d(String message) {
		if ((CBLogger.INSTANCE.level & CBLogger.DEBUG) > 0)
			CBLogger.INSTANCE.dispatch(DEBUG, message);
	}

	public static void e(String message) {
		if ((CBLogger.INSTANCE.level & CBLogger.ERROR) > 0)
			CBLogger.INSTANCE.dispatch(ERROR, message);
	}

	public static void e(String message, Exception exception) {
		if ((CBLogger.INSTANCE.level & CBLogger.ERROR) > 0) {
			message = exception != null ? message + "\n"
					+ CBLogger.stackTraceOf(exception) : message;
			CBLogger.INSTANCE.dispatch(ERROR, message);
		}
	}

	public static void i(String message) {
		if ((CBLogger.INSTANCE.level & CBLogger.INFO) > 0)
			CBLogger.INSTANCE.dispatch(INFO, message);
	}

	/**
	 * Fires when either ERROR or DEBUG is enabled, and always records at ERROR.
	 */
	public static void t(Throwable throwable) {
		if ((CBLogger.INSTANCE.level & (CBLogger.ERROR | CBLogger.DEBUG)) > 0)
			CBLogger.INSTANCE.dispatch(ERROR,
					CBLogger.stackTraceOf(throwable));
	}

	public void addAppender(CBAppender appender) {
		this.appenders.add(appender);
	}

	public void setLevel(int level) {
		this.level = level;
	}

}
