/*
 * Takes an Alipay recharge from order to result. init reads the amount, card and vehicle code from
 * the "zfb_pay" bundle and shows them, and the pay button asks the web service for an order number
 * and a signed order string. payV2 runs on a worker thread and sends its result status to mHandler
 * as a ZFB_PAY_FLAG message. Unless that status is cancel or failure, the handler starts
 * orderRunnable to poll the order state. The volatile SEARCH_RUN flag is shared by the poller, its
 * callbacks, the handler and onDestroy.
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

import com.alipay.sdk.app.PayTask;
import com.alnero.etc.AccountHelper;
import com.alnero.etc.R;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.entity.ZFBPayResult;
import com.alnero.etc.webservice.BaseWebServiceHelper;
import com.alnero.support.utils.ToastHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝支付
 */
public class ZFBpayActivity extends BaseGestureActivty implements View.OnClickListener{
	//各种参数
	int money;
	String cardId;
	String vehicleCode;
	Button payBtn;
	String orderNo;
	/**
	 * Volatile so writes from the handler, poller thread, callbacks and onDestroy are seen by the
	 * loop check. False ends polling and makes late callbacks return at once.
	 */
	private volatile boolean SEARCH_RUN=true;//查询结果循环的标示


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zfbpay);
		init();
	}

	public void init(){
		// The launching intent must carry a "zfb_pay" bundle. A null bundle makes the next line
		// throw.
		Bundle wxBundle = getIntent().getBundleExtra("zfb_pay");
		money = wxBundle.getInt("money");
		cardId =  wxBundle.getString("cardId");
		vehicleCode =  wxBundle.getString("vehicleCode");
		payBtn = (Button) findView(R.id.zfbpay_payBtn);
		payBtn.setOnClickListener(this);
		TextView moneyTv  = (TextView) findViewById(R.id.zfbpay_payMoneyTv);
		moneyTv.setText(dcmFormat(money)+"元");
        if(2 == RechargeContext.getRechargeType()){
            TextView accountIdTv  = (TextView) findViewById(R.id.zfbpay_accountId);
            accountIdTv.setText("充值账户："+AccountHelper.getAccountId());
        }else{
            TextView accountIdTv  = (TextView) findViewById(R.id.zfbpay_accountId);
            accountIdTv.setText("充值账户："+AccountHelper.getIssuerId(cardId)+cardId);
        }
	}



	//4000：支付失败
	//6001：取消支付

	private static final int ZFB_PAY_FLAG = 1;
	private static final int SEARCH_FLAG = 2;
	/**
	 * Built on the main thread with the default constructor, so the payment result and polling
	 * failures reach the UI on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ZFB_PAY_FLAG:

					cancleWaitDialog();
					Log.i("TAG", "支付结果："+msg.obj );
					String flag = (String) msg.obj;
					// Any status other than the cancel and failure codes, a null one included, is
					// taken as paid and triggers polling to confirm it with the service.
					if(TextUtils.equals(flag, "6001")){
						ToastHelper.showToast(CTX,"取消支付",Toast.LENGTH_SHORT);
					}else if(TextUtils.equals(flag, "4000")){
						ToastHelper.showToast(CTX,"支付失败,请检查网络是否正常", Toast.LENGTH_SHORT);
					}else{
						showWaitDialog("支付成功查询支付状态,请稍等...");
						// Reset so that a poller started after an earlier stop runs its loop.
						SEARCH_RUN=true;
						new Thread(orderRunnable).start();
					}
					break;
				case SEARCH_FLAG:
					cancleWaitDialog();
					ToastHelper.showToast(CTX,"查询直接结果失败，请手动查询充值结果",Toast.LENGTH_SHORT);
					break;
				default:
					break;
			}
		};
	};

	Runnable orderRunnable = new Runnable() {
		@Override
		public void run() {
			int count = 0;
			try {
				while (count < 30&&SEARCH_RUN) {
					// Queries at count 0, 4, 8, …, 28, which makes up to eight status requests in
					// the 30-second window.
					if (count%4 == 0) {
						// 查询订单状态
						BaseWebServiceHelper.recharge_OrderStatus(orderNo,new BaseWebServiceHelper.reaharge_OrderStatusCallback() {
							@Override
							public void Callback(String JsonOrderState) {
								try {
									Log.i("TAG", "JsonOrderState == "+JsonOrderState);
									if(!SEARCH_RUN)return;
									// Null or empty replies are skipped, so a later pass retries
									// instead of the parse failing.
									if(JsonOrderState==null)return;
									if(TextUtils.equals(JsonOrderState,""))return;
									JSONObject json = new JSONObject(JsonOrderState);
									String success = json.getString("success");
									// A success value other than "0" means the query itself
									// failed, so the answer is ignored.
									if(!TextUtils.equals(success, "0")){
										return;
									}
									String orderStatus = json.getString("dealState");

									Log.i("TAG", "orderStatus == "+orderStatus);
									// States matched by none of these branches, "0" among them,
									// leave SEARCH_RUN true, so polling continues.
									if(TextUtils.equals(orderStatus, "1")){
										//未处理，继续查询
									}else if(TextUtils.equals(orderStatus, "2")){
										//明确是充值成功
										SEARCH_RUN=false;
										// Result code 5, unlike the 4 used by the WeChat screen,
										// is handed back before moving to RechargeResultActivity.
										setResult(5);
										skipToNextActivity(RechargeResultActivity.class, true);
									}else if(TextUtils.equals(orderStatus, "3") ||TextUtils.equals(orderStatus, "4")){
										//明确是充值失败
										SEARCH_RUN=false;
										Message message = new Message();
										message.what = SEARCH_FLAG;
										message.obj="3";//区分直接查询成功或失败
										mHandler.sendMessage(message);
									}
								} catch (JSONException e) {
									// A parse error sends the failure message but leaves
									// SEARCH_RUN true, so later polls and the timeout can still
									// fire.
									Message message = new Message();
									message.what = SEARCH_FLAG;
									message.obj="3";//区分直接查询成功或失败
									mHandler.sendMessage(message);
									Log.i("TAG", "解析消息发生了异常:"+orderNo);
								}
							}
						});
					}
					count++;
					Thread.sleep(1000);
					// Reached after the thirtieth one-second pass, which sends the timeout
					// message. A loop stopped earlier by SEARCH_RUN skips it.
					if (count == 30) {
						Message message = new Message();
						message.what = SEARCH_FLAG;
						message.obj="3";//区分直接查询成功或失败
						mHandler.sendMessage(message);

						Log.i("TAG", "时间到，关闭等待窗:" + count);
					}

				}

			} catch (InterruptedException e) {
				Message message = new Message();
				message.what = SEARCH_FLAG;
				message.obj="3";//区分直接查询成功或失败
				mHandler.sendMessage(message);

				Log.i("TAG", "发生了异常:" + count);
			}
		}
	};

	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	SEARCH_RUN=false;
    	// Drops queued messages, so a pending ZFB_PAY_FLAG is not handled after destruction and
    	// cannot open a dialog or start a poller.
    	mHandler.removeCallbacksAndMessages(null);
    	cancleWaitDialog();
    }
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.zfbpay_payBtn:
            showWaitDialog("正在支付,请稍等...");
			try {
				// One PayTask supplies its SDK version for the order request, and the same
				// instance later runs payV2.
				final PayTask alipay = new PayTask(this);
				BaseWebServiceHelper.recharge_ZFB(money, cardId, vehicleCode, alipay.getVersion(), new BaseWebServiceHelper.recharge_ZFBCallback() {
                    @Override
                    public void Callback(String APK) {
                        Log.i("TAG", "订单+签名"+APK);
                        try {
                            // A null or empty service reply ends the attempt before parsing.
                            if(APK==null||TextUtils.equals("", APK)){
                                cancleWaitDialog();
                                Toast.makeText(ZFBpayActivity.this, "充值服务异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            JSONObject json = new JSONObject(APK);
                            // Stored before the success check, and the poller later queries with
                            // it. The reply must hold orderNo, orderInfo and success, or a
                            // JSONException is thrown.
                            orderNo = json.getString("orderNo");
							final String orderInfo = json.getString("orderInfo");
                            TextView moneyTv  = (TextView) findViewById(R.id.zfbpay_orderno);
                            moneyTv.setText("订单号："+orderNo);
                            String retMsg = json.getString("success");
							// A success value other than "0" means the service refused the order,
							// and its msg field goes into the toast.
							if(!TextUtils.equals(retMsg, "0")){
                                cancleWaitDialog();
								Toast.makeText(ZFBpayActivity.this, "充值服务异常，请稍后重试，错误"+json.getString("msg"), Toast.LENGTH_SHORT).show();
								return;
							}
							Runnable payRunnable = new Runnable() {

								@Override
								public void run() {
									// payV2 blocks until the Alipay flow ends, which is why it
									// runs on its own thread. The true argument asks the SDK to
									// show its loading indicator.
									Map<String,String> result = alipay.payV2(orderInfo, true);
									Log.i("TAG", result.toString());
									ZFBPayResult resultObj = new ZFBPayResult(result);
									String resultInfo = resultObj.getResult();

									Log.i("TAG", "resultInfo : "+resultInfo);
									String resultStatus = resultObj.getResultStatus();
									Message msg = new Message();
									msg.what = ZFB_PAY_FLAG;
									// Only resultStatus goes to the handler, which decides from it
									// whether to poll.
									msg.obj = resultStatus;
									mHandler.sendMessage(msg);
								}
							};

							// 在子线程中发起支付
							Thread payThread = new Thread(payRunnable);
							payThread.start();
						} catch (JSONException e) {
                            cancleWaitDialog();
							Toast.makeText(ZFBpayActivity.this, "充值服务异常，请稍后重试", Toast.LENGTH_SHORT).show();
						}
                    }
                });

			} catch (Exception e) {
				// Exceptions while starting the request only close the dialog, with no message to
				// the user.
				cancleWaitDialog();
			}

		default:
			break;

		}
	}

}
