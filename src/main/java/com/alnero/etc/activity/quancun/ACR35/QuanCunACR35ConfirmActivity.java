/*
 * Runs the load of a prepaid amount onto an ETC card through an ACR35 reader plugged into the
 * audio jack, after the server approves the load. Pressing start first sends a write-card request
 * to the server. If the server replies with success, a chain of reader callbacks follows: reset,
 * power on, read the card, check its number, initialise the load, then credit it. Each step starts
 * the next only on success; a failure cancels the wait dialog and shows a toast, or leaves the
 * dialog open with an error message. After a successful credit, the new balance is reported to the
 * server with limited retries.
 */
package com.alnero.etc.activity.quancun.ACR35;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.acs.audiojack.AudioJackReader;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.NFC.Cardinfo;
import com.alnero.etc.NFC.NFCHelper;
import com.alnero.etc.R;
import com.alnero.etc.activity.quancun.QuanCunHelper;
import com.alnero.etc.activity.quancun.QuanCunNFCResultActivity;
import com.alnero.etc.activity.quancun.QuancunContext;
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

import org.json.JSONObject;

/**
 * 圈存确认界面，在这里通过ACR35音频读卡器完成圈存流程
 *
 */
public class QuanCunACR35ConfirmActivity extends BaseGestureActivty{

