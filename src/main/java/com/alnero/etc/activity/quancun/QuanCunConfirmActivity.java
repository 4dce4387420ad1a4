/*
 * Shows the card number, balance and load amount for the card passed in the intent, then loads
 * that amount onto the card. Pressing button1 first asks the server for a write-card authorization
 * and stores the returned WriteCard in QuancunContext. It then has ObuHelper recharge the card by
 * penny. On success it opens the result screen and confirms the write with the server, retrying
 * the confirmation when it fails. The back button, the back key and button2 all close the OBU
 * connection and broadcast to QuanCunTypeActivity; only the back paths add the starSleep extra.
 */
package com.alnero.etc.activity.quancun;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.NFC.NFCHelper;
import com.alnero.etc.R;
import com.alnero.etc.activity.recharge.RechargeActivity;
import com.alnero.etc.activity.yufenpei.YuFenPeiActivity;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.tempweb.SimpleWebHelper;
import com.alnero.etc.tempweb.WebServiceHelper;
import com.alnero.etc.utils.ObuHelper;
import com.alnero.etc.webbean.CardAccount;
import com.alnero.etc.webbean.WriteCard;
import com.alnero.support.utils.ClickHelper;
import com.alnero.support.utils.ConvertUtil;
import com.alnero.support.utils.ToastHelper;

import aldaria.etc.obu.common.CardInformation;

import org.json.JSONException;
import org.json.JSONObject;

