/*
 * Runs a card top-up ("圈存") through an ACR38 card reader: it shows the chosen card and the amount
 * to load, asks the server to approve the top-up, and then writes the amount to the card. A tap on
 * the start button sends WriteCardRequest; if the server approves, writeCard checks the inserted
 * card, calls initLoad and then CreditForLoad, and on success opens the result screen and reports
 * the new balance and sequence number through writeCardConfirm. Any failure sets isNeedReWrite, so
 * the next tap closes and reconnects the reader instead. The reader's init listener then posts
 * messages to mHandler, which retries the write. isReading keeps two writes from running at the
 * same time.
 */
package com.alnero.etc.activity.quancun.ACR38;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.NFC.Cardinfo;
import com.alnero.etc.NFC.NFCHelper;
import com.alnero.etc.R;
import com.alnero.etc.activity.quancun.QuanCunHelper;
import com.alnero.etc.activity.quancun.QuanCunNFCResultActivity;
import com.alnero.etc.activity.quancun.QuanCunTypeActivity;
import com.alnero.etc.activity.quancun.QuancunContext;
import com.alnero.etc.activity.recharge.RechargeActivity;
import com.alnero.etc.activity.yufenpei.YuFenPeiActivity;
import com.alnero.etc.entity.UserAccount;
import com.alnero.etc.tempweb.SimpleWebHelper;
import com.alnero.etc.tempweb.WebServiceHelper;
import com.alnero.etc.webbean.CardAccount;
import com.alnero.etc.webbean.WriteCard;
import com.alnero.support.utils.ClickHelper;
import com.alnero.support.utils.ConvertUtil;
import com.alnero.support.utils.ToastHelper;

import org.json.JSONObject;

public class QuanCunACR38ConfirmActivity extends BaseActivity implements View.OnClickListener {
    Button btnStart;
    ImageView ivBack;

    /**
     * Amount in hundredths of a yuan, as the display divides it by 100, so 5000 shows as 50 yuan;
     * a value of zero blocks the start button.
     */
    int loadMoney;//要去圈存的金额

