/*
 * Checks a drawn gesture against the pattern stored in MySharedPreferences and either lets the
 * user through or, after five failures, sends them to the login screen and switches the gesture
 * lock off. GestureContentView is built with true and the stored pattern, and reports through
 * checkedSuccess and checkedFail. unLockCount tracks failures and setTvVisibility shows the
 * remaining tries. The public static IS_SHOW flag is true from onCreate until onDestroy. The
 * starting intent decides through the NextToMain extra whether success opens MainActivity.
 */
package com.alnero.etc.activity.personalcenter.setting.gusturelock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.activity.MainActivity;
import com.alnero.etc.activity.personalcenter.LoginActivity;
import com.alnero.etc.widget.GestureContentView;
import com.alnero.etc.widget.GestureDrawline;

/**
 * 手势验证界面.
 */
public class GestureVerifyActivity extends Activity implements View.OnClickListener {
    /**
     * 手势验证界面是否正在显示
     */
    public static boolean IS_SHOW;

    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView forgetPwd;
    /* 手势密码区域 */
    private FrameLayout mGestureContainer;

    /* 手势密码View */
    private GestureContentView mGestureContentView;
    /**
     * Failure count for this activity instance; it starts at 0 on each creation and is only ever
     * incremented.
     */
    int unLockCount = 0;
    /**
     * 验证成功后是否跳转到MainActivity
     */
    boolean isNextToMain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_verify);
        IS_SHOW = true;
        setUpViews();
        //验证成功后是否跳转到主界面，由启动方通过参数标识
        Intent intent = getIntent();
        // Read after setUpViews; the callbacks use this field only when they are invoked.
        isNextToMain = intent.getBooleanExtra("NextToMain", false);
    }

    /**
     * 初始化控件
     */
    private void setUpViews() {
        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        forgetPwd = (TextView) findViewById(R.id.unlock_forgetpwd);
        forgetPwd.setOnClickListener(this);
        tv1 = (TextView) findViewById(R.id.unlock_tv);
        tv2 = (TextView) findViewById(R.id.unlock_tv2);
        tv3 = (TextView) findViewById(R.id.unlock_tv3);

        // Only checkedSuccess and checkedFail have bodies here; onGestureCodeInput is empty.
        mGestureContentView = new GestureContentView(this, true, MySharedPreferences.getGustureLockPwd(), new GestureDrawline.GestureCallBack() {

            @Override
            public void onGestureCodeInput(String inputCode) {

            }

            @Override
            public void checkedSuccess() {
                mGestureContentView.clearDrawlineState(0L);

                if (isNextToMain) {
                    Intent intent = new Intent(GestureVerifyActivity.this, MainActivity.class);
                    // Copies the launchCommand extra from the starting intent on to MainActivity
                    // unchanged.
                    intent.putExtra("launchCommand", getIntent().getStringExtra("launchCommand"));
                    startActivity(intent);
                }
                GestureVerifyActivity.this.finish();
            }

            @Override
            public void checkedFail() {
                // Adds one to the count on each failure.
                unLockCount = ++unLockCount;
                // The fifth failure opens LoginActivity with isNextToMain as istomain and 3 as
                // quitcontant, finishes this screen and then turns the gesture lock state off.
                if (unLockCount == 5) {
                    Intent intent = new Intent(GestureVerifyActivity.this, com.alnero.etc.activity.personalcenter.LoginActivity.class);
                    intent.putExtra("istomain", isNextToMain);
                    intent.putExtra("quitcontant", 3);
                    startActivity(intent);
                    GestureVerifyActivity.this.finish();
                    // 关闭手势密码锁
                    MySharedPreferences.setGustureLockState(false);
                }

                // Runs on every failure, including the fifth.
                mGestureContentView.clearDrawlineState(1000L);
                setTvVisibility(unLockCount);
            }
        });
        // 设置手势解锁显示到哪个布局里面
        mGestureContentView.setParentView(mGestureContainer);
    }

    public void setTvVisibility(int count) {

        tv1.setVisibility(View.GONE);
        tv2.setVisibility(View.VISIBLE);
        tv3.setVisibility(View.VISIBLE);

        // Example: after 2 failures the text shows 5 - 2 = 3 tries left; on the fifth failure it
        // shows 0 while the activity is already finishing.
        tv2.setText("密码错误，还可以再试" + (5 - count) + "次");

        // 左右移动动画
        Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);
        tv2.startAnimation(shakeAnimation);

    }

    @Override
    public void onClick(View v) {

        // The forgot-pattern link opens LoginActivity without extras and closes this screen.
        if (this.forgetPwd == v) {
            Intent intent = new Intent(GestureVerifyActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        IS_SHOW = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Opens the home screen instead of calling super, so back does not finish this activity.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }
}
