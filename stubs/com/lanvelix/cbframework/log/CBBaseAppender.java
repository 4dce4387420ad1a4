// Replacement of the payment SDK's CBBaseAppender: the base of the log appenders, built on a layout.
package com.lanvelix.cbframework.log;

public abstract class CBBaseAppender implements CBAppender {

	protected CBLayout layout;

	public CBBaseAppender(CBLayout layout) {
		this.layout = layout;
	}

	public abstract void close();
}
