/*
 * Collects a name, phone number and plate and checks them in order. After a one-second delay it
 * submits them to the lottery web service. Depending on the returned code it either shows a toast
 * or opens LottoImmResultActivity with a result bundle. The isToMain flag from the launch intent
 * is carried into that bundle and decides whether leaving reopens MainActivity.
 */
package com.alnero.etc.activity.lotto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alnero.etc.R;
import com.alnero.etc.activity.MainActivity;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.webservice.BaseWebServiceHelper;
import com.alnero.support.utils.FormatChecker;
import com.alnero.support.utils.LoadingWindowMatchUtil;
import com.alnero.support.utils.ToastHelper;

public class LottoImmActivity extends BaseGestureActivty
{
	/**
	 * Snapshot of the entered texts, taken in onClick. The delayed startLotto reads these fields
	 * later, so they must be set before that call runs.
	 */
	String name;
	String phone;
	String plate;
	
	EditText nameEt;
	EditText phoneEt;
	EditText plateEt;
	
	LinearLayout layout;
	
	/**
	 * Read once in onCreate. It defaults to false when the extra is absent, and back() then only
	 * finishes.
	 */
	boolean isToMain;// 由主页面跳转进来
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lotto_imm);
		isToMain = getIntent().getBooleanExtra("isToMain", false);
		
		init();
	}
	
	public void init()
	{
		layout = (LinearLayout)findView(R.id.layout_lottoimm);
		
		nameEt = (EditText)findView(R.id.et_lotto_name);
		phoneEt = (EditText)findView(R.id.et_lotto_phone);
		plateEt = (EditText)findView(R.id.et_lotto_plate);
		
		findView(R.id.iv_headlotto_back).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				back();
			}
		});
	}
	
	// 返回
	public void back()
	{
		// MainActivity is started again only when this screen was opened from it, and any
		// launchCommand extra is forwarded unchanged. In every case the activity then finishes.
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
	
	public void onClick(View v)
	{
		// The texts go into fields rather than parameters because startLotto runs one second later
		// and reads them from there.
		name = nameEt.getText().toString();
		phone = phoneEt.getText().toString();
		plate = plateEt.getText().toString();
		// check stops at the first failure and shows its own toast, so invalid input goes no
		// further.
		if(check(name, phone, plate))
		{
			if(isNetworkConnected())
			{
				// The loading window is dismissed at the top of the web-service callback, so every
				// returned code closes it.
				LoadingWindowMatchUtil.show(CTX, layout, false, "正在抽奖，请稍候...");
				// 延迟1秒后开始抽奖
				new Handler().postDelayed(new Runnable()
				{
					public void run()
					{
						startLotto();
					}
				}, 1000);
			} else
			{
				ToastHelper.showToast(CTX, "请检查您的网络后重试", Toast.LENGTH_SHORT);
			}
		}
	}
	
	/**
	 * 开始抽奖
	 */
	public void startLotto()
	{
		BaseWebServiceHelper.beginLotto(name, phone, plate, new BaseWebServiceHelper.beginLottoCallback()
		{
			
			@Override
			public void Callback(int code)
			{
				LoadingWindowMatchUtil.dismiss();
				
				Bundle extra = new Bundle();
				// Codes 0, 1, 4 and 7 keep the user on this screen with a toast. Code 3 is a win
				// and passes the entered details on. Any other code, for example 2, is shown as a
				// loss that carries only the two flags.
				switch(code)
				{
					case 0:
						ToastHelper.showToast(CTX, "您的车牌号不能参与此次抽奖", Toast.LENGTH_SHORT);
						break;
					case 1:
						ToastHelper.showToast(CTX, "您的车牌号抽奖次数已经用完，不能参与此次抽奖", Toast.LENGTH_SHORT);
						break;
					case 3:// 中奖
						extra.putBoolean("isToMain", isToMain);
						extra.putBoolean("isWin", true);
						extra.putString("name", name);
						extra.putString("phone", phone);
						extra.putString("plate", plate);
						// The win bundle includes name, phone and plate so the result screen can
						// display them, while the loss bundle below leaves them out.
						skipToNextActivityExtra(LottoImmResultActivity.class, true, "lottoresult", extra);
						break;
					case 4:
						ToastHelper.showToast(CTX, "您的车牌号不能参与此次抽奖", Toast.LENGTH_SHORT);
						break;
					case 7:
						ToastHelper.showToast(CTX, "您的车牌号已经中过奖了，不能参与此次抽奖", Toast.LENGTH_SHORT);
						break;
					default:
						extra.putBoolean("isToMain", isToMain);
						extra.putBoolean("isWin", false);
						skipToNextActivityExtra(LottoImmResultActivity.class, true, "lottoresult", extra);
				}
			}
		});
	}
	
	/**
	 * Checks run in a fixed order: name passes isNull, phone passes isNull, phone format, plate
	 * passes isNull, plate format. The first failure shows a toast, focuses the matching field and
	 * returns false.
	 */
	public boolean check(String name, String phone, String plate)
	{
		if(isNull(name))
		{
			ToastHelper.showToast(CTX, "请输入您的姓名", Toast.LENGTH_SHORT);
			setFocus(nameEt);
			return false;
		} else if(isNull(phone))
		{
			ToastHelper.showToast(CTX, "请输入您的联系方式", Toast.LENGTH_SHORT);
			setFocus(phoneEt);
			return false;
		} else if(!FormatChecker.checkPhoneNumber(phone))
		{
			keyBoardChange();
			setFocus(phoneEt);
			ToastHelper.showToast(CTX.getApplicationContext(), "电话号码格式有误", Toast.LENGTH_SHORT);
			return false;
		} else if(isNull(plate))
		{
			ToastHelper.showToast(CTX, "请输入您的车牌号", Toast.LENGTH_SHORT);
			setFocus(plateEt);
			return false;
		} else if(!FormatChecker.checkCarNO(plate))
		{
			ToastHelper.showToast(CTX, "车牌号错误", Toast.LENGTH_SHORT);
			setFocus(plateEt);
			return false;
		} else
		{
			return true;
		}
	}
	
	/**
	 * The system back key goes through the same back() routing as the header's back icon.
	 */
	@Override
	public void onBackPressed()
	{
		back();
	}
	
}
