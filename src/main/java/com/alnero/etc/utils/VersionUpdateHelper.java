/*
 * Checks a server for a newer app version, downloads the APK with a progress notification, and
 * hands it to the system installer. Control runs getVersionInfo, then VersionInfoHandler,
 * compareVersion, an update dialog and/or checkPermission, downLoadApk, getFileFromServer on a
 * worker thread, and finally the handler field, which updates the notification or calls
 * installApk. Version details live in static fields shared by every instance, while the downloaded
 * file and progress are instance fields written by the worker thread and read by the handler.
 * Outcomes are reported to the caller through versionHandler as message codes 1, 2, 8 and 9.
 */
package com.alnero.etc.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.widget.RemoteViews;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.alnero.etc.Contants;
import com.alnero.etc.MyApplication;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.base.BaseWebService;
import com.alnero.support.utils.ToastHelper;
import com.alnero.support.widget.VersionUpdateDialog;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdateHelper {
    /**
     * Static, so the values from the last server response are visible to every instance; they are
     * filled by VersionInfoHandler and read by compareVersion, the dialogs and the download.
     */
    static String newVersion, url, fileSize, Remark, IsEnforceUpgrade; //新版本信息
    Handler versionHandler;
    Context context;
    MyApplication mapp;
    /**
     * When true, the dialog only shows the notes and the download starts at once, the same path as
     * a forced update.
     */
    boolean flag;
    /**
     * Last reported download percentage, written by the download thread and read by the delayed
     * progress threads and handler case 1.
     */
    int progress = 0; //通知进度条
    /**
     * When true, compareVersion only reports the result to versionHandler (2 = newer exists, 1 =
     * none) and shows no dialog.
     */
    boolean compareisHaveNewVersion; //是否只检查有无新版本
    String isForceUpdate; //是否强制升级
    File file; //下载文件
    private RemoteViews view = null; //通知布局
    private Notification notification = new Notification();
    private NotificationManager manager = null;
    private Intent intent = null;
    private PendingIntent pIntent = null;

    public VersionUpdateHelper(Context context, MyApplication mapp, boolean compareisHaveNewVersion, boolean flag,
                               Handler versionHandler) {
        this.context = context;
        this.mapp = mapp;
        this.flag = flag;
        this.compareisHaveNewVersion = compareisHaveNewVersion;
        this.versionHandler = versionHandler;
        // The notification manager and RemoteViews set up here are reused by every progress
        // update, so the whole download shows as one notification.
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //第一个参数是包名，第二个参数是布局的layout文件
        view = new RemoteViews(context.getPackageName(), R.layout.versionupdate_notificationprogress);
        //点击通知之后启动的Service
        intent = new Intent(context, VersionDownloadService.class);
        // Tapping the progress notification starts VersionDownloadService; FLAG_IMMUTABLE keeps
        // the wrapped intent from being altered by the receiver.
        pIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Leaves context, the notification objects and versionHandler null; isUpdateForVersion and the
     * static methods don't read them.
     */
    public VersionUpdateHelper() {

    }

    /**
     * 获取版本信息
     */
    public void getVersionInfo() {
        // An empty parameter object is sent; the web call runs on the shared thread pool and posts
        // its reply to VersionInfoHandler.
        JSONObject param = new JSONObject();
        new BaseWebService(param, new VersionInfoHandler(), "VersionInformation").executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 成功获取版本信息
     */
    class VersionInfoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 carries a parsed response in obj; other codes are ignored.
            if (msg.what == 1) {
                JSONObject jo = (JSONObject) msg.obj;
                try {
                    int success = Integer.parseInt(jo.getString("success"));
                    // The server marks success as the string "0"; any other value leaves the
                    // version fields untouched and nothing further happens.
                    if (success == 0) {
                        JSONObject data = jo.getJSONObject("data");
                        newVersion = data.getString("versionNumbe");
                        url = data.getString("versionLoad");
                        fileSize = data.getString("fileSize");
                        Remark = data.getString("upgradeContent");
                        isForceUpdate = data.getString("isForceUpgrade");
                        // Comparison is triggered only after all five fields are read, so a
                        // missing key throws JSONException first and no dialog appears.
                        compareVersion();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * 比较当前版本和最新版本
     */
    public void compareVersion() {
        // Any exception from the comparison, such as a non-numeric part or a null current version,
        // leaves flage false, so it is treated as "no update".
        boolean flage = false;
        String versionName = MySharedPreferences.getVersionInfo().getVersionName();
        try {
            flage = isUpdateForVersion(newVersion, versionName);
        } catch (Exception e) {
            e.printStackTrace();

        }

        if (flage) {

            if (compareisHaveNewVersion) {
                versionHandler.sendEmptyMessage(2);
            } else {
                // A user choice is offered only when neither flag nor the server's force marker
                // "1" is set; otherwise the notes are shown and the permission request, and with
                // it the download, starts without asking.
                if (!flag && !"1".equals(isForceUpdate)) {
                    showUpdateDialog(true);
                } else {
                    showUpdateDialog(false);
                    checkPermission(context);
                }
            }
        } else {
            if (compareisHaveNewVersion) {
                versionHandler.sendEmptyMessage(1);
            }
        }

    }

    /**
     * 版本大小比较
     *
     * @param newVersion
     * @param currentVersion
     * @return 新版本是否高于当前版本
     */
    public boolean isUpdateForVersion(String newVersion, String currentVersion) {
        // Compares dot-separated numeric parts left to right over the shorter length. Examples:
        // "1.3" vs "1.2.9" gives true at the second part; "1.2.1" vs "1.2" gives true because all
        // shared parts are equal and the new one is longer; "1.2" vs "1.2.0" gives false.
        String[] source01;
        String[] source02;
        boolean flage = false;
        // Empty, null or the literal "null" from the server means no update. The null check after
        // the equals call is still reached because "".equals(null) is false.
        if (!"".equals(newVersion) && newVersion != null && !"null".equals(newVersion)) {
            source01 = newVersion.split("\\.");
            source02 = currentVersion.split("\\.");

            // With more parts in the new version, the default is true, so an equal prefix counts
            // as newer; only a smaller shared part turns it false.
            if (source01.length > source02.length) {
                flage = true;
                for (int j = 0; j < source02.length; j++) {
                    if (Integer.parseInt(source01[j]) > Integer.parseInt(source02[j])) {
                        flage = true;
                        break;
                    } else if (Integer.parseInt(source01[j]) < Integer.parseInt(source02[j])) {
                        flage = false;
                        break;
                    }
                }

            } else if (source01.length <= source02.length) {
                for (int j = 0; j < source01.length; j++) {
                    if (Integer.parseInt(source01[j]) > Integer.parseInt(source02[j])) {
                        flage = true;
                        break;
                    } else if (Integer.parseInt(source01[j]) < Integer.parseInt(source02[j])) {
                        flage = false;
                        break;
                    }
                }
            }
        }

        return flage;
    }
    /**
     * 展示更新对话框
     *
     * @param init
     */
    public void showUpdateDialog(boolean init) {
        if (init) { // true：由用户选择是否更新；false：只展示更新内容

            // Remark is rendered as HTML, so the server's upgrade notes may use markup.
            VersionUpdateDialog.showLogDialog(context,
                    newVersion + "版本发布",
                    Html.fromHtml(Remark), new VersionUpdateDialog.VersionUpdateDialogCallback() {

                        @Override
                        public void Callback(boolean statue) {
                            // Accepting reports 8 and starts the permission request; declining
                            // reports 9. Both are skipped when versionHandler is null.
                            if (statue) {
                                if (versionHandler != null) {
                                    versionHandler.sendEmptyMessage(8);
                                }
                                checkPermission(context);
                            } else {
                                if (versionHandler != null) {
                                    versionHandler.sendEmptyMessage(9);
                                }
                            }
                        }

                    });
        } else {
            VersionUpdateDialog.showLogDialog(context,
                    newVersion + "版本发布",
                    Html.fromHtml(Remark));
        }
    }

    /**
     * 检查文件权限
     */
    public void checkPermission(Context context) {
        XXPermissions.with(context)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .permission("android.permission.READ_EXTERNAL_STORAGE")
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // A partial grant stops here with a toast, so the download starts only
                        // when both storage permissions are granted.
                        if (!all) {
                            ToastHelper.showToast(context, "获取部分权限成功，但部分权限未正常授予", 1);
                            return;
                        }
                        downLoadApk();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // never means the user chose not to be asked again, so the settings screen
                        // is the only way left to grant access.
                        if (never) {
                            ToastHelper.showToast(context, "被永久拒绝授权，请手动授予存储权限", 1);
                            //跳转到权限设置界面
                            XXPermissions.startPermissionActivity(context, permissions);
                        } else {
                            ToastHelper.showToast(context, "获取存储权限失败", 1);
                        }
                    }
                });
    }

    /**
     * 点击下载apk文件
     */
    public void downLoadApk() {
        // The icons are set before the worker starts so that the first progress notification
        // already carries them.
        notification.icon = R.drawable.zjetc_logo57;
        view.setImageViewResource(R.id.notificationprogress_image, R.drawable.zjetc_logo57);
        // The network and file I/O run off the calling thread. The File returned is also stored in
        // the field, but handler case 3 may already have run by then.
        new Thread() {
            public void run() {
                file = getFileFromServer(url, newVersion);
            }
        }.start();
    }

    /**
     * 从网络下载apk文件
     *
     * @param path
     * @return 下载的文件，存储不可用时为null
     */
    public File getFileFromServer(String path, String newVersion) {
        // 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        File file = null;
        // Only a mounted external storage is used; otherwise nothing is downloaded and null is
        // returned with no message sent.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The local file name is the last path segment of the download URL, e.g.
            // ".../files/app-2.0.apk" gives "app-2.0.apk".
            String[] split = path.split("/");
            String filename = split[split.length - 1];
            URL url;
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                url = new URL(path);
                // Only the connect timeout is set, so a stalled read is limited only by the
                // connection's default read timeout.
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                inputStream = conn.getInputStream();
                File dir = new File(Contants.MAIN_PATH);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File dirfile = new File(Contants.APK_PATH);
                if (!dirfile.exists()) {
                    dirfile.mkdirs();
                }
                file = new File(dirfile.getAbsolutePath(), filename);
                this.file = file; // handler's case 3 reads it, possibly before this method returns
                // 是否已经下载，下载完成后，file存在
                if (file.exists() && Long.parseLong(fileSize) == file.length()) {
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);//sendMessage方法
                    return file;
                } else {
                    if (file.exists()) {
                        file.delete();
                    }
                    // 接下来用一个循环来读取流
                    fos = new FileOutputStream(file);
                    BufferedInputStream bis = new BufferedInputStream(inputStream);
                    byte[] buffer = new byte[1024];
                    // 下载总量
                    int total = 0;
                    int len;
                    while ((len = bis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        total += len;
                        // Percentage is computed against the server-reported size, e.g. 1024 bytes
                        // read of "2048" gives 50.
                        int present = (int) ((total / Float.parseFloat(fileSize)) * 100);
                        // A new progress message is scheduled only when the percentage has risen
                        // by more than one point since the last one, which limits notification
                        // updates to roughly 50 per download.
                        if (present - progress > 1) {
                            progress = present;
                            // Each update runs in its own short thread, which sleeps one second
                            // below 100% before posting case 1, so the notification lags the real
                            // download. The handler reads the shared progress field when it runs,
                            // not the value at scheduling time.
                            new Thread(new Runnable() { // 子线程延时后发送进度更新消息
                                @Override
                                public void run() {
                                    try {
                                        if (progress < 100) {
                                            Thread.sleep(1000);
                                        } else {
                                            Thread.currentThread().interrupt();
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    Message msg = new Message();
                                    msg.what = 1;
                                    handler.sendMessage(msg);//sendMessage方法
                                }
                            }).start();
                        }
                    }
                    fos.close();
                    bis.close();
                    inputStream.close();
                    // Case 3 is sent only after the streams are closed, so the installer sees a
                    // fully written file.
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);//sendMessage方法
                    return file;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 4;
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                // Only a general I/O failure clears the local result, so the method returns null.
                // After the other two errors it returns the File that may have been created.
                file = null;
                Message msg = new Message();
                msg.what = 5;
                handler.sendMessage(msg);
            } finally {
                closeQuietly(fos);
                closeQuietly(inputStream);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // 如果下载失败
            return file;
        } else {
            return null;
        }
    }

    /**
     * Swallows close failures so that cleanup in finally cannot replace the exception or the
     * result already chosen.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新handler
     */
    public Handler handler = new Handler() {

        // The handler is created with the instance, so these cases run on the looper of the thread
        // that built the helper, not on the download thread.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    view.setProgressBar(R.id.notificationprogress_pb, 100, progress, false);
                    view.setTextViewText(R.id.notificationprogress_tv, "下载" + progress + "%");
                    notification.contentView = view;
                    notification.contentIntent = pIntent;
                    notification.flags = 0x10;
                    // The fixed tag and id make each update replace the same notification instead
                    // of adding new ones.
                    manager.notify("xinzongversionupdate", 0, notification);
                    break;
                case 2:
                    ToastHelper.showToast(context.getApplicationContext(), "apk下载地址不对", 0);
                    break;
                case 3:
                    // Reports 2 to the caller when the download is complete, before the installer
                    // is launched.
                    if (versionHandler != null) {
                        versionHandler.sendEmptyMessage(2);
                    }
                    try {
                        installApk(file);
                    } catch (Exception e) {
                        ToastHelper.showToast(context.getApplicationContext(), "apk文件错误,请重试", 0);
                        //apk文件有问题时删除apk
                        if (file != null && file.exists()) {
                            file.delete();
                        }

                    }
                    break;
                case 4:
                    ToastHelper.showToast(context.getApplicationContext(), "文件找不到", 0);
                    break;
                case 5:
                    ToastHelper.showToast(context.getApplicationContext(), "下载失败,请重试", 0);
                    break;
            }

        }
    };

    /**
     * 安装apk文件
     *
     * @param file
     */
    protected void installApk(File file) {
        // The check throws instead of returning, so handler case 3 catches the mismatch and
        // deletes the file.
        if (!isSignedLikeCurrentApp(file)) {
            throw new SecurityException("apk signature mismatch");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The installer can read the content URI only through this temporary grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A file:// URI can't leave the app on Android 7 and later; the installer gets a content URI.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 校验apk包名与签名是否与当前应用一致
     */
    private boolean isSignedLikeCurrentApp(File file) {
        // A null or missing file, an unparsable archive, an unsigned archive or a different
        // package name all fail before any signature comparison.
        if (file == null || !file.exists()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Signatures are compared as sets, so their order in either array does not matter, but
            // every signer must match on both sides.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 获得当前运行的apk文件的版本id
     *
     * @return 当前运行的apk文件的版本
     */
    public static int getCurrentVersionCode() {
        // Reads the version code of the running app from the package manager; it returns 0 if the
        // app's own package can't be found.
        PackageManager manager = MyApplication.getInstance()
                .getPackageManager();
        int versionCode = 0;

        try {
            PackageInfo info = manager.getPackageInfo(MyApplication
                    .getInstance().getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 判断是否安装了新版本apk
     */
    public static boolean isInstallNewVersionApk() {
        // True when the running build has a higher code than the one stored in preferences, i.e.
        // the app was updated since that value was saved.
        int oldCode = MySharedPreferences.getLocalVersionCode();
        int newCode = getCurrentVersionCode();
        return newCode > oldCode;
    }

    /**
     * 是否第一次安装app
     */

    public static boolean isFirstStartApp() {
        // A stored code of 0 is taken to mean no earlier version was recorded, so this counts as
        // the first start.
        int oldCode = MySharedPreferences.getLocalVersionCode();
        return oldCode == 0;
    }

}
