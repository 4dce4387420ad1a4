/*
 * Shows whether a recharge succeeded and, after a 3-second delay, the balance fetched from the
 * server. For recharge type 2 that is the customer account balance; otherwise it is the card
 * account balance. Buttons lead to YuFenPeiActivity, shown only for login type 2, or back to
 * RechargeActivity. Every finish reports result code 3.
 */
package com.alnero.etc.activity.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.R;
import com.alnero.etc.activity.yufenpei.YuFenPeiActivity;
import com.alnero.etc.base.BaseContext;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.entity.CardAccountEntity;
import com.alnero.etc.tempweb.SimpleWebHelper;
import com.alnero.etc.webbean.CardAccount;
import com.alnero.etc.webbean.CustomerAccount;
import com.alnero.support.utils.ConvertUtil;

/**
 * 卡充值成功充值失败
 */
public class RechargeResultActivity extends BaseGestureActivty {

	/**
	 * Fixed at 3 and returned by the finish override; RechargePayActivity uses the same code.
	 */
	int resultCode = 3;
	boolean isSuccess; // 充值状态
	TextView tvMoney, ResultTv, banlanceTypeTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_result, "充值");
		if(BaseContext.getLoginType() == 2)
			findViewById(R.id.btnYFP).setVisibility(View.VISIBLE);
		// A missing extra counts as success, which is how the success paths in RechargePayActivity
		// open this screen.
		isSuccess = getIntent().getBooleanExtra("isSuccess", true);
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		ResultTv = (TextView) findView(R.id.rechargeresult_issuccessTv);
		if (isSuccess) {
			ResultTv.setText("充值成功！");
		} else {
			ResultTv.setText("充值失败！");
		}
		banlanceTypeTv = (TextView) findView(R.id.rechargeresult_banlanceType);
		if (RechargeContext.getRechargeType() == 2){
			banlanceTypeTv.setText("用户账户余额");
		}else{
			banlanceTypeTv.setText("卡账户未圈存余额");
		}
		// 3秒后再查询余额，不阻塞界面
		tvMoney.postDelayed(new Runnable() {
			@Override
			public void run() {
				showBalance();
			}
		}, 3000);
	}

	private void showBalance() {
		if (RechargeContext.getRechargeType() == 2) {
			SimpleWebHelper.callQueryCustomerAccount(new SimpleWebHelper.QueryCustomerAccountCallback() {
				@Override
				public void Callback(CustomerAccount user, String msg) {
					if (user != null) {
						tvMoney.setText(ConvertUtil.toMoney(user.getnAccountBalance()));
					} else {
						tvMoney.setText("查询失败");
					}
				}
			});
		} else {
			// Starts from the issuer derived from the card id and switches to the stored card
			// account's issuer when one exists.
			String issuerId=AccountHelper.getIssuerId(RechargeContext.getCardId());
			CardAccountEntity entity = AccountHelper.getCardAccount();
			if(entity!=null){
				issuerId = entity.getIssuerId();
			}
			SimpleWebHelper.callQueryCardAccount(RechargeContext.getCardId(), issuerId, new SimpleWebHelper.QueryCardAccountCallback() {
				@Override
				public void Callback(CardAccount card, String msg) {
					if (card != null) {
						tvMoney.setText(ConvertUtil.toMoney(card.getnAccountCardBalance()));
					} else {
						tvMoney.setText("查询失败");
					}
				}
			});
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnYFP:
			startActivity(new Intent(this, YuFenPeiActivity.class));
			finish();
			break;
		case R.id.btnRecharge:
			startActivity(new Intent(this, RechargeActivity.class));
			finish();
			break;
			
		}
		
	}

	/**
	 * Overriding finish sets result 3 on every exit path, including the back key and the two
	 * buttons.
	 */
	public void finish() {
		setResult(resultCode);
		super.finish();
	}
}
