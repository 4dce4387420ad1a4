/*
 * Screen that loads the amount held in QuancunContext's WriteCard onto the card in the ACR38
 * reader. It shows card number, balance and amount, and on the start button writes through
 * ACR38Helper's initLoad and CreditForLoad. Each failure shows a dialog whose confirmation sets
 * isNeedReWrite, so the next press closes the reader and reconnects after 600 ms. The InitListener
 * then posts messages to mHandler on the main thread, and a successful init triggers the write
 * again. On success it stores the TAC, opens the result screen, finishes and sends a write
 * confirmation that is retried on failure.
 */
package com.alnero.etc.activity.quancun.ACR38;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.Toast;

import com.alnero.etc.NFC.Cardinfo;
import com.alnero.etc.R;
import com.alnero.etc.activity.quancun.QuanCunHelper;
import com.alnero.etc.activity.quancun.QuanCunNFCResultActivity;
import com.alnero.etc.activity.quancun.QuanCunTypeActivity;
import com.alnero.etc.activity.quancun.QuancunContext;
import com.alnero.etc.entity.UserAccount;
import com.alnero.etc.tempweb.SimpleWebHelper;
import com.alnero.etc.webbean.CardAccount;
import com.alnero.etc.webbean.WriteCard;
import com.alnero.support.utils.ClickHelper;
import com.alnero.support.utils.ConvertUtil;
import com.alnero.support.utils.ToastHelper;

public class ACR38RewriteActivity extends BaseActivity implements View.OnClickListener {
    TextView tvCardId;
    TextView tvBalance;
    TextView tvMoney;

    /**
     * Blocks a second write while one runs: reWriteCard sets it, and every failure branch of
     * writeCard clears it.
     */
    boolean isReading = false;
    Button btnStart;

    ACR38Helper acr38Helper;

    UserAccount mLoginInfo;
    String carCode;
    ImageView ivBack;

    /**
     * The message codes the InitListener posts so the reader's worker-thread callbacks are handled
     * on the main thread; they only need to be distinct.
     */
    private static final int WHAT_INIT_START = 0x300;
    private static final int WHAT_INIT_SUCCESS = 0x301;
    private static final int WHAT_INIT_DEFEAT = 0x302;
    WriteCard mWriteCard;

