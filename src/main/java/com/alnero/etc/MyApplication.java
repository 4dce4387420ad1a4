/*
 * The process-wide Application, which starts the Baidu map SDK, a shared HTTP client, the crash
 * handler, JPush and screen metrics, then restores the login account matching the saved login
 * type. It also runs an idle check: setLastTouchTime starts a Timer that ticks every 30 minutes,
 * and each tick posts to mHandler, which calls verify to open the gesture-lock screen. Static
 * state tracks open activities so that they can be finished in bulk. Instance lists hold the
 * selected home menu items, split into pages f1–f3.
 */
package com.alnero.etc;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.alnero.etc.activity.MainActivity;
import com.alnero.etc.activity.personalcenter.setting.gusturelock.GestureVerifyActivity;
import com.alnero.etc.base.BaseContext;
import com.alnero.etc.entity.BankEntity;
import com.alnero.etc.entity.EtcEntity;
import com.alnero.etc.entity.EtcMenuEntity;
import com.alnero.etc.push.JPushHelper;
import com.alnero.etc.utils.CrashHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;

public class MyApplication extends LitePalApplication {

    /**
     * Built in onCreate and shut down in onTerminate and onLowMemory.
     */
    private HttpClient httpClient;
    /**
     * Stays null until onCreate runs.
     */
    public static MyApplication instance;
    public static float density;// 分辨率

    //所有打开的activity
    public static List<Activity> runingActivities = new ArrayList<Activity>();

    /**
     * Set by getDensity during onCreate; zero before that.
     */
    public static int width, height;

    public static int densityDpi;

    /**
     * isRunning stops the task from being scheduled twice. stopVerify nulls timer and timerTask so
     * that the next startVerify builds new ones, because a cancelled Timer cannot take new tasks.
     */
    private static boolean isRunning;
    private static TimerTask timerTask;
    private static Timer timer;

    MainActivity.ToastHandler toasthandler;

    //首页菜单
    List<EtcMenuEntity> menulist = new ArrayList<EtcMenuEntity>();
    //选中的菜单
    List<EtcMenuEntity> sellist = new ArrayList<EtcMenuEntity>();
    //f1-f3显示的
    List<EtcMenuEntity> f1list = new ArrayList<EtcMenuEntity>();
    List<EtcMenuEntity> f2list = new ArrayList<EtcMenuEntity>();
    List<EtcMenuEntity> f3list = new ArrayList<EtcMenuEntity>();
    //etc列表
    List<EtcEntity> etccards = new ArrayList<EtcEntity>();

    //最后一次触摸操作时间
    long lastTimeMillis = 0;

    /**
     * Created without a Looper argument, so it binds to the main thread that constructs the
     * Application. verify therefore runs on the main thread, although the Timer fires on its own
     * thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            verify();
        }
    };


    @Override
    public void onCreate() {
        // Set before anything else, so getInstance works for code reached from the initializers
        // below.
        instance = this;
        super.onCreate();
        SDKInitializer.initialize(this.getApplicationContext());
        httpClient = createHttpClient();
        CrashHandler.getInstance().init(this, this);
        getDensity();
        JPushInterface.init(this);
        //保存当前账户登录的模式
        BaseContext.setLoginType(MySharedPreferences.getLoginType());
        //保存当前登录账户信息
        int loginType = BaseContext.getLoginType();
        // Stays null for any login type other than 1–3, which leaves BaseContext with no account.
        DataSupport loginAccount = null;
        if (loginType == 1) {
            loginAccount = AccountHelper.getRegAccount();
        } else if (loginType == 2) {
            loginAccount = AccountHelper.getUserAccount();
        } else if (loginType == 3) {
            loginAccount = AccountHelper.getCardAccount();
        }
        BaseContext.setLoginAccount(loginAccount);
        JPushHelper.init(this, null);

        // Cached bank rows are cleared on every process start.
        DataSupport.deleteAll(BankEntity.class);

    }

    public static MyApplication getInstance() {
        return instance;
    }

    // 获取手机像素密度值
    public void getDensity() {
        // 得到像素密度值
        DisplayMetrics dm = getApplicationContext().getResources()
                .getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        density = dm.density;
        densityDpi = dm.densityDpi;

    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        shutdownHttpClient();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        shutdownHttpClient();
    }		   

    private HttpClient createHttpClient() {
        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // Charset used for request content that declares none.
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        // Sends "Expect: 100-continue" before request bodies. Both timeouts are 20 seconds.
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http",
                PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // A thread-safe connection manager lets the single client returned by getHttpClient serve
        // several threads at once.
        ThreadSafeClientConnManager conManager = new ThreadSafeClientConnManager(params,
                schReg);
        return new DefaultHttpClient(conManager, params);
    }

    private void shutdownHttpClient() {
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            // Closes the pooled connections of the shared client.
            httpClient.getConnectionManager().shutdown();
        }
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * 设置最后一次操作时间
     */
    public void setLastTouchTime() {
        // Trace with touches at 0 and 2 minutes: the timer starts at 0 and restarts at 2. A touch
        // at 10 minutes is 8 minutes after the last, so the timer is not restarted and its first
        // tick lands at 32 minutes. Only lastTimeMillis moves.
        long currentTime = System.currentTimeMillis();
        if (lastTimeMillis == 0) {
            //开始计时
            lastTimeMillis = currentTime;
            startVerify();
        } else if (currentTime - lastTimeMillis < 5 * 60 * 1000) {
            //停止计时
            stopVerify();
            //开始计时
            startVerify();
        }
        lastTimeMillis = currentTime;
    }