public class QuanCunConfirmActivity extends BaseGestureActivty {
	TextView tvMoney;
	TextView tvCardId;
	TextView tvBalance;
	Button ycbtn;
	CardInformation mCardInfo;
	/**
	 * Load amount in cents, as the display divides it by 100; the click handler refuses to start
	 * when it is 0.
	 */
	int penny;
	private String sIssuer = "";
	/**
	 * Plate colour.
	 */
	int color;// 车牌颜色
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quan_cun_confirm, "圈存");

		findView(R.id.ibBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ObuHelper.getInstance(ObuHelper.brand, CTX).close();

				Intent intent = new Intent("com.alnero.etc.activity.quancun.QuanCunTypeActivity");
				intent.putExtra("starSleep", true);
				sendBroadcast(intent);
				finish();
			}
		});
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvCardId = (TextView) findViewById(R.id.tvCardId);
		tvBalance = (TextView) findViewById(R.id.tvBalance);
		ycbtn = (Button) findView(R.id.button2);
		mCardInfo = getIntent().getParcelableExtra("cardInfo");
		sIssuer = getIntent().getStringExtra("sIssuer");
		// A missing or empty issuer falls back to "3301", which is then used both as the displayed
		// card-number prefix and in every server request.
		if (sIssuer == null || "".equals(sIssuer)) {
			sIssuer = "3301";
		}
		penny = (int) QuancunContext.getLoadMoney();

		tvCardId.setText(sIssuer + mCardInfo.getCardId());
		tvBalance.setText(ConvertUtil.toMoney(mCardInfo.getBalance() / 100.0)
				+ "元");
		// Amounts are kept in cents, so a load of 12345 is passed to toMoney as 123.45.
		tvMoney.setText(ConvertUtil.toMoney(QuancunContext.getLoadMoney()/100.0) + "元");

		// The account lookup is asynchronous and only fills in the vehicle number. A load started
		// before it returns sends whatever vehicle number the card info already had.
		SimpleWebHelper.callQueryCardAccount(mCardInfo.getCardId(), sIssuer,
				new SimpleWebHelper.QueryCardAccountCallback() {

					@Override
					public void Callback(CardAccount mCardAccount, String errMsg) {
						if (mCardAccount != null) {
							mCardInfo.setVehicleNumber(mCardAccount.getStrVehicleCode());
						}
					}

				});
		if (MySharedPreferences.getLoginType() == 2) {
			ycbtn.setText("预分配");
		}else{
			ycbtn.setText("去充值");
		}

	}

	/**
	 * Transaction number returned by the recharge; it must be set before writeCardConfirm runs,
	 * which reads it.
	 */
	private int afterWriteCardJYH;
	/**
	 * failCount lives for the whole activity and is never reset. A failed confirmation is resent
	 * while the count was 0 to 4, so the confirmation is sent at most six times in all.
	 */
	SimpleWebHelper.WriteCardConfirmCallback callback = new SimpleWebHelper.WriteCardConfirmCallback() {
		int failCount = 0;

		@Override
		public void callback(boolean result, String msg) {
			if (!result && failCount++ < 5) {
				writeCardConfirm();
			}
		}

	};

	private void writeCardConfirm() {
		SimpleWebHelper.callWriteCardConfirm(callback, mCardInfo.getCardId(),
				sIssuer, mCardInfo.getBalance(), afterWriteCardJYH);
	}

	public void onClick(View v) {
		if (R.id.button1 == v.getId()) {
			if (ClickHelper.isDoubleClick()) {
				return;
			}
			if (!isNetworkConnected()) {
				ToastHelper.showToast(this, "无网络访问，请检查网络", 0);
				return;
			}
			if (penny == 0) {
				ToastHelper.showToast(this, "没有可圈存金额", 0);
				return;
			}
			v.setEnabled(false);
			showWaitDialog("正在向服务器申请圈存");
			// The strKey sent below is the upper-case MD5 of this account id plus a fixed suffix.
			final String accountId = getUserAccountId();
			String cardId = mCardInfo.getCardId();
			String termCode = QuanCunHelper.toHexString(NFCHelper.TERMINAL_NO);

			ContentValues cv = new ContentValues();
			cv.put("sIssuer", sIssuer);// 发行方编码
			cv.put("accountId", accountId);// 用户编码
			cv.put("nCardId", cardId);
			cv.put("strTermCode", termCode);// 终端编码
			cv.put("strVehicleCode", mCardInfo.getVehicleNumber());// 车牌号
			cv.put("strVehicleColor", "" + Integer.parseInt("" + mCardInfo.getPlateColor()));// 车牌颜色
			// Offline transaction counter, stored in QuancunContext by the NFC reading screen.
			cv.put("strIcCounter", QuancunContext.getCounter());// 脱机交易序号
			cv.put("nCardMoney", mCardInfo.getBalance());// 卡内余额
			cv.put("strKey", ConvertUtil.toMD5(accountId + "<STR_KEY_SALT>")
					.toUpperCase());
			// METHOD is a static field read by call, so it has to be set right before the request.
			WebServiceHelper.METHOD = "AppWriteCardRequest_v1 ";
			WebServiceHelper.call(cv,new WebServiceHelper.OnCallListener() {

				public void onResult(boolean success, String[] result) {
					// Only the path that starts the recharge returns early, leaving button1
					// disabled and the wait dialog up. Every other outcome falls through to
					// re-enable the button and close the dialog.
					if (success) {

						try {
							JSONObject obj = new JSONObject(result[0]);

							String success1 = obj.getString("success");
							String msg = obj.getString("msg");
							if (!"成功".equals(success1)) {
								ToastHelper.showToast(getApplication(), msg, 1);
							} else {
								obj = new JSONObject(result[0]);
								String data = obj.getString("data");
								WriteCard mWriteCard = WriteCard
										.getBean(data);
								QuancunContext.setWriteCard(mWriteCard);
								setWaitDialogMsg("正在圈存");

								ObuHelper.getInstance(ObuHelper.brand,
										QuanCunConfirmActivity.this).recharge(penny,
										sIssuer,
										new ObuHelper.OnRechargeListener() {

											@Override
											public void onRecharge(
													boolean success,
													CardInformation cardInfo,
													String msg, int jyh) {
												cancleWaitDialog();
												if (success) {
													// The activity finishes and the result screen
													// starts, but this callback still goes on to confirm
													// the write with the server.
													setResult(1);
													finish();
													Intent intent = new Intent(
															QuanCunConfirmActivity.this,
															QuanCunResultActivity.class);
													intent.putExtra("cardInfo",
															cardInfo);
													intent.putExtra("sIssuer",
															sIssuer);
													startActivity(intent);
													// 确认写卡
													mCardInfo = cardInfo;
													afterWriteCardJYH = jyh;
													writeCardConfirm();
												} else {
													setResult(-1);
													ToastHelper.showToast(
															QuanCunConfirmActivity.this,
															"圈存出现异常", 1);
													finish();
												}
											}

										});
								// the wait dialog stays until the recharge finishes
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastHelper.showToast(getApplication(), "服务器返回数据异常", 0);
						}
					} else {
						ToastHelper.showToast(getApplication(), result[0], 0);
					}
					findViewById(R.id.button1).setEnabled(true);
					cancleWaitDialog();
				}

			});
		} else if (R.id.button2 == v.getId()) {
          
			// Unlike the back paths, this broadcast carries no starSleep extra.
			sendBroadcast(new Intent("com.alnero.etc.activity.quancun.QuanCunTypeActivity"));
			
			if (MySharedPreferences.getLoginType() == 2) {
			    skipToNextActivity(YuFenPeiActivity.class, true);
			}else{
				skipToNextActivity(RechargeActivity.class,true);
			}
			ObuHelper.getInstance(ObuHelper.brand, this).close();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does the same cleanup as the title-bar back button, then lets the default handling
		// finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			ObuHelper.getInstance(ObuHelper.brand, this).close();
			Intent intent = new Intent("com.alnero.etc.activity.quancun.QuanCunTypeActivity");
			intent.putExtra("starSleep", true);
			sendBroadcast(intent);
		}
		return super.onKeyDown(keyCode, event);
	}
}