    int loadAmount;
    Cardinfo mCardinfo;
    private String sIssuer = "";
    /**
     * Set by the confirmation of any failure dialog and never cleared on this screen, so from then
     * on the start button reconnects instead of writing directly.
     */
    private boolean isNeedReWrite = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acr38_rewrite, "圈存");
        initView();

        // Asynchronous lookup that only fills mCardinfo.carCode when an account comes back;
        // errorMsg is not used.
        SimpleWebHelper.callQueryCardAccount(mCardinfo.NO, sIssuer, new SimpleWebHelper.QueryCardAccountCallback() {
            @Override
            public void Callback(CardAccount cardAccount, String errorMsg) {
                if (cardAccount != null) {
                    mCardinfo.carCode = cardAccount.getStrVehicleCode();
                }
            }
        });

        // These callbacks run on the reader's OpenThread, so they only post messages; the UI work
        // happens in mHandler.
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
        mWriteCard = QuancunContext.getWriteCard();
        loadAmount = mWriteCard.getdMoney();
        // The "cardinfo" extra must be present: its NO and balance are used right away in this
        // method and in onCreate.
        mCardinfo = (Cardinfo) getIntent().getSerializableExtra("cardinfo");
        sIssuer = getIntent().getStringExtra("sIssuer");
        // A missing or empty issuer falls back to "3301".
        if (sIssuer == null || "".equals(sIssuer)) {
            sIssuer = "3301";
        }
        tvCardId = (TextView) findViewById(R.id.tvCardId_acr38);
        tvBalance = (TextView) findViewById(R.id.tvBalance_acr38);
        tvMoney = (TextView) findViewById(R.id.tvMoney_acr38);

        acr38Helper = ACR38Helper.getInstance();

        tvCardId.setText(sIssuer + mCardinfo.NO);
        // Integer amounts are divided by 100.0 before formatting, e.g. a balance of 12345 is shown
        // from 123.45.
        tvBalance.setText(ConvertUtil.toMoney(mCardinfo.balance / 100.0) + "元");
        tvMoney.setText(ConvertUtil.toMoney(loadAmount / 100.0) + "元");

        btnStart = (Button) findViewById(R.id.btnStart_acr38);
        btnStart.setOnClickListener(this);
        ivBack = (ImageView) findViewById(R.id.ibBack);
        ivBack.setOnClickListener(this);
    }

    /**
     * 写卡确认
     */
    private void writeCardConfirm() {
        // Sends the card number, issuer, balance after the load and mAfterJYH, which onSuccess
        // sets before this is called; the answer goes to callback.
        SimpleWebHelper.callWriteCardConfirm(callback, mCardinfo.NO, sIssuer,
                mCardinfo.balance, mAfterJYH);
    }

    /**
     * count is shared by every confirm of this screen, so after the first call up to 5 retries
     * follow (counts 0 to 4 pass). The sixth failure, at count 5, stops.
     */
    SimpleWebHelper.WriteCardConfirmCallback callback = new SimpleWebHelper.WriteCardConfirmCallback() {
        int count = 0;

        @Override
        public void callback(boolean result, String msg) {
            if (!result) {
                if (count++ < 5) {
                    writeCardConfirm();
                }
            }
        }
    };

    // 写卡
    private void writeCard() {
        // Closes any dialog still open before showing the progress text.
        cancleWaitDialog();
        showWaitDialog("开始写卡...");

        try {

            if (acr38Helper != null && acr38Helper.isOpen()) {

                // The card number read from the reader must equal the one in QuancunContext; if it
                // differs, nothing is written and the mismatch dialog appears.
                if (acr38Helper.getCardinfo().NO.equals(QuancunContext.getCardNo())) {

                    isReading = true;
                    // initLoad runs synchronously and returns false on failure, which leads to the
                    // init-failed dialog below.
                    if (acr38Helper.initLoad(loadAmount)) {

                        showWaitDialog("初始化圈存成功");

                        acr38Helper.CreditForLoad(new ACR38Helper.CreditForLoadCallback() {

                            @Override
                            public void onSuccess(byte[] result, int newBalance,
                                                  int afterJYH) {
                                // Stored before writeCardConfirm, which reads mCardinfo.balance
                                // and mAfterJYH.
                                mCardinfo.balance = newBalance;
                                mAfterJYH = afterJYH;
                                cancleWaitDialog();
                                QuancunContext.setTAC(QuanCunHelper.toHexString(result));
                                Context context = ACR38RewriteActivity.this;

                                Intent intent = new Intent(context, QuanCunNFCResultActivity.class);
                                intent.putExtra("sIssuer", sIssuer);
                                intent.putExtra("result", result);
                                intent.putExtra("newBalance", newBalance);
                                startActivity(intent);

                                // The activity finishes before the confirmation is sent; the
                                // confirmation runs through SimpleWebHelper with its own callback.
                                ACR38RewriteActivity.this.finish();
                                writeCardConfirm();
                            }

                            @Override
                            public void onError(byte[] errorResult) {

                                isReading = false;
                                cancleWaitDialog();

                                showWaitDialog("写卡失败，请确认设备连接稳定后重新圈存。", "确定", new DialogInterface.OnClickListener() {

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
                        // Skips past the failure branches; from here the outcome arrives only
                        // through the CreditForLoad callback.
                        return;
                    } else {
                        isReading = false;
                        cancleWaitDialog();
                        showWaitDialog("初始化圈存失败，请确认设备连接稳定后重新圈存。", "确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancleWaitDialog();
                                isNeedReWrite = true;
                                btnStart.setText("重新圈存");
                                setBtnStartClickable(true);
                            }
                        });
                    }
                } else {
                    cancleWaitDialog();

                    showWaitDialog("ETC卡信息不匹配。圈存未成功，请确认设备连接稳定后重新圈存。",
                            "确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancleWaitDialog();
                                    isNeedReWrite = true;
                                    btnStart.setText("重新圈存");
                                    setBtnStartClickable(true);
                                }
                            });
                    isReading = false;
                }

            } else {
                isReading = false;
                cancleWaitDialog();
                showWaitDialog("设备或卡未连接，请确认设备连接稳定后重新圈存", "确定", new DialogInterface.OnClickListener() {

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
            // Catches anything the helper calls throw, and shows the same retry dialog as the
            // other failures.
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
     * Set from CreditForLoad's onSuccess and sent by writeCardConfirm.
     */
    protected int mAfterJYH;


    /**
     * Created while the activity is constructed, so on its thread, and receives the WHAT_INIT_*
     * messages posted from the reader's worker thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_INIT_START:

                    // Keeps the button disabled while the reader initialises, which blocks a
                    // second reconnect.
                    setBtnStartClickable(false);
                    showWaitDialog("读卡器开始初始化,请确保卡已插入");
                    break;
                case WHAT_INIT_SUCCESS:

                    showWaitDialog("读卡器初始化成功");
                    cancleWaitDialog();

                    // After a successful init the write starts automatically; reWriteCard checks
                    // the busy flag and the open state first.
                    reWriteCard();

                    break;
                case WHAT_INIT_DEFEAT:
                    cancleWaitDialog();
                    showWaitDialog("读卡器初始化失败", "确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancleWaitDialog();
                            // Only re-enables the button; isNeedReWrite is unchanged, so the next
                            // press reconnects again.
                            setBtnStartClickable(true);
                        }
                    });
                    break;

                default:
                    break;
            }

        }
    };

    private void reWriteCard() {
        // Does nothing while a write is running or when the reader is not open.
        if (isReading || !acr38Helper.isOpen()) {
            return;
        }

        isReading = true;

        writeCard();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStart_acr38:
                // Checks run in order: double click, network, then a zero amount, which has
                // nothing to load.
                if (ClickHelper.isDoubleClick()) {
                    return;
                }
                if (!isNetworkConnected()) {
                    ToastHelper.showToast(ACR38RewriteActivity.this, "无网络访问，请检查网络", Toast.LENGTH_SHORT);
                    return;
                }
                if (loadAmount == 0) {
                    ToastHelper.showToast(ACR38RewriteActivity.this, "没有可圈存金额", Toast.LENGTH_SHORT);
                    return;
                }

                // Retry path: close the reader, then connect() 600 ms later. The permission
                // broadcast and OpenThread then post WHAT_INIT_* messages, and WHAT_INIT_SUCCESS
                // starts the write.
                if (isNeedReWrite) {
                    acr38Helper.getAcr38Reader().close();
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            acr38Helper.getAcr38Reader().connect();
                        }
                    }, 600);
                } else {
                    // First attempt writes with the reader as it is; writeCard itself checks that
                    // it is open.
                    writeCard();
                }

                break;
            case R.id.ibBack:

                skipToNextActivity(QuanCunTypeActivity.class, true);
                finish();

                break;

            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {

        Intent intent = new Intent();
        intent.setAction("QuanCunACR38Activity_finish");
        // Broadcasts this action so other screens listening for it can react when this one closes.
        sendBroadcast(intent);
        // Clears the listener so a later OpenThread result is not delivered to this finished
        // screen.
        acr38Helper.getAcr38Reader().setOnInitListener(null);
        // Drops pending WHAT_INIT_* messages and the 600 ms delayed connect posted by onClick.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void setBtnStartClickable(boolean clickable) {
        // The button's background and clickability always change together, so a grey button never
        // reacts to taps.
        if (clickable) {
            btnStart.setBackgroundResource(R.drawable.sel_blue_btn_bg);
            btnStart.setClickable(true);
        } else {
            btnStart.setBackgroundResource(R.drawable.shape_gary_btn);
            btnStart.setClickable(false);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key event of the press navigates back to QuanCunTypeActivity; other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            skipToNextActivity(QuanCunTypeActivity.class, true);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
