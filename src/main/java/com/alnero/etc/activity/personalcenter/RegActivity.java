/*
 * Registers a new account from a name and password, then signs in with the same credentials right
 * away. Leaving the name field sends IsExistUserName, and RegCheckHandler shows the reply in
 * checkTv. Tapping the button validates through checkRegMsg and, one second later, sends
 * UserRegister to RegHandler. A successful registration makes RegHandler send Login to
 * LoginHandler, which either returns to the login screen or stores the returned account and opens
 * the binding screen. The name and pwd fields are shared by these steps, so each request reads
 * whatever checkRegMsg or onFocusChange last stored there.
 */
package com.alnero.etc.activity.personalcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.CardAccountEntity;
import com.alnero.etc.entity.UserAccount;
import com.alnero.etc.entity.UserAccountEntity;
import com.alnero.etc.push.JPushHelper;
import com.alnero.etc.utils.SHA1;
import com.alnero.support.utils.FormatChecker;
import com.alnero.support.utils.LoadingWindowMatchUtil;
import com.alnero.support.utils.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class RegActivity extends BaseActivity implements OnClickListener,OnFocusChangeListener{
	EditText nameEt ;
	EditText pwdEt;
	EditText confirmPwdEt;
	Button regBtn;
	/**
	 * Each handler receives a different web service reply: registration, name check and automatic
	 * login.
	 */
	RegHandler handler;
	RegCheckHandler cHandler;
	LoginHandler logHandler;
	String name;
	String pwd;
	String confirmPwd;
	TextView checkTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		init();
		handler = new RegHandler();
		cHandler = new RegCheckHandler(); 
		logHandler = new LoginHandler();
	}
	public void init(){
		setHeadText("注册");
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				skipToNextActivity(LoginActivity.class, true);
			}
		});
		nameEt=(EditText) findView(R.id.reg_account);	
		nameEt.setOnFocusChangeListener(this);
		pwdEt = (EditText) findView(R.id.reg_pwdEt);
		confirmPwdEt = (EditText) findView(R.id.reg_confirmpwdEt);
		regBtn = (Button) findView(R.id.reg_Btn);
		regBtn.setOnClickListener(this);
		checkTv = (TextView) findView(R.id.reg_checkTv);
	}
	/**
	 * Handles the reply to the automatic Login sent after registration; msg.what 2 and a success
	 * value of 1 both lead back to the manual login screen.
	 */
	class LoginHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				JSONObject  obj = (JSONObject) msg.obj;
				try {
					int success = Integer.parseInt(obj.getString("success"));
					// Any parsed value other than 1 is taken as a signed-in account.
					if(success==1){
						skipToNextActivity(LoginActivity.class, true);
					}else{
						// The local account, card and user tables are emptied before the new
						// account is saved, so no rows from an earlier login remain beside it.
						DataSupport.deleteAll(UserAccount.class);
						DataSupport.deleteAll(CardAccountEntity.class);
						DataSupport.deleteAll(UserAccountEntity.class);
						JSONObject object = obj.getJSONObject("data");
						// Login type 1 is stored next to the account info from the reply's data
						// object, then push is set up for this activity.
						MySharedPreferences.saveLoginType(1);
						AccountHelper.saveRegAccountInfo(object);
						skipToNextActivity(AccountBindActivity.class, true);
						JPushHelper.init(RegActivity.this, null);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				skipToNextActivity(LoginActivity.class, true);
				break;
				default:
					break;
			}
		}
	}
	/**
	 * Handles the UserRegister reply; both cases check isFinishing first, so the loading window
	 * and toasts are left alone once the activity is closing.
	 */
	class RegHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				if(!isFinishing()){
					LoadingWindowMatchUtil.dismiss();
					JSONObject obj = (JSONObject) msg.obj;
					try {
						int success = Integer.parseInt(obj.getString("success"));
						// Here 0 means registered: the same name and the SHA-1 digest of the same
						// pwd are sent as Login with type 1 to the ETCNew service path, so
						// LoginHandler signs in the new account.
						if(success==0){
							JSONObject object = new JSONObject();
							try {
								object.put("userInfo", name);
								object.put("pwd", new SHA1().getDigestOfString(pwd.getBytes()));
								object.put("type", "1");
								BaseActivity.startWebService(logHandler, "Login", object, "/webservice/ETCNew.asmx");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							ToastHelper.showToast(CTX.getApplicationContext(), "注册失败", Toast.LENGTH_SHORT);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				if(!isFinishing()){
					LoadingWindowMatchUtil.dismiss();
					ToastHelper.showToast(CTX.getApplicationContext(), "服务器连接失败，请重试", Toast.LENGTH_SHORT);
				}
				break;
				default:
					break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		if(regBtn==v){
			KeyBoardCancle();
			// The loading window shown here is closed by RegHandler in both of its cases.
			if(checkRegMsg()){
				LoadingWindowMatchUtil.show(CTX, findView(R.id.reg_MyLayout), false,
						"注册中...");
				Handler handler = new Handler();
				// The runnable reads name and pwd when it runs one second later, not when it is
				// posted.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						JSONObject object = new JSONObject();
						try {
							object.put("userName", name);
							object.put("enrollName", name);
							object.put("userPswd", new SHA1().getDigestOfString(pwd.getBytes()));
							BaseActivity.startWebService(RegActivity.this.handler, "UserRegister", object);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, 1000);
			} 
		}
	}
	/**
	 * Reads all three fields into the shared strings, then stops at the first failure with a
	 * toast, in this order: empty name, a name failing checkRegName, empty password, empty
	 * confirmation, mismatch. Returns true only when every check passes.
	 */
	public boolean checkRegMsg(){
		name = nameEt.getText().toString();
		pwd = pwdEt.getText().toString();
		confirmPwd = confirmPwdEt.getText().toString();
		if(isNull(name)){
			ToastHelper.showToast(CTX.getApplicationContext(), "请输入账号", Toast.LENGTH_SHORT);
			return false;
		}
		if(!FormatChecker.checkRegName(name)){
			ToastHelper.showToast(CTX.getApplicationContext(), "注册名称只能输入英文字符、数字和下划线", Toast.LENGTH_SHORT);
			return false;
		}
		if(isNull(pwd)){
			ToastHelper.showToast(CTX.getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT);
			return false;
		}
		if(isNull(confirmPwd)){
			ToastHelper.showToast(CTX.getApplicationContext(), "请输入确认密码", Toast.LENGTH_SHORT);
			return false;
		}
		if(!pwd.equals(confirmPwd)){
			ToastHelper.showToast(CTX.getApplicationContext(), "密码与确认密码不一致，请重新输入", Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}
	class RegCheckHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				JSONObject obj = (JSONObject) msg.obj;
				try {
					int success = Integer.parseInt(obj.getString("success"));
					// 0 means the name is free and hides the warning; any other value shows that
					// it is taken.
					if(success==0){
						checkTv.setVisibility(View.GONE);
					}else{
						checkTv.setVisibility(View.VISIBLE);
						checkTv.setText("!这个用户名已经被注册过");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				default:break;
			}
		}
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The name is read on every focus change, including when focus arrives, which overwrites
		// the value checkRegMsg stored.
		name = nameEt.getText().toString();
		if(hasFocus){
		}else{
			//校验用户名是否已经注册过
			if(isNull(name)){
				ToastHelper.showToast(CTX.getApplicationContext(), "请输入账号", Toast.LENGTH_SHORT);
			}else{
				// A badly formed name is reported inline and never sent; a well-formed one hides
				// the warning before the existence check, so an old message does not linger.
				if(!FormatChecker.checkRegName(name)){
					checkTv.setVisibility(View.VISIBLE);
					checkTv.setText("!注册名称只能输入英文字符、数字和下划线");
					return;
				}else{
					checkTv.setVisibility(View.GONE);
					JSONObject object = new JSONObject();
					try {
						object.put("userName", name);
						BaseActivity.startWebService(cHandler, "IsExistUserName", object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	@Override
	public void onBackPressed() {
		
		skipToNextActivity(LoginActivity.class, true);
	  
	}
}
