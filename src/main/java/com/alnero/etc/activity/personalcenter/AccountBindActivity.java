/*
 * Lets a logged-in user bind their login to either an ETC card account or a customer account, and
 * unbind it again. The persisted login type chooses what is shown: 1 shows the input form, 2 shows
 * stored customer details and 3 shows stored card details, read from LitePal entities. The bind,
 * SMS-code and unbind buttons each validate input, show a loading overlay and make one web-service
 * call 500 ms later. Each reply arrives on its own Handler. A successful bind triggers a fresh
 * login whose reply rewrites the stored entities and login type, and then `checkIsBind` redraws
 * the page.
 */
package com.alnero.etc.activity.personalcenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.CardAccountEntity;
import com.alnero.etc.entity.UserAccount;
import com.alnero.etc.entity.UserAccountEntity;
import com.alnero.etc.utils.CustomDialog;
import com.alnero.support.utils.FormatChecker;
import com.alnero.support.utils.LoadingWindowMatchUtil;
import com.alnero.support.utils.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 账户绑定页面
 */
public class AccountBindActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Input values captured by `checkBindMsg` and `checkMsgInfo`; the request builders read these
	 * copies, not the EditTexts, so validation must run first.
	 */
	String etcaccount = "", plate = "", chejia = "", userName = "", idNo = "",
			phone = "";

	Button bindBtn, reBindBtn, getCodeBtn;

	AccountBindHandler handler;

	QueryBindHandler qHandler;

	LinearLayout etcLayout, userLayout, bindLayout, unBindLayout;

	RelativeLayout bindLayout4;

	RadioGroup rg;

	EditText etcaccountEt, plateEt, chejiaEt, userNameEt, idNoEt, phoneEt;

	// 用户类型spinner数据对应索引
	int userType;
	// 用户类型数据
	String[] userTypes;
	Spinner spUserType;

	// 证件类型数据 索引和数据对应
	int idType;
	String[] idTypes;
	Spinner spIDType;

	// 车牌颜色 颜色数据 索引和数据对应
	int plateColor;
	String[] carColors;
	Spinner spColor;

	/**
	 * One Handler per web-service call. Each reads `msg.what` 1 as a JSON reply and 2 as a
	 * connection failure.
	 */
	MessageHandler msghandler;

	LoginHandler logHandler;

	/**
	 * Set to 3 by card validation and 2 by customer validation, the same codes `checkIsBind` reads
	 * as the login type.
	 */
	int logintype;

	/**
	 * `bindType` starts as `USERBIND`, matching the customer form. It is sent as the "type"
	 * string, and `USERBIND + 1` / `CARDBIND + 1` give the stored login types 2 and 3.
	 */
	int CARDBIND = 2, USERBIND = 1, bindType = USERBIND;

	TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;

	UserAccount ua;

	ReBindHandler rHandler;

	TextView tv_explain, tv_explain1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each call replaces the whole mode, so the second call sets ADJUST_RESIZE and
		// STATE_HIDDEN together.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_account_bind);
		carColors = getResources().getStringArray(R.array.car_colors);
		userTypes = getResources().getStringArray(R.array.kehuleixing);
		idTypes = getResources().getStringArray(R.array.zhengjianleibie);
		init();
		handler = new AccountBindHandler();
		msghandler = new MessageHandler();
		qHandler = new QueryBindHandler();
		rHandler = new ReBindHandler();
		logHandler = new LoginHandler();
		// The first stored `UserAccount` supplies the user name and password for the bind, unbind
		// and re-login requests.
		ua = DataSupport.findFirst(UserAccount.class);
		// Draws the bound or unbound layout from the persisted login type before any network call.
		checkIsBind();
	}

	public void init() {

		setHeadText("账号绑定");
		enabledBackBtn();

		// 按钮
		bindBtn = (Button) findView(R.id.accountbind_bindBtn);
		bindBtn.setOnClickListener(this);
		reBindBtn = (Button) findView(R.id.accountbind_reBindBtn);
		reBindBtn.setOnClickListener(this);
		getCodeBtn = (Button) findView(R.id.accountbind_getCodeBtn);
		getCodeBtn.setOnClickListener(this);
		tv_explain = (TextView) findView(R.id.bindLayout_bindexplainTV);
		tv_explain1 = (TextView) findView(R.id.bindLayout_bindexplainTV1);
		tv_explain.setOnClickListener(this);
		tv_explain1.setOnClickListener(this);

		// radiogroup
		rg = (RadioGroup) findView(R.id.accountbind_radiogroup);
		rg.setOnCheckedChangeListener(this);

		// linear
		etcLayout = (LinearLayout) findView(R.id.accountbind_cardinfoLayout);
		userLayout = (LinearLayout) findView(R.id.accountbind_userinfoLayout);

		// 输入框
		etcaccountEt = (EditText) findView(R.id.accountbind_etcaccountEt);
		phoneEt = (EditText) findView(R.id.accountbind_phoneNoEt);
		plateEt = (EditText) findView(R.id.accountbind_plateEt);
		chejiaEt = (EditText) findView(R.id.accountbind_chejiaEt);
		spColor = (Spinner) findView(R.id.accountbind_spColor);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, carColors);
		adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		spColor.setAdapter(adapter);

		userNameEt = (EditText) findView(R.id.accountbind_nameEt);
		idNoEt = (EditText) findView(R.id.accountbind_idNoEt);

		spUserType = (Spinner) findView(R.id.accountbind_spUserType);

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, userTypes);

		adapter1.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);

		spUserType.setAdapter(adapter1);
		spIDType = (Spinner) findView(R.id.accountbind_spIDType);

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, idTypes);
		adapter2.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		spIDType.setAdapter(adapter2);

		// 布局
		unBindLayout = (LinearLayout) findView(R.id.accountbind_unBindLayout);
		bindLayout = (LinearLayout) findView(R.id.accountbind_bindinfoLayout);

		// TextView
		tv1 = (TextView) findView(R.id.bindLayout1_tv1);
		tv2 = (TextView) findView(R.id.bindLayout1_tv2);
		tv3 = (TextView) findView(R.id.bindLayout2_tv1);
		tv4 = (TextView) findView(R.id.bindLayout2_tv2);
		tv5 = (TextView) findView(R.id.bindLayout3_tv1);
		tv6 = (TextView) findView(R.id.bindLayout3_tv2);
		tv7 = (TextView) findView(R.id.bindLayout4_tv1);
		tv8 = (TextView) findView(R.id.bindLayout4_tv2);

		bindLayout4 = (RelativeLayout) findView(R.id.accountbind_bindLayout4);

		spColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Car colour is sent as the 0-based spinner position, so the first entry sends 0.
				plateColor = spColor.getSelectedItemPosition();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spUserType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// User type is 1-based: the first spinner entry gives 1.
				userType = spUserType.getSelectedItemPosition() + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		spIDType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// ID type is also 1-based, but the eighth entry (position 7) is sent as 9 instead
				// of 8.
				idType = spIDType.getSelectedItemPosition() + 1;
				if (idType == 8) {
					idType = 9;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * 检查是否绑定
	 */
	public void checkIsBind() {
		// Any login type other than 1, 2 or 3 changes neither layout.
		int type = MySharedPreferences.getLoginType();
		if (type == 1) {
			unBindLayout.setVisibility(View.VISIBLE);
			bindLayout.setVisibility(View.GONE);
		} else if (type == 2) {
			// Customer binding: fields come from the stored `UserAccountEntity`, and the fourth
			// row (ID number) is made visible.
			UserAccountEntity ua = DataSupport.findFirst(UserAccountEntity.class);
			KeyBoardCancle();
			unBindLayout.setVisibility(View.GONE);
			bindLayout.setVisibility(View.VISIBLE);
			tv1.setText("客户类型:");
			tv2.setText(ua.getCustomerType());
			tv3.setText("客户名称:");
			tv4.setText(ua.getCustomerName());
			tv5.setText("证件类别:");
			try {
				// Maps the stored 1-based credentials type back to a spinner label; a code of 9
				// gives index 8. Any exception is only printed, leaving tv6 as it was.
				tv6.setText(idTypes[ua.getCredentialsType()-1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			bindLayout4.setVisibility(View.VISIBLE);
			tv7.setText("证件号码:");
			tv8.setText(ua.getCredentialsNo());
		} else if (type == 3) {
			KeyBoardCancle();
			CardAccountEntity ca = DataSupport
					.findFirst(CardAccountEntity.class);
			unBindLayout.setVisibility(View.GONE);
			bindLayout.setVisibility(View.VISIBLE);
			tv1.setText("ETC账号:");
			// The ETC account is shown as the issuer ID from `AccountHelper` followed by the
			// stored card account ID.
			tv2.setText(AccountHelper.getIssuerId(ca.getCardAccountId())
					+ ca.getCardAccountId());
			tv3.setText("车牌号:");
			tv4.setText(ca.getCarNo());
			tv5.setText("车牌颜色:");
			try {
				// The stored colour is used directly as an index into carColors. A non-numeric
				// or out-of-range value only shows a toast, and tv6 is left unchanged.
				tv6.setText(carColors[Integer.parseInt(ca.getCarColor())]);
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				ToastHelper.showToast(CTX.getApplicationContext(),
						"服务器数据返回错误，车辆颜色值不在0-3", 0);
				e.printStackTrace();
			}
			bindLayout4.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Switching the radio button swaps which input panel is visible and which field set
		// `checkBindMsg` validates and the requests send.
		if (R.id.accountbind_rbCard == checkedId) {
			etcLayout.setVisibility(View.VISIBLE);
			userLayout.setVisibility(View.GONE);
			bindType = CARDBIND;
		} else if (R.id.accountbind_rbUser == checkedId) {
			etcLayout.setVisibility(View.GONE);
			userLayout.setVisibility(View.VISIBLE);
			bindType = USERBIND;
		}
	}

	/**
	 * 获取动态验证码
	 */
	public void getMsgCode() {

		// The SMS request always sends the phone and type, plus only the fields of the chosen
		// binding kind.
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("mobile", phone);
			// `bindType` is sent as a string, e.g. "2" for a card binding.
			jObject.put("type", "" + bindType);
			if (bindType == CARDBIND) {
				jObject.put("etcNo", etcaccount);
				jObject.put("carNo", plate);
				jObject.put("carColor", plateColor);
			} else {
				jObject.put("userName", userName);
				jObject.put("userType", userType);
				jObject.put("credentialsNo", idNo);
				jObject.put("credentialsType", idType);
			}
			// The reply goes to `msghandler`, which only toasts the result; no stored state
			// changes.
			BaseActivity.startWebService(msghandler, "SendSMSBindCheck",
					jObject, "/webservice/ETCNew.asmx");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			ToastHelper.showToast(CTX.getApplicationContext(), "输入格式有误",
					0);
			e.printStackTrace();
		}
	}

	/**
	 * 绑定账户
	 */
	public void bindAccount() {

		JSONObject jObject = new JSONObject();
		try {
			// All fields are sent whatever the binding kind; fields of the unused kind keep their
			// last captured values or "". The server must pick by "type".
			jObject.put("userName", ua.getUaUserName());
			jObject.put("etcNo", etcaccount);
			jObject.put("carNo", plate);
			jObject.put("customerName", userName);
			jObject.put("carColor", plateColor);
			jObject.put("userType", userType);
			jObject.put("credentialsNo", idNo);
			jObject.put("credentialsType", idType);
			jObject.put("type", "" + bindType);
			BaseActivity.startWebService(handler, "BindUserOrCardAccount",
					jObject, "/webservice/ETCNew.asmx");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			ToastHelper.showToast(CTX.getApplicationContext(), "输入格式有误",
					0);
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (bindBtn == v) {
			KeyBoardCancle();
			if (checkBindMsg()) {
				LoadingWindowMatchUtil.show(CTX,
						findView(R.id.accountbind_MyLayout), false, "正在绑定...");
				// The request is posted 500 ms later on a new main-thread Handler, after the
				// overlay has been shown.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bindAccount();
					}
				}, 500);
			}
		} else if (reBindBtn == v) {
			showAlertDialog();
		} else if (tv_explain == v || tv_explain1 == v) {
			skipToNextActivity(BindExplainActivity.class, false);
		} else if (getCodeBtn == v) {
			KeyBoardCancle();
			// `&&` short-circuits: the phone is only read and checked once the binding fields
			// pass.
			if (checkBindMsg() && checkMsgInfo()) {
				LoadingWindowMatchUtil.show(CTX,
						findView(R.id.accountbind_MyLayout), false,
						"验证码获取中，请稍后...");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getMsgCode();
					}
				}, 500);
			}
		}
	}

	public boolean checkMsgInfo() {
		phone = phoneEt.getText().toString();
		// The phone must be exactly 11 characters; no toast is shown here, only focus moves to the
		// field.
		if (isNull(phone) || phone.length() != 11) {
			keyBoardChange();
			setFocus(phoneEt);
			return false;
		}
		return true;
	}

	public boolean checkBindMsg() {
		if (bindType == CARDBIND) {
			etcaccount = etcaccountEt.getText().toString();
			plate = plateEt.getText().toString();
			chejia = chejiaEt.getText().toString();

			// Card number must be exactly 20 characters, and the plate must pass
			// `FormatChecker.checkCarNO`. The first failing field gets a toast and focus.
			if (isNull(etcaccount) || etcaccount.length() != 20) {
				ToastHelper.showToast(CTX.getApplicationContext(), "CPU卡号格式错误",
						0);
				keyBoardChange();
				setFocus(etcaccountEt);
				return false;
			} else if (isNull(plate) || !FormatChecker.checkCarNO(plate)) {
				ToastHelper.showToast(CTX.getApplicationContext(), "车牌号格式错误",
						0);
				keyBoardChange();
				setFocus(plateEt);
				return false;
			}
			// The account number is shortened by `subCPUno` only after it has passed the
			// 20-character check.
			etcaccount = subCPUno(etcaccount);
			// For customer binding only emptiness is checked; name and ID number may contain
			// anything else.
			logintype = 3;
		} else if (bindType == USERBIND) {
			userName = userNameEt.getText().toString();
			idNo = idNoEt.getText().toString();
			if (isNull(userName)) {
				ToastHelper.showToast(CTX.getApplicationContext(), "客户名称不能为空",
						0);
				keyBoardChange();
				setFocus(userNameEt);
				return false;
			} else if (isNull(idNo)) {
				ToastHelper.showToast(CTX.getApplicationContext(), "证件号码不能为空",
						0);
				keyBoardChange();
				setFocus(idNoEt);
				return false;
			}
			logintype = 2;
		}
		return true;
	}

	/**
	 * Shows a binding described by a server reply rather than by local storage. "success" equal to
	 * "0" means success, and the data's "type" (1 customer, 2 card) picks the layout.
	 */
	class QueryBindHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if (Integer.parseInt(obj.getString("success")) == 0) {
						JSONObject data = obj.getJSONObject("data");
						// A type other than 1 or 2, or a non-zero "success", shows the unbound
						// form.
						int type = Integer.parseInt(data.getString("type"));
						if (type == USERBIND) {
							KeyBoardCancle();
							unBindLayout.setVisibility(View.GONE);
							bindLayout.setVisibility(View.VISIBLE);
							tv1.setText("客户类型:");
							tv2.setText(data.getString("userType"));
							tv3.setText("客户名称:");
							tv4.setText(data.getString("customerName"));
							tv5.setText("证件类别:");
							tv6.setText(data.getString("credentialsType"));
							tv7.setVisibility(View.VISIBLE);
							tv8.setVisibility(View.VISIBLE);
							tv7.setText("证件号码:");
							tv8.setText(data.getString("credentialsNo"));
						} else if (type == CARDBIND) {
							KeyBoardCancle();
							unBindLayout.setVisibility(View.GONE);
							bindLayout.setVisibility(View.VISIBLE);
							tv1.setText("ETC账号:");
							tv2.setText(data.getString("cardAcountId"));
							tv3.setText("车牌号:");
							// Here the issuer ID prefix is built from the car number and put
							// before it. The colour goes through `getCarColor` instead of the
							// `carColors` array.
							tv4.setText(AccountHelper.getIssuerId(data
									.getString("carNo"))
									+ data.getString("carNo"));
							tv5.setText("车牌颜色:");
							tv6.setText(getCarColor(data.getInt("carColor")));
							tv7.setVisibility(View.GONE);
							tv8.setVisibility(View.GONE);
						} else {
							unBindLayout.setVisibility(View.VISIBLE);
							bindLayout.setVisibility(View.GONE);
						}
					} else {
						unBindLayout.setVisibility(View.VISIBLE);
						bindLayout.setVisibility(View.GONE);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Unlike the other handlers, a connection failure here also closes the activity.
			case 2:
				ToastHelper.showToast(CTX.getApplicationContext(),
						"服务器连接失败,请稍后再试", 0);
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handles the `BindUserOrCardAccount` reply. Success doesn't redraw the page directly; it
	 * starts a new login, and `LoginHandler` redraws.
	 */
	class AccountBindHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The overlay is only dismissed while the activity is still alive.
				if (!isFinishing()) {
					LoadingWindowMatchUtil.dismiss();
				}
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if (Integer.parseInt(obj.getString("success")) == 0) {
						// Clears every input and resets each spinner to its first entry, so a
						// later bind starts from defaults.
						etcaccountEt.setText("");
						plateEt.setText("");
						userNameEt.setText("");
						idNoEt.setText("");
						spColor.setSelection(0);
						spUserType.setSelection(0);
						spIDType.setSelection(0);
						// Re-login with the stored name and password and type "1", sent to
						// `logHandler` to fetch the new binding.
						JSONObject jObject = new JSONObject();
						try {
							jObject.put("userInfo", ua.getUaUserName());
							jObject.put("pwd", ua.getUaPwd());
							jObject.put("type", "1");
							BaseActivity.startWebService(logHandler, "Login",
									jObject, "/webservice/ETCNew.asmx");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// On failure the server's "msg" text is shown as it is.
						String msgs = obj.getString("msg");
						ToastHelper.showToast(CTX.getApplicationContext(),
								msgs, 0);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				if (!isFinishing()) {
					LoadingWindowMatchUtil.dismiss();
				}
				ToastHelper.showToast(CTX.getApplicationContext(), "连接服务器失败",
						0);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handles the SMS-code reply: it dismisses the overlay and toasts either success or the
	 * server's "msg".
	 */
	class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!isFinishing()) {
					LoadingWindowMatchUtil.dismiss();
				}
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if (Integer.parseInt(obj.getString("success")) == 0) {
						ToastHelper.showToast(CTX.getApplicationContext(),
								"获取验证码成功", 0);
					} else {
						String msgs = obj.getString("msg");
						ToastHelper.showToast(CTX.getApplicationContext(),
								msgs, 0);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				if (!isFinishing()) {
					LoadingWindowMatchUtil.dismiss();
				}
				ToastHelper.showToast(CTX.getApplicationContext(), "连接服务器失败",
						0);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 展示解除绑定确认对话框
	 */
	public void showAlertDialog() {
		// Unbinding needs confirmation; only the positive button starts the request.
		CustomDialog.Builder builder = new CustomDialog.Builder(CTX);
		builder.setTitle("提示");
		builder.setMessage("是否确定解除绑定？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The overlay is shown before the dialog closes, and `reBind` runs 500 ms later.
				LoadingWindowMatchUtil.show(CTX,
						findView(R.id.accountbind_MyLayout), false, "正在解绑...");
				dialog.dismiss();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						reBind();
					}
				}, 500);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 解除绑定
	 */
	public void reBind() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userName", ua.getUaUserName());
			BaseActivity.startWebService(rHandler, "RelieveBind", jsonObject,
					"/webservice/ETCNew.asmx");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the `RelieveBind` reply. On success it deletes both stored entity types, blanks both
	 * account IDs on `UserAccount` and sets login type 1, so `checkIsBind` shows the unbound form.
	 */
	class ReBindHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!isFinishing()) {
					LoadingWindowMatchUtil.dismiss();
				}
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if (Integer.parseInt(obj.getString("success")) == 0) {
						DataSupport.deleteAll(CardAccountEntity.class);
						DataSupport.deleteAll(UserAccountEntity.class);
						AccountHelper.updateAccount(UserAccount.class,
								"uaUserAccount", "", "uaCardAccount", "");
						MySharedPreferences.saveLoginType(1);
						checkIsBind();
					} else {
						ToastHelper.showToast(CTX.getApplicationContext(),
								"解除绑定失败", 0);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				if (!isFinishing()) {
					LoadingWindowMatchUtil.dismiss();
				}
				ToastHelper.showToast(CTX.getApplicationContext(), "连接服务器失败",
						0);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handles the re-login that follows a bind. Note that here "success" equal to "1" means
	 * failure, while every other value counts as a login.
	 */
	class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				JSONObject obj = (JSONObject) msg.obj;
				try {
					if (Integer.parseInt(obj.getString("success")) == 1) {
						ToastHelper.showToast(CTX.getApplicationContext(),
								"登录失败", 0);
					} else {
						// Login type 1 is saved and both entity tables emptied before the data is
						// read. If the JSON is then missing a field, the stored state stays
						// unbound.
						MySharedPreferences.saveLoginType(1);
						DataSupport.deleteAll(CardAccountEntity.class);
						DataSupport.deleteAll(UserAccountEntity.class);
						// save userinfo
						JSONObject result = obj.getJSONObject("data");
						String uid = result.getString("accountId");
						String cid = result.getString("cardAccountId");

						// The server's "0" means no account and is treated like an empty ID.
						if ("0".equals(uid)) {
							uid = "";
						}
						if ("0".equals(cid)) {
							cid = "";
						}

						// A customer account ID wins over a card ID. Only when uid is empty does
						// cid set login type 3 and save the card info.
						if (!isNull(uid)) {
							MySharedPreferences
									.saveLoginType(USERBIND + 1);
							AccountHelper.saveUserAccountInfo(result
									.getJSONObject("userAccountInfo"));
						} else if (!isNull(cid)) {
							MySharedPreferences
									.saveLoginType(CARDBIND + 1);
							AccountHelper.saveCardInfo(result
									.getJSONObject("cardAccountInfo"));
						}
						// Both IDs are written even when empty, so a reply with neither leaves
						// login type 1 and the unbound form.
						AccountHelper.updateAccount(UserAccount.class,
								"uaUserAccount", uid, "uaCardAccount", cid);
						checkIsBind();
					}
				} catch (NumberFormatException e) {
					Log.d("TAG", "" + e.getMessage());
					e.printStackTrace();
				} catch (JSONException e) {
					Log.d("TAG", "" + e.getMessage());
					e.printStackTrace();
				}
				break;
			// A connection failure here gives a toast only. The bind overlay was already dismissed
			// by `AccountBindHandler`.
			case 2:
				ToastHelper.showToast(CTX.getApplicationContext(), "登录失败，请重试",
						0);
				break;
			default:
				break;
			}
		}
	}

}
