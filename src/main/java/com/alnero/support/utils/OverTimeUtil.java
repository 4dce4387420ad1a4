/*
 * Runs a background thread that checks the clock every 100 ms and, once the time since startTime
 * reaches timeRange, sends one OVERTIME message to the handler and ends. stop() ends the polling
 * early by setting a volatile flag that the thread reads on each pass.
 */
package com.alnero.support.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 计时的帮助类
 */
public class OverTimeUtil {

	private volatile boolean isStopThread = false;
	public static final int OVERTIME = 0x300;
	private long startTime;
	private long currentTime;
	private Handler handler;
	private long timeRange;

	/**
	 * startTime is subtracted from System.currentTimeMillis(), so it must be in epoch
	 * milliseconds, and timeRange is in milliseconds as well.
	 */
	public OverTimeUtil(long startTime, Handler handler, long timeRange) {
		this.startTime = startTime;
		this.handler = handler;
		this.timeRange = timeRange;
	}

	public void execute() {
		new TimeThread().start();
	}

	public void stop() {
		this.isStopThread = true;
	}

	class TimeThread extends Thread {

		@Override
		public void run() {
			while (!isStopThread) {
				try {
					Thread.sleep(100);
					currentTime = System.currentTimeMillis();
					long times = (currentTime - startTime);
					Log.v("TAG", String.format("times = %d", times));
					// The break right after sending means each thread sends at most one message;
					// an interrupt is only logged, and polling goes on.
					if ((currentTime - startTime) >= timeRange) {
						Message msg = new Message();
						msg.what = OVERTIME;
						handler.sendMessage(msg);
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
