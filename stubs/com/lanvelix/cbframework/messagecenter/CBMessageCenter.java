// Stand-in for the payment SDK's CBMessageCenter: no messages are ever delivered.
package com.lanvelix.cbframework.messagecenter;

public class CBMessageCenter {

	public interface Listener {
	}

	public static void addListener(Listener listener) {
	}
}
