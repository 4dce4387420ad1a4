/*
 * Checks CBPatternLayout on events captured from CBLogger through an appender added once in a
 * static block. log sets the level to ERROR each time, so an info message yields no event.
 */
package com.lanvelix.cbframework.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class CBPatternLayoutTest {

	private static CBLoggingEvent last;

	static {
		CBLogger.INSTANCE.addAppender(event -> last = event);
	}

	private static CBLoggingEvent log(int level, String message) {
		last = null;
		CBLogger.INSTANCE.setLevel(CBLogger.ERROR);
		if (level == CBLogger.ERROR) {
			CBLogger.e(message);
		} else {
			CBLogger.i(message);
		}
		return last;
	}

	@Test
	public void defaultPatternShowsLevelDateCallSiteAndMessage() {
		assertNull(log(CBLogger.INFO, "hidden"));
		CBLoggingEvent event = log(CBLogger.ERROR, "boom");
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());

		String text = new CBPatternLayout().format(event);

		// The first 15 characters are "ERROR:[" and the eight-digit date. From index 24 come the
		// file, the call line and the message, so the default date has 9 more characters that are
		// left unchecked.
		assertEquals("ERROR:[" + day, text.substring(0, 15));
		assertEquals("] CBPatternLayoutTest.java#" + event.getLineNumber() + " boom", text.substring(24));
	}

	@Test
	public void widthPrefixDateFormatUnknownKeysAndNewline() {
		CBLoggingEvent event = log(CBLogger.ERROR, "m");
		String year = new SimpleDateFormat("yyyy").format(new Date());

		assertEquals("ERROR|" + year + "|" + CBPatternLayoutTest.class.getName() + "|%x 100%\n",
				new CBPatternLayout("%-5p|%d{yyyy}|%c|%x 100%%n").format(event));
	}
}
