// Replacement of the payment SDK's CBLayout: turns a log event into text.
package com.lanvelix.cbframework.log;

public interface CBLayout {

	String format(CBLoggingEvent event);
}
