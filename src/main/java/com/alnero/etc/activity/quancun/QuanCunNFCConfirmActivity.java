/*
 * Loads money onto an ETC card over NFC, once the amount and card have been chosen on an earlier
 * screen. onCreate takes the amount from QuancunContext and the card from the "cardinfo" extra,
 * shows both, and asks the server for the card's vehicle code in the background. Pressing btnStart
 * sends a write-card request; only a "成功" reply creates and enables the NFCHelper. After that,
 * each discovered tag arrives through onNewIntent and is written by writeCard. A successful credit
 * stores the TAC, opens the result screen and reports the new balance through writeCardConfirm.
 */
package com.alnero.etc.activity.quancun;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.NFC.Cardinfo;
import com.alnero.etc.NFC.NFCHelper;
import com.alnero.etc.R;
import com.alnero.etc.activity.recharge.RechargeActivity;
import com.alnero.etc.activity.yufenpei.YuFenPeiActivity;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.entity.UserAccount;
import com.alnero.etc.tempweb.SimpleWebHelper;
import com.alnero.etc.tempweb.WebServiceHelper;
import com.alnero.etc.webbean.CardAccount;
import com.alnero.etc.webbean.WriteCard;
import com.alnero.support.utils.ConvertUtil;
import com.alnero.support.utils.ToastHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class QuanCunNFCConfirmActivity extends BaseGestureActivty {
	TextView tvCardId, tvBalance, tvMoney;
	Button ycbtn;
	Cardinfo mCardinfo;
	NFCHelper mHelper;
	UserAccount mLoginInfo;
	int je;
	String carCode;
	/**
	 * Set before a write starts and cleared on every failure path, so a second tag event during a
	 * write is ignored; on success it stays set because the screen finishes.
	 */
	boolean isReading=false;
	private String sIssuer="";//发卡方标识

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quan_cun_nfcconfirm, "圈存");

		// The amount is in hundredths of a yuan, e.g. a load money of 5000 gives je = 5000, which
		// shows as 50.00元 via je / 100.0.
		je = (int) QuancunContext.getLoadMoney();
		mCardinfo = (Cardinfo) getIntent().getSerializableExtra("cardinfo");
		
		sIssuer=getIntent().getStringExtra("sIssuer");//发卡方标识
		// Falls back to "3301" when the extra is missing or empty; the issuer prefixes the
		// displayed card number and is passed to every web call.
		if(sIssuer==null||"".equals(sIssuer))sIssuer="3301";

		tvCardId = (TextView) findViewById(R.id.tvCardId);
		tvBalance = (TextView) findViewById(R.id.tvBalance);
		tvMoney = (TextView) findViewById(R.id.tvMoney);

		tvCardId.setText(sIssuer + mCardinfo.NO);
		tvBalance.setText(ConvertUtil.toMoney(mCardinfo.balance / 100.0) + "元");
		tvMoney.setText(ConvertUtil.toMoney(je / 100.0) + "元");
		ycbtn = (Button) findView(R.id.button2);
		// Login type 2 labels the button for pre-allocation, any other type for recharge; onClick
		// makes the same split when it is pressed.
		if (MySharedPreferences.getLoginType() == 2) {
			ycbtn.setText("预分配");
		} else {
			ycbtn.setText("去充值");
		}
		// The reply fills mCardinfo.carCode, which WriteCardRequest later sends as strVehicleCode.
		SimpleWebHelper.callQueryCardAccount(mCardinfo.NO,sIssuer, new SimpleWebHelper.QueryCardAccountCallback() {
			
			@Override
			public void Callback(CardAccount cardAccount, String info) {
				if (cardAccount != null) {
					mCardinfo.carCode = cardAccount.getStrVehicleCode();
				}
			}
		});
	}

	/**
	 * One instance serves every confirm call, so attempts counts failures across them: failures 1
	 * to 5 each resend, and the sixth does not.
	 */
	SimpleWebHelper.WriteCardConfirmCallback callback = new SimpleWebHelper.WriteCardConfirmCallback() {
		int attempts = 0;

		@Override
		public void callback(boolean successed, String errMsg) {
			// 确认失败时最多重试5次
			if (!successed && attempts++ < 5) {
				writeCardConfirm();
			}
		}
	};

	private void writeCardConfirm() {

		// Sends mCardinfo.balance, which onSuccess has already set to the card's post-load
		// balance.
		SimpleWebHelper.callWriteCardConfirm(callback, mCardinfo.NO,sIssuer,
				mCardinfo.balance, 0);
	}

	private void writeCard(Intent intent) {
		try {
			// connect must succeed on the tag's intent before any card command; mHelper is only
			// created once the server approves the request in WriteCardRequest.
			if (mHelper!=null&&mHelper.isEnable() && mHelper.connect(intent)) {
				// The tapped card must match the card number saved in QuancunContext, so funds
				// approved for one card are not written to another.
				if (!mHelper.getCardinfo().NO.equals(QuancunContext.getCardNo())) {
					setWaitDialogMsg("ETC卡信息不匹配。圈存未成功，请拿开ETC卡后重试。");
					isReading = false;
					return;
				}
				// 2.初始化圈存
				if (mHelper.initLoad(je)) {

					// initLoad(je) must succeed before CreditForLoad runs; a false result falls to
					// the else branch, which resets isReading.
					setWaitDialogMsg("初始化圈存成功");
					// 3.圈存
					mHelper.CreditForLoad(new NFCHelper.CreditForLoadCallback()

					{

						@Override
						public void onSuccess(byte[] result, int balance) {
							// Keeps the new balance so that writeCardConfirm reports the post-load
							// figure.
							mCardinfo.balance = balance;
							cancleWaitDialog();
							// The TAC bytes are kept as hex text in QuancunContext.
							QuancunContext.setTAC(QuanCunHelper.toHexString(result));
							toast("圈存成功！");
							Intent mIntent = new Intent(
									QuanCunNFCConfirmActivity.this,
									QuanCunNFCResultActivity.class);
							mIntent.putExtra("result", result);
							 mIntent.putExtra("sIssuer", sIssuer);
							mIntent.putExtra("newBalance", balance);
							startActivity(mIntent);
							finish();
							// The server confirmation is sent only after a successful credit,
							// never from the failure paths.
							writeCardConfirm();
						}

						@Override
						public void onError(byte[] result) {
							Log.i("TAG","confirm>>"+result);
							setWaitDialogMsg("写卡失败，请拿开ETC卡后重试");
							// Clearing the flag lets the next tag event retry the write.
							isReading = false;
						}
					});
					
				}else{
					setWaitDialogMsg("圈存未成功，请拿开ETC卡后重试");
					isReading = false;
				}
		
			}else{
				setWaitDialogMsg("圈存未成功，请拿开ETC卡后重试");
				isReading = false;
			}
		
			
		} catch (IOException e) {
			// An IOException from the card link gets the same message and reset as the other
			// failures.
			setWaitDialogMsg("圈存未成功，请拿开ETC卡后重试");
			isReading = false;
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
			if(isReading)return;
			if(!mHelper.isEnable())return;
			// The flag is raised before writeCard, so a tag event that arrives during the exchange
			// returns early.
			isReading = true;
			writeCard(intent);
		}
	}

	/**
	 * Asks the server to authorise this load and, only on approval, sets up NFC; writeCard depends
	 * on the mHelper created here.
	 */
	private void WriteCardRequest() {
		showWaitDialog("正在向服务器申请这次圈存");
		String accountId = getUserAccountId();
		String cardId = mCardinfo.NO;
		String termCode = QuanCunHelper.toHexString(NFCHelper.TERMINAL_NO);
		ContentValues values = new ContentValues();
		values.put("sIssuer", sIssuer);
		values.put("accountId", accountId);
		values.put("nCardId", cardId);
		values.put("strTermCode", termCode);
		values.put("strVehicleCode", mCardinfo.carCode);
		// carColor is hex text, e.g. "0A" is sent as 10; text that is not hex throws
		// NumberFormatException at this point.
		values.put("strVehicleColor", Integer.parseInt(mCardinfo.carColor, 16));
		values.put("strIcCounter", QuancunContext.getCounter());
		values.put("nCardMoney", mCardinfo.balance);
		// strKey is the upper-case MD5 of the account id followed by a fixed string.
		values.put("strKey", ConvertUtil.toMD5(accountId + "YOUR_KEY_SALT")
				.toUpperCase());
		// METHOD is a static field, so this assignment chooses the service method for this call
		// and stays in place afterwards.
		WebServiceHelper.METHOD = "AppWriteCardRequest_v1 ";
		WebServiceHelper.call(values, new WebServiceHelper.OnCallListener() {
			@Override
			public void onResult(boolean isSuccess, final String[] information) {
				if (isSuccess) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(information[0]);
						String success = jsonObject.getString("success");
						String msg = jsonObject.getString("msg");
						// Any "success" value other than "成功" shows the server's msg, and the wait
						// dialog is then cancelled below.
						if (!"成功".equals(success)) {
							ToastHelper.showToast(
									QuanCunNFCConfirmActivity.this
											.getApplication(), msg,
									1);
						} else {
							// The same reply is parsed again, and its "data" string becomes the
							// WriteCard bean stored in QuancunContext.
							JSONObject data = new JSONObject(information[0]);
							String data2 = data.getString("data");
							QuancunContext.setWriteCard(WriteCard
									.getBean(data2));
							// NFC is initialised and enabled only after the server has approved
							// the load.
							mHelper = new NFCHelper(
									QuanCunNFCConfirmActivity.this);
							mHelper.init();
							mHelper.enable();
							cancleWaitDialog();
							showWaitDialog("圈存申请成功，请将ETC卡的芯片部分紧贴后置摄像头附近，请不要轻易点击取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancelling the tap prompt closes NFC and leaves the screen.
									mHelper.close();
									finish();									
									
								}
							});
							// Returning here keeps the shared cancleWaitDialog below from
							// dismissing the tap prompt that was just shown.
							return;
						}
				
					} catch (JSONException e) {
						e.printStackTrace();
						ToastHelper.showToast(QuanCunNFCConfirmActivity.this.getApplication(), "服务器返回数据异常", 0);
					}
				} else {
					ToastHelper.showToast(QuanCunNFCConfirmActivity.this
							.getApplication(), information[0],
							0);
				}
				cancleWaitDialog();
			}

		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button2:
			// This broadcast carries no starSleep extra, so the type-selection screen closes
			// before the next screen opens.
			sendBroadcast(new Intent(QuanCunTypeActivity.ACTION_FINISH_QUANCUNTYPE));
			if (MySharedPreferences.getLoginType() == 2) {
				skipToNextActivity(YuFenPeiActivity.class, true);
			} else {
				skipToNextActivity(RechargeActivity.class, true);
			}

			break;
		case R.id.btnStart:
			// A zero amount stops here, without contacting the server.
			if(je==0){
				ToastHelper.showToast(this, "没有可圈存金额", 0);
				return;
			}
			WriteCardRequest();
			break;
		}
	}

}
