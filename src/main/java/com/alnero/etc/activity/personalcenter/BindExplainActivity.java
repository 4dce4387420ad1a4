/*
 * Shows a static screen that explains account binding, setting its header text and enabling the
 * back button once the layout is loaded.
 */
package com.alnero.etc.activity.personalcenter;

import android.os.Bundle;

import com.alnero.etc.R;
import com.alnero.etc.base.BaseActivity;

public class BindExplainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_explain);

		setHeadText("账号绑定说明");
		enabledBackBtn();
	}
}
