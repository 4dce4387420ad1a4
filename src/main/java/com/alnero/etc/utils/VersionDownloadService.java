package com.alnero.etc.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

/**
 * Started from the update notification: downloads the update named by the last version check
 * (VersionUpdateHelper.url) through VersionUpdateHelper, with its progress notification and
 * install step, and stops when the file is complete. A start while a download runs is ignored.
 */
public class VersionDownloadService extends Service {
    private static boolean downloading;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (downloading) {
            return START_NOT_STICKY;
        }
        if (VersionUpdateHelper.url == null || VersionUpdateHelper.url.length() == 0) {
            stopSelf();
            return START_NOT_STICKY;
        }
        downloading = true;
        // VersionUpdateHelper sends 2 to this handler once the file is complete.
        Handler doneHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    stopSelf();
                }
            }
        };
        new VersionUpdateHelper(this, null, false, false, doneHandler).downLoadApk();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        downloading = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
