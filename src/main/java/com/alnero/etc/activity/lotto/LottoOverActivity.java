/*
 * Static screen for an ended lottery. The header back icon and the back key both call back(),
 * which reopens MainActivity when isToMain was set (forwarding any launchCommand extra) and then
 * finishes.
 */
package com.alnero.etc.activity.lotto;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alnero.etc.R;
import com.alnero.etc.activity.MainActivity;
import com.alnero.etc.base.BaseActivity;

public class LottoOverActivity extends BaseActivity
{
	
	boolean isToMain;// 由主页面跳转进来
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lotto_over);
		// Defaults to false, so without the extra the screen simply finishes on back.
		isToMain = getIntent().getBooleanExtra("isToMain", false);
		findView(R.id.iv_headlotto_back).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				back();
			}
		});
	}
	
	@Override
	public void onBackPressed()
	{
		back();
	}
	
	public void back()
	{
		if(isToMain)
		{
			Intent intent = new Intent(CTX, MainActivity.class);
			if(null != getIntent())
			{
				String launchCommand = getIntent().getStringExtra("launchCommand");
				if(null != launchCommand)
				{
					intent.putExtra("launchCommand", launchCommand);
				}
			}
			startActivity(intent);
		}
		finish();
	}
	
}
