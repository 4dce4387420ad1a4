/*
 * Collects a new gesture pattern twice and saves it only when both drawings match. The
 * GestureContentView callback drives the flow. The first valid pattern is kept in mFirstPassword
 * and shown on the LockIndicator, and the second is compared against it. A match writes the
 * pattern through MySharedPreferences, may switch the lock flags on, and closes the screen.
 * Patterns shorter than four characters are rejected before either step.
 */
package com.alnero.etc.activity.personalcenter.setting.gusturelock;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.widget.GestureContentView;
import com.alnero.etc.widget.GestureDrawline;
import com.alnero.etc.widget.LockIndicator;

/**
 * 手势创建界面
 * 1.第一次界面初始化
 * 2.设置手势密码
 * 3.再次设置手势密码
 */
public class GestureEditActivity extends BaseActivity implements View.OnClickListener {
    /** 提示文本 */
    private TextView mTextTip;
    /** 是否首次输入 */
    private boolean mIsFirstInput = true;
    /** 首次提入的密码 */
    private String mFirstPassword = null;
	/* 解锁轨迹显示部分 */
    private LockIndicator mLockIndicator;
    //跟布局
    private FrameLayout mGestureContainer;
    //手势解锁
	private GestureContentView mGestureContentView;

	ImageView backIv;
	TextView head;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_edit);
		init();
		setUpViews();
	}

	public void init(){
		head=(TextView)findViewById(R.id.tvHead);
		head.setText("设置手势密码");
		backIv=(ImageView)findViewById(R.id.ibBack);
		backIv.setOnClickListener(this);
        mTextTip = (TextView) findViewById(R.id.text_tip);
	}

    /**
     * 初始化控件
     */
    private void setUpViews() {
        mLockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        //初始化一个空的GestureContentView
        mGestureContentView = new GestureContentView(this, false, "", new GestureDrawline.GestureCallBack() {

            @Override
            public void onGestureCodeInput(String inputCode) {
                // A rejected pattern returns before mIsFirstInput changes, so a too-short first
                // try still counts as the first input.
                if (!isInputPassValidate(inputCode)) {
                    mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>" + "最少链接4个点, 请重新输入" + "</font>"));
                    mGestureContentView.clearDrawlineState(0L);
                    return;
                }
                if (mIsFirstInput) {
                    // The first drawing is kept only in this field; nothing is persisted until the
                    // confirmation matches it.
                    mFirstPassword = inputCode;
                    updateCodeList(inputCode);
                    mGestureContentView.clearDrawlineState(0L);
                    mTextTip.setText("确认解锁图案");
                } else {
                    // After a mismatch mIsFirstInput stays false and mFirstPassword is kept, so
                    // every later attempt is compared with the same first drawing.
                    if (inputCode.equals(mFirstPassword)) {
                        // 保存用户手势密码
                        MySharedPreferences.setGustureLockPwd(inputCode);

                        // Both flags are set only when getGustureLockIsLocked returns false; when
                        // it is already true, changing the pattern leaves the stored lock state as
                        // it was.
                        boolean isFirstValueNull=MySharedPreferences.getGustureLockIsLocked();

                        if(!isFirstValueNull){
                            MySharedPreferences.setGustureLockIsLocked(true);
                            MySharedPreferences.setGustureLockState(true);
                        }

                        mGestureContentView.clearDrawlineState(0L);
                        GestureEditActivity.this.finish();
                    } else {
                        mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>与上一次绘制不一致，请重新绘制</font>"));
                        // 左右移动动画
                        Animation shakeAnimation = AnimationUtils.loadAnimation(GestureEditActivity.this, R.anim.shake);
                        mTextTip.startAnimation(shakeAnimation);
                        // Passes 1000L here, where the other branches pass 0L.
                        mGestureContentView.clearDrawlineState(1000L);
                    }
                }
                // Reached after the first input and after a confirm attempt, so after one valid
                // drawing all further input goes to the comparison branch.
                mIsFirstInput = false;
            }

            @Override
            public void checkedSuccess() {

            }

            @Override
            public void checkedFail() {

            }
        });
        //设置手势解锁显示到哪个布局里面
        mGestureContentView.setParentView(mGestureContainer);
        // Starts the indicator with an empty path so no pattern shows before the first drawing.
        updateCodeList("");
    }

    /**
     * 更新指示器
     */
    private void updateCodeList(String inputCode) {
        // 更新选择的图案
        mLockIndicator.setPath(inputCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibBack:
                finish();
                break;
        }
    }

    /**
     * 检查用户输入手势密码
     */
    private boolean isInputPassValidate(String password) {
        // Example: null or "" fails the empty check, "123" fails the length check and "1234"
        // passes; the length counted is that of the code string.
        if (TextUtils.isEmpty(password) || password.length() < 4) {
            return false;
        }
        return true;
    }
}
