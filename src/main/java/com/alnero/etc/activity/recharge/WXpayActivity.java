/*
 * Takes a WeChat Pay recharge from order to result. Init reads the amount, card and vehicle code
 * from the "wx_pay" bundle and shows them. A click on the pay button asks the web service for a
 * signed order, fills a PayReq from its JSON and hands it to the WeChat API. Once WeChat accepts
 * the request, orderRunnable polls the order state on its own thread. The volatile SEARCH_RUN flag
 * is shared by the poller, its callbacks and onDestroy, and it stops polling on a final state or
 * when the screen closes. Timeouts and failed polls reach mHandler as SEARCH_FLAG messages.
 */
package com.alnero.etc.activity.recharge;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.alnero.etc.AccountHelper;
import com.alnero.etc.R;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.webservice.BaseWebServiceHelper;
import com.alnero.support.utils.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付
 */
public class WXpayActivity extends BaseGestureActivty implements View.OnClickListener {

	//各种参数
	int money;
    /**
     * Set once in Init and passed unchanged to recharge_WX.
     */
    String cardId,vehicleCode;
    Button payBtn;
    /**
     * The poller queries with whatever value this holds when it starts, and it is assigned in the
     * recharge callback just before that.
     */
    String orderNo;

    //微信支付
    private final String APPID= "YOUR_WX_APP_ID" ;
    /**
     * Created in onCreate with APPID and used by the pay callback to send the PayReq.
     */
    private IWXAPI api;

    /**
     * Volatile, so a write from the poller thread, a service callback or onDestroy is seen by the
     * loop check and by callbacks still pending. Setting it false ends polling and makes late
     * callbacks return at once.
     */
    private volatile boolean SEARCH_RUN=true;//查询结果循环的标示
    Runnable orderRunnable = new Runnable() {
        @Override
        public void run() {
            // Counts one-second passes, so the wait lasts at most 30 seconds.
            int count = 0;
            try {
                while (count < 30&&SEARCH_RUN) {
                    // Queries only at count 0, 5, 10, 15, 20 and 25, which makes at most six
                    // status requests per run.
                    if (count%5 == 0) {
                        // 查询订单状态
                        BaseWebServiceHelper.recharge_OrderStatus(orderNo,new BaseWebServiceHelper.reaharge_OrderStatusCallback() {
                            @Override
                            public void Callback(String JsonOrderState) {
                                try {
                                    // A callback can arrive after an earlier answer or onDestroy
                                    // stopped the loop, and returning here keeps one result from
                                    // being handled twice.
                                    if(!SEARCH_RUN)return;
                                    JSONObject json = new JSONObject(JsonOrderState);
                                    // A success value other than "0" means the query itself
                                    // failed, so the answer is dropped and a later pass asks
                                    // again.
                                    if(!TextUtils.equals(json.getString("success"), "0")){
                                        return;
                                    }
                                    String orderStatus = json.getString("dealState");
                                    if(TextUtils.equals(orderStatus, "1")){
                                        //未处理，继续查询
                                    }else if(TextUtils.equals(orderStatus, "2")){
                                        //明确是充值成功
                                        SEARCH_RUN=false;
                                        ToastHelper.showToast(CTX,"支付成功",Toast.LENGTH_SHORT);
                                        // Result code 4, unlike the 5 set by the Alipay screen, is
                                        // handed back before moving to RechargeResultActivity.
                                        setResult(4);
                                        skipToNextActivity(RechargeResultActivity.class, true);
                                    }else if(TextUtils.equals(orderStatus, "3") ||TextUtils.equals(orderStatus, "4")||TextUtils.equals(orderStatus, "0")){
                                        //明确是充值失败
                                        SEARCH_RUN=false;
                                        Message message = new Message();
                                        // A final failure state is reported like a timeout: the
                                        // handler closes the dialog and asks for a manual check.
                                        message.what = SEARCH_FLAG;
                                        message.obj="3";//区分直接查询成功或失败
                                        mHandler.sendMessage(message);
                                    }
                                } catch (JSONException e) {
                                    // An unparsable reply or missing key sends the same failure
                                    // message but leaves SEARCH_RUN true, so polling goes on and a
                                    // later answer or the timeout can still act.
                                    Message message = new Message();
                                    message.what = SEARCH_FLAG;
                                    message.obj="3";//区分直接查询成功或失败
                                    mHandler.sendMessage(message);
                                }
                            }
                        });
                    }
                    count++;
                    Thread.sleep(1000);
                    // Reached after the thirtieth one-second pass. A loop stopped earlier by
                    // SEARCH_RUN exits without sending this.
                    if (count == 30) {
                        Message message = new Message();
                        message.what = SEARCH_FLAG;
                        message.obj="3";//区分直接查询成功或失败
                        mHandler.sendMessage(message);

                        Log.i("TAG", "时间到，关闭等待窗:" + count);
                    }

                }

            } catch (InterruptedException e) {
                // An interrupted sleep ends polling and is reported the same way as a timeout.
                Message message = new Message();
                message.what = SEARCH_FLAG;
                message.obj="3";//区分直接查询成功或失败
                mHandler.sendMessage(message);

                Log.i("TAG", "发生了异常:" + count);
            }
        }
    };

