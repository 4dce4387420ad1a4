/*
 * Entry screen whose create button opens GestureEditActivity and whose back icon closes it.
 */
package com.alnero.etc.activity.personalcenter.setting.gusturelock;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.base.BaseActivity;

/**
 * 第一次设置手势密码
 * 1.进入设置手势密码界面
 */
public class GustureLockFirstActivity extends BaseActivity implements View.OnClickListener{
	
	Button createGustureLock;
	
	ImageView backIv;
	TextView head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gusture_lock_first);
		head=(TextView)findViewById(R.id.tvHead);
		head.setText("手势密码");
		backIv=(ImageView)findViewById(R.id.ibBack);
		backIv.setOnClickListener(this);

		// Uses BaseActivity's findView here, while the header views above use findViewById.
		createGustureLock=(Button)findView(R.id.gusturelockfirst_createBtn);
		createGustureLock.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(createGustureLock==v){
			// Passes true to skipToNextActivity, while GustureLockActivity passes false for the
			// same target.
			skipToNextActivity(GestureEditActivity.class, true);
		}else if(backIv==v){
			finish();
		}
	}

}
