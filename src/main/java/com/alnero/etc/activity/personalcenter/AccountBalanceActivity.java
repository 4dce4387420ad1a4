/*
 * Shows the balance of whichever account the user logged in with, plus buttons for the recharge,
 * yufenpei and quancun screens. Each onResume reads the login type and queries the matching web
 * service. The callback writes the formatted balance or toasts the returned message. Card-account
 * logins hide the yufenpei button and customer-account logins show it.
 */
package com.alnero.etc.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.activity.quancun.QuanCunTypeActivity;
import com.alnero.etc.activity.recharge.RechargeActivity;
import com.alnero.etc.activity.yufenpei.YuFenPeiActivity;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.tempweb.SimpleWebHelper;
import com.alnero.etc.tempweb.SimpleWebHelper.QueryCardAccountCallback;
import com.alnero.etc.tempweb.SimpleWebHelper.QueryCustomerAccountCallback;
import com.alnero.etc.webbean.CardAccount;
import com.alnero.etc.webbean.CustomerAccount;
import com.alnero.support.utils.ToastHelper;

public class AccountBalanceActivity extends BaseActivity implements
		OnClickListener {

	TextView balanceTv, balanceTypeTv;
	Button rechange, yufenpei, quancun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_balance);
		init();
	}

	public void init() {
		setHeadText("账户余额");
		enabledBackBtn();

		rechange = (Button) findView(R.id.accountbalance_rechangeBtn);
		rechange.setOnClickListener(this);
		yufenpei = (Button) findView(R.id.accountbalance_yufenpeiBtn);
		yufenpei.setOnClickListener(this);
		quancun = (Button) findView(R.id.accountbalance_quancunBtn);
		quancun.setOnClickListener(this);

		balanceTv = (TextView) findView(R.id.accountbalance_balanceTv);
		balanceTypeTv = (TextView) findView(R.id.accountbalance_balanceTypeTv);
	}

	/**
	 * Login types other than 3 and 2 start no query and leave the label, balance and button as
	 * they were.
	 */
	public void startWebService(int LoginType) {
		// 3: 卡账户登录, 2: 用户账户登录
		if (LoginType == 3) {
			balanceTypeTv.setText("卡账户未圈存金额");
			yufenpei.setVisibility(View.GONE);
			// The issuer id is looked up from the same query id, so both arguments describe one
			// card.
			SimpleWebHelper.callQueryCardAccount(AccountHelper.getQueryId(),
					AccountHelper.getIssuerId(AccountHelper.getQueryId()),
					new QueryCardAccountCallback() {

						@Override
						public void Callback(CardAccount account, String message) {
							// A null account leads to a toast of message instead of a balance, and
							// balanceTv keeps its earlier text.
							if (account != null) {
								balanceTv
										.setText(dcmFormat(account
												.getnAccountCardBalance()));
							} else {
								ToastHelper.showToast(
										CTX.getApplicationContext(), message,
										Toast.LENGTH_SHORT);
							}
						}
					});
		} else if (LoginType == 2) {
			balanceTypeTv.setText("用户账户余额");
			// The button is set visible explicitly because every resume re-runs this choice, and a
			// card-login pass may have hidden it.
			yufenpei.setVisibility(View.VISIBLE);
			SimpleWebHelper
					.callQueryCustomerAccount(new QueryCustomerAccountCallback() {

						@Override
						public void Callback(CustomerAccount account,
								String message) {
							if (account != null) {
								balanceTv
										.setText(dcmFormat(account
												.getnAccountBalance()));
							} else {
								ToastHelper.showToast(
										CTX.getApplicationContext(), message,
										Toast.LENGTH_SHORT);
							}
						}
					});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The query runs here rather than in onCreate, so coming back from any of the three linked
		// screens shows a fresh balance.
		startWebService(MySharedPreferences.getLoginType());
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by reference against the fields assigned in init.
		if (rechange == v) {
			skipToNextActivity(RechargeActivity.class, false);
		} else if (yufenpei == v) {
			skipToNextActivity(YuFenPeiActivity.class, false);
		} else if (quancun == v) {
			skipToNextActivity(QuanCunTypeActivity.class, false);
		}
	}
}
