// Replacement of the payment SDK's CBAppender: a destination of log events.
package com.lanvelix.cbframework.log;

public interface CBAppender {

	void doAppend(CBLoggingEvent event);
}
