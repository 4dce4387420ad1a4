/*
 * Reads an ETC card through an ACR38 reader. The button calls connect, and the reader reports init
 * start/result and card insert/remove through listeners. Each listener forwards a what code to
 * mHandler via sendMsg, so the UI work runs on the main thread. On a successful init the handler
 * reads the card info and all record-18 entries through m38Helper and opens CardinfoActivitty for
 * a result; that screen's finish code closes this one too. onDestroy releases the reader's
 * receiver and the helper.
 */
package com.alnero.etc.activity.cardinfo;

import android.content.Intent;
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
import com.alnero.etc.activity.quancun.ACR38.ACR38Helper;
import com.alnero.etc.activity.quancun.ACR38.ACR38Reader;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.support.utils.ToastHelper;

import java.util.ArrayList;

public class ReadCardACR38Activity extends BaseGestureActivty implements View.OnClickListener {
	/** 接收消息*********************************************************************/
	private static final int 	WHAT_INIT_START   	      = 0x210;//读卡器开始初始化
	private static final int 	WHAT_INIT_SUCCESS   	  = 0x211;//读卡器初始化成功
	private static final int 	WHAT_INIT_DEFEAT   	      = 0x212;//读卡器初始化失败
	private static final int    WHAT_CARD_STATE_CHANGE    = 0x110;//卡状态改变(插入or拔出)
	/***********************************************************************************/
	
	private ReadCardACR38Activity 	mContext;

	/**
	 * Written by the card-state listener just before it posts WHAT_CARD_STATE_CHANGE, and read
	 * when that message is handled. The initial -1 shows no toast.
	 */
	private int 	                cardHandleState = -1; //卡片状态，1表示拔出，2表示插入
	private boolean                 initFire = false;
	private int                     count;
	private Button	              	btnConntect;//功能按钮

	TextView head;
	ImageView backIv;
	/** AMR38读卡对象 **/
	private ACR38Reader acr38Reader;
	/** AMR38操作对象 **/
	private ACR38Helper m38Helper;
	ViewGroup rlTips;
	/** 接受消息 */
	private Handler mHandler;
	
	Cardinfo mCardinfo;
	ArrayList<Record18> mRecords18;
	
	/** ACTIVITY REQUEST CODE */
	private static final int REQUEST_CODE = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quan_cun_acr38,"卡信息");
		rlTips = (ViewGroup) this.findViewById(R.id.rlTips);
		initContext();
		initView();
		// Created without a looper on the main thread inside onCreate, so it binds to the main
		// looper. sendMsg must not run before this assignment, or mHandler is still null.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int what = msg.what;
				switch (what) {
				case WHAT_INIT_START:
					showWaitDialog("读卡器开始初始化,请确保卡已插入");
					break;
				case WHAT_INIT_SUCCESS:
					ToastHelper.showToast(mContext, "读卡初始化成功", Toast.LENGTH_SHORT);
					setWaitDialogMsg("读卡器初始化成功");
                    cancleWaitDialog();
                    // Card info and records are read synchronously once init succeeds. A failure
                    // is logged and shown to the user, and the screen stays open.
                    try{
                        mCardinfo = m38Helper.getCardinfo();
                        mRecords18 = m38Helper.getAllRecord18();
                        // If either result is null, no screen opens and no message is shown.
                        if(mCardinfo!=null&&mRecords18!=null){
                            final Intent intent = new Intent(CTX, CardinfoActivitty.class);
                            intent.putExtra("cardinfo",mCardinfo);
                            intent.putExtra("record18",mRecords18);
                            // Started for a result so onActivityResult can close this screen when
                            // CardinfoActivitty returns RESULT_CODE_FINISH.
                            startActivityForResult(intent, REQUEST_CODE);
                        }
                    }
                    catch (Exception ex){
                        Log.e("TAG", "卡信息、CM -异常-->" + ex.getMessage());
                        ToastHelper.showToast(mContext, "读取卡信息失败", Toast.LENGTH_SHORT);
                        ex.printStackTrace();
                    }
					break;
				case WHAT_INIT_DEFEAT:
					setWaitDialogMsg("读卡器初始化失败");
                    cancleWaitDialog();
					break;
				case WHAT_CARD_STATE_CHANGE:
					if (cardHandleState == 1) {
						ToastHelper.showToast(mContext, "卡已拔出", Toast.LENGTH_SHORT);
					} else if (cardHandleState == 2) {
						ToastHelper.showToast(mContext, "卡已插入", Toast.LENGTH_SHORT);
					}
					break;
				default:
					break;
				}

			}
		};
		// 读卡对象
		acr38Reader = new ACR38Reader(this);
		// The helper is built on the same acr38Reader that the listeners below are attached to.
		m38Helper = new ACR38Helper(acr38Reader,this);
		// 注册插拔监听
		acr38Reader.setOnCardStateChangeListener(new ACR38Reader.CardStateChangeListener() {

			@Override
			public void removed() {
				cardHandleState = 1;
				sendMsg(WHAT_CARD_STATE_CHANGE);
			}

			@Override
			public void inserted() {
				cardHandleState = 2;
				sendMsg(WHAT_CARD_STATE_CHANGE);
			}
		});
		// 注册初始化状态监听
		acr38Reader.setOnInitListener(new ACR38Reader.InitListener() {

			@Override
			public void start() {
				sendMsg(WHAT_INIT_START);
			}

			@Override
			public void result(boolean isOpen) {
				Log.i("TAG","isOpen-->"+isOpen);
				if (isOpen) {
					sendMsg(WHAT_INIT_SUCCESS);
				} else {
					sendMsg(WHAT_INIT_DEFEAT);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code leaves this screen open for another read.
		if(requestCode == REQUEST_CODE  && resultCode == CardinfoActivitty.RESULT_CODE_FINISH){
			finish();
		}
	}
	
	
	private void initView() {
		btnConntect = (Button) this.findViewById(R.id.btn_qc_acr38_connect);
		btnConntect.setOnClickListener(this);
	}


	private void initContext() {
		mContext = this;
	}

	
	/** 处理点击事件	 */
	@Override
	public void onClick(View v) {
		if (v == btnConntect) {
			this.connect();
			// The support check runs after connect has already been called; an unsupported device
			// only adds the toast.
			if(!acr38Reader.isSupportedDevice()){
				ToastHelper.showToast(mContext, "设备不支持，请确认读卡器已插入充电口", Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		acr38Reader.unregisterReceiver();
		m38Helper.close();
	}

	/**
	 * 连接读卡器
	 */
	public void connect() {
		acr38Reader.connect();
	}

	/**
	 * 发送消息
	 * 
	 * @param what	消息标识
	 */
	public void sendMsg(int what) {
		// Both overloads build a plain Message and post it. The one-argument form leaves obj null,
		// and the handler never reads obj.
		Message msg = new Message();
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	/**
	 * 发送消息
	 * 
	 * @param what 	消息标识
	 * @param obj 	消息含带任意对象
	 */
	public void sendMsg(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
}
