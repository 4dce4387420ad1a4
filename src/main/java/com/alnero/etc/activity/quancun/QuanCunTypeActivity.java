/*
 * Entry screen for choosing how to load an ETC card: NFC, two Bluetooth brands, or the ACR35 and
 * ACR38 readers. Each choice records the channel in QuancunContext.strTransferWay and starts the
 * matching activity. A broadcast receiver on ACTION_FINISH_QUANCUNTYPE lets later screens close
 * this one, or, with starSleep, block the Bluetooth entries for eight seconds while the last
 * connection shuts down. onResume clears QuancunContext each time the screen comes back.
 */
package com.alnero.etc.activity.quancun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alnero.etc.R;
import com.alnero.etc.activity.personalcenter.FunctionIntroDetailActivity;
import com.alnero.etc.activity.quancun.ACR35.QuanCunACR35Activity;
import com.alnero.etc.activity.quancun.ACR38.QuanCunACR38Activity;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.utils.FuncIntroImgHelper;
import com.alnero.support.utils.ToastHelper;

public class QuanCunTypeActivity extends BaseGestureActivty implements View.OnClickListener{

	LinearLayout nfcLayout;
	LinearLayout lyLayout;
	LinearLayout acr35Layout;
	LinearLayout acr38Layout;
	LinearLayout wj_lyLayout;
	/**
	 * One action serves two purposes: without an extra it closes this screen, and with starSleep
	 * it starts the Bluetooth lockout.
	 */
	public static final String ACTION_FINISH_QUANCUNTYPE="com.alnero.etc.activity.quancun.QuanCunTypeActivity";
	/**
	 * Written from the sleeper thread and read in onClick; false only during a lockout window.
	 */
	private boolean isEnter=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quan_cun_type, "圈存");
		setHeadIvRight(R.drawable.feed_back, FunctionIntroDetailActivity.class, FuncIntroImgHelper.getQuanCunImg());
	
		init();
		IntentFilter intentFilter = new IntentFilter(ACTION_FINISH_QUANCUNTYPE);
		// Registered in onCreate and unregistered in onDestroy, so broadcasts still reach this
		// screen while it sits behind later screens.
		registerReceiver(receiver, intentFilter);
	}
	
	@Override
	protected void onResume() {
		// Each return to this screen starts with no card, amount, TAC or write-card data left from
		// an earlier load.
		QuancunContext.clear();
		super.onResume();
	}
	
	
	// starSleep时8秒内禁止再次进入蓝牙圈存，否则关闭本页面
	private BroadcastReceiver receiver = new BroadcastReceiver()

	{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getBooleanExtra("starSleep", false)){
				// Sleeps 8*1000 ms off the UI thread and then reopens the Bluetooth entries; if
				// the thread is interrupted, isEnter stays false.
				new Thread(){
					public void run(){
						isEnter=false;
						try {
							sleep(8*1000);
							isEnter=true;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					}
				}.start();
			
			}else{
				// Any broadcast without starSleep closes this screen.
				finish();
			}
			
		}
	};
	

	public void init(){
		nfcLayout = (LinearLayout) findViewById(R.id.quancuntype_nfcLayout);
		nfcLayout.setOnClickListener(this);
		lyLayout = (LinearLayout) findViewById(R.id.quancuntype_lyLayout);
		lyLayout.setOnClickListener(this);
		wj_lyLayout= (LinearLayout) findViewById(R.id.quancuntype_wj_lyLayout);
		wj_lyLayout.setOnClickListener(this);
		acr35Layout= (LinearLayout) findViewById(R.id.quancuntype_ACR_35_Layout);
		acr35Layout.setOnClickListener(this);
		acr38Layout= (LinearLayout) findViewById(R.id.quancuntype_ACR_38_Layout);
		acr38Layout.setOnClickListener(this);
		findView(R.id.quancuntype_obu_Layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			ToastHelper.showToast(this, "后退", 0);
			finish();
			break;
		case R.id.quancuntype_nfcLayout:
			// getDefaultAdapter returns null on devices without NFC, so a missing adapter and a
			// disabled adapter get separate messages.
			NfcAdapter adapter=NfcAdapter.getDefaultAdapter(this);
			if(adapter==null){
				ToastHelper.showToast(this, "您的手机不支持NFC功能", 0);			
			}else{
				if(adapter.isEnabled()){
			
					QuancunContext.strTransferWay = "NFC";
					Intent intent = new Intent(QuanCunTypeActivity.this, QuanCunNFCActivity.class);
					startActivity(intent);
				}else{
					toast("请在设置中打开NFC");
				}

			}
			break;
		 case R.id.quancuntype_lyLayout:
			// Both Bluetooth entries share the isEnter lockout and open the same QuanCunActivity,
			// told apart by the brand extra "GEMP" or "WJ".
			if(isEnter){
				QuancunContext.strTransferWay = "金溢蓝牙";
				Intent intent =new Intent(QuanCunTypeActivity.this,QuanCunActivity.class);
				intent.putExtra("brand", "GEMP");
	            startActivity(intent);
			}else{
			ToastHelper.showToast(CTX, "等待蓝牙连接关闭", 0);
			}

			
			break;
		case R.id.quancuntype_wj_lyLayout:
			if(isEnter){
				QuancunContext.strTransferWay = "万集蓝牙";
				Intent intent6 =new Intent(QuanCunTypeActivity.this,QuanCunActivity.class);
				intent6.putExtra("brand", "WJ");
	            startActivity(intent6);
			}else{
				ToastHelper.showToast(CTX, "等待蓝牙连接关闭", 0);
			}
            break;
		case R.id.quancuntype_ACR_35_Layout://ACR35读卡器模块
			// The ACR reader entries are not held back by the Bluetooth lockout.
			QuancunContext.strTransferWay = "ACR35";
			Intent acr35 =new Intent(QuanCunTypeActivity.this,QuanCunACR35Activity.class);
            startActivity(acr35);
            break;
		case R.id.quancuntype_ACR_38_Layout://ACR38读卡器模块
			QuancunContext.strTransferWay = "ACR38";
			Intent acr38 =new Intent(QuanCunTypeActivity.this,QuanCunACR38Activity.class);
            startActivity(acr38);
    		break;

		default:
			break;
		}
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);	
	}

}
