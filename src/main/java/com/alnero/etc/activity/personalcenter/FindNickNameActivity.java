/*
 * Lets the user recover a registered nickname by entering a mobile number and a plate number.
 * onClick validates both inputs, shows a loading window and, one second later, asks the web
 * service for the nickname. The callback hides the loader and then either shows the nickname in
 * the result panel or shows a failure toast. init looks up views by ID, so it runs only after
 * setContentView.
 */
package com.alnero.etc.activity.personalcenter;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnero.etc.R;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.webservice.BaseWebServiceHelper;
import com.alnero.support.utils.FormatChecker;
import com.alnero.support.utils.LoadingWindowMatchUtil;
import com.alnero.support.utils.ToastHelper;

public class FindNickNameActivity extends BaseActivity implements View.OnClickListener{
	
	EditText mobileEt;
	EditText plateEt;
	Button findBtn;
	LinearLayout layout;
	TextView nickNameTv;

	String mobile;
	String plate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//弹出键盘时调整窗口大小
		setContentView(R.layout.activity_find_nick_name);
		// init depends on the layout set just above, because it finds every widget by ID inside
		// it.
		init();
	}

	public void init() {
		setHeadText("找回昵称");
		enabledBackBtn();
		
		mobileEt = (EditText) findView(R.id.et_findnickname_mobile);
		plateEt = (EditText) findView(R.id.et_findnickname_plate);
		findBtn = (Button) findView(R.id.btn_findnickname);
		findBtn.setOnClickListener(this);
		
		layout = (LinearLayout) findView(R.id.ll_findnickname_result);
		nickNameTv = (TextView) findView(R.id.tv_findnickname_nickname);
			
	}

	@Override
	public void onClick(View v) {
		KeyBoardCancle();
		// Any previous result is hidden first, so an old nickname is not left showing while
		// validation fails or a new lookup runs.
		layout.setVisibility(View.GONE);
		// The inputs are stored in fields so the delayed Runnable and the callback below read the
		// values captured on this click.
		mobile = mobileEt.getText().toString();
		plate = plateEt.getText().toString();
		
		// Each input gets an empty check and then a format check, and the first failure stops the
		// method. The plate is only checked once the mobile number passes.
		if(isNull(mobile))
		{
			ToastHelper.showToast(CTX.getApplicationContext(), "请输入正确的手机号！", Toast.LENGTH_SHORT);
			return;
		}
		if(!FormatChecker.checkPhoneNumber(mobile)){
			ToastHelper.showToast(CTX.getApplicationContext(), "请输入正确的手机号！", Toast.LENGTH_SHORT);
			return;
		}
		if(isNull(plate))
		{
			ToastHelper.showToast(CTX.getApplicationContext(), "请输入正确的车牌号！", Toast.LENGTH_SHORT);
			return;
		}
		if(!FormatChecker.checkCarNO(plate)){
			ToastHelper.showToast(CTX.getApplicationContext(), "请输入正确的车牌号！", Toast.LENGTH_SHORT);
			return;
		}
		
		// The loading window covers the activity's root layout, and only the web service callback
		// dismisses it.
		LoadingWindowMatchUtil.show(CTX, findView(R.id.layout_findnickname), false, "正在为您找回注册昵称...");
		Handler handler=new Handler();
		// A Handler created here binds to the current thread's looper, so the request starts 1000
		// ms later on the UI thread.
		handler.postDelayed(new Runnable(){
			public void run() {
				BaseWebServiceHelper.findNickName(plate, mobile, new BaseWebServiceHelper.findNickNameCallback(){
					@Override
					public void Callback(boolean response, String nickName) {
						// The loader is dismissed before the response is examined, so it closes on
						// both success and failure.
						LoadingWindowMatchUtil.dismiss();
						if(response){
							layout.setVisibility(View.VISIBLE);
							nickNameTv.setText(nickName);
							// The inputs are cleared only on success; on failure they stay filled
							// so the user can correct them.
							mobileEt.setText("");
							plateEt.setText("");
						}
						else{
							ToastHelper.showToast(CTX, "注册昵称找回失败！", Toast.LENGTH_SHORT);
						}
					}});
			}}, 1000L);
	}
}
