/*
 * Resets an account password either by personal identity (resetType 1) or by ETC card and plate
 * (resetType 2). The radio group swaps which input layout is visible and sets resetType.
 * checkResetMsg then reads only that mode's fields, copies them into the shared regName, newPwd
 * and confirmPwd, and validates them. onClick builds one request carrying the fields of both modes
 * plus the spinner selections, hashes the new password with SHA1 and sends ResetPwd_v1.
 * ResetPwdHandler turns the reply into a toast and, on success, closes the screen.
 */
package com.alnero.etc.activity.personalcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.alnero.etc.R;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.utils.SHA1;
import com.alnero.support.utils.LoadingWindowMatchUtil;
import com.alnero.support.utils.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends BaseActivity implements OnClickListener,RadioGroup.OnCheckedChangeListener{
	LinearLayout cardLayout;
	LinearLayout userLayout;
	EditText UserregNameEt;
	EditText CardregNameEt;
	EditText UsernewPwdEt;
	EditText UserconfirmPwdEt;

	EditText CardnewPwdEt;
	EditText CardconfirmPwdEt;

	EditText CustomeNameEt;
	EditText CredNoEt;

	EditText plateNoEt;
	EditText etcCardNoEt;

	/**
	 * After checkResetMsg, regName, newPwd and confirmPwd hold the active mode's values; the user
	 * and card strings hold the raw reads of each mode.
	 */
	String regName,cardregName,usernewPwd;
	String userregName,userconfirmPwd;
	String cardnewPwd,cardconfirmPwd;
	String newPwd,confirmPwd;
	/**
	 * These start empty, so fields of the inactive mode are sent as empty strings unless an
	 * earlier check in that mode filled them.
	 */
	String CustomeName = "";
	String CredNo = "";
	String plateNo = "";
	String etcCardNo = "";
	/**
	 * The first four characters of the entered card number, set only in card mode.
	 */
	private String sIssuer = "";
	Button resetBtn;
	Spinner spColor;
	String[] carColors;
	/**
	 * The zero-based position of the chosen colour in car_colors, sent as is.
	 */
	int plateColor;
	RadioGroup rg;
	/**
	 * Starts at 1, so the identity form's rules apply until the card button is checked.
	 */
	int resetType = 1;
	Spinner spUserType;
	String[] userTypes;
	/**
	 * userType and idType are one-based: the first entry in each list is sent as 1.
	 */
	int userType;
	Spinner spIDType;
	String[] idTypes;
	int idType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// This call replaces the mode set just above, leaving resize plus a keyboard that is
		// hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_reset_pwd);
		// The arrays must be loaded before init, which builds the spinner adapters from them.
		carColors = getResources().getStringArray(R.array.car_colors);
		userTypes = getResources().getStringArray(R.array.kehuleixing);
		idTypes = getResources().getStringArray(R.array.zhengjianleibie);
		init();
	}

	public void init(){
		setHeadText("重置密码");
		enabledBackBtn();
		UserregNameEt = (EditText) findView(R.id.Resetpwd_UserregnameEt);
		CardregNameEt = (EditText) findView(R.id.Resetpwd_CardregnameEt);
		plateNoEt = (EditText) findView(R.id.Resetpwd_CardplateEt);
		etcCardNoEt = (EditText) findView(R.id.Resetpwd_CardcardnoEt);
		CustomeNameEt = (EditText) findView(R.id.resetPwd_UserusernameEt);
		CredNoEt = (EditText) findView(R.id.resetPwd_UserzhengjianhaomaEt);
		UsernewPwdEt = (EditText) findView(R.id.resetPwd_UsernewPwdEt);
		UserconfirmPwdEt = (EditText) findView(R.id.resetPwd_UserconfirmpwdEt);
		CardnewPwdEt = (EditText) findView(R.id.resetPwd_CardnewPwdEt);
		CardconfirmPwdEt = (EditText) findView(R.id.resetPwd_CardconfirmpwdEt);
		resetBtn = (Button) findView(R.id.resetPwd_resetBtn);
		resetBtn.setOnClickListener(this);
		rg = (RadioGroup) findView(R.id.ResetPwd_radiogroup);
		rg.setOnCheckedChangeListener(this);
		userLayout = (LinearLayout) findView(R.id.Resetpwd_UserLayout);
		cardLayout = (LinearLayout) findView(R.id.Resetpwd_CardLayout);
		spColor = (Spinner) findView(R.id.Resetpwd_spColor);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, carColors);
		adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		spColor.setAdapter(adapter);
        spUserType=(Spinner)findView(R.id.Resetpwd_spUserType);
		adapter=new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item,
                userTypes);
		adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        spUserType.setAdapter(adapter);

        spIDType=(Spinner)findView(R.id.resetPwd_spIDType);
		adapter=new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item,
                idTypes);
		adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        spIDType.setAdapter(adapter);
        spColor.setOnItemSelectedListener(
                new Spinner.OnItemSelectedListener() {
              @Override
              public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
              {
            	  // Until a selection callback fires, plateColor, userType and idType keep their
            	  // default of 0.
            	  plateColor = spColor.getSelectedItemPosition();
              }
              @Override
              public void onNothingSelected(AdapterView<?> parent)
              {
              }
          });
        spUserType.setOnItemSelectedListener(
                new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
                        {
                        // For example, the second entry (position 1) gives userType 2.
                        userType = spUserType.getSelectedItemPosition()+1;
                        }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                        }
                    });
        spIDType.setOnItemSelectedListener(
                new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
                        {
                        idType = spIDType.getSelectedItemPosition()+1;
                        }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                        }
                    });

	}
	/**
	 * Handles the ResetPwd_v1 reply: msg.what 1 carries the JSON reply and 2 shows a connection
	 * failure. Both close the loading window.
	 */
	class ResetPwdHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				LoadingWindowMatchUtil.dismiss();
				JSONObject obj = (JSONObject) msg.obj;
				// Defaults to 1, so a missing or non-numeric success value falls into the failure
				// message rather than closing the screen.
				int success = 1;
				try {
					success = Integer.parseInt(obj.getString("success"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(success == 0){
					ToastHelper.showToast(CTX.getApplicationContext(), "重置密码成功，请重新登录！", Toast.LENGTH_SHORT);
					// Success closes this activity and returns the user to the previous screen to
					// log in with the new password.
					finish();
				}else{
					ToastHelper.showToast(CTX.getApplicationContext(), "重置密码失败，请确认你的信息是否正确！", Toast.LENGTH_SHORT);
				}
				break;	
			case 2:
				LoadingWindowMatchUtil.dismiss();
				ToastHelper.showToast(CTX.getApplicationContext(), "连接服务器失败，请检查你的网络", Toast.LENGTH_SHORT);
			}
		}

	}

	@Override
	public void onClick(View v) {
		if(resetBtn == v){
			KeyBoardCancle();
			if(checkResetMsg()){
				LoadingWindowMatchUtil.show(CTX,
						findView(R.id.resetpwd_MyLayout), false, "提交中...");
				JSONObject object = new JSONObject();
				try {
					// type carries resetType; the keys of the inactive mode still go out with
					// their empty or earlier values.
					object.put("type", resetType);
					object.put("userName", regName);
					object.put("etcNo", etcCardNo);
					object.put("sIssuer",sIssuer);
					object.put("carNo", plateNo);
					object.put("carColor", plateColor);
					object.put("userType",userType );
					
					object.put("customerName", CustomeName);
					
					object.put("credentialsType",idType);
					object.put("credentialsNo", CredNo);
					// Only the SHA1 digest of newPwd is sent, in the same digest form that the
					// registration and login requests use.
					object.put("newPwd", new SHA1().getDigestOfString(newPwd.getBytes()));
					// A new handler is created for each submission, and the request names the
					// ETCNew service path explicitly.
					startWebService(new ResetPwdHandler(), "ResetPwd_v1", 
							object,"/webservice/ETCNew.asmx");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true only when the active mode's required fields and both password fields pass. Each
	 * failure shows a toast and calls keyBoardChange, and for a mode's own fields it moves focus
	 * to that input.
	 */
	public boolean checkResetMsg(){
		if(resetType==1){
			userregName = UserregNameEt.getText().toString();
			CustomeName = CustomeNameEt.getText().toString();
			CredNo = CredNoEt.getText().toString();
			usernewPwd = UsernewPwdEt.getText().toString();
			userconfirmPwd = UserconfirmPwdEt.getText().toString();
			regName = userregName;
			newPwd = usernewPwd;
			confirmPwd = userconfirmPwd;
			if(isNull(regName)){
				ToastHelper.showToast(CTX.getApplicationContext(), "注册名称不能为空", Toast.LENGTH_SHORT);
				keyBoardChange();
				setFocus(UserregNameEt);
				return false;
			}
			if(isNull(CustomeName)){
				ToastHelper.showToast(CTX.getApplicationContext(), "用户名称不能为空", Toast.LENGTH_SHORT);
				keyBoardChange();
				setFocus(CustomeNameEt);
				return false;
			}
			if(isNull(CredNo)){
				ToastHelper.showToast(CTX.getApplicationContext(), "证件号码不能为空", Toast.LENGTH_SHORT);
				keyBoardChange();
				setFocus(CredNoEt);
				return false;
			}
		}else if(resetType==2){
			cardregName = CardregNameEt.getText().toString();
			plateNo = plateNoEt.getText().toString();
			etcCardNo = etcCardNoEt.getText().toString();
			cardnewPwd = CardnewPwdEt.getText().toString();
			cardconfirmPwd = CardconfirmPwdEt.getText().toString();
			try{
				// Taken before subCPUno changes etcCardNo, so it comes from the raw input:
				// "ABCD1234" gives "ABCD". Input shorter than four characters throws and is
				// swallowed, leaving sIssuer at its earlier value.
				sIssuer = etcCardNo.substring(0, 4);
			}catch(Exception e){}
			regName = cardregName;
			newPwd = cardnewPwd;
			confirmPwd = cardconfirmPwd;
			if(isNull(regName)){
				ToastHelper.showToast(CTX.getApplicationContext(), "注册名称不能为空", Toast.LENGTH_SHORT);
				keyBoardChange();
				setFocus(CardregNameEt);
				return false;
			}
			if(isNull(etcCardNo)){
				ToastHelper.showToast(CTX.getApplicationContext(), "CPU卡号不能为空", Toast.LENGTH_SHORT);
				keyBoardChange();
				setFocus(etcCardNoEt);
				return false;
			}
			// subCPUno's result replaces the typed card number and is what the request sends; null
			// is reported as a format error.
			etcCardNo = subCPUno(etcCardNo);
			if(etcCardNo == null){
				ToastHelper.showToast(CTX.getApplicationContext(), "CPU卡号格式错误", Toast.LENGTH_SHORT);
				keyBoardChange();
				setFocus(etcCardNoEt);
				return false;
			}
			// The plate is checked after the card number, so a bad card number is reported first
			// even when the plate is empty.
			if(isNull(plateNo)){
				ToastHelper.showToast(CTX.getApplicationContext(), "车牌号不能为空", Toast.LENGTH_SHORT);
				keyBoardChange();
				setFocus(plateNoEt);
				return false;
			}

		}
		// The password checks are shared by both modes, run only after the mode's own fields pass,
		// and leave focus where it is.
		if(isNull(newPwd)){
			ToastHelper.showToast(CTX.getApplicationContext(), "新密码不能为空", Toast.LENGTH_SHORT);
			keyBoardChange();
			return false;
		}
		if(isNull(confirmPwd)){
			ToastHelper.showToast(CTX.getApplicationContext(), "确认密码不能为空", Toast.LENGTH_SHORT);
			keyBoardChange();
			return false;
		}
		if(!newPwd.equals(confirmPwd)){
			ToastHelper.showToast(CTX.getApplicationContext(), "确认密码与新密码不一致，请重新输入", Toast.LENGTH_SHORT);
			keyBoardChange();
			return false;
		}

		return true;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other checked ID leaves both layouts and resetType unchanged.
		if(R.id.ResetPwd_rbCard==checkedId){
			cardLayout.setVisibility(View.VISIBLE);
			userLayout.setVisibility(View.GONE);
			resetType = 2;
		}else if(R.id.ResetPwd_rbUser==checkedId){
			cardLayout.setVisibility(View.GONE);
			userLayout.setVisibility(View.VISIBLE);
			resetType = 1;
		}

	}
}
