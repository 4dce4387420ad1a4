/*
 * As a Thread, its work happens in run. run checks the menu's permission level against the saved
 * login type. It then opens the target screen, opens the login screen with a prompt, asks the user
 * to bind an account, or shows a prompt naming the menu. Prompts and the bind dialog go to the
 * handler of the application given to setApp, or are posted to the main thread when none is set.
 * setApp is static, so one application serves all checks.
 */
package com.alnero.etc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.alnero.etc.MyApplication;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.activity.personalcenter.AccountBindActivity;
import com.alnero.etc.activity.personalcenter.LoginActivity;

/**
 * Opens a screen when the current login allows it. Permission levels of the menu: 0 anyone;
 * 1 any login; 2 and 3 an ETC account (login types 2 user account, 3 card account); 4 a user
 * account only. Without a login the login screen opens; a registered user without a bound ETC
 * account is asked to bind one.
 */
public class UserPremissionCheck extends Thread {
    /**
     * These are the outcomes of check, and run switches on exactly these four.
     */
    static final int ALLOWED = 0;
    static final int NEED_LOGIN = 1;
    static final int NEED_BIND = 2;
    static final int NEED_USER_ACCOUNT = 3;

    private static MyApplication app;
    private final Context context;
    private final Class<?> cls;
    private final int permission;
    private final String menuName;

    public UserPremissionCheck(Context context, Class<?> cls, int permission) {
        this(context, cls, permission, null);
    }

    public UserPremissionCheck(Context context, Class<?> cls, int permission, String menuName) {
        this.context = context;
        this.cls = cls;
        this.permission = permission;
        this.menuName = menuName;
    }

    public static void setApp(MyApplication application) {
        app = application;
    }

    /**
     * What the login type (MySharedPreferences.getLoginType) needs for the permission level.
     */
    static int check(int permission, int loginType) {
        if (permission <= 0) {
            return ALLOWED;
        }
        // Any login type outside 1 to 3 counts as no login for every level above 0.
        if (loginType < 1 || loginType > 3) {
            return NEED_LOGIN;
        }
        if (permission == 1) {
            return ALLOWED;
        }
        // Type 1 has no ETC account, so every level from 2 up needs a binding; for example, level
        // 2 with type 1 gives NEED_BIND.
        if (loginType == 1) {
            return NEED_BIND;
        }
        // Levels 2 and 3 accept either account type; level 4 gives NEED_USER_ACCOUNT with card
        // login type 3 and ALLOWED with type 2.
        if (permission >= 4 && loginType != 2) {
            return NEED_USER_ACCOUNT;
        }
        return ALLOWED;
    }

    @Override
    public void run() {
        // Without a target or a context there is nothing to start, so the check is skipped.
        if (cls == null || context == null) {
            return;
        }
        switch (check(permission, MySharedPreferences.getLoginType())) {
            case ALLOWED:
                open(cls);
                break;
            case NEED_LOGIN:
                toast("请先登录");
                open(LoginActivity.class);
                break;
            case NEED_BIND:
                showBindDialog();
                break;
            case NEED_USER_ACCOUNT:
                toast((menuName == null || menuName.length() == 0 ? "该功能" : menuName) + "需使用用户编号登录");
                break;
        }
    }

    private void open(Class<?> target) {
        Intent intent = new Intent(context, target);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void toast(final String text) {
        Handler handler = app == null ? null : app.getToasthandler();
        if (handler != null) {
            // Message code 1 carries the text as obj, and the application's handler decides how to
            // show it.
            Message.obtain(handler, 1, text).sendToTarget();
            return;
        }
        // A toast must be created on a thread with a Looper, so the fallback posts to the main
        // thread instead of calling from this worker thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showBindDialog() {
        Handler handler = app == null ? null : app.getToasthandler();
        if (handler != null) {
            handler.sendEmptyMessage(2);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The dialog needs an Activity context to get a window; with an application
                // context, showing it fails.
                createDialog(context);
            }
        });
    }

    /**
     * Asks a registered user to bind an ETC account; confirming opens AccountBindActivity.
     */
    public static void createDialog(final Context ctx) {
        CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
        builder.setTitle("提示");
        builder.setMessage("该功能需绑定ETC用户账户或卡账户后使用，是否现在绑定？");
        builder.setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(ctx, AccountBindActivity.class);
                if (!(ctx instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                ctx.startActivity(intent);
            }
        });
        // A listener is given here, so the button would not close the dialog on its own, and this
        // dismiss does it.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
