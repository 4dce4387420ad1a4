/*
 * Shows the logged-in account's details as label and value rows, choosing the rows by the stored
 * login type. Rows come from locally stored records; for login type 3 an asynchronous blacklist
 * query adds a vehicle-status row that opens MySingleBlackListActivity. For login type 2 the
 * header text toggles between "编辑" and "完成" to make three contact fields editable and then send
 * them. Other actions open the password screen, whose OK result closes this page, or confirm
 * logout in a dialog.
 */
package com.alnero.etc.activity.personalcenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.BlackEntity;
import com.alnero.etc.entity.CardAccountEntity;
import com.alnero.etc.entity.UserAccount;
import com.alnero.etc.entity.UserAccountEntity;
import com.alnero.etc.utils.CustomDialog;
import com.alnero.etc.webservice.BaseWebServiceHelper;
import com.alnero.support.utils.LoadingWindowMatchUtil;
import com.alnero.support.utils.ToastHelper;

import java.util.ArrayList;

import org.litepal.crud.DataSupport;

/**
 * 个人信息
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

	Button exitBtn;
	TextView rightTv;
	LinearLayout userEtLayout;
	EditText lxrEt, lxdhEt, lxdzEt;
	RelativeLayout pwdLayout;
	TextView userNameTv;
	TextView accountNameTv;
	TextView shengTv, shiTv;
	TextView LogAccountTv;// 用户端-登录账号
	// 车卡登陆-获取到的黑名单信息（主要是为了-车辆状态）
	BlackEntity mCardBlackEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window resizes when the soft keyboard appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_personal_info);
		init();
	}

	public void init() {
		this.pwdLayout = (RelativeLayout) findView(R.id.personalinfo_pwdLayout);
		this.pwdLayout.setOnClickListener(this);
		this.rightTv = (TextView) findView(R.id.head_rightTv);
		this.userEtLayout = (LinearLayout) findView(R.id.personalinfo_userLayout);
		this.lxrEt = (EditText) findView(R.id.personalinfo_lxrEt);
		this.lxdhEt = (EditText) findView(R.id.personalinfo_lxdhEt);
		this.lxdzEt = (EditText) findView(R.id.personalinfo_lxdzEt);
		this.exitBtn = (Button) findView(R.id.btn_exit);
		this.exitBtn.setOnClickListener(this);
		setHeadText("个人信息");
		enabledBackBtn();

		initData();
	}

	public void initData() {
		// Type 2 shows the account fields plus editable contacts, type 3 shows car and card rows,
		// and any other value shows the default rows.
		final int loginType = MySharedPreferences.getLoginType();
		UserAccount account = DataSupport.findFirst(UserAccount.class);
		switch (loginType) {
		case 2: {
			rightTv.setVisibility(View.VISIBLE);
			rightTv.setText("编辑");
			rightTv.setOnClickListener(this);
			this.userEtLayout.setVisibility(View.VISIBLE);
			UserAccountEntity userAccountEntity = DataSupport.findFirst(UserAccountEntity.class);
			if (account != null && account.getUaUserName() != null) {
				addInfoView("登录用户：", account.getUaUserName());
			}
			// Unlike account above, userAccountEntity is not null-checked, so a stored
			// UserAccountEntity row is required for type 2.
			addInfoView("用户名称：", userAccountEntity.getCustomerName());
			addInfoView("用户编号：", userAccountEntity.getCustomerId());
			addInfoView("用户类型：", userAccountEntity.getCustomerType());
			lxrEt.setText(userAccountEntity.getContacts());
			lxdhEt.setText(userAccountEntity.getAccountMobile());
			lxdzEt.setText(userAccountEntity.getAccountAddress());
			break;
		}
		case 3: {
			CardAccountEntity accountEntity = DataSupport.findFirst(CardAccountEntity.class);
			if (account != null && account.getUaUserName() != null) {
				addInfoView("登录用户：", account.getUaUserName());
			}
			// The car color is stored as text and must parse as an integer, or
			// NumberFormatException is thrown.
			addInfoView("车牌号：", accountEntity.getCarNo() + (getCarColor(Integer.parseInt(accountEntity.getCarColor()))));
			addInfoView("通行卡卡号：", AccountHelper.getIssuerId(accountEntity.getCardId()) + accountEntity.getCardId());
			findBlackListForCardAccount();
			break;
		}
		default:
			// The default branch requires a stored UserAccount, since account is used without a
			// null check.
			addInfoView("用户名称：", account.getUaUserName());
			addInfoView("登录账号：", account.getUaUserName());
			addInfoView("省份：", "浙江");
			break;
		}
	}

	// 获取车辆状态
	private void findBlackListForCardAccount() {
		if ((MySharedPreferences.getLoginType() == 3)) {
			// Asks for page 1 with 5 entries. The callback runs later, so the status row is
			// appended after all other rows; success is taken to mean at least one entry, because
			// get(0) is read.
			BaseWebServiceHelper.getBlackList(1, 5, new BaseWebServiceHelper.GetBlackListCallback() {
				@Override
				public void callBack(boolean success, ArrayList<BlackEntity> entity) {
					if (success) {
						mCardBlackEntity = entity.get(0);
						// This label must match the string checked in addInfoView, or the row gets
						// no arrow or click handler.
						addInfoView("车辆状态：", "状态异常 ");
					} else {
						ToastHelper.showToast(CTX, "黑名单信息查询异常", Toast.LENGTH_SHORT);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		if (pwdLayout == view) {
			skipToNextActivityForResult(UpdatePwdActivity.class, false, 1);
		} else if (exitBtn == view) {
			showAlertDialog();
		} else if (rightTv == view) {
			// The current header text decides the mode: "编辑" unlocks the fields, and any other
			// text saves them.
			if ("编辑".equals(rightTv.getText())) {
				rightTv.setText("完成");
				lxrEt.setFocusable(true);
				lxrEt.setFocusableInTouchMode(true);
				lxrEt.setBackgroundResource(R.drawable.border_style);
				lxdhEt.setFocusable(true);
				lxdhEt.setFocusableInTouchMode(true);
				lxdhEt.setBackgroundResource(R.drawable.border_style);
				lxdzEt.setFocusable(true);
				lxdzEt.setFocusableInTouchMode(true);
				lxdzEt.setBackgroundResource(R.drawable.border_style);
			} else {
				KeyBoardCancle();
				// The loading window covers the page until the update callback dismisses it, on
				// success or failure alike.
				LoadingWindowMatchUtil.show(CTX, findViewById(R.id.personalinfo), false, "正在修改...");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Reading the fields inside the delayed runnable sends their text as it is
						// 500 ms after the tap.
						final String contacts = lxrEt.getText().toString();
						final String contactsPhone = lxdhEt.getText().toString();
						final String accountAddress = lxdzEt.getText().toString();
						BaseWebServiceHelper.personalInfoUpdate(contacts, contactsPhone, accountAddress, new BaseWebServiceHelper.personalInfoUpdateCallback() {
							@Override
							public void Callback(boolean success, String message) {
								LoadingWindowMatchUtil.dismiss();
								if (success) {
									rightTv.setText("编辑");
									// setFocusable(false) also clears focusable-in-touch-mode,
									// returning the fields to read-only. On failure they stay
									// editable and the header keeps "完成" so the user can retry.
									lxrEt.setFocusable(false);
									lxrEt.setBackgroundResource(0);
									lxdhEt.setFocusable(false);
									lxdhEt.setBackgroundResource(0);
									lxdzEt.setFocusable(false);
									lxdzEt.setBackgroundResource(0);
									ToastHelper.showToast(CTX, "修改成功", Toast.LENGTH_SHORT);
								} else {
									ToastHelper.showToast(CTX, "修改失败，请重试", Toast.LENGTH_SHORT);
								}
							}
						});
					}
				}, 500);
			}
		}
	}

	/**
	 * Each call inflates a new row and appends it to the info layout, so rows are never replaced
	 * or de-duplicated.
	 */
	public void addInfoView(String leftStr, String rightStr) {
		LinearLayout infoLayout = (LinearLayout) findView(R.id.personalinfo_infoLayout);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(CTX).inflate(R.layout.layout_personalinfo, null);
		TextView tv1 = (TextView) layout.findViewById(R.id.personalinfo_tv1);
		TextView tv2 = (TextView) layout.findViewById(R.id.personalinfo_tv2);
		RelativeLayout provinceLayout = (RelativeLayout) layout.findViewById(R.id.personalinfo_provinceLayout);
		ImageView iv_right = (ImageView) layout.findViewById(R.id.personalinfo_iv_right);
		// 设置向右的箭头
		if ("车辆状态：".equals(leftStr)) {
			iv_right.setBackgroundResource(R.drawable.arrow);
			provinceLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mCardBlackEntity is read at click time, after the blacklist callback has set
					// it.
					skipToNextActivityExtra(MySingleBlackListActivity.class, false, "BlackEntity", mCardBlackEntity);
				}
			});
		} else {
			iv_right.setBackgroundResource(0);
			provinceLayout.setOnClickListener(null);
		}
		tv1.setText(leftStr);
		tv2.setText(rightStr);
		infoLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result closes this page; requestCode is not checked, and only the password screen
		// is started with a result here.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * 退出提示框
	 */
	public void showAlertDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(CTX);
		builder.setTitle("提示");
		builder.setMessage("是否确定退出当前账号？");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Logs out with quitetc(false), closes the dialog, then finishes this activity.
				quitetc(false);
				dialog.dismiss();
				CTX.finish();
			}
		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