    Cardinfo mCardinfo;//卡信息
    UserAccount mLoginInfo;//登陆信息
    /**
     * Message codes the reader's init listener posts to mHandler, so that dialogs and button
     * changes run on the main thread rather than on the reader's callback thread.
     */
    private static final int WHAT_INIT_START = 0x300;
    private static final int WHAT_INIT_SUCCESS = 0x301;
    private static final int WHAT_INIT_DEFEAT = 0x302;
    Button ycbtn;
    ACR38Helper acr38Helper;
    TextView tvCardId;
    TextView tvBalance;
    TextView tvMoney;
    String carCode;
    //标记是否正在写卡
    boolean isReading = false;
    /**
     * Transaction sequence number returned by CreditForLoad; writeCardConfirm sends it to the
     * server with the new balance.
     */
    private int mAfterJYH;
    /**
     * Falls back to "3301" in initView when the intent carries no issuer or an empty one; it is
     * shown before the card number and sent in every server call.
     */
    private String sIssuer = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quan_cun_acr38confirm, "圈存");
        initView();
        // Fills in the vehicle code that WriteCardRequest later sends as strVehicleCode; if this
        // reply has not come back before the user taps start, the code from the intent's Cardinfo
        // is sent instead. An error reply is ignored.
        SimpleWebHelper.callQueryCardAccount(mCardinfo.NO, sIssuer, new SimpleWebHelper.QueryCardAccountCallback() {
            @Override
            public void Callback(CardAccount mCardAccount, String error) {
                if (mCardAccount != null) {
                    mCardinfo.carCode = mCardAccount.getStrVehicleCode();
                }
            }
        });
        // The listener fires each time the reader connects, including the delayed reconnect in
        // onClick on the retry path; result(true) leads to reWriteCard through mHandler.
        acr38Helper.getAcr38Reader().setOnInitListener(new ACR38Reader.InitListener() {
            @Override
            public void start() {
                mHandler.sendEmptyMessage(WHAT_INIT_START);
            }

            @Override
            public void result(boolean isSuccess) {
                if (isSuccess) {
                    mHandler.sendEmptyMessage(WHAT_INIT_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(WHAT_INIT_DEFEAT);
                }
            }
        });
    }

    private void initView() {
        // The load amount comes from the shared QuancunContext, while the card data and issuer
        // come from the intent that opened this screen.
        loadMoney = (int)QuancunContext.getLoadMoney();
        mCardinfo = (Cardinfo) getIntent().getSerializableExtra("cardinfo");
        sIssuer = getIntent().getStringExtra("sIssuer");
        if(sIssuer == null||"".equals(sIssuer))
            sIssuer="3301";
        tvCardId = (TextView)findViewById(R.id.tvCardId);
        tvBalance = (TextView)findViewById(R.id.tvBalance);
        tvMoney = (TextView)findViewById(R.id.tvMoney);

        acr38Helper = ACR38Helper.getInstance();
        tvCardId.setText(sIssuer+mCardinfo.NO);
        tvBalance.setText(ConvertUtil.toMoney(mCardinfo.balance / 100.0) + "元");
        tvMoney.setText(ConvertUtil.toMoney(loadMoney / 100.0) + "元");

        btnStart = (Button) findViewById(R.id.btnStart);
        btnStart.setOnClickListener(this);
        ivBack = (ImageView) findViewById(R.id.ibBack);
        ivBack.setOnClickListener(this);

        ycbtn = (Button) findView(R.id.button2);
        ycbtn.setOnClickListener(this);
        // Login type 2 labels the secondary button for pre-allocation; any other type labels it
        // for recharging, which matches the target onClick picks.
        int type = MySharedPreferences.getLoginType();
        if (type == 2) {
            ycbtn.setText("预分配");
        } else {
            ycbtn.setText("去充值");
        }

    }

    //标识是否需要重新圈存
    private boolean isNeedReWrite = false;

    /**
     * 圈存确认接口
     */
    private void writeCardConfirm() {
        // Sends the balance and sequence number that CreditForLoad's onSuccess stored just before;
        // until that runs, mAfterJYH is still zero.
        SimpleWebHelper.callWriteCardConfirm(callback, mCardinfo.NO, sIssuer, mCardinfo.balance, mAfterJYH);

    }

    /**
     * A single instance held as a field, so retryCount grows across all calls from this screen.
     * Because of the post-increment, the values 0 to 4 pass, which gives at most five retries
     * after the first failed confirm, or six calls in all.
     */
    SimpleWebHelper.WriteCardConfirmCallback callback = new SimpleWebHelper.WriteCardConfirmCallback() {
        int retryCount = 0;

        @Override
        public void callback(boolean success, String errorMsg) {
            if(!success){
                if(retryCount++ < 5){
                    writeCardConfirm();
                }
            }
        }
    };


    /**
     * 写卡
     */
    private void writeCard() {
        // Closes any open dialog before showing the write progress, because both WriteCardRequest
        // and the handler may still have one showing.
        cancleWaitDialog();
        showWaitDialog("开始写卡...");
        try {
            if (acr38Helper != null && acr38Helper.isOpen()) {
                Cardinfo cardinfo = acr38Helper.getCardinfo();
                // The card read from the reader must carry the number stored in QuancunContext; a
                // different card ends in the mismatch dialog without calling initLoad.
                if(cardinfo.NO.equals(QuancunContext.getCardNo())) {//判断用户放入的卡的卡号是否和点击进入此页面时选择的卡号一致
                    isReading = true;
                    // initLoad returns its result directly, while CreditForLoad reports back
                    // through the callback below.
                    final boolean isSuccessInited = acr38Helper.initLoad(loadMoney);
                    if (isSuccessInited) {
                        showWaitDialog("初始化圈存成功");

                        acr38Helper.CreditForLoad(new ACR38Helper.CreditForLoadCallback() {
                            @Override
                            public void onSuccess(byte[] TAC, int newMoney,int mAfterJYH) {
                                // Balance and sequence number are stored before writeCardConfirm
                                // runs, because that method reads both fields.
                                QuanCunACR38ConfirmActivity.this.mCardinfo.balance = newMoney;//更新卡余额值
                                QuanCunACR38ConfirmActivity.this.mAfterJYH = mAfterJYH;//更新卡交易序号
                                cancleWaitDialog();
                                QuancunContext.setTAC(QuanCunHelper.toHexString(TAC));
                                Intent intent = new Intent(QuanCunACR38ConfirmActivity.this,QuanCunNFCResultActivity.class);
                                intent.putExtra("sIssuer",QuanCunACR38ConfirmActivity.this.sIssuer);
                                intent.putExtra("result",TAC);
                                intent.putExtra("newBalance",newMoney);
                                startActivity(intent);
                                // The activity finishes before the confirm call, so the confirm
                                // and its retries run with no screen left to show their result.
                                finish();
                                writeCardConfirm();
                            }

                            @Override
                            public void onError(byte[] errorMsg) {
                                // A failed credit leaves the user able to retry: the dialog button
                                // relabels the start button and sets isNeedReWrite so the next tap
                                // reconnects the reader.
                                isReading = false;
                                cancleWaitDialog();
                                showWaitDialog("写卡失败，请确认设备连接稳定后重新圈存。","确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        cancleWaitDialog();
                                        isNeedReWrite = true;
                                        btnStart.setText("重新圈存");
                                        setBtnStartClickable(true);
                                    }
                                });
                            }
                        });
                    } else {
                        isReading = false;
                        cancleWaitDialog();
                        showWaitDialog("初始化圈存失败，请确认设备连接稳定后重新圈存。","确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancleWaitDialog();
                                isNeedReWrite = true;
                                btnStart.setText("重新圈存");
                                setBtnStartClickable(true);
                            }
                        });
                    }
                }else {
                    cancleWaitDialog();
                    showWaitDialog("ETC卡信息不匹配。圈存未成功，请确认设备连接稳定后重新圈存。", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancleWaitDialog();
                            isNeedReWrite = true;
                            btnStart.setText("重新圈存");
                            setBtnStartClickable(true);
                        }
                    });
                    isReading=false;
                }
            } else {
                isReading = false;
                cancleWaitDialog();
                showWaitDialog("设备或卡未连接，请确认设备连接稳定后重新圈存","确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancleWaitDialog();
                        isNeedReWrite = true;
                        btnStart.setText("重新圈存");
                        setBtnStartClickable(true);
                    }
                });
            }
        } catch (Exception e) {
            isReading = false;
            cancleWaitDialog();
            showWaitDialog("圈存未成功，请确认设备连接稳定后重新圈存", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancleWaitDialog();
                    isNeedReWrite = true;
                    btnStart.setText("重新圈存");
                    setBtnStartClickable(true);
                }
            });
        }

    }

    /**
     * Called only from the reader-init success message; it does nothing while a write is running
     * or when the reader is not open.
     */
    private void reWriteCard() {//启动写卡程序
        if (!isReading) {
            if (acr38Helper.isOpen()) {
                isReading = true;
                writeCard();
            }
        }
    }

    /**
     * Created when the activity is built, so it handles messages on the main thread.
     * WHAT_INIT_START greys out the start button while the reader initialises, and only
     * WHAT_INIT_DEFEAT turns it back on directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_INIT_START:
                    setBtnStartClickable(false);
                    showWaitDialog("读卡器开始初始化,请确保卡已插入");
                    break;
                case WHAT_INIT_SUCCESS:
                    showWaitDialog("读卡器初始化成功");
                    cancleWaitDialog();
                    reWriteCard();
                    break;
                case WHAT_INIT_DEFEAT:
                    cancleWaitDialog();
                    showWaitDialog("读卡器初始化失败", "确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancleWaitDialog();
                            setBtnStartClickable(true);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * 圈存请求接口  向我们的服务端请求圈存
     */
    private void WriteCardRequest() {
        // Builds the request parameters from the card and the login, calls the server, and calls
        // writeCard only if the reply's success field equals "成功".
        showWaitDialog("正在向服务器申请这次圈存");
        String sIssuer = QuanCunACR38ConfirmActivity.this.sIssuer;
        String sAccount = getUserAccountId();

        String sCardNo = this.mCardinfo.NO;
        String sDeviceNo = QuanCunHelper.toHexString(NFCHelper.TERMINAL_NO);

        ContentValues values = new ContentValues();
        values.put("sIssuer", sIssuer);
        values.put("accountId", sAccount);
        values.put("nCardId", sCardNo);
        values.put("strTermCode", sDeviceNo);
        values.put("strVehicleCode", this.mCardinfo.carCode);
        // The colour is parsed as base 16, so "0A" is sent as 10.
        values.put("strVehicleColor", Integer.parseInt(this.mCardinfo.carColor, 16));
        values.put("strIcCounter", QuancunContext.getCounter());
        values.put("nCardMoney", this.mCardinfo.balance);
        // The key is the uppercase MD5 of the account id followed by a fixed suffix, so the server
        // can check the request against the account.
        values.put("strKey", ConvertUtil.toMD5(sAccount + "#ZJETC*").toUpperCase());

        WebServiceHelper.METHOD = ("AppWriteCardRequest_v1 ");
        WebServiceHelper.call(values, new WebServiceHelper.OnCallListener() {
            @Override
            public void onResult(boolean isSuccess, String[] result) {
                if (isSuccess) {
                    try {
                        JSONObject root = new JSONObject(result[0]);
                        String success = root.getString("success");
                        String msg = root.getString("msg");
                        if ("成功".equals(success)) {
                            // The approved write data is stored in QuancunContext before writeCard
                            // runs; the card write itself does not read this activity's fields for
                            // it.
                            QuancunContext.setWriteCard(WriteCard.getBean(new JSONObject(result[0]).getString("data")));
                            cancleWaitDialog();
                            showWaitDialog("圈存申请成功");
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            writeCard();
                            // Returns early so that the cancleWaitDialog at the end does not close
                            // the dialog that writeCard has opened by then.
                            return;
                        } else {

                            // A reply that says the top-up failed only turns the start button back
                            // on; the dialog is closed below without a message.
                            setBtnStartClickable(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        setBtnStartClickable(true);
                        ToastHelper.showToast(QuanCunACR38ConfirmActivity.this, "圈存申请失败，请稍后重试", 0);
                    }
                } else {
                    setBtnStartClickable(true);
                }
                cancleWaitDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Broadcasts a finish action for other screens that listen for it, then detaches the init
        // listener and clears mHandler. This drops any queued reader message and the delayed
        // reconnect, so neither runs after the activity is gone.
        Intent intent=new Intent();
        intent.setAction("QuanCunACR38Activity_finish");
        this.sendBroadcast(intent);
        acr38Helper.getAcr38Reader().setOnInitListener(null);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibBack:
                skipToNextActivity(QuanCunTypeActivity.class,true);
                finish();
                break;
            case R.id.button2:
                    // Broadcasts an action named after QuanCunTypeActivity before moving on, so a
                    // receiver for that action can act on it; the target screen follows the same
                    // login-type rule as the button label.
                    Intent intent = new Intent("com.alnero.etc.activity.quancun.QuanCunTypeActivity");
                    sendBroadcast(intent);
                int type = MySharedPreferences.getLoginType();
                if (type == 2) {
                    skipToNextActivity(YuFenPeiActivity.class,true);
                }else{
                    skipToNextActivity(RechargeActivity.class,true);
                }
                break;
            case R.id.btnStart:
                // Checks run in this order: double-tap, network, non-zero amount. Only then does
                // the tap choose between reconnecting the reader and a new server request.
                if (ClickHelper.isDoubleClick()) {
                    return;
                }
                if(!isNetworkConnected()){
                    ToastHelper.showToast(QuanCunACR38ConfirmActivity.this, "无网络访问，请检查网络", 0);
                    return;
                }
                if(loadMoney == 0){
                    ToastHelper.showToast(QuanCunACR38ConfirmActivity.this, "没有可圈存金额", 0);
                    return;
                }
                if(isNeedReWrite){
                    // Closes the reader and reconnects it 600 ms later through mHandler; the
                    // reconnect triggers the init listener, which retries the write without asking
                    // the server again.
                    acr38Helper.getAcr38Reader().close();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            acr38Helper.getAcr38Reader().connect();
                        }
                    },600);
                }else{
                    // Greyed out so repeated taps cannot send several requests; every failure
                    // branch of WriteCardRequest turns it back on.
                    setBtnStartClickable(false);
                    WriteCardRequest();
                }
                break;
        }
    }
    /**
     * Changes both the background and the clickable state, so the button's look always matches
     * whether taps reach onClick.
     */
    private void setBtnStartClickable(boolean clickable){
        if(clickable){
            btnStart.setBackgroundResource(R.drawable.sel_blue_btn_bg);
            btnStart.setClickable(true);
        }else{
            btnStart.setBackgroundResource(R.drawable.shape_gary_btn);
            btnStart.setClickable(false);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first back-key event goes to the type screen; repeat events from a held
                // key go to the default handling below.
                if (event.getRepeatCount() == 0) {
                    skipToNextActivity(QuanCunTypeActivity.class,true);
                    finish();
                    return true;
                }
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
