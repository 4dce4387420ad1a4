/*
 * Shows a login screen with four interchangeable credential forms (nickname, user number, CPU card
 * number, plate number), only one of which is visible at a time according to logType. onCreate
 * builds the login-type dropdown and, when a previous login type is stored in MySharedPreferences,
 * refills that form and switches to it. A tap on the login button runs checkEt, which fills name
 * and pwd from the visible form; 500 ms later the name, the SHA-1 digest of the password and the
 * type are sent to the "Login" web service. LoginHandler receives the reply: on success it
 * replaces the local account tables, stores the credentials, refreshes the card list and leaves
 * the screen.
 */
package com.alnero.etc.activity.personalcenter;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.activity.MainActivity;
import com.alnero.etc.adapter.PopupListAdapter;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.CardAccountEntity;
import com.alnero.etc.entity.UserAccount;
import com.alnero.etc.entity.UserAccountEntity;
import com.alnero.etc.push.JPushHelper;
import com.alnero.etc.tempweb.SimpleWebHelper;
import com.alnero.etc.utils.SHA1;
import com.alnero.etc.utils.VersionUpdateHelper;
import com.alnero.etc.webbean.CardAccount;
import com.alnero.support.utils.LoadingWindowMatchUtil;
import com.alnero.support.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 登录和注册界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Type codes 1..4 equal the dropdown position plus one and are the values written by
     * MySharedPreferences.setLocalLoginType, so both mappings rely on this numbering; logType
     * holds the active code and starts on the nickname form.
     */
    int REGUSERTYPE = 1;
    int USERACCOUNTTYPE = 2;
    int CARDACCOUNTTYPE = 3;
    int PLATETYPE = 4;
    int logType = REGUSERTYPE;
    Button reg, logBtn;
    EditText regAccountEt, regPwdEt, userAccountEt, userPwdEt,
            cardAccountEt, cardPwdEt, plateAccountEt, platePwdEt;
    ImageView backIv;
    LoginHandler logHandler;
    TextView contactsTv, selLogType, findNickNameTv;//找回密码，选择用户登录方式，找回昵称
    int quitContant;
    LinearLayout regEtLayout, userEtLayout, cardEtLayout, plateEtLayout;
    /**
     * 登录方式下拉列表
     */
    PopupWindow mPopup2;
    boolean isSelAccountIng;
    boolean isSelAccountIng2;
    boolean mInitPopup;
    boolean mInitPopup2;
    ListView mListView2;
    /**
     * Dropdown labels indexed by type - 1, so their order must follow the type codes 1..4.
     */
    String[] strs = {"昵称", "用户编号", "CPU卡号", "车牌号"};
    /**
     * name and pwd are set by checkEt, read by the delayed request and read again by LoginHandler
     * when saving the credentials.
     */
    String name;
    String pwd;

    /**
     * Full text of the card field, kept because for card logins name drops the first four
     * characters; this full value is what gets stored as the local login name.
     */
    private String m20CardId = "";

    //弹出对话框
    PopupWindow loginPopup;

    /**
     * quitcontant and istomain extras decide how quit() and a successful login leave the screen.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_login);
        init();
        logHandler = new LoginHandler();
        quitContant = getIntent().getIntExtra("quitcontant", 0);
        isToMain = getIntent().getBooleanExtra("istomain", false);
        // The dropdown must exist before showLayoutByLoginType runs below, since that method
        // dismisses mPopup2, and mListView2 is used right after.
        if (!mInitPopup2) {
            mInitPopup2 = true;
            initPopup2();
        }
        // Zero means no stored login; otherwise the stored type 1..4 picks which form to refill
        // and show.
        if (MySharedPreferences.getLocalLoginType() != 0) {
            mListView2.setSelection(MySharedPreferences.getLocalLoginType() - 1);
            Log.i("TAG", "getLocalLoginType--->" + MySharedPreferences.getLocalLoginType());
            String account = MySharedPreferences.getLocalLoginName();
            String pwd = MySharedPreferences.getLocalLoginPwd();
            int type = MySharedPreferences.getLocalLoginType();
            switch (type) {
                case 1:
                    regAccountEt.setText(account);
                    // The watcher is attached after setText, so refilling does not fire
                    // onTextChanged; only later user edits can clear the stored login.
                    regAccountEt.addTextChangedListener(this);
                    regPwdEt.setText(pwd);
                    break;
                case 2:
                    userAccountEt.setText(account);
                    userAccountEt.addTextChangedListener(this);
                    userPwdEt.setText(pwd);
                    break;
                case 3:
                    cardAccountEt.setText(account);
                    cardPwdEt.setText(pwd);
                    cardAccountEt.addTextChangedListener(LoginActivity.this);
                    break;
                case 4:
                    plateAccountEt.setText(account);
                    plateAccountEt.addTextChangedListener(LoginActivity.this);
                    platePwdEt.setText(pwd);
                    break;
            }
            showLayoutByLoginType(MySharedPreferences.getLocalLoginType());
        }
    }

    /**
     * Looks up and wires the views; setSelection places each cursor at the end of whatever text
     * the layout gives the field.
     */
    public void init() {
        setHeadText("登录");

        reg = (Button) findView(R.id.login_regBtn);
        reg.setOnClickListener(this);

        backIv = (ImageView) findView(R.id.ibBack);
        backIv.setOnClickListener(this);

        logBtn = (Button) findView(R.id.login_logBtn);
        logBtn.setOnClickListener(this);

        regEtLayout = (LinearLayout) findView(R.id.login_EtRegLayout);
        regAccountEt = (EditText) findView(R.id.login_RegaccountEt);
        regAccountEt.setSelection(regAccountEt.length());
        regPwdEt = (EditText) findView(R.id.login_RegpwdEt);
        regPwdEt.setSelection(regPwdEt.length());

        userEtLayout = (LinearLayout) findView(R.id.login_EtUserLayout);
        userAccountEt = (EditText) findView(R.id.login_UseraccountEt);
        userAccountEt.setSelection(userAccountEt.length());
        userPwdEt = (EditText) findView(R.id.login_UserpwdEt);
        userPwdEt.setSelection(userPwdEt.length());

        cardEtLayout = (LinearLayout) findView(R.id.login_EtCardLayout);
        cardAccountEt = (EditText) findView(R.id.login_CardaccountEt);
        cardAccountEt.setSelection(cardAccountEt.length());
        cardPwdEt = (EditText) findView(R.id.login_CardpwdEt);
        cardPwdEt.setSelection(cardPwdEt.length());

        plateEtLayout = (LinearLayout) findView(R.id.login_plateLayout);
        plateAccountEt = (EditText) findView(R.id.login_plateEt);
        plateAccountEt.setSelection(cardAccountEt.length());
        platePwdEt = (EditText) findView(R.id.login_platepwdEt);
        platePwdEt.setSelection(cardPwdEt.length());

        setFocus(regAccountEt);

        contactsTv = (TextView) findView(R.id.login_contactsTv);
        contactsTv.setOnClickListener(this);
        //============添加TextView下划线=======

        contactsTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        contactsTv.getPaint().setAntiAlias(true);


        //=====选择登录方式，找回昵称
        selLogType = (TextView) findView(R.id.login_selLogintypeTv);
        selLogType.setOnClickListener(this);
        findNickNameTv = (TextView) findView(R.id.login_findNickNameTv);
        findNickNameTv.setOnClickListener(this);
        //============添加TextView下划线=======
        findNickNameTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        findNickNameTv.getPaint().setAntiAlias(true);
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view identity against the fields set in init.
        if (backIv == v) {
            quit();
        } else if (reg == v) {//注册
            skipToNextActivity(RegActivity.class, true);
        } else if (logBtn == v) {//登陆
            KeyBoardCancle();
            // checkEt must run first: it fills name and pwd, which the delayed request reads.
            if (checkEt()) {
                loginPopup = LoadingWindowMatchUtil.show(CTX, findView(R.id.login_MyLayout), false, "登录中...");
                // The request starts 500 ms after the loading window is shown and uses name, pwd
                // and logType as they are at that moment.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        JSONObject param = new JSONObject();
                        try {
                            param.put("userInfo", name);
                            SHA1 sha1 = new SHA1();
                            // Only the SHA-1 digest of the password is sent; getBytes uses the
                            // platform default charset.
                            String sha1Psd = sha1.getDigestOfString(pwd.getBytes());
                            param.put("pwd", sha1Psd);
                            // The type goes as a string, e.g. logType 3 becomes "3".
                            param.put("type", logType + "");
                            // The reply arrives on logHandler; its handleMessage treats what 1 as
                            // a JSON reply and what 2 as a failed call.
                            startWebService(logHandler, "Login", param, "/webservice/ETCNew.asmx");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);

            }
        } else if (contactsTv == v) {
            //找回密码
            skipToNextActivity(ResetPwdActivity.class, false);
        } else if (findNickNameTv == v) {
            skipToNextActivity(FindNickNameActivity.class, false);
        } else if (selLogType == v && !isSelAccountIng2) {


            KeyBoardCancle();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mPopup2.showAsDropDown(selLogType, 0, 1);
                }
            }, 500);
            isSelAccountIng2 = true;
        }

    }

    /**
     * Reads the visible form into name and pwd, then checks account, password and network in that
     * order; the first failure shows a toast and returns false.
     */
    public boolean checkEt() {
        switch (logType) {
            case 1:
                name = regAccountEt.getText().toString();
                pwd = regPwdEt.getText().toString();
                break;
            case 2:
                name = userAccountEt.getText().toString();
                pwd = userPwdEt.getText().toString();
                break;
            case 3:
                name = cardAccountEt.getText().toString();
                m20CardId = cardAccountEt.getText().toString();
                try {
                    // Drops a four-character prefix: "12345678" gives "5678"; text shorter than
                    // four characters throws, is caught, and leaves name as the full text.
                    name = name.substring(4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pwd = cardPwdEt.getText().toString();
                break;
            case 4:
                name = plateAccountEt.getText().toString();
                pwd = platePwdEt.getText().toString();
                break;
        }
        if (name == null || "".equals(name)) {
            keyBoardChange();
            ToastHelper.showToast(CTX.getApplicationContext(), "请输入账号", Toast.LENGTH_SHORT);
            return false;
        } else if (pwd == null || "".equals(pwd)) {
            keyBoardChange();
            ToastHelper.showToast(CTX.getApplicationContext(), "请输入您的密码", Toast.LENGTH_SHORT);
            return false;
        } else if (!isNetworkConnected()) {
            ToastHelper.showToast(CTX.getApplicationContext(), "网络未连接，请连接网络后重试", Toast.LENGTH_SHORT);
            return false;
        } else return true;
    }

    /**
     * Created in onCreate, so messages are handled on the main thread, where the UI and local
     * database calls below run.
     */
    class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // UI updates are skipped once the activity is finishing.
                    if (!isFinishing()) {
                        LoadingWindowMatchUtil.dismiss();
                        JSONObject result = (JSONObject) msg.obj;
                        try {
                            // A "success" value of 1 is treated as failure and any other integer
                            // as success; a non-numeric value throws and is only logged, leaving
                            // no toast.
                            if (Integer.parseInt(result.getString("success")) == 1) {
                                ToastHelper.showToast(CTX.getApplicationContext(), "登录失败", Toast.LENGTH_SHORT);
                            } else {
                                // Old local account rows are removed first, so only the account
                                // returned by this login remains stored.
                                DataSupport.deleteAll(UserAccount.class);
                                DataSupport.deleteAll(CardAccountEntity.class);
                                DataSupport.deleteAll(UserAccountEntity.class);
                                //登录成功之后本地保存登录的账号，密码，登录类型等信息
                                AccountHelper.saveRegAccountInfo(result.getJSONObject("data"));
                                // Card logins store the full card text so the form refills exactly
                                // as typed.
                                if (logType == CARDACCOUNTTYPE) {
                                    MySharedPreferences.setLocalLoginName(m20CardId);
                                } else {
                                    MySharedPreferences.setLocalLoginName(name);
                                }
                                MySharedPreferences.setLocalLoginPwd(pwd);
                                MySharedPreferences.setLocalLoginType(logType);
                                //获取卡的列表   将用户的卡存入本地数据库
                                SimpleWebHelper.callQueryCustomerCards(new SimpleWebHelper.QueryCustomerCardsCallback() {
                                    @Override
                                    public void callback(List<CardAccount> result, String info) {
                                        if (result != null) {
                                            DataSupport.deleteAll(CardAccount.class);
                                            DataSupport.saveAll(result);
                                            for (int i = 0; i < result.size(); i++) {
                                                Log.i("TAG", "item-->" + result.get(i).getStrCardId() + "--" + result.get(i).getsIssuer());
                                            }
                                        }
                                    }
                                });

                                //===============修改版本号================
                                int v = VersionUpdateHelper.getCurrentVersionCode();
                                MySharedPreferences.setLocalVersionCode(v);
                                //=========================================
                                if (isToMain) skipToNextActivity(MainActivity.class, true);
                                else finish();
                                //启动极光推送
                                JPushHelper.init(LoginActivity.this, null);
                            }
                        } catch (NumberFormatException e) {
                            Log.d("TAG", e.getMessage() + "");
                            e.printStackTrace();
                        } catch (JSONException e) {
                            Log.d("TAG", e.getMessage() + "");
                            e.printStackTrace();
                        }
                    }
                    break;
                // The web call itself failed: the loading window is closed and a retry toast is
                // shown.
                case 2:
                    if (!isFinishing()) {
                        LoadingWindowMatchUtil.dismiss();
                        ToastHelper.showToast(CTX.getApplicationContext(), "登录失败，请重试", Toast.LENGTH_SHORT);
                    }
                    break;
            }
        }
    }

    /**
     * Accepts type 1..4: the label lookup throws for other values before any view changes, and the
     * matching form becomes the only visible one. The register button shows only for the nickname
     * type.
     */
    private void showLayoutByLoginType(int type) {
        selLogType.setText(strs[type - 1]);
        // Closing the dropdown also resets isSelAccountIng2 through its dismiss listener.
        mPopup2.dismiss();
        if (type == 1) {
            logType = REGUSERTYPE;
            reg.setVisibility(View.VISIBLE);
            regEtLayout.setVisibility(View.VISIBLE);
            userEtLayout.setVisibility(View.GONE);
            cardEtLayout.setVisibility(View.GONE);
            plateEtLayout.setVisibility(View.GONE);
        } else if (type == 2) {
            logType = USERACCOUNTTYPE;
            reg.setVisibility(View.GONE);
            regEtLayout.setVisibility(View.GONE);
            userEtLayout.setVisibility(View.VISIBLE);
            cardEtLayout.setVisibility(View.GONE);
            plateEtLayout.setVisibility(View.GONE);
        } else if (type == 3) {
            logType = CARDACCOUNTTYPE;
            reg.setVisibility(View.GONE);
            regEtLayout.setVisibility(View.GONE);
            userEtLayout.setVisibility(View.GONE);
            cardEtLayout.setVisibility(View.VISIBLE);
            plateEtLayout.setVisibility(View.GONE);
        } else if (type == 4) {
            logType = PLATETYPE;
            reg.setVisibility(View.GONE);
            regEtLayout.setVisibility(View.GONE);
            userEtLayout.setVisibility(View.GONE);
            cardEtLayout.setVisibility(View.GONE);
            plateEtLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the focusable, full-width dropdown once; a click at position p selects type p + 1,
     * e.g. position 2 selects the card form.
     */
    private void initPopup2() {
        List<String> mStrs = new ArrayList<String>();
        for (int i = 0; i < strs.length; i++) {
            mStrs.add(strs[i]);
        }
        PopupListAdapter adapter = new PopupListAdapter(mStrs, CTX);
        mListView2 = new ListView(this);

        mListView2.setAdapter(adapter);
        mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                showLayoutByLoginType(position + 1);
            }
        });
        mPopup2 = new PopupWindow(mListView2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopup2.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_click_bg_dark));
        mPopup2.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                isSelAccountIng2 = false;
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // DEL is consumed here and never reaches super; BACK goes through quit() instead of the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_DEL) {

        } else if (keyCode == KeyEvent.KEYCODE_BACK) quit();
        else return super.onKeyDown(keyCode, event);
        return true;
    }

    /**
     * quitContant comes from the quitcontant extra: 3 calls quitetc(true); 2 calls quitetc(false),
     * then returns result code 1 with the starting intent and finishes; any other value just
     * finishes.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both popups are closed if still showing, so neither remains attached once the activity
        // is gone.
        if (null != mPopup2 && mPopup2.isShowing()) {
            mPopup2.dismiss();
        }
        if (null != loginPopup && loginPopup.isShowing()) {
            loginPopup.dismiss();
        }
    }

    boolean isToMain;


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {


    }


    /**
     * count is the number of characters inserted; a pure deletion (e.g. before = 1, count = 0)
     * clears the stored login so it is not refilled next time.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (count == 0) {
            MySharedPreferences.clearLocalLoginInfo();
        }
    }


    @Override
    public void afterTextChanged(Editable s) {


    }


}
