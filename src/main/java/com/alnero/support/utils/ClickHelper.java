/*
 * A single timestamp is shared by the whole app; rejected clicks don't update it, so the window
 * counts from the last accepted click.
 */
package com.alnero.support.utils;

/**
 * 防止按钮重复点击
 */
public class ClickHelper {
	private static final long INTERVAL = 1000;
	private static long lastClickTime;

	/**
	 * @return 距上次点击不足1秒时为true
	 */
	public static synchronized boolean isDoubleClick() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
