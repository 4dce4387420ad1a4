/*
 * Appends this process's logcat output to a file named after the start day. getInstance keeps one
 * helper bound to the application context. start launches one LogDumper thread that runs logcat
 * filtered by this pid and writes each line until stop. Both calls are synchronized and
 * repeat-safe, so a second dumper is never created.
 */
package com.alnero.support.utils;

import android.content.Context;
import android.os.Process;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把本进程的logcat输出保存到 files/log/yyyy-MM-dd.log
 */
public class LogcatHelper {
	private static LogcatHelper instance;
	private final File dir;
	private LogDumper dumper;

	private LogcatHelper(Context context) {
		dir = new File(context.getFilesDir(), "log");
	}

	public static synchronized LogcatHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LogcatHelper(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized void start() {
		if (dumper == null) {
			dir.mkdirs();
			// The name is fixed at start; a dumper running past midnight keeps writing to the
			// earlier day's file.
			String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
			dumper = new LogDumper(new File(dir, day + ".log"));
			dumper.start();
		}
	}

	public synchronized void stop() {
		if (dumper != null) {
			dumper.stopLogs();
			dumper = null;
		}
	}

	private static class LogDumper extends Thread {
		private final File file;
		private volatile boolean running = true;
		private java.lang.Process logcat;

		LogDumper(File file) {
			this.file = file;
		}

		/**
		 * The running flag is only checked after the next line arrives; destroying the logcat
		 * process also ends its output stream.
		 */
		void stopLogs() {
			running = false;
			if (logcat != null) {
				logcat.destroy();
			}
		}

		private static void closeQuietly(Closeable c) {
			if (c != null) {
				try {
					c.close();
				} catch (Exception ignored) {
				}
			}
		}

		@Override
		public void run() {
			BufferedReader reader = null;
			FileOutputStream out = null;
			try {
				logcat = Runtime.getRuntime().exec(new String[] {"logcat", "-v", "time", "--pid=" + Process.myPid()});
				reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
				out = new FileOutputStream(file, true);
				String line;
				while (running && (line = reader.readLine()) != null) {
					out.write((line + "\n").getBytes("UTF-8"));
				}
				out.close();
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// These close again on the normal path, which has no effect; they matter when an
				// exception skipped the closes above.
				closeQuietly(out);
				closeQuietly(reader);
				if (logcat != null) {
					logcat.destroy();
				}
			}
		}
	}
}