	/**
	 * Entry to the card-side steps, reached from the start button or from a successful server
	 * request. It works only while the headset-plug receiver has marked the reader as plugged in.
	 */
	public void writeCard() {
		if(isACR35Conn){
			cancleWaitDialogOnMainThread();
			// Cancelling this dialog finishes the activity, which abandons any reader callback
			// chain still running.
			showWaitDialogOnMainThread("正在准备圈存，请不要轻易点击取消",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			// The power-on step runs whatever result code the reset returns.
			acrHelper.piccReset(new ACR35Reader.OnACR35CallListener() {
				@Override
				public void onResult(int resultCode, byte[] returnData) {
					powerOn();		
				}
			});
		}else{
			ToastHelper.showToast(QuanCunACR35ConfirmActivity.this.CTX, "请插上音频读卡器，重新连接", Toast.LENGTH_SHORT);
		}
	}

	public void powerOn() {
		
		acrHelper.piccPowerOn(new ACR35Reader.OnACR35CallListener() {
			
			@Override
			public void onResult(int resultCode, byte[] returnData) {
				if(resultCode==0){
					Log.d("response","piccPowerOn=="+QuanCunHelper.toHexString(returnData));
					getCardInfo();
				}else{
					cancleWaitDialogOnMainThread();
					toastOnMainThread("卡片信息获取失败，请把卡片放到读卡器上重试");
				}
			}
		});
	}

	/**
	 * Only a card whose number equals the one stored in QuancunContext may be loaded. This keeps
	 * the approved load from being written to a different card that is placed on the reader.
	 */
	public void getCardInfo() {
		try {
			helper35.getCardinfo(new ACR35Helper.OnACR37CallListener() {
				
				@Override
				public void onResult(Cardinfo cardinfo) {
					if(cardinfo!=null){
						if(cardinfo.NO.equals(QuancunContext.getCardNo())){
							initQuanCun();
						}else{
							// On a mismatch the wait dialog stays open with this message; the user
							// leaves through its cancel button.
							setWaitDialogMsgOnMainThread("ETC卡信息不匹配。圈存未成功，请拿开ETC卡后重试。");
						}
					}else{
						cancleWaitDialogOnMainThread();
						toastOnMainThread("卡信息读取错误，请重试");
					}
				}
			});
		} catch (Exception e) {
			cancleWaitDialogOnMainThread();
			toastOnMainThread("卡信息读取错误，请重试");
		}
	}

	/**
	 * Passes the load amount je, in cents, to the card's load initialisation.
	 */
	public void initQuanCun() {
		try {
			helper35.initLoad(je, new ACR35Helper.OnInitQuanCunCallListener() {
				@Override
				public void onResult(boolean isSuccess) {
					Log.d("TAG", "initLoad onResult "+isSuccess);
					if(isSuccess){
						setWaitDialogMsgOnMainThread("初始化圈存成功");
						quancunComfirm();
					}else{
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

	public void quancunComfirm() {
		helper35.CreditForLoad(new ACR35Helper.ACR35CreditForLoadCallback() {
			@Override
			public void onSuccess(byte[] response,int newBalance) {
				// Keeps the in-memory balance equal to the card's new balance, because
				// writeCardConfirm reports cardinfo.balance.
				cardinfo.balance=newBalance;
				cancleWaitDialog();
				QuancunContext.setTAC(QuanCunHelper.toHexString(response));
				toastOnMainThread("圈存成功！");
				Intent mIntent = new Intent(CTX, QuanCunNFCResultActivity.class);
				mIntent.putExtra("result", response);//结果
				mIntent.putExtra("newBalance", newBalance);//结果
				startActivity(mIntent);
				finish();
				// Runs after finish(); it only uses fields of this object, and its replies arrive
				// through the shared callback below.
				writeCardConfirm();
			}
			@Override
			public void onError(byte[] response) {
				setWaitDialogMsgOnMainThread("写卡失败，请拿开ETC卡后重试");
			}
		});
	}
	
	/**
	 * 写卡结果确认，失败时最多重试5次
	 */
	SimpleWebHelper.WriteCardConfirmCallback callback=new SimpleWebHelper.WriteCardConfirmCallback() {
		
		// The counter lives in the callback object itself, so it is never reset while this
		// activity instance exists.
		int callCount=0;
		@Override
		public void callback(boolean success,String errorMsg) {
			if(!success){
				// The test reads the count before incrementing it, so counts 0 to 4 each trigger a
				// retry. That gives up to five retries, or six calls in total with the first one.
				if(callCount++<5){
					writeCardConfirm();
				}
			}
		}
	};
 
	private void writeCardConfirm(){
		SimpleWebHelper.callWriteCardConfirm(callback,cardinfo.NO,sIssuer, cardinfo.balance, 0);
	}
	
	UserAccount mLoginInfo;
	Cardinfo cardinfo;
	String carCode;
	int je;
	
	ACR35Helper helper35;
	ACR35Reader acrHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quan_cun_acr35_confirm, "圈存");

		// The stored amount is in cents; for example 1050 is shown as toMoney(10.5) followed by 元.
		je=(int)QuancunContext.getLoadMoney();
		
		cardinfo = (Cardinfo) getIntent().getSerializableExtra("cardinfo");
		sIssuer=getIntent().getStringExtra("sIssuer");
		// Falls back to a fixed issuer code when the intent carries none or an empty one.
		if(sIssuer==null||"".equals(sIssuer)){
			sIssuer="3301";
		}
		tvCardId=(TextView) findViewById(R.id.tvCardId);
		tvBalance=(TextView) findViewById(R.id.tvBalance);
		tvMoney=(TextView) findViewById(R.id.tvMoney);
		tvCardId.setText(sIssuer+cardinfo.NO);
		tvBalance.setText(ConvertUtil.toMoney(cardinfo.balance/100.0)+"元");
		tvMoney.setText(ConvertUtil.toMoney(je/100.0)+"元");
		ycbtn=(Button) findView(R.id.button2);
		int loginType = MySharedPreferences.getLoginType();
		if(loginType==2){
			ycbtn.setText("预分配");
		}else{
			ycbtn.setText("去充值");
		}
		mAudioManager=(AudioManager) getSystemService(AUDIO_SERVICE);
		// The reader's start and stop calls are tied to the lifecycle methods below.
		mReader=new AudioJackReader(mAudioManager, true);
		acrHelper = new ACR35Reader(mAudioManager, mReader,CTX,new QuanCunConfirmACR35Handler());
		
		helper35=new ACR35Helper(acrHelper);
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_HEADSET_PLUG);
				registerReceiver(mHeadsetPlugReceiver,filter);
				// Fills in the vehicle code asynchronously; it is later sent as strVehicleCode in
				// WriteCardRequest. If the reply has not arrived by then, the previous value is
				// sent.
				SimpleWebHelper.callQueryCardAccount(cardinfo.NO, sIssuer,new SimpleWebHelper.QueryCardAccountCallback() {
					@Override
					public void Callback(CardAccount result,
							String errorMsg) {
						if (result != null) {
							cardinfo.carCode=result.getStrVehicleCode();
						}
					}
				});
	}
	
	private final BroadcastReceiver mHeadsetPlugReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// ACTION_HEADSET_PLUG reports state 1 when plugged in. When unplugged, the reader
				// is muted and writeCard refuses to run.
				boolean connectedFlag = intent.getIntExtra("state", 0) == 1;
				mReader.setMute(!connectedFlag);
				isACR35Conn=connectedFlag;	
			}
		}
	};
	
	public class QuanCunConfirmACR35Handler extends Handler{
		@Override
		public void handleMessage(Message msg) {
		}
	}

	TextView tvCardId;
	TextView tvBalance;
	TextView tvMoney;
	Button ycbtn;
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button2:
			Intent closeDialog = new Intent("com.alnero.etc.activity.quancun.QuanCunTypeActivity");
			sendBroadcast(closeDialog);
			int loginType = MySharedPreferences.getLoginType();
			if(loginType==2){
				skipToNextActivity(YuFenPeiActivity.class, true);
			}else{
				skipToNextActivity(RechargeActivity.class, true);
			}
			break;

		case R.id.btnStart:
			if(je==0){
				ToastHelper.showToast(CTX, "没有可圈存金额", Toast.LENGTH_SHORT);
				return;
			};
			// The server is asked only once per activity. After approval, later presses go
			// straight to the card steps, for example after removing a mismatched card.
			if(!reqSuccessed){
				WriteCardRequest();
			}else{
				writeCard();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 写卡请求
	 */
	private void WriteCardRequest() {
		showWaitDialog("正在向服务器申请这次圈存");
		String userAccountId = getUserAccountId();
		String carNo = cardinfo.NO;
		String strTermCode=QuanCunHelper.toHexString(NFCHelper.TERMINAL_NO);
		ContentValues values = new ContentValues();
		values.put("sIssuer", sIssuer);
		values.put("accountId", userAccountId);
		values.put("nCardId", carNo);
		values.put("strTermCode", strTermCode);
		values.put("strVehicleCode", cardinfo.carCode);
		// The colour is stored as hex text and sent as an integer; "0A" becomes 10.
		values.put("strVehicleColor", Integer.parseInt(cardinfo.carColor, 16));
		values.put("strIcCounter", QuancunContext.getCounter());
		values.put("nCardMoney", cardinfo.balance);
		// The request key is the uppercase MD5 of the account id followed by a fixed suffix.
		values.put("strKey", ConvertUtil.toMD5(userAccountId+"REPLACE_WITH_KEY_SALT").toUpperCase());
		// METHOD is static shared state, so it must be set immediately before call() selects the
		// service operation.
		WebServiceHelper.METHOD = "AppWriteCardRequest_v1 ";
		WebServiceHelper.call(values, new WebServiceHelper.OnCallListener() {
			@Override
			public void onResult(boolean success,String[] results) {
				if (success) {
					try {
						JSONObject jo=new JSONObject(results[0]);
						String successStr=jo.getString("success");
						String msgStr=jo.getString("msg");
						// The reply is a JSON object whose success field must equal the text 成功.
						// Its data field is parsed into the WriteCard kept in QuancunContext for
						// the card steps.
						if("成功".equals(successStr)){
							WriteCard wc=WriteCard.getBean(new JSONObject(results[0]).getString("data"));
							QuancunContext.setWriteCard(wc);
							reqSuccessed=true;
							toast("圈存申请成功");
							writeCard();
							// Returning here skips the dialog cancel below, so the wait dialog
							// stays up while writeCard runs.
							return;
						}else{
							ToastHelper.showToast(CTX, msgStr, Toast.LENGTH_LONG);
						}
					} catch (Exception e) {
						cancleWaitDialog();
						ToastHelper.showToast(CTX, "服务器返回数据异常，请重试", Toast.LENGTH_SHORT);
					}
				} else {
					ToastHelper.showToast(CTX, results[0], Toast.LENGTH_SHORT);
				}
				cancleWaitDialog();
			}
		});
	}
	
	boolean reqSuccessed;
	boolean isACR35Conn;
	
	private AudioManager mAudioManager;
	private AudioJackReader mReader;
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mHeadsetPlugReceiver);
		super.onDestroy();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Starting in both onStart and onResume, and stopping in both onPause and onStop, keeps
		// the reader active only while the activity is in the foreground.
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

	/**
	 * Overwritten in onCreate with the intent value or the fixed default, before any request uses
	 * it.
	 */
	private String sIssuer="";
}
