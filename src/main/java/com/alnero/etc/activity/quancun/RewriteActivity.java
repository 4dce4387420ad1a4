/*
 * Screen for redoing a pending card load. It shows the card id with its issuer prefix, the card
 * balance and the amount held in the WriteCard from QuancunContext. A button tap recharges the
 * card through ObuHelper; on success it opens QuanCunResultActivity and uploads a confirmation,
 * retrying on failure. It needs QuancunContext.getWriteCard to be non-null and a "cardInfo"
 * parcelable extra. Leaving through the back button or back key closes the reader and broadcasts
 * starSleep=true to the QuanCunTypeActivity action.
 */
package com.alnero.etc.activity.quancun;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.tempweb.SimpleWebHelper;
import com.alnero.etc.utils.ObuHelper;
import com.alnero.etc.webbean.WriteCard;
import com.alnero.support.utils.ClickHelper;
import com.alnero.support.utils.ConvertUtil;
import com.alnero.support.utils.ToastHelper;

import aldaria.etc.obu.common.CardInformation;

public class RewriteActivity extends BaseGestureActivty {
    /**
     * Transaction number reported by the recharge; it is sent with the confirmation upload.
     */
    protected int afterWriteCardJYH;
    CardInformation mCardInfo;
    /**
     * Amount in cents; 5000 is passed to toMoney as 50.0.
     */
    int je;
    int color;
    WriteCard mWriteCard;
    TextView tvCardId, tvBalance, tvMoney;
    private String sIssuer = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quan_cun_rewrite, "圈存");
        mWriteCard = QuancunContext.getWriteCard();
        // Throws if no WriteCard was stored in QuancunContext.
        je = mWriteCard.getdMoney();
        mCardInfo = (CardInformation) getIntent().getParcelableExtra("cardInfo");
        sIssuer = getIntent().getStringExtra("sIssuer");
        
        // Falls back to issuer "3301" when the extra is absent or empty.
        if (sIssuer == null || "".equals(sIssuer)) {
            sIssuer = "3301";
        }
        tvCardId = (TextView) findViewById(R.id.tvCardId);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        tvMoney = (TextView) findViewById(R.id.tvMoney);
        
        tvCardId.setText(sIssuer + mCardInfo.getCardId());
        tvBalance.setText(ConvertUtil.toMoney(mCardInfo.getBalance() / 100.0) + "元");
        tvMoney.setText(ConvertUtil.toMoney(je / 100.0) + "元");
        findView(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Closes the reader and notifies the type screen before finishing.
                ObuHelper.getInstance(ObuHelper.brand, CTX).close();
                Intent intent = new Intent("com.alnero.etc.activity.quancun.QuanCunTypeActivity");
                intent.putExtra("starSleep", true);
                sendBroadcast(intent);
                finish();
            }
        });
    }
    
    /**
     * The counter i belongs to this activity's single callback, so it counts across every upload.
     * Failures at i = 0 through 4 each retry, and the sixth failure stops, giving at most six
     * uploads. Success never retries.
     */
    SimpleWebHelper.WriteCardConfirmCallback callback = new SimpleWebHelper.WriteCardConfirmCallback() {
        int i = 0;
        
        @Override
        public void callback(boolean success, String msg) {
            if (!success) {
                if (i++ < 5)
                    writeCardConfirm();
            }
        }
    };
    
    /**
     * 圈存上传
     */
    private void writeCardConfirm() {
        // Sends the balance after recharge and the transaction number, so onRecharge must set
        // mCardInfo and afterWriteCardJYH before calling this.
        SimpleWebHelper.callWriteCardConfirm(callback, mCardInfo.getCardId(), sIssuer, mCardInfo.getBalance(),
                afterWriteCardJYH);
    }
    
    public void onClick(final View v) {
        if (ClickHelper.isDoubleClick())
            return;
        if (!isNetworkConnected()) {
            ToastHelper.showToast(this, "无网络访问，请检查网络", 0);
            return;
        }
        // The button stays disabled because the activity finishes on both outcomes.
        v.setEnabled(false);
        showWaitDialog("正在圈存");
        ObuHelper.getInstance(ObuHelper.brand, this).recharge(je, sIssuer, new ObuHelper.OnRechargeListener() {
            
            @Override
            public void onRecharge(boolean success, CardInformation cardInfo, String error, int jyh) {
                // setResult comes before finish so the caller receives 1 or -1. finish only
                // schedules closing, so the result screen still starts.
                if (success) {
                    setResult(1);
                    finish();
                    Intent intent = new Intent(RewriteActivity.this, QuanCunResultActivity.class);
                    intent.putExtra("cardInfo", cardInfo);
                    intent.putExtra("sIssuer", sIssuer);
                    startActivity(intent);
                    mCardInfo = cardInfo;
                    afterWriteCardJYH = jyh;
                    writeCardConfirm();
                } else {
                    setResult(-1);
                    ToastHelper.showToast(RewriteActivity.this, "圈存出现异常", 1);
                    finish();
                }
            }
        });
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the wait dialog shown in onClick, because neither recharge outcome cancels it.
        cancleWaitDialog();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back button but leaves finishing to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ObuHelper.getInstance(ObuHelper.brand, this).close();
            Intent intent = new Intent("com.alnero.etc.activity.quancun.QuanCunTypeActivity");
            intent.putExtra("starSleep", true);
            sendBroadcast(intent);
        }
        return super.onKeyDown(keyCode, event);
    }
}
