/*
 * Shows a card's number, its current balance and a load amount taken from QuancunContext, then
 * loads that amount onto the card through an audio-jack reader. Pressing start runs reset,
 * power-on, card read, load initialization and credit, with each step started from the previous
 * step's callback so the chain halts at a failing step. Reader availability comes from
 * headset-plug broadcasts, and the reader is started and stopped with the activity lifecycle.
 * After a successful credit it opens the result screen, finishes, and sends a write-card
 * confirmation through SimpleWebHelper, retrying on failure.
 */
package com.alnero.etc.activity.quancun.ACR35;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.acs.audiojack.AudioJackReader;
import com.alnero.etc.NFC.Cardinfo;
import com.alnero.etc.R;
import com.alnero.etc.activity.quancun.QuanCunHelper;
import com.alnero.etc.activity.quancun.QuanCunNFCResultActivity;
import com.alnero.etc.activity.quancun.QuancunContext;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.entity.UserAccount;
import com.alnero.etc.tempweb.SimpleWebHelper;
import com.alnero.etc.webbean.WriteCard;
import com.alnero.support.utils.ConvertUtil;
import com.alnero.support.utils.ToastHelper;

import java.io.IOException;

/**
 * 圈存界面
 *
 */
public class ACR35RewriteActivity extends BaseGestureActivty {
    /**
     * Kept in hundredths; display divides by 100, so 5000 is passed to toMoney as 50.0.
     */
    int loadAmount;//圈存金额
    private AudioManager mAudioManager;
    ACR35Reader acrHelper;
    ACR35Helper helper35;
    Cardinfo cardinfo;
    /***************************
     * views
     **************************/
    TextView tvBalance, tvCardId, tvMoney;
    /***************************
     * data wrapper
     *************************/
    WriteCard mWriteCard;

