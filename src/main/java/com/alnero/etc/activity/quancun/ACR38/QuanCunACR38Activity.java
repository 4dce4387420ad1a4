/*
 * Drives the card-load screen for an ACR38 reader. A click on the connect button runs a server
 * time check on a WebServiceThread; its JSON reply reaches mTimeHandler, and a pass enables the
 * button and connects the reader. The reader's init and card callbacks are turned into messages on
 * mHandler. On init success that handler reads the card info, the load counter and record 18, then
 * starts a ReadcardThread. That thread reports back through mReadcardHanlder, and handleWriteCard
 * picks a dialog or the next screen from the result type. An ACTION_FINISH broadcast closes the
 * activity.
 */
package com.alnero.etc.activity.quancun.ACR38;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnero.etc.NFC.Cardinfo;
import com.alnero.etc.NFC.Record18;
import com.alnero.etc.R;
import com.alnero.etc.activity.quancun.QuancunContext;
import com.alnero.etc.activity.quancun.ReadcardHanlder;
import com.alnero.etc.activity.quancun.ReadcardThread;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.webbean.WriteCard;
import com.alnero.etc.webservice.WebServiceThread;
import com.alnero.support.utils.ClickHelper;
import com.alnero.support.utils.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class QuanCunACR38Activity extends BaseGestureActivty implements View.OnClickListener{
	TextView head;
	ImageView backIv;
	ViewGroup rlTips;
	boolean isReading;

	private QuanCunACR38Activity mContext;
	public static final String ACTION_FINISH = "QuanCunACR38Activity_finish";
	private ACR38Reader acr38Reader;
	private ACR38Helper m38Helper;
	private Button btnConntect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quan_cun_acr38, "圈存");
		rlTips = (ViewGroup) findViewById(R.id.rlTips);
		mContext = this;
		IntentFilter filter = new IntentFilter(ACTION_FINISH);
		// Lets other screens close this one by broadcasting ACTION_FINISH.
		registerReceiver(mFinishReceiver, filter );
		initView();
		// Built before the reader listeners below are set, so sendMsg always has a handler.
		// Whatever thread the reader calls back on, its messages are handled on the thread that
		// built this handler.
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Card insertion or removal only updates cardHandleState; nothing more is done
				// here.
				case WHAT_CARD_STATE_CHANGE :
					break;
				case WHAT_INIT_START:
					showWaitDialog("读卡器开始初始化,请确保卡已插入");
					break;

				case WHAT_INIT_SUCCESS:
					setWaitDialogMsg("读卡器初始化成功");
					cancleWaitDialog();
					// isReading stops a repeated init success from starting a second read. A failed
					// read here or the mReadcardHanlder callbacks clear it.
					if(!isReading){
						try {
							isReading = true;
							mCardinfo = m38Helper.getCardinfo();
							int counter = m38Helper.initLoadForLJJYH(1);
							// -1 from initLoadForLJJYH ends the attempt. Any other value is stored
							// in QuancunContext before record 18 is read.
							if (counter != -1 ) {
								QuancunContext.setCounter(counter);
								Record18 record18 = m38Helper.getRecord18CM();
								// The thread reports to mReadcardHanlder, whose callbacks clear
								// isReading.
								mReadcardThread = new ReadcardThread(mContext, mReadcardHanlder, record18, mCardinfo.NO);
								mReadcardThread.start();
							} else {
								isReading = false;
							}
						} catch (Exception e) {
							isReading = false;
							Log.e("TAG", "卡信息、CM s-异常-->" + e.getMessage());
							e.printStackTrace();
						}
					}
					break;

				case WHAT_INIT_DEFEAT:
					setWaitDialogMsg("读卡器初始化失败");
					cancleWaitDialog();
					break;
				default:
					break;
				}
			}
		};
		acr38Reader = new ACR38Reader(this);
		m38Helper = new ACR38Helper(acr38Reader, this);
		acr38Reader.setOnCardStateChangeListener(new ACR38Reader.CardStateChangeListener() {

			@Override
			public void removed() {
				// cardHandleState is 1 after removal, 2 after insertion and -1 until either
				// happens.
				cardHandleState = 1;
				sendMsg(WHAT_CARD_STATE_CHANGE);
			}

			@Override
			public void inserted() {
				cardHandleState = 2;
				sendMsg(WHAT_CARD_STATE_CHANGE);
			}
		});
		acr38Reader.setOnInitListener(new ACR38Reader.InitListener() {

			@Override
			public void start() {
				sendMsg(WHAT_INIT_START);
			}

			@Override
			public void result(boolean isOpen) {
				Log.i("TAG", "isOpen-->" + isOpen);
				if(isOpen){
					sendMsg(WHAT_INIT_SUCCESS);
				} else {
					sendMsg(WHAT_INIT_DEFEAT);
				}
			}
		});
	}

	/**
	 * Receives the time check reply from WebServiceThread. Only what 1 is handled, and its obj
	 * must be a JSONObject.
	 */
	private Handler mTimeHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 1:
					JSONObject jsonObject = (JSONObject)msg.obj;
					if(jsonParseForTimeVerify(jsonObject)) {
						//时间验证成功，开始连卡
                        btnConntect.setClickable(true);
                        btnConntect.setBackgroundResource(R.drawable.sel_blue_btn_bg);
						connect();

					} else {
						// The button no longer takes clicks, so the time check cannot be rerun
						// from it.
						btnConntect.setClickable(false);
						btnConntect.setText("当前时间不允许进行圈存业务");
						btnConntect.setBackgroundResource(R.drawable.shape_gary_btn);
					}
					break;
			}
		}
	};
	Cardinfo mCardinfo;
	private boolean initFire = false;
	private int cardHandleState = -1;
	/**
	 * Init messages share the 0x02xx range; only WHAT_INIT_SUCCESS starts a read.
	 */
	private static final int WHAT_CARD_STATE_CHANGE = 0x0100;
	private static final int WHAT_INIT_START = 0x0200;
	private static final int WHAT_INIT_SUCCESS = 0x0201;
	private static final int WHAT_INIT_DEFEAT = 0x0202;
	private Handler mHandler;
	private int count;
	private ReadcardThread mReadcardThread;

	ReadcardHanlder mReadcardHanlder = new ReadcardHanlder(this) {

		@Override
		public void onFinish(WriteCard card) {
			isReading = false;
			handleWriteCard(card);
		}

		@Override
		public void onError() {
			isReading = false;
		}
	};

	BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(ACTION_FINISH)){
				finish();
				mContext.overridePendingTransition(0, 0);
			}
		}
	};

	void handleWriteCard(WriteCard card) {

		// -1 shows a server error, 1 offers to write the pending amount through
		// ACR38RewriteActivity, 2 sends the user to an offline outlet, and 0 opens the confirm
		// screen. Any other type does nothing.
		switch (card.getType()) {
		case -1:
			new AlertDialog.Builder(CTX).setMessage("抱歉，服务器无法正常处理请求").setTitle("提醒").setPositiveButton("确定", null).create()
					.show();
			break;
		case 1:
			new AlertDialog.Builder(CTX).setTitle("提示").setMessage("检测到您有一笔圈存金额未写入卡中，需要先将这笔金额写入卡中。是否写入？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(CTX, ACR38RewriteActivity.class);
							// sIssuer is attached only when a read thread has been started.
							if(mReadcardThread != null){
								intent.putExtra("sIssuer", mReadcardThread.getsIssuer());
							}
							intent.putExtra("cardinfo", mCardinfo);
							startActivity(intent);
						}
					}).setNegativeButton("取消", null).setCancelable(false).create().show();
			break;
		case 2:
			new AlertDialog.Builder(CTX).setMessage("检测到您有一笔异常的交易记录无法处理，请您到线下网点处理").setTitle("提醒").setPositiveButton("确定", null)
					.create().show();
			break;
		case 0:
			Intent intent = new Intent(QuanCunACR38Activity.this, QuanCunACR38ConfirmActivity.class);
			intent.putExtra("cardinfo", mCardinfo);
			if(mReadcardThread != null){
				intent.putExtra("sIssuer", mReadcardThread.getsIssuer());
			}
			startActivity(intent);
			break;
		}
	}

	private void initView() {
		btnConntect = (Button) findViewById(R.id.btn_qc_acr38_connect);
		btnConntect.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnConntect) {
			// A second tap within ClickHelper's double-click window is ignored, so one tap starts
			// only one time check.
			if (ClickHelper.isDoubleClick())
				return;

			if (!isNetworkConnected()) {
				ToastHelper.showToast(this, "无网络访问，请检查网络", Toast.LENGTH_SHORT);
				return;
			}

			TimeVerify();
		}
	}

	public void transmit(View v){
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		acr38Reader.close();
	}

	public void sendMsg(int what) {
		Message msg = new Message();
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	/**
	 * Sends the init-failure message, which closes the wait dialog without starting a read.
	 */
	public void dismiss(View v){
		sendMsg(WHAT_INIT_DEFEAT);
	}
	public void connect(){
		acr38Reader.connect();
		// Support is checked after connect is called, and a failure only shows a toast.
		if(!acr38Reader.isSupportedDevice()){
			ToastHelper.showToast(mContext, "设备不支持，请确认读卡器已插入充电口", Toast.LENGTH_SHORT);
		}
	}

	public void sendMsg(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	/*充值时间验证*/
	private void TimeVerify(){
		// The reply comes back on mTimeHandler, not here.
		WebServiceThread webServiceThread = new WebServiceThread(mTimeHandler, "RechargeVerify", "/webservice/ETCNew.asmx");
		webServiceThread.start();
	}

	public boolean jsonParseForTimeVerify(JSONObject jsonObject){
		// Starts true, so if the "success" key is missing or not an int, the JSONException leaves
		// the check passing. For example, {"success":0} gives true, {"success":1} gives false and
		// {} gives true.
		boolean success = true;
		try {
			int iSuccess = jsonObject.getInt("success");
			if(iSuccess == 0) {
				success = true;
			} else {
				success = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}
}
