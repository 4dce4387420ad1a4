/*
 * Shows an alternative login screen from which the user can pick a login type and open
 * registration, password reset or nickname recovery; it sends no login request itself. A tap on
 * the type button opens an AlertDialog with a four-row menu whose rows use this activity as their
 * click listener, so row taps return to onClick. There they are matched by view id and passed to
 * showLayoutByLoginType, which relabels the type button, closes the dialog and sets logType.
 */
package com.alnero.etc.activity.personalcenter;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.base.BaseActivity;

/**
 * 登录和注册界面
 */
public class LoginNewActivity extends BaseActivity implements View.OnClickListener {

    int REGUSERTYPE = 1;
    int USERACCOUNTTYPE = 2;
    int CARDACCOUNTTYPE = 3;
    int PLATETYPE = 4;
    int logType = REGUSERTYPE;


    Button reg, logBtn;
    EditText regAccountEt, regPwdEt;
    ImageView backIv;
    LoginActivity.LoginHandler logHandler;
    TextView contactsTv, selLogType, findNickNameTv;//找回密码，选择用户登录方式，找回昵称
    int quitContant;
    LinearLayout regEtLayout, userEtLayout, cardEtLayout, plateEtLayout;
    /**
     * 登录方式下拉列表
     */
    PopupWindow mPopup2;
    boolean isSelAccountIng;
    boolean isSelAccountIng2;
    boolean isToMain;
    boolean mInitPopup;
    boolean mInitPopup2;
    ListView mListView2;
    /**
     * Labels padded with spaces for alignment on the button; index type - 1 plus a full-width
     * colon gives the button text.
     */
    String[] strs = {" 昵     称", "用户编号", "CPU卡号", " 车牌号"};
    String name;
    String pwd;

    private String m20CardId = "";

    //弹出对话框
    PopupWindow loginPopup;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Besides resizing for the keyboard, the keyboard is kept hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_login_new);
        setHeadText("登 录");
        init();

    }

    private TextView tvRegisiter;
    Button btnLoginType;

    /**
     * Makes the header transparent and turns its right-hand text into the register link.
     */
    private void init() {
        findView(R.id.rl_head_parent).setBackgroundColor(Color.TRANSPARENT);
        tvRegisiter = (TextView) findView(R.id.head_rightTv2);
        tvRegisiter.setText("注册");

        tvRegisiter.setTextColor(getResources().getColor(R.color.selector_textcolor_bule));
        tvRegisiter.setVisibility(View.VISIBLE);
        tvRegisiter.setOnClickListener(this);

        btnLoginType = (Button) findView(R.id.button_login_type);
        btnLoginType.setOnClickListener(this);
        backIv = (ImageView) findView(R.id.ibBack);

        backIv.setOnClickListener(this);

        logBtn = (Button) findView(R.id.login_logBtn);

        logBtn.setOnClickListener(this);
        contactsTv = (TextView) findView(R.id.login_contactsTv);
        contactsTv.setOnClickListener(this);

        //=====找回昵称


        findNickNameTv = (TextView) findView(R.id.login_findNickNameTv);
        findNickNameTv.setOnClickListener(this);


    }

    AlertDialog dialog;

    @Override
    public void onClick(View v) {
        if (backIv == v) {
            quit();
        } else if (tvRegisiter == v) {//注册
            skipToNextActivity(RegActivity.class, true);
        } else if (contactsTv == v) {
            //找回密码
            skipToNextActivity(ResetPwdActivity.class, false);
        } else if (findNickNameTv == v) {
            skipToNextActivity(FindNickNameActivity.class, false);
        } else if (btnLoginType == v) {
            //登陆类型选择

            dialog = new AlertDialog.Builder(CTX).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            dialog.getWindow().setContentView(R.layout.layout_menu_logintype);
            dialog.getWindow().findViewById(R.id.rl_nickname).setOnClickListener(this);
            dialog.getWindow().findViewById(R.id.rl_account_id).setOnClickListener(this);
            dialog.getWindow().findViewById(R.id.rl_card_id).setOnClickListener(this);
            dialog.getWindow().findViewById(R.id.rl_plate_number).setOnClickListener(this);


        } else if (R.id.rl_nickname == v.getId()) {
            showLayoutByLoginType(1);
        } else if (R.id.rl_account_id == v.getId()) {
            showLayoutByLoginType(2);

        } else if (R.id.rl_card_id == v.getId()) {
            showLayoutByLoginType(3);

        } else if (R.id.rl_plate_number == v.getId()) {
            showLayoutByLoginType(4);

        }

    }


    /**
     * Only reached from menu rows, which exist only after the dialog was created, so dialog is set
     * when dismiss is called.
     */
    private void showLayoutByLoginType(int type) {

        btnLoginType.setText(strs[type - 1] + "：");
        dialog.dismiss();
        if (type == 1) {
            logType = REGUSERTYPE;
        } else if (type == 2) {
            logType = USERACCOUNTTYPE;
        } else if (type == 3) {
            logType = CARDACCOUNTTYPE;
        } else if (type == 4) {
            logType = PLATETYPE;
        }
    }

    /**
     * Branches on quitContant as LoginActivity.quit does: 3 calls quitetc(true), 2 calls
     * quitetc(false) then returns result 1 and finishes, other values only finish.
     */
    public void quit() {
        if (quitContant == 3) {
            quitetc(true);
        } else if (quitContant == 2) {
            quitetc(false);
            setResult(1, getIntent());//回传值
            finish();
        } else {
            finish();
        }
    }

}