    private static final int SEARCH_FLAG = 2;
    /**
     * Built on the main thread with the default constructor, so it binds to that thread's looper
     * and handleMessage runs there, where the dialog and toast can be touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCH_FLAG:
                    cancleWaitDialog();
                    ToastHelper.showToast(CTX,"查询直接结果失败，请手动查询付失败",Toast.LENGTH_SHORT);
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay);
        api = WXAPIFactory.createWXAPI(this, APPID);
        // Must follow setContentView, because Init looks up views from activity_wxpay.
        Init();
    }

    protected void Init(){
        // The launching intent must carry a "wx_pay" bundle. Without it getBundleExtra returns
        // null and the next line throws.
        Bundle wxBundle = getIntent().getBundleExtra("wx_pay");
        money = wxBundle.getInt("money");
        cardId =  wxBundle.getString("cardId");
        vehicleCode =  wxBundle.getString("vehicleCode");

        payBtn = (Button) findView(R.id.wxpay_payBtn);
        payBtn.setOnClickListener(this);
        TextView moneyTv  = (TextView) findViewById(R.id.wxpay_payMoneyTv);
        // Only the display goes through dcmFormat. The raw int amount is what recharge_WX
        // receives.
        moneyTv.setText(dcmFormat(money)+"元");
        // Recharge type 2 shows the account id. Any other type shows the card's issuer id followed
        // by the card number.
        if(2 == RechargeContext.getRechargeType()){
            TextView accountIdTv  = (TextView) findViewById(R.id.wxpay_accountId);
            accountIdTv.setText("充值账户："+AccountHelper.getAccountId());
        }else{
            TextView accountIdTv  = (TextView) findViewById(R.id.wxpay_accountId);
            accountIdTv.setText("充值账户："+AccountHelper.getIssuerId(cardId)+cardId);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a running poller and makes pending status callbacks return before they can open
        // the result screen.
        SEARCH_RUN=false;
        super.onDestroy();
    }
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.wxpay_payBtn:
                try {
                    showWaitDialog("正在支付,请稍等...");
                    // The reply must be JSON holding appid, partnerid, prepayid, noncestr,
                    // timestamp, package and sign. A missing key throws and is caught below.
                    BaseWebServiceHelper.recharge_WX(money, cardId, vehicleCode, new BaseWebServiceHelper.recharge_WXCallback() {
                        @Override
                        public void Callback(String orderInfo) {
                            try {
                                orderNo="1122";
                                JSONObject json = new JSONObject(orderInfo);
                                PayReq req = new PayReq();
                                req.appId = json.getString("appid");//应用ID
                                req.partnerId = json.getString("partnerid");//商户号
                                req.prepayId = json.getString("prepayid");//预支付交易会话ID
                                req.nonceStr =json.getString("noncestr");//随机字符串
                                req.timeStamp = json.getString("timestamp");//时间戳
                                req.packageValue = json.getString("package");//扩展字段
                                req.sign = json.getString("sign");//签名
                                req.extData = "app data"; // optional

                                // sendReq tells whether the request reached WeChat. Only then does
                                // polling start, and the wait dialog stays open until the handler
                                // closes it.
                                boolean bflag=api.sendReq(req);
                                if(bflag){
                                    // Reset because an earlier run, failure or timeout may have
                                    // left it false.
                                    SEARCH_RUN=true;
                                    new Thread(orderRunnable).start();
                                }else{
                                    cancleWaitDialog();
                                }
                                Log.i("TAG", "bflag : "+bflag);
                            } catch (Exception e) {
                                // An error building or sending the request closes the dialog and
                                // is only logged, with no toast.
                                cancleWaitDialog();
                                Log.e("PAY_GET", "异常：" + e.getMessage());

                            }

                        }
                    });

                } catch (Exception e) {
                    // Exceptions thrown while starting the service call are logged and shown to
                    // the user as a toast.
                    Log.e("PAY_GET", "异常：" + e.getMessage());
                    Toast.makeText(WXpayActivity.this, "异常：" + e.getMessage(),Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;

        }
    }

}