    /**
     * 验证
     */
    public void verify() {
        // All three must hold: the app is in front, gesture lock is enabled, and the verify screen
        // is not already open.
        if (isRunningForeground(getApplicationContext()) && MySharedPreferences.getGustureLockState() && !GestureVerifyActivity.IS_SHOW) {
            Intent verifyIntent = new Intent();
            verifyIntent.setClass(getApplicationContext(), GestureVerifyActivity.class);
            // Needed because the activity is started from the Application context rather than from
            // an Activity.
            verifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(verifyIntent);
        }
    }

    /**
     * 开始计时
     */
    public void startVerify() {
        // An existing timer and task are reused, so repeated calls stack nothing.
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(0);
                }
            };
        }
        if (!isRunning) {
            //开启定时
            timer.schedule(timerTask, 30 * 60 * 1000, 30 * 60 * 1000);
            isRunning = true;
        }
    }

    /**
     * 结束计时
     */
    public static void stopVerify() {
        // Static, so it can be called without an instance. It resets all three timer fields so
        // that startVerify can schedule again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        isRunning = false;
    }

    /**
     * 判断程序是否运行在前台
     *
     * @param context
     * @return
     */
    public boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the package of the top activity in the most recent task. get(0) throws if the list
        // comes back empty.
        String currentPackageName = am.getRunningTasks(1).get(0).topActivity
                .getPackageName();

        if (!TextUtils.isEmpty(currentPackageName)
                && currentPackageName.equals(getPackageName())) {
            return true;
        }
        return false;

    }

    public static void addActivity(Activity t) {
        runingActivities.add(t);
    }

    public static void removeActivity(Activity t) {
        runingActivities.remove(t);
    }

    /**
     * 退出所有activity
     */
    public static void exitAllActivity(Context context) {
        if (runingActivities != null) {
            // Always takes index 0 and removes it, so the loop ends when the list is empty.
            // System.exit then ends the process after the timer is stopped.
            while (runingActivities.size() > 0) {
                Activity t = runingActivities.get(0);
                t.finish();
                runingActivities.remove(t);
            }
        }
        stopVerify();
        System.exit(0);
    }

    /**
     * 结束除当前页外的所有页面
     */
    public static void clearAllActivity(Activity selfactivity) {
        for (int i = 0; i < runingActivities.size(); i++) {
            Activity t = runingActivities.get(i);
            // Matching is by simple class name, so every activity of the same class as
            // selfactivity is kept, not only that instance.
            if (!selfactivity.getClass().getSimpleName().equals(t.getClass().getSimpleName())) {
                t.finish();
                runingActivities.remove(t);
                // Steps back because removal shifts the next activity into index i.
                i--;
            }
        }
    }

    /**
     * True only when an active network exists and reports connected; any exception yields false.
     */
    public boolean isNetworkConnected() {
        boolean result = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<EtcMenuEntity> getMenulist() {
        return menulist;
    }

    public void setMenulist(List<EtcMenuEntity> menulist) {
        this.menulist = menulist;
    }

    public void changeMenuSelected(int position, boolean isSelected) {
        // position indexes menulist directly; an index out of range throws
        // IndexOutOfBoundsException.
        menulist.get(position).setSelected(isSelected);
    }

    public List<EtcMenuEntity> getSellist() {
        return sellist;
    }

    public void setSellist(List<EtcMenuEntity> sellist) {
        this.sellist = sellist;
    }

    /**
     * 选中菜单
     *
     * @param menuEntity
     */
    public void addMenuEntity(EtcMenuEntity menuEntity, boolean flag) {
        // Appended without a duplicate check, so adding the same entity twice lists it twice.
        sellist.add(menuEntity);

        // removeAll on the list itself clears it in place, so list objects already handed out by
        // getF1list–getF3list see the new contents. Example: 20 selected items give f1 items 0–8,
        // f2 items 9–17 and f3 items 18–19.
        f1list.removeAll(f1list);
        f2list.removeAll(f2list);
        f3list.removeAll(f3list);
        if (sellist.size() < 10) {//如果选中的内容少于10个的话，则选中的内容都显示在第一页中
            for (int i = 0; i < sellist.size(); i++) {
                f1list.add(sellist.get(i));
            }

        } else if (sellist.size() < 18) {//如果选中的内容大于9个且小于18个，则9个都显示在第一页中，其他的显示在第2页中
            for (int i = 0; i < 9; i++) {
                f1list.add(sellist.get(i));
            }
            for (int i = 9; i < sellist.size(); i++) {
                f2list.add(sellist.get(i));
            }

        } else {//如果选中的内容不少于18个的话，则前9个显示在第一页中，接下来9个显示在第2页中，其他的显示在第3页中
            for (int i = 0; i < 9; i++) {
                f1list.add(sellist.get(i));
            }
            for (int i = 9; i < 18; i++) {
                f2list.add(sellist.get(i));
            }
            for (int i = 18; i < sellist.size(); i++) {
                f3list.add(sellist.get(i));
            }
        }
    }

    /**
     * 删除菜单
     *
     * @param emId
     */
    public void removeMenuEntity(int emId) {
        // Removes selected entries whose emId matches, then rebuilds the three pages from sellist
        // by the same rule as addMenuEntity.
        for (int i = 0; i < sellist.size(); i++) {
            if (sellist.get(i).getEmId() == emId) {
                sellist.remove(sellist.get(i));
            }
        }
        f1list.removeAll(f1list);
        f2list.removeAll(f2list);
        f3list.removeAll(f3list);
        if (sellist.size() < 10) {//如果选中的内容少于10个的话，则选中的内容都显示在第一页中
            for (int i = 0; i < sellist.size(); i++) {
                f1list.add(sellist.get(i));
            }

        } else if (sellist.size() < 18) {//如果选中的内容大于9个且小于18个，则9个都显示在第一页中，其他的显示在第2页中
            for (int i = 0; i < 9; i++) {
                f1list.add(sellist.get(i));
            }
            for (int i = 9; i < sellist.size(); i++) {
                f2list.add(sellist.get(i));
            }

        } else {//如果选中的内容不少于18个的话，则前9个显示在第一页中，接下来9个显示在第2页中，其他的显示在第3页中
            for (int i = 0; i < 9; i++) {
                f1list.add(sellist.get(i));
            }
            for (int i = 9; i < 18; i++) {
                f2list.add(sellist.get(i));
            }
            for (int i = 18; i < sellist.size(); i++) {
                f3list.add(sellist.get(i));
            }
        }
    }

    public List<EtcMenuEntity> getF1list() {
        return f1list;
    }

    public void setF1list(List<EtcMenuEntity> f1list) {
        this.f1list = f1list;
    }

    public List<EtcMenuEntity> getF2list() {
        return f2list;
    }

    public void setF2list(List<EtcMenuEntity> f2list) {
        this.f2list = f2list;
    }

    public List<EtcMenuEntity> getF3list() {
        return f3list;
    }

    public void setF3list(List<EtcMenuEntity> f3list) {
        this.f3list = f3list;
    }

    public List<EtcEntity> getEtccards() {
        return etccards;
    }

    public void setEtccards(List<EtcEntity> etccards) {
        this.etccards = etccards;
    }

    /**
     * Static, so its value is shared across all users of the class and is not tied to an instance.
     */
    public static int serverTabSel;

    public static int getServerTabSel() {
        return serverTabSel;
    }

    public static void setServerTabSel(int serverTabSel) {
        MyApplication.serverTabSel = serverTabSel;
    }

    public MainActivity.ToastHandler getToasthandler() {
        return toasthandler;
    }

    public void setToasthandler(MainActivity.ToastHandler toasthandler) {
        this.toasthandler = toasthandler;
    }

}
