// Stand-in for the payment SDK's CBFrameworkListener: the session event callback type.
package com.lanvelix.cbframework;

public interface CBFrameworkListener {

	interface SessionEventListener {
		void onSessionEvent(int eventCode, Object eventParm);
	}
}
