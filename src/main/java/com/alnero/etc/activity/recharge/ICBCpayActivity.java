/*
 * Two-step bank card payment. The code button checks the six digits and the phone number, asks the
 * server for an SMS code and stores the reply in responseData. The pay button requires that reply
 * and a non-empty code, then sends both along with the amount, card and vehicle values from the
 * "icbc_pay" bundle. A successful payment sets result code 4 and moves to RechargeResultActivity.
 * A failure shows a toast and leaves the screen as it is.
 */
package com.alnero.etc.activity.recharge;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.R;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.webservice.BaseWebServiceHelper;
import com.alnero.support.utils.ConvertUtil;
import com.alnero.support.utils.FormatChecker;

/**
 * 工商银行支付：先以银行卡后六位和预留手机号获取短信验证码，再凭验证码支付
 */
public class ICBCpayActivity extends BaseGestureActivty implements View.OnClickListener {
	/**
	 * The amount, card id and vehicle code are read once from the "icbc_pay" bundle and reused by
	 * both requests.
	 */
	int money;
	String cardId, vehicleCode;
	EditText sixEt, mobileEt, codeEt;
	/** 获取验证码时服务器返回，支付时原样带回 */
	String responseData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_icbc_pay, "工行支付");
		Bundle icbcBundle = getIntent().getBundleExtra("icbc_pay");
		money = icbcBundle.getInt("money");
		cardId = icbcBundle.getString("cardId");
		vehicleCode = icbcBundle.getString("vehicleCode");
		sixEt = (EditText) findViewById(R.id.icbcpay_sixEt);
		mobileEt = (EditText) findViewById(R.id.icbcpay_mobileEt);
		codeEt = (EditText) findViewById(R.id.icbcpay_codeEt);
		findViewById(R.id.icbcpay_codeBtn).setOnClickListener(this);
		findViewById(R.id.icbcpay_payBtn).setOnClickListener(this);
		((TextView) findViewById(R.id.icbcpay_payMoneyTv)).setText(ConvertUtil.toMoney(money) + "元");
		TextView accountIdTv = (TextView) findViewById(R.id.icbcpay_accountId);
		// Recharge type 2 shows the account id. Any other type shows the issuer id followed by the
		// card id.
		if (2 == RechargeContext.getRechargeType()) {
			accountIdTv.setText("充值账户：" + AccountHelper.getAccountId());
		} else {
			accountIdTv.setText("充值账户：" + AccountHelper.getIssuerId(cardId) + cardId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icbcpay_codeBtn:
			String six = sixEt.getText().toString().trim();
			String mobile = mobileEt.getText().toString().trim();
			// Requires exactly six digits: "123456" passes, while "12345" and "12345a" do not.
			if (!six.matches("\\d{6}")) {
				toast("请输入银行卡号后六位");
				return;
			}
			// Checked only after the digits pass, so each tap reports just the first bad field.
			if (!FormatChecker.checkMobileNumber(mobile)) {
				toast("请输入正确的银行预留手机号");
				return;
			}
			showWaitDialog("正在获取验证码...");
			BaseWebServiceHelper.recharge_ICBC(money, six, cardId, vehicleCode, mobile,
					new BaseWebServiceHelper.recharge_ICBCCallback() {
						@Override
						public void Callback(String result) {
							cancleWaitDialog();
							// A null reply means the code request failed, and responseData keeps
							// any earlier value.
							if (result == null) {
								toast("获取验证码失败，请重试");
							} else {
								// A later code request overwrites this, so pay always sends the
								// most recent reply.
								responseData = result;
								toast("验证码已发送");
							}
						}
					});
			break;
		case R.id.icbcpay_payBtn:
			String code = codeEt.getText().toString().trim();
			// Pay stays blocked until one code request has succeeded.
			if (responseData == null) {
				toast("请先获取验证码");
				return;
			}
			// Only emptiness is checked here, and the content of the code is left to the server.
			if (code.length() == 0) {
				toast("请输入短信验证码");
				return;
			}
			showWaitDialog("正在支付,请稍等...");
			BaseWebServiceHelper.pay_ICBC(money, cardId, vehicleCode, code, responseData,
					new BaseWebServiceHelper.pay_ICBCCallback() {
						@Override
						public void Callback(boolean pay) {
							cancleWaitDialog();
							if (pay) {
								toast("支付成功");
								// Result 4 goes to whichever activity started this one for a
								// result.
								setResult(4);
								skipToNextActivity(RechargeResultActivity.class, true);
							} else {
								// responseData is kept, so the user can pay again with a corrected
								// code without a new code request.
								toast("支付失败，请重试");
							}
						}
					});
			break;
		}
	}
}
