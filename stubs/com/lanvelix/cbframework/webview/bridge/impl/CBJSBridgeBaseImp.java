// Stand-in for the payment SDK's web page bridge: the handshake state, handler and listener its timeout task uses.
package com.lanvelix.cbframework.webview.bridge.impl;

import android.os.Handler;

public class CBJSBridgeBaseImp {

	interface HandshakeListener {
		void onHandshakeReady();

		void onHandshakeTimeout();
	}

	static class HandshakeState {
		boolean done;

		int code;

		CBJSBridgeBaseImp bridge;
	}

	Handler handler;

	HandshakeListener handshakeListener;
}
