/*
 * Renders an event by splitting the pattern on '%' and reading a conversion letter at the start of
 * each piece (c class, d date, f file, l line, m message, n newline, p priority, r current millis,
 * t thread id), then copying any text after the letter as is. For example "%p %m" at ERROR with
 * message "boom" gives "ERROR boom".
 */
package com.lanvelix.cbframework.log;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CBPatternLayout extends CBBaseLayout {

	private String pattern;

	public CBPatternLayout() {
		this("%p:[%d] %f#%l %m");
	}

	public CBPatternLayout(String pattern) {
		this.pattern = pattern;
	}

	@Override
	public String format(CBLoggingEvent event) {
		final StringBuilder buffer = new StringBuilder();
		final String[] strs = this.pattern.split("%");
		final Pattern pattern = Pattern
				.compile("^((?:-\\d+|)(?:[cflmnprt]{1}|d(?:\\{[^\\}]*\\}|)))");
		SimpleDateFormat dateFormat = null;
		for (String str : strs) {
			final Matcher matcher = pattern.matcher(str);
			if (matcher.find()) {
				String pt = matcher.group(1);
				String key;
				// A leading -digits width is accepted but only its last letter is used, so "-5m"
				// prints the message unpadded.
				if (pt.startsWith("-")) {
					key = pt.substring(pt.length() - 1);
				} else if (pt.startsWith("d")) {
					dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss",
							Locale.CHINA);
					// "d{HH:mm}" uses the text between the braces, "HH:mm", as the date format; a
					// bare "d" keeps the default.
					if (pt.endsWith("}")) {
						dateFormat = new SimpleDateFormat(pt.substring(2,
								pt.length() - 1), Locale.CHINA);
					}
					key = "d";
				} else {
					key = pt;
				}
				if ("c".equals(key)) {
					buffer.append(event.getClassName());
				} else if ("d".equals(key)) {
					buffer.append(dateFormat.format(event.getDatatime()));
				} else if ("f".equals(key)) {
					buffer.append(event.getFileName());
				} else if ("l".equals(key)) {
					buffer.append(event.getLineNumber());
				} else if ("m".equals(key)) {
					buffer.append(event.getMessage());
				} else if ("n".equals(key)) {
					buffer.append("\n");
				} else if ("p".equals(key)) {
					buffer.append(event.getPriority());
				} else if ("r".equals(key)) {
					buffer.append(System.currentTimeMillis());
				} else if ("t".equals(key)) {
					buffer.append(event.getThreadId());
				} else {
					buffer.append("%").append(pt);
				}
				buffer.append(str.substring(pt.length()));
			} else {
				buffer.append("%").append(str);
			}
		}
		// When the pattern starts with '%', the first piece is empty and becomes a lone "%" in the
		// else branch above, which this substring removes.
		return buffer.toString().substring(1);
	}

}
