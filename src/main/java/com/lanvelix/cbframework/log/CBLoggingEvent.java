/*
 * Holds one log record: its level, its message and the caller's stack frame, taken as index 2 of
 * the given throwable's trace, which for a throwable built in CBLogger.dispatch is the code that
 * called d, e, i or t.
 */
package com.lanvelix.cbframework.log;

public class CBLoggingEvent {

	private Object message;

	private int level;

	private StackTraceElement location;

	public CBLoggingEvent(int level, Object message, Throwable throwable) {
		this.message = message;
		this.level = level;
		this.location = throwable.getStackTrace()[2];
	}

	public String getClassName() {
		return this.location.getClassName();
	}

	/**
	 * Reads the clock when called, so the time is that of formatting, not of creating the event.
	 */
	public long getDatatime() {
		return System.currentTimeMillis();
	}

	public String getFileName() {
		return this.location.getFileName();
	}

	public int getLevel() {
		return this.level;
	}

	public long getLineNumber() {
		return this.location.getLineNumber();
	}

	public String getMessage() {
		return this.message.toString();
	}

	public String getPriority() {
		switch (this.level) {
		case CBLogger.ERROR:
			return "ERROR";
		case CBLogger.DEBUG:
			return "DEBUG";
		case CBLogger.INFO:
			return "INFO";
		}
		return "{level:" + this.level + "}";
	}

	public long getThreadId() {
		return Thread.currentThread().getId();
	}

}
