// Replacement of the payment SDK's TipHideRunnable: hides the key tip popup once the key is released.
package com.lanvelix.cbframework.securitykeyboard.impl;

class TipHideRunnable implements Runnable {

	private final TipTouchListener listener;

	TipHideRunnable(TipTouchListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		if (listener.released && listener.decorator.popup.isShowing()) {
			listener.decorator.popup.dismiss();
		}
	}
}
