/*
 * Opens RechargePayActivity directly, as RechargeActivity would start it, and follows three
 * payment routes: the bank SDK route to its failed result screen, WeChat Pay with no order, and
 * the ICBC form's input checks. payScreen sets the recharge type before the intent is built, so
 * each test starts from the same card-account state.
 */
package com.alnero.etc.activity.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alnero.etc.AppHost;
import com.alnero.etc.R;
import com.alnero.etc.webbean.CardAccount;
import com.alnero.etc.webbean.CustomerStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The payment routes as RechargePayActivity hands them on, with the payment stand-ins (they answer unpaid). */
@RunWith(RobolectricTestRunner.class)
public class RechargePayRoutesTest {

	/** The pay screen as RechargeActivity starts it for a card account. */
	private static RechargePayActivity payScreen() {
		// The recharge type is set before the screen starts, because the pay screen reads it when
		// it is created.
		RechargeContext.setRechargeType(3);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RechargePayActivity.class);
		// The amount is passed as an int extra, together with default-constructed card and
		// customer beans.
		i.putExtra("money", 50);
		i.putExtra("bean", new CardAccount());
		i.putExtra("status", new CustomerStatus());
		return (RechargePayActivity) AppHost.open(i);
	}

	@Test
	public void bankSdkRouteEndsUnpaidOnTheFailedResultScreen() throws Exception {
		RechargePayActivity pay = payScreen();
		pay.payCNBC(new JSONObject("{\"orderNo\":\"1\"}"));
		Activity sdk = AppHost.next(pay);
		// Timing starts when the bank screen is opened: the result screen must follow within 3000
		// ms, though its balance lookup is only made three seconds later; the balance text is then
		// awaited separately.
		long opening = System.currentTimeMillis();
		Activity result = AppHost.next(sdk);
		// the balance is asked for 3 s later, without holding the screen meanwhile
		assertTrue("screen held", System.currentTimeMillis() - opening < 3000);
		assertTrue(String.valueOf(result), result instanceof RechargeResultActivity);
		assertEquals("充值失败！", ((TextView) result.findViewById(R.id.rechargeresult_issuccessTv)).getText().toString());
		TextView balance = result.findViewById(R.id.tvMoney);
		AppHost.waitFor(() -> balance.getText().length() > 0);
	}

	@Test
	public void weChatPayWithNoOrderClosesItsWaitDialog() {
		RechargePayActivity pay = payScreen();
		pay.findViewById(R.id.rechargepay_wxLayout).performClick();
		Activity wx = AppHost.next(pay);
		wx.findViewById(R.id.wxpay_payBtn).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		// The wait dialog shows at once on the tap and must close by itself once the order request
		// ends.
		assertTrue(wait.isShowing());
		AppHost.waitFor(() -> !wait.isShowing());
	}

	@Test
	public void icbcPayAsksForTheCardTailAndTheSmsCodeFirst() {
		RechargePayActivity pay = payScreen();
		pay.findViewById(R.id.rechargepay_icbcLayout).performClick();
		Activity icbc = AppHost.next(pay);
		icbc.findViewById(R.id.icbcpay_payBtn).performClick();
		// Pay is refused before a code has been asked for; then the code button is refused because
		// 1234 has four digits, not six, so the card tail is checked before any code is sent.
		assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
		((EditText) icbc.findViewById(R.id.icbcpay_sixEt)).setText("1234");
		((EditText) icbc.findViewById(R.id.icbcpay_mobileEt)).setText("13800000001");
		icbc.findViewById(R.id.icbcpay_codeBtn).performClick();
		assertEquals("请输入银行卡号后六位", ShadowToast.getTextOfLatestToast());
	}
}
