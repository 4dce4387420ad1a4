// Stand-in for the payment SDK's payment screen: no bank service here, so every payment ends unpaid ("02") and the screen closes.
package com.lanvelix.cyberpay.assist.ui;

import android.app.Activity;
import android.os.Bundle;

import com.lanvelix.cyberpay.assist.common.Parameters;

public class CyberPayMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
		if (Parameters.mCyberPayListener != null) {
			Parameters.mCyberPayListener.onPayEnd("02");
		}
	}
}
