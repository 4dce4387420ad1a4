/*
 * Writes each formatted event to the Android log under the tag "ConsoleAppender", choosing Log.d,
 * Log.e or Log.i by the event level.
 */
package com.lanvelix.cbframework.log.appender;

import android.util.Log;

import com.lanvelix.cbframework.log.CBBaseAppender;
import com.lanvelix.cbframework.log.CBLayout;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.log.CBLoggingEvent;

public class CBConsoleAppender extends CBBaseAppender {

	private CBLayout layout;

	public CBConsoleAppender(CBLayout layout) {
		super(layout);

		this.layout = layout;
	}

	/**
	 * Nothing is held open, so there is nothing to release.
	 */
	@Override
	public void close() {

	}

	@Override
	public void doAppend(CBLoggingEvent event) {
		String msg = this.layout.format(event);
		switch (event.getLevel()) {
		case CBLogger.DEBUG:
			Log.d("ConsoleAppender", msg);
			break;
		case CBLogger.ERROR:
			Log.e("ConsoleAppender", msg);
			break;
		case CBLogger.INFO:
			Log.i("ConsoleAppender", msg);
			break;
		// Any other level logs a fixed error line in place of the message.
		default:
			Log.e("ConsoleAppender", "log level err.");

		}
	}

}
