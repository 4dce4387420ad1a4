/*
 * Reads an ETC card over the phone's NFC. NFCHelper is set up in onCreate and again in onRestart,
 * and is enabled on each resume. Each tech-discovered intent delivered to onNewIntent reads the
 * card info and all record-18 entries, hands them to CardinfoActivitty, and closes this screen.
 */
package com.alnero.etc.activity.cardinfo;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;

import com.alnero.etc.NFC.Cardinfo;
import com.alnero.etc.NFC.NFCHelper;
import com.alnero.etc.NFC.Record18;
import com.alnero.etc.R;
import com.alnero.etc.base.BaseGestureActivty;

import java.util.ArrayList;

public class ReadCardNFCActivity extends BaseGestureActivty {

	NfcAdapter adapter;
	NFCHelper mHelper;
	
	Cardinfo mCardinfo;
	ArrayList<Record18> mRecords18;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardinfo_readcard,"卡信息");

		adapter = NfcAdapter.getDefaultAdapter(CTX);
		// A null adapter means no NFC hardware. Both failures finish and return before mHelper is
		// created, and calling finish in onCreate skips onResume.
		if (adapter == null) {
			toast("您的手机不支持NFC功能");
			finish();
			return;
		} else if (!adapter.isEnabled()) {
			toast("请先在设置中打开NFC功能");
			finish();
			return;
		}
		mHelper = new NFCHelper(this);
		mHelper.init();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		// Other intent actions are ignored. A failed read only shows a toast, leaving the screen
		// open for another tap.
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
			mHelper.connect(intent);
			try {
				mCardinfo = mHelper.getCardinfo();
				mRecords18 = mHelper.getAllRecord18();
				if(mCardinfo!=null&&mRecords18!=null){
					Intent ii = new Intent(CTX, CardinfoActivitty.class);
					ii.putExtra("cardinfo",mCardinfo);
					ii.putExtra("record18",mRecords18);
					startActivity(ii);
					finish();
				}
			} catch (Exception ex) {
				Log.w("NFC", ex);
				toast("读卡失败，请重新贴卡");
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		mHelper.enable();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A fresh helper is built and initialised every time the screen restarts.
		mHelper = new NFCHelper(this);
		mHelper.init();
	}

	@Override
	public void finish() {
		super.finish();
	}
}