    String carCode;
    UserAccount mLoginInfo;
    private String sIssuer = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acr35_rewrite, "");

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // This one reader is wrapped by ACR35Reader and then ACR35Helper, so every card command
        // shares its single set of listeners.
        mReader = new AudioJackReader(mAudioManager, true);
        acrHelper = new ACR35Reader(mAudioManager, mReader, CTX, new QuanCunConfirmACR35Handler());
        helper35 = new ACR35Helper(acrHelper);


        IntentFilter headsetPlugIntentFilter = new IntentFilter();
        headsetPlugIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Unregistered in onDestroy; ACTION_HEADSET_PLUG is a sticky broadcast, so registering
        // delivers the current plug state right away.
        registerReceiver(mHeadsetPlugReceiver, headsetPlugIntentFilter);

        mWriteCard = QuancunContext.getWriteCard();

        loadAmount = mWriteCard.getdMoney();
        cardinfo = (Cardinfo) getIntent().getSerializableExtra("cardinfo");

        sIssuer = getIntent().getStringExtra("sIssuer");
        // A missing or empty issuer extra falls back to a fixed default.
        if (sIssuer == null || "".equals(sIssuer)) {
            sIssuer = "3301";
        }

        tvCardId = (TextView) findViewById(R.id.tvCardId);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        tvMoney = (TextView) findViewById(R.id.tvMoney);

        // The shown card number is the issuer prefix followed by the card's own number.
        tvCardId.setText(sIssuer + cardinfo.NO);//设置卡号
        double d3 = cardinfo.balance;
        // Balance is also in hundredths, e.g. 1234 is passed to toMoney as 12.34.
        tvBalance.setText(ConvertUtil.toMoney((d3 / 100)) + "");
        tvMoney.setText(ConvertUtil.toMoney((double) loadAmount / 100) + "");
        cardinfo.carCode = mWriteCard.getStrVehicleCode();//设置车牌
        cardinfo.carColor = mWriteCard.getStrVehicleColor();
    }

    public class QuanCunConfirmACR35Handler extends Handler {

        @Override
        public void handleMessage(Message msg) {
        }
    }

    /**
     * 写卡确认结果回调，失败时重试
     */
    SimpleWebHelper.WriteCardConfirmCallback callback = new SimpleWebHelper.WriteCardConfirmCallback() {

        // Lives in the callback object, so it counts across every confirmation from this activity;
        // attempts++ < 5 passes for 0 through 4, allowing five resends after the first failure.
        int attempts = 0;

        @Override
        public void callback(boolean isSuccess, String msg) {
            if (!isSuccess) {//失败了
                if (attempts++ < 5) {
                    writeCardConfirm();
                }
            }
        }
    };

    private void writeCardConfirm() {
        SimpleWebHelper.callWriteCardConfirm(callback, cardinfo.NO, sIssuer, cardinfo.balance, 0);
    }

    public void writeCard() {
        // Set only by the headset-plug receiver; false until a plugged-in state arrives.
        if (isACR35Conn) {
            showWaitDialogOnMainThread("开始获取卡片信息");
            // The reset callback ignores status and data and always continues to power-on.
            acrHelper.piccReset(new ACR35Reader.OnACR35CallListener() {

                @Override
                public void onResult(int status, byte[] response) {
                    powerOn();
                }
            });
        } else {
            ToastHelper.showToast(CTX, "", Toast.LENGTH_SHORT);
        }
    }

    public void powerOn() {
        acrHelper.piccPowerOn(new ACR35Reader.OnACR35CallListener() {

            @Override
            public void onResult(int status, byte[] response) {
                if (status == 1) {
                    cancleWaitDialogOnMainThread();
                    toastOnMainThread("");
                } else {
                    Log.d("response", "piccPowerOn==" + QuanCunHelper.toHexString(response));
                    setWaitDialogMsgOnMainThread("正在读取卡信息，请勿拿开ETC卡");
                    // Card reading starts only after power-on answered; it is the next link in the
                    // chain.
                    getCardInfo();
                }
            }
        });
    }

    public void getCardInfo() {
        try {
            helper35.getCardinfo(new ACR35Helper.OnACR37CallListener() {

                @Override
                public void onResult(Cardinfo cardinfo) {

                    if (cardinfo != null) {
                        // The card on the reader must be the one the load was prepared for;
                        // otherwise the wait message changes and nothing further runs.
                        if (cardinfo.NO.equals(QuancunContext.getCardNo())) {
                            setWaitDialogMsgOnMainThread("正在进行初始化圈存");
                            initQuanCun();
                        } else {
                            setWaitDialogMsgOnMainThread("");
                        }
                    } else {
                        cancleWaitDialogOnMainThread();
                        toastOnMainThread("");
                    }
                }
            });
        } catch (Exception e) {
            cancleWaitDialogOnMainThread();
            toastOnMainThread("");
        }
    }

    public void initQuanCun() {
        try {
            // initLoad receives the amount in hundredths, as read from mWriteCard.
            helper35.initLoad(loadAmount, new ACR35Helper.OnInitQuanCunCallListener() {

                @Override
                public void onResult(boolean status) {
                    Log.d("TAG", "initLoad onResult " + status);
                    if (status) {
                        setWaitDialogMsgOnMainThread("初始化圈存成功");
                        quancun();
                    } else {
                        cancleWaitDialogOnMainThread();
                        toastOnMainThread("圈存初始化失败，请重试");
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            cancleWaitDialogOnMainThread();
            toastOnMainThread("圈存初始化失败，请重试");
        }
    }

    public void quancun() {
        helper35.CreditForLoad(new ACR35Helper.ACR35CreditForLoadCallback() {

            @Override
            public void onSuccess(byte[] TAC, final int balance) {
                // Stored before the confirmation call, so writeCardConfirm sends the balance after
                // the credit.
                cardinfo.balance = balance;//圈存后的余额
                cancleWaitDialogOnMainThread();
                QuancunContext.setTAC(QuanCunHelper.toHexString(TAC));
                toastOnMainThread("");
                Intent intent = new Intent(CTX, QuanCunNFCResultActivity.class);
                intent.putExtra("result", TAC);
                intent.putExtra("newBalance", balance);
                startActivity(intent);
                finish();
                // finish() only schedules the activity's end, so this call still runs.
                writeCardConfirm();//写卡成功后调用
            }


            @Override
            public void onError(byte[] sw1sw2) {
                cancleWaitDialogOnMainThread();
                toastOnMainThread("写卡失败，请拿开ETC卡后重试");
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStart:
                // A zero amount stops here before the reader is touched.
                if (loadAmount == 0) {
                    ToastHelper.showToast(this, "没有可圈存金额",
                            Toast.LENGTH_SHORT);
                    return;
                }
                writeCard();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mHeadsetPlugReceiver);
        super.onDestroy();
    }

    /**
     * headset interface
     */
    boolean isACR35Conn;

    private final BroadcastReceiver mHeadsetPlugReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // Extra state 1 means plugged in; only then is the reader unmuted and treated as
                // connected.
                int state = intent.getIntExtra("state", 0);
                boolean mute = (state == 1);

                /* Mute the reader when the headset state is not "plugged in". */
                mReader.setMute(!mute);
                isACR35Conn = mute;
            }
        }
    };

    /**
     * acr life cycle at here
     */
    private AudioJackReader mReader;

    @Override
    protected void onStart() {
        super.onStart();
        // start runs in both onStart and onResume, mirrored by stop in onPause and onStop, so the
        // reader runs only while the activity is in the foreground.
        mReader.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mReader.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mReader.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mReader.stop();
    }
}
