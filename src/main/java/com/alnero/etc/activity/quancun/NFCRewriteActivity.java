/*
 * Loads a pending top-up amount onto an ETC card over NFC, then confirms the load with a web call.
 * onCreate reads the amount and vehicle data from the WriteCard held in QuancunContext and the
 * card data from the intent. The start button enables NFC and shows a wait dialog. Each tag
 * discovery then reaches onNewIntent, which runs writeCard, one at a time. A successful credit
 * stores the TAC in QuancunContext, opens the result screen, finishes, and sends the confirm
 * request, which is repeated while its reply fails to parse.
 */
package com.alnero.etc.activity.quancun;

import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alnero.etc.NFC.Cardinfo;
import com.alnero.etc.NFC.NFCHelper;
import com.alnero.etc.R;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.entity.UserAccount;
import com.alnero.etc.tempweb.SimpleWebHelper;
import com.alnero.etc.webbean.WriteCard;
import com.alnero.support.utils.ConvertUtil;
import com.alnero.support.utils.ToastHelper;

import java.io.IOException;

public class NFCRewriteActivity extends BaseGestureActivty {

    NFCHelper mHelper;

    Cardinfo mCardinfo;

    String carCode;

    WriteCard mWriteCard;

    UserAccount mLoginInfo;

    /**
     * Amount to load in hundredths of a yuan; it is divided by 100 for display, so 5000 shows as
     * 50 yuan.
     */
    int je;

    /**
     * Set before a write starts and cleared on every failure path, so tag intents that arrive
     * mid-write are ignored; success does not clear it because the screen finishes.
     */
    boolean isReading = false;

    TextView tvCardId, tvBalance, tvMoney;

    /**
     * Issuer ID sent with the confirm call and passed to the result screen; it falls back to 3301
     * when the extra is absent or empty.
     */
    private String sIssuer = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quan_cun_nfcrewrite, "圈存");

        // QuancunContext must already hold the WriteCard, since its amount and vehicle fields are
        // read directly.
        mWriteCard = QuancunContext.getWriteCard();
        je = mWriteCard.getdMoney();

        Intent intent = getIntent();
        //获得发卡方ID
        sIssuer = intent.getStringExtra("sIssuer");
        if (sIssuer == null || "".equals(sIssuer)) {
            sIssuer = "3301";
        }

        tvCardId = (TextView) findViewById(R.id.tvCardId);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        tvMoney = (TextView) findViewById(R.id.tvMoney);

        mCardinfo = (Cardinfo) getIntent().getSerializableExtra("cardinfo");

        tvCardId.setText(mCardinfo.NO);
        tvBalance.setText(ConvertUtil.toMoney(mCardinfo.balance / 100.0) + "元");
        tvMoney.setText(ConvertUtil.toMoney(je / 100.0) + "元");
        // The vehicle code and color are copied onto the card info that readyWriteCard later hands
        // to the NFC helper.
        mCardinfo.carCode = mWriteCard.getStrVehicleCode();
        mCardinfo.carColor = mWriteCard.getStrVehicleColor();
    }

    private void writeCardConfirm() {
        // Reports the card number, issuer and balance; onSuccess updates the balance before
        // calling this, so the post-load balance is sent.
        SimpleWebHelper.callWriteCardConfirm(callback, mCardinfo.NO, sIssuer, mCardinfo.balance, 0);
    }

    SimpleWebHelper.WriteCardConfirmCallback callback = new SimpleWebHelper.WriteCardConfirmCallback() {

        /**
         * 增加计数器i，如果接口调用失败则最多重试5次
         */
        int i = 0;

        @Override
        public void callback(boolean isJsonParser, String errmsg) {
            // The counter lives as long as the callback, so the first call plus at most five
            // repeats are made; a repeat happens only when the reply fails to parse.
            if (!isJsonParser && i++ < 5) {
                writeCardConfirm();
            }
        }
    };

    private void writeCard(Intent intent) {//负责写卡
        try {
            // The helper exists only after the start button was pressed; a missing or disabled
            // helper, or a failed connection, ends this attempt and reopens the guard for the next
            // tap.
            if (mHelper == null || !mHelper.isEnable() || !mHelper.connect(intent)) {
                setWaitDialogMsg("圈存未成功，请拿开ETC卡后重试");
                isReading = false;
                return;
            }

            Cardinfo mInfo = mHelper.getCardinfo();
            // The tapped card must be the one the top-up was requested for, as recorded in
            // QuancunContext.
            if (!mInfo.NO.equals(QuancunContext.getCardNo())) {
                setWaitDialogMsg("ETC卡信息不匹配。圈存未成功，请拿开ETC卡后重试。");
                isReading = false;
                return;
            }
            // Loading takes two steps: initLoad with the amount, then CreditForLoad, which reports
            // the TAC and the new balance through its callback.
            if (mHelper.initLoad(je)) {
                setWaitDialogMsg("初始化圈存成功");
                mHelper.CreditForLoad(new NFCHelper.CreditForLoadCallback() {
                    @Override
                    public void onSuccess(byte[] TAC, int newBalance) {
                        mCardinfo.balance = newBalance;
                        cancleWaitDialog();
                        QuancunContext.setTAC(QuanCunHelper.toHexString(TAC));
                        Toast.makeText(NFCRewriteActivity.this, "圈存成功！", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(NFCRewriteActivity.this, QuanCunNFCResultActivity.class);
                        intent.putExtra("sIssuer", sIssuer);//发卡方ID

                        intent.putExtra("result", TAC);
                        //写卡接口使用
                        intent.putExtra("newBalance", newBalance);
                        startActivity(intent);
                        finish();
                        // The anonymous callback object keeps the retry counter, so the confirm
                        // call is still made after finish closes this screen.
                        writeCardConfirm();
                    }

                    @Override
                    public void onError(byte[] data) {
                        Log.i("TAG", "rewrite>>" + data);
                        setWaitDialogMsg("写卡失败，请拿开ETC卡后重试");
                        isReading = false;
                    }
                });
            } else {
                setWaitDialogMsg("圈存未成功，请拿开ETC卡后重试");
                isReading = false;
            }
        } catch (IOException e) {
            setWaitDialogMsg("圈存未成功，请拿开ETC卡后重试");
            isReading = false;
            e.printStackTrace();
        }
    }

    @Override

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String TAG = intent.getAction();
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(TAG)) {
            if (!isReading && mHelper.isEnable()) {
                isReading = true;
                writeCard(intent);
            }
        }
    }

    /**
     * Creates and enables the NFC helper and gives it the card info, so tag discoveries start
     * reaching onNewIntent; cancelling the wait dialog closes the helper and leaves the screen.
     */
    private void readyWriteCard() {
        mHelper = new NFCHelper(this);
        mHelper.init();
        mHelper.setCardinfo(mCardinfo);
        //使能NFC
        mHelper.enable();
        //显示进度框
        showWaitDialog("请将ETC卡的芯片部分紧贴后置摄像头附近，请不要轻易点击取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mHelper.close();
                finish();
            }
        });

    }

    public void onClick(View v) {
        if (v.getId() == R.id.btnStart) {
            // A zero amount leaves nothing to load, so NFC is never enabled.
            if (je == 0) {
                ToastHelper.showToast(this, "没有可圈存金额", Toast.LENGTH_SHORT);
                return;
            }
            //准备写卡
            readyWriteCard();
        }
    }
}
