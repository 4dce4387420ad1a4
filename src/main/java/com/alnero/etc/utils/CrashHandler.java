/*
 * Installs itself once as the process-wide handler for uncaught exceptions and remembers the
 * handler it replaced. On a crash it builds a text with the time, version code, device, SDK level
 * and stack trace, and writes it to a timestamped file. It then passes the exception to the
 * remembered handler so the normal crash handling still runs. init must be called before any
 * crash, because the report reads the stored context and application.
 */
package com.alnero.etc.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alnero.etc.Contants;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes an uncaught exception with the app version and device to a log file in
 * Contants.EXCEPTEION_PATH (or the app's own files when that cannot be written), then hands the
 * exception on to the system's handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    private Application app;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Application app) {
        this.context = context;
        this.app = app;
        // Skipping this when already installed keeps a second init from storing this object as its
        // own default, which would make uncaughtException call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The log is written before the exception is passed on, because on Android the default
        // handler ends the process.
        saveCrashInfo(ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Returns the written file, or null when no log could be written.
     */
    File saveCrashInfo(Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        // The same second-resolution stamp names the file, so two crashes within one second write
        // to the same name and the later one replaces the earlier.
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
        String text = "time=" + time + "\nversionCode=" + HsAppUtils.getVersionCode(context)
                + "\ndevice=" + HsAppUtils.getDeviceAll() + "\nsdk=" + Build.VERSION.SDK_INT + "\n\n" + trace;
        File dir = new File(Contants.EXCEPTEION_PATH);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = new File(app.getFilesDir(), "ETCExceptionLog");
            dir.mkdirs();
        }
        File file = new File(dir, "crash-" + time + ".log");
        try {
            FileWriter writer = new FileWriter(file);
            try {
                writer.write(text);
            } finally {
                writer.close();
            }
            return file;
        } catch (Exception e) {
            Log.e("CrashHandler", "crash log not written", e);
            return null;
        }
    }
}
