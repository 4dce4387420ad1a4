/*
 * Shows the amount to pay next to either the customer account or a card account passed in the
 * "bean" extra, then lets the user pick a payment channel. Three channels open a payment activity
 * for a result, and any return from it closes this screen with result 3. Two channels first fetch
 * signed order data from the server and, when its success value is 0, open a dedicated payment
 * page. recharge posts a finished order to the account web service and, unless the recharge type
 * is 2, follows with fenpei to move the amount onto the card. payCNBC runs the CyberPay SDK and
 * routes its end codes to RechargeResultActivity.
 */
package com.alnero.etc.activity.recharge;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvelix.cyberpay.assist.main.CyberPay;
import com.lanvelix.cyberpay.assist.main.CyberPayListener;
import com.alnero.etc.R;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.entity.UserAccountEntity;
import com.alnero.etc.tempweb.SimpleWebHelper;
import com.alnero.etc.tempweb.WebServiceHelper;
import com.alnero.etc.webbean.CardAccount;
import com.alnero.etc.webbean.CustomerAccount;
import com.alnero.etc.webbean.CustomerStatus;
import com.alnero.etc.webservice.BaseWebServiceHelper;
import com.alnero.support.utils.ConvertUtil;
import com.alnero.support.utils.ToastHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargePayActivity extends BaseGestureActivty{

	CardAccount card;
	CustomerAccount user;
	int money,type,origin;//用户为1，卡为2
	
	CustomerStatus mStatus;
	CyberPay mCyberPay;
	/**
	 * Kept in a field so the listener can unregister itself from inside onPayEnd.
	 */
	CyberPayListener mCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_pay,"充值");
		// Built with the application object in onCreate, so it exists before any payCNBC call.
		mCyberPay=new CyberPay(mApp);
		mStatus=(CustomerStatus) getIntent().getSerializableExtra("status");

		// Only a CustomerAccount selects the user layout; any other value is cast to CardAccount
		// and selects the card layout.
		Serializable se=getIntent().getSerializableExtra("bean");
		// Integer amount from the "money" extra, default 0; recharge and fenpei send it times 100,
		// so 50 is sent as 5000.
		money=getIntent().getIntExtra("money", 0);
		if(se instanceof CustomerAccount){
			user=(CustomerAccount) se;
			type=1;
			findView(R.id.rlUser).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tvUserNo_)).setText(((UserAccountEntity)getLoginAccount()).getCustomerId());
			((TextView)findViewById(R.id.tvUserName_)).setText(((UserAccountEntity)getLoginAccount()).getCustomerName());
			((TextView)findViewById(R.id.tvUserMoney_)).setText(ConvertUtil.toMoney(money)+"元");
			((TextView)findViewById(R.id.tvUserBalance_)).setText(ConvertUtil.toMoney(user.getnAccountBalance())+"元");
		}else{
			card=(CardAccount) se;
			type=2;
			findView(R.id.rlCard).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tvCardNo_)).setText(card.get3301StrCardId());
			((TextView)findViewById(R.id.tvCardCarNo_)).setText(card.getStrVehicleCode());
			((TextView)findViewById(R.id.tvCardBalance_)).setText(ConvertUtil.toMoney(card.getnAccountCardBalance())+"元");
			((TextView)findViewById(R.id.tvCardMoney_)).setText(ConvertUtil.toMoney(money)+"元");
		}
	}
	/**
	 * Moves money*100 from the customer account to the card held in RechargeContext, using this
	 * card's issuer and vehicle code, so card must be set (type 2). Success or failure, the
	 * callback opens RechargeResultActivity with isSuccess, returns result 3 and finishes; on
	 * failure the server message is toasted first.
	 */
	private void fenpei(){
		SimpleWebHelper.callCustomerTransferCard(RechargeContext.getCardId(),  card.getsIssuer(),money*100,origin,1,card.getStrVehicleCode(), new SimpleWebHelper.CustomerTransferCardCallback() {
			@Override
			public void Callback(boolean isSuccess, String msg) {
				cancleWaitDialog();
				if (!isSuccess) {
					ToastHelper.showToast(getApplication(), msg, Toast.LENGTH_SHORT);
				}
				Intent intent = new Intent(RechargePayActivity.this, RechargeResultActivity.class);
				intent.putExtra("isSuccess", isSuccess);
				startActivity(intent);
				setResult(3);
				finish();
			}
		});
	}
	public void onClick(View v) {
		// A null card id, or no card on the user-account path, becomes an empty string so the
		// bundles and requests below never carry null.
		String cardId = (RechargeContext.getCardId() == null)?"":RechargeContext.getCardId();
		String vehicleCode = (card == null)?"":card.getStrVehicleCode();
		switch(v.getId()){
		case R.id.rechargepay_wxLayout:
			showWaitDialog("正在准备支付...");
			Bundle bundle1 = new Bundle();
			bundle1.putInt("money", money);
			bundle1.putString("cardId", cardId);
			bundle1.putString("vehicleCode", vehicleCode);
			// WXpayActivity and ZFBpayActivity use request code 2 and ICBCpayActivity uses 1;
			// onActivityResult ignores both the code and the result.
			skipToNextActivityForResultExtra(WXpayActivity.class,false, "wx_pay", bundle1, 2);
			break;
		case R.id.rechargepay_zfbLayout:
			showWaitDialog("正在准备支付...");
			Bundle bundle2 = new Bundle();
			bundle2.putInt("money", money);
			bundle2.putString("cardId", cardId);
			bundle2.putString("vehicleCode", vehicleCode);
			skipToNextActivityForResultExtra(ZFBpayActivity.class,false, "zfb_pay", bundle2, 2);
			break;
		case R.id.rechargepay_icbcLayout:
			showWaitDialog("正在准备支付...");
			Bundle bundle = new Bundle();
			bundle.putInt("money", money);
			bundle.putString("cardId", cardId);
			bundle.putString("vehicleCode", vehicleCode);
			skipToNextActivityForResultExtra(ICBCpayActivity.class, false, "icbc_pay", bundle, 1);
			break;
		case R.id.rechargepay_yzcxLayout1:
			showWaitDialog("正在提交订单...");
			// The reply is JSON. order_no is read before success is checked, so a reply without it
			// throws JSONException and shows the same retry toast as a nonzero success value. A
			// null reply shows that toast too.
			BaseWebServiceHelper.GetSignMsgForYZCX(money,cardId,vehicleCode,new BaseWebServiceHelper.GetSignMsgForYZCXCallback() {
				@Override
				public void Callback(String urlParameter) {
					if (urlParameter != null) {
						try {
							JSONObject jo = new JSONObject(urlParameter);
							int result = jo.getInt("success");
							String order_no = jo.getString("order_no");
							if (result == 0) {
								setResult(3);
								String urlPar = jo.getString("post_data");
								Intent intent = new Intent();
								intent.setClass(RechargePayActivity.this, YZCXPayActivity.class);
								intent.putExtra("urlParameter", urlPar);
								intent.putExtra("order_no", order_no);
								startActivity(intent);
								finish();
							} else {
								toast("订单提交失败，请重试");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							toast("订单提交失败，请重试");
						}
						// Reached after both the success and failure branches of the parse, so the
						// dialog closes either way.
						cancleWaitDialog();
					} else {
						cancleWaitDialog();
						toast("订单提交失败，请重试");
					}
				}
			});
			break;
		case R.id.rechargepay_zjnxLayout1:
			showWaitDialog("正在提交订单...");
			// Same flow as above, but the payment URL comes from the "data" field and is passed on
			// under "urlParameter".
			BaseWebServiceHelper.GetSignMsgForZJNX(money, cardId, vehicleCode, new BaseWebServiceHelper.GetSignMsgForZJNXCallback() {
				@Override
				public void Callback(String urlParameter) {
					if (urlParameter != null) {
						try {
							JSONObject jo = new JSONObject(urlParameter);
							int result = jo.getInt("success");
							if(result == 0){
								setResult(3);
								String url = jo.getString("data");
								skipToNextActivityExtra(ZJNongXinPayActivity.class, true, "urlParameter", url);
							} else {
								toast("订单提交失败，请重试");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							toast("订单提交失败，请重试");
						}
						cancleWaitDialog();
					} else {
						cancleWaitDialog();
						toast("订单提交失败，请重试");
					}
				}
			});
			break;
		}
	}
	
	/**
	 * Posts a paid order. dPay is money*100, and strKey is the upper-case MD5 of accountId, the
	 * pay serial, that amount and a fixed suffix; for money 50 the amount part is "5000". The
	 * reply's "success" field must equal the text "成功" to count as done.
	 */
	public void recharge(String orderno){
		showWaitDialog("正在充值...");
		String accountId=getUserAccountId();
		ContentValues cv=new ContentValues();
		cv.put("accountId", accountId);
		cv.put("dPay", money*100);
		cv.put("strOrigin", origin);
		cv.put("strFrom", 8);
		cv.put("strPaySerial", "20150603");
		cv.put("strOrderNo", orderno);
		cv.put("strKey", ConvertUtil.toMD5(accountId+"20150603"+(money*100)+"SIGN_KEY_PLACEHOLDER").toUpperCase());
		// METHOD is a static field on WebServiceHelper, so it is set right before call to choose
		// which service method this request uses.
		WebServiceHelper.METHOD = "AppUserAccountRechangefororderno";
		WebServiceHelper.call(cv, new WebServiceHelper.OnCallListener() {
			@Override
			public void onResult(boolean isSuccess, String[] datas) {
				if(isSuccess){
					if(datas!=null&&datas.length>0){
						try {
							JSONObject jo=new JSONObject(datas[0]);
							if(jo.getString("success").equals("成功")){
								// For recharge type 2 the money stays on the customer account. The
								// result screen opens without an isSuccess extra, which
								// RechargeResultActivity reads as success.
								if(RechargeContext.getRechargeType() == 2){
									Intent intent = new Intent(RechargePayActivity.this, RechargeResultActivity.class);
									startActivity(intent);
									setResult(3);
									finish();
									cancleWaitDialog();
									return;
								}
								// fenpei's callback closes the dialog and finishes this screen, so
								// this path returns before the cancleWaitDialog below.
								fenpei();
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Reached when datas is empty, parsing fails or the success text does not
					// match.
					Toast.makeText(getApplicationContext(), "充值失败", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(getApplicationContext(), datas[0], Toast.LENGTH_LONG).show();
				}
				cancleWaitDialog();
			}
		});
	}
	
	//中信银行支付
	public void payCNBC(JSONObject payObject){
		// "01" opens the result screen with no isSuccess extra, so it reads as success. "02" opens
		// it with isSuccess false. "03" only shows a cancel toast and stays here. Every code,
		// including unknown ones, then unregisters this listener.
		mCallback=new CyberPayListener() {
			@Override
			public void onPayEnd(String code) {
				try {
					if("01".equals(code)) {
						setResult(3);
						skipToNextActivity(RechargeResultActivity.class, true);
					} else if("02".equals(code)) {
						Intent intent = new Intent(RechargePayActivity.this, RechargeResultActivity.class);
						intent.putExtra("isSuccess", false);
						startActivity(intent);
						setResult(3);
						finish();
					} else if("03".equals(code)) {
						ToastHelper.showToast(CTX,"支付取消",Toast.LENGTH_SHORT);
					}	
					mCyberPay.unregisterCallback(mCallback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Registered before pay so the end callback has a listener when it fires.
		mCyberPay.registerCallback(mCallback);
		mCyberPay.pay(CTX, payObject.toString());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Hides the wait dialog once another screen, such as a payment activity, covers this one.
		cancleWaitDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the payment activities, whatever resultCode says, closes this screen
		// with result 3.
		setResult(3);
		finish();
	}
	
}
