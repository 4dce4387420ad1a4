/*
 * Shows the outcome of one draw from the "lottoresult" bundle. On a win it hides the failure text,
 * shows the win layout and fills in name, phone and plate with labels. On a loss it leaves the
 * layout's default visibility. Leaving follows the bundle's isToMain flag.
 */
package com.alnero.etc.activity.lotto;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.activity.MainActivity;
import com.alnero.etc.base.BaseGestureActivty;

public class LottoImmResultActivity extends BaseGestureActivty
{
	
	LinearLayout winLayout;
	TextView failTv;
	
	TextView name;
	TextView phone;
	TextView plate;
	
	boolean result;// 本次抽奖结果:true为中奖，false否
	boolean isToMain;// 由主页面跳转进来
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lotto_imm_result);
		init();
	}
	
	public void init()
	{
		Bundle lottoResult = getIntent().getBundleExtra("lottoresult");
		result = lottoResult.getBoolean("isWin");
		// Here isToMain comes from the result bundle, unlike the other lottery screens, which read
		// it directly from the intent extras.
		isToMain = lottoResult.getBoolean("isToMain");
		
		winLayout = (LinearLayout)findView(R.id.layout_lottoresult_success);
		failTv = (TextView)findView(R.id.tv_lottoresult_fail);
		
		name = (TextView)findView(R.id.tv_lottoresult_name);
		phone = (TextView)findView(R.id.tv_lottoresult_phone);
		plate = (TextView)findView(R.id.tv_lottoresult_plate);
		
		// Only the win path changes visibility. When isWin is false or missing, getBoolean yields
		// false and the screen keeps its layout defaults.
		if(result)
		{
			// 抽奖成功
			failTv.setVisibility(View.GONE);
			winLayout.setVisibility(View.VISIBLE);
			name.setText("姓名：" + lottoResult.getString("name"));
			phone.setText("联系方式：" + lottoResult.getString("phone"));
			plate.setText("车牌号：" + lottoResult.getString("plate"));
		}
		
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
	
	/**
	 * 返回
	 */
	public void back()
	{
		// 由主页面进入再返回到主页面
		if(isToMain)
		{
			Intent intent = new Intent(CTX, MainActivity.class);
			// launchCommand is read from this activity's own intent, not from the result bundle,
			// so it is forwarded only if it was set on this intent.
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
