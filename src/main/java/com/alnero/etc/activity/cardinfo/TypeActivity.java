/*
 * Card-info menu: each tapped option stores the chosen transfer way in the shared static
 * QuancunContext.strTransferWay and then starts the matching card-reader activity. onClick
 * dispatches on the tapped view's id. The two Bluetooth rows open the same reader and differ only
 * in the "brand" extra. The NFC row first checks the device adapter and proceeds only when one
 * exists and is enabled. Otherwise it shows a toast and leaves strTransferWay as it was.
 */
package com.alnero.etc.activity.cardinfo;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alnero.etc.R;
import com.alnero.etc.activity.quancun.QuancunContext;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.support.utils.ToastHelper;

/**
 * 卡信息界面
 */
public class TypeActivity extends BaseGestureActivty {
	LinearLayout lyLayout;
	LinearLayout nfcLayout;
	LinearLayout acr35Layout;
	LinearLayout acr38Layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardinfo_type, "卡信息");
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quancuntype_lyLayout:// 蓝牙
			QuancunContext.strTransferWay = "蓝牙";
			Intent intent = new Intent(TypeActivity.this, ReadCardActvity.class);
			// The "brand" extra is the only thing that tells this Bluetooth entry apart from the
			// second one further down, which passes "WJ".
			intent.putExtra("brand", "GEMP");
			startActivity(intent);
			break;
		case R.id.quancuntype_acr35Layout:// ACR
			QuancunContext.strTransferWay = "ACR35";
			Intent intentACR = new Intent(TypeActivity.this,
					ReadCardACR35Activity.class);
			startActivity(intentACR);
			break;
		case R.id.quancuntype_acr38Layout:// ACR
			QuancunContext.strTransferWay = "ACR38";
			Intent intentACR2 = new Intent(TypeActivity.this,
					ReadCardACR38Activity.class);
			startActivity(intentACR2);
			break;
		case R.id.quancuntype_nfcLayout: 	// NFC
			// getDefaultAdapter returns null on devices without NFC hardware, which is what the
			// next check relies on.
			NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
			if (mNfcAdapter == null) {
				ToastHelper.showToast(this, "您的手机不支持NFC功能", Toast.LENGTH_SHORT);
			} else {
				if (mNfcAdapter.isEnabled()) {
					// The transfer way is set only once both NFC checks pass, so a refused tap
					// never overwrites the previous choice.
					QuancunContext.strTransferWay = "NFC";
					Intent intent_nfc = new Intent(TypeActivity.this,
							ReadCardNFCActivity.class);
					startActivity(intent_nfc);
				} else {
					toast("请在设置中打开NFC");
				}
			}
			break;
		case R.id.wj_quancuntype_lyLayout:// 蓝牙
			QuancunContext.strTransferWay = "蓝牙";
			Intent intent2 = new Intent(TypeActivity.this, ReadCardActvity.class);
			intent2.putExtra("brand", "WJ");
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

}
