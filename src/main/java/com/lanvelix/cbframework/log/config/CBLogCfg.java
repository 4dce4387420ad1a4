/*
 * Configures CBLogger once from the raw XML resource cbframework_log when the enum constant is
 * built, which happens on first use of the class, for example by calling the empty initialization
 * method. It parses the file with dom4j, sets the level from logger/level, builds one pattern
 * layout from logger/format, and adds console and file appenders sharing that layout when
 * logger/isConsoleLog and logger/isFileLog read "true" in any case.
 */
package com.lanvelix.cbframework.log.config;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.R;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.log.CBPatternLayout;
import com.lanvelix.cbframework.log.appender.CBConsoleAppender;
import com.lanvelix.cbframework.log.appender.CBFileAppender;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public enum CBLogCfg {

	INSTANCE;

	private CBLogCfg() {
		InputStream is = null;
		try {
			is = CBFramework.getApplication().getResources()
					.openRawResource(R.raw.cbframework_log);
			final SAXReader reader = new SAXReader();
			final Document document = reader.read(is);
			final Element element = document.getRootElement();
			Element tempElement = (Element) element
					.selectSingleNode("logger/level");
			int level = 0;
			if (tempElement != null && !"".equalsIgnoreCase(tempElement.getText())) {
				// Words are found by substring in the uppercased text, so "info,error" yields
				// INFO|ERROR = 2|8 = 10; missing or empty text leaves 0, which is OFF.
				final String levelstring = tempElement.getText().toUpperCase(Locale.CHINA);
				level = levelstring.indexOf("INFO") != -1 ? CBLogger.INFO
						: CBLogger.OFF;
				level |= levelstring.indexOf("DEBUG") != -1 ? CBLogger.DEBUG
						: 0;
				level |= levelstring.indexOf("ERROR") != -1 ? CBLogger.ERROR
						: 0;
			}
			CBLogger.INSTANCE.setLevel(level);

			tempElement = (Element) element.selectSingleNode("logger/format");
			String format = null;
			if (tempElement != null && !"".equalsIgnoreCase(tempElement.getText())) {
				format = tempElement.getText();
			}
			CBPatternLayout patternLayout;
			if (format == null || "".equals(format)) {
				patternLayout = new CBPatternLayout();
			} else {
				patternLayout = new CBPatternLayout(format);
			}

			tempElement = (Element) element
					.selectSingleNode("logger/isConsoleLog");
			final boolean isConsoleLog = tempElement != null
					&& "true".equalsIgnoreCase(tempElement.getText());
			if (isConsoleLog) {
				CBLogger.INSTANCE.addAppender(new CBConsoleAppender(
						patternLayout));
			}
			tempElement = (Element) element.selectSingleNode("logger/isFileLog");
			final boolean isFileLog = tempElement != null
					&& "true".equalsIgnoreCase(tempElement.getText());
			if (isFileLog) {
				CBLogger.INSTANCE.addAppender(new CBFileAppender(patternLayout));
			}

		} catch (Exception exception) {
			// Reported through CBLogger.t, which dispatches only if the level already set includes
			// ERROR or DEBUG and an appender is registered.
			CBLogger.t(exception);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException exception) {
				CBLogger.t(exception);
			}
		}
	}

	public static void initialization() {

	}

}
