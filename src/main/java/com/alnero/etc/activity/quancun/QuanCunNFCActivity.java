/*
 * Waits for an NFC card to be tapped and reads its details, counter and a record through
 * NFCHelper. It then hands these to a ReadcardThread and waits for the handler to return a
 * WriteCard. The WriteCard type decides what happens next: 0 opens the confirm screen, 1 offers to
 * write a pending amount first, 2 sends the user to an offline service point, and -1 reports a
 * server error. isReading keeps a second tap from starting a new read while one is still running.
 */
package com.alnero.etc.activity.quancun;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnero.etc.NFC.Cardinfo;
import com.alnero.etc.NFC.NFCHelper;
import com.alnero.etc.NFC.Record18;
import com.alnero.etc.R;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.webbean.WriteCard;
import com.alnero.support.utils.ToastHelper;

public class QuanCunNFCActivity extends BaseGestureActivty {

	ImageView backIv;
	TextView head;
	ViewGroup rlTips;
	NFCHelper mHelper;

	boolean isReading;

	Cardinfo mCardinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quan_cun_nfc, "圈存");
		rlTips = (ViewGroup) findViewById(R.id.rlTips);
		mHelper = new NFCHelper(this);
		mHelper.init();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
			// isReading is set only after getCardinfo succeeds. Any exception from here on clears
			// it again, so the next tap can retry.
			if (!isReading && mHelper.isEnable()) {
				mHelper.connect(intent);
				try {
					mCardinfo = mHelper.getCardinfo();
					isReading = true;
					// The counter is kept in QuancunContext, where QuanCunConfirmActivity later
					// sends it as strIcCounter.
					QuancunContext.setCounter(mHelper.getCounter());
					Record18 record18CM = mHelper.getRecord18CM();

					mReadcardThread = new ReadcardThread(this, mHandler,
							record18CM, mCardinfo.NO);
					mReadcardThread.start();
				} catch (Exception e) {
					isReading = false;
					e.printStackTrace();
				}
				return;
			}
		}
	}

	ReadcardHanlder mHandler = new ReadcardHanlder(this) {

		@Override
		public void onFinish(WriteCard mWriteCard) {
			// Both outcomes clear isReading so another tap can be handled. An error shows the user
			// nothing.
			isReading = false;
			handleWriteCard(mWriteCard);
		}

		@Override
		public void onError() {
			isReading = false;

		};

	};

	private ReadcardThread mReadcardThread;

	/**
	 * Types other than 0, 1, 2 and -1 are ignored. Only types 0 and 1 (after confirming) leave
	 * this screen; the others just show a dialog and keep waiting for a tap.
	 */
	void handleWriteCard(WriteCard mWriteCard) {
		switch (mWriteCard.getType()) {
		case 0:
			Intent intent = new Intent(this, QuanCunNFCConfirmActivity.class);
			intent.putExtra("cardinfo", mCardinfo);
			// The issuer is passed on only when a read thread exists; otherwise the extra is left
			// out.
			if (mReadcardThread != null) {
				intent.putExtra("sIssuer", mReadcardThread.getsIssuer());
			}

			startActivity(intent);
			ToastHelper.showToast(this, "连接成功！", 0);
			finish();
			break;
		case 1:
			new AlertDialog.Builder(CTX)
					.setTitle("提示")
					.setMessage(
							"检测到您有一笔圈存金额未写入卡中，需要先将这笔金额写入卡中。是否写入？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(CTX,
											NFCRewriteActivity.class);
									intent.putExtra("cardinfo", mCardinfo);
									if (mReadcardThread != null) {
										intent.putExtra("sIssuer",
												mReadcardThread.getsIssuer());
									}
									startActivity(intent);
									finish();
								}
							}).setNegativeButton("取消", null).setCancelable(false).create().show();
			break;
		case 2:
			new AlertDialog.Builder(CTX)
					.setMessage("检测到您有一笔异常的交易记录无法处理，请您到线下网点处理")
					.setTitle("提醒").setPositiveButton("确定", null).create()
					.show();
			break;
		case -1:
			new AlertDialog.Builder(CTX)
					.setMessage("抱歉，服务器无法正常处理请求")
					.setTitle("提醒").setPositiveButton("确定", null).create()
					.show();
			break;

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
		// The helper is rebuilt here, and onResume, which runs after onRestart, then enables it.
		mHelper = new NFCHelper(this);
		mHelper.init();
	}
}
