/*
 * Shows one ETC card passed in through the "myetccard" Intent extra: its balance, its account
 * number prefixed with the issuer id, and its plate, with the login name of the first stored
 * UserAccount. Tapping the password row opens the password-change screen.
 */
package com.alnero.etc.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.R;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.UserAccount;
import com.alnero.etc.webbean.CardAccount;

import org.litepal.crud.DataSupport;

public class ETCinfoActivity extends BaseActivity implements OnClickListener {

	Button TransferBtn;
	Button moveoutBtn;
	TextView accountBanlance;
	TextView etcAccount;
	TextView logName;
	TextView logPwd;
	TextView plateTv;
	RelativeLayout pwdLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_etcinfo);
		init();
	}

	public void init() {
		pwdLayout = (RelativeLayout) findView(R.id.etcinfo_pwdLayout);
		pwdLayout.setOnClickListener(this);
		setHeadText("我的车辆");
		enabledBackBtn();
		TransferBtn = (Button) findView(R.id.etcinfo_TransferBtn);
		TransferBtn.setOnClickListener(this);
		moveoutBtn = (Button) findView(R.id.etcinfo_moveoutBtn);
		moveoutBtn.setOnClickListener(this);
		accountBanlance = (TextView) findView(R.id.etcinfo_accountbalance);
		etcAccount = (TextView) findView(R.id.etcinfo_etcaccountTv);
		plateTv = (TextView) findView(R.id.etcinfo_plateTv);
		logName = (TextView) findView(R.id.etcinfo_nameTv);
		logPwd = (TextView) findView(R.id.etcinfo_pwdTv);

		// init needs both a stored UserAccount and a card in the Intent, because their getters are
		// called without checks.
		UserAccount ua = DataSupport.findFirst(UserAccount.class);
		CardAccount ca = (CardAccount) getIntent().getSerializableExtra(
				"myetccard");
		accountBanlance.setText(BaseActivity.dcmFormat(ca
				.getnAccountCardBalance()));
		etcAccount
				.setText(AccountHelper.getIssuerId(ca.getStrCardId())
						+ ca.getStrCardId());
		plateTv.setText(ca.getStrVehicleCode());
		logName.setText(ua.getUaUserName());
		// The real password is never read; a fixed mask is shown.
		logPwd.setText("******");
	}

	@Override
	public void onClick(View arg0) {
		if (pwdLayout == arg0) {
			// Opens the password screen with request code 1 and keeps this screen on the stack.
			skipToNextActivityForResult(UpdatePwdActivity.class, false, 1);
		} else if (TransferBtn == arg0) {
		} else if (moveoutBtn == arg0) {
		}
	}
}
