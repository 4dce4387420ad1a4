/*
 * Logs in through the recharge tile, loads the recharge screen and follows each payment route to
 * its unpaid end against the server data. The tests share one chain: rechargeAs logs in and
 * reopens the tile, pay enters an amount and opens the pay screen, route taps a payment tile, and
 * startedBy waits for each new screen.
 */
package com.alnero.etc.activity.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnero.etc.AppHost;
import com.alnero.etc.R;
import com.google.gson.JsonArray;

import java.time.Duration;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Recharge from the home menu against the server replacement, through each payment route to its unpaid end. The
 * card tests run first (name order), so the user-account ones also show that no earlier card sticks to their orders.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RechargeTest {

	/** Launches the app, logs in from the 充值 tile by nickname and opens the recharge screen with the account loaded. */
	static RechargeActivity rechargeAs(String name) throws InterruptedException {
		return rechargeAs(name, "123456", false);
	}

	/** As above; byCustomerNo picks the 用户编号 login form from the login type list first. */
	static RechargeActivity rechargeAs(String name, String pwd, boolean byCustomerNo) throws InterruptedException {
		// The first tap on the tile opens the login screen; once login finishes, the second tap
		// opens RechargeActivity, and the helper waits until its account bean has loaded.
		Activity main = AppHost.launch();
		tapTile(main, "充值");
		Activity login = startedBy(main);
		if (byCustomerNo) {
			login.findViewById(R.id.login_selLogintypeTv).performClick();
			// The login-type list is a popup window; one second of main-looper time lets it show,
			// and position 1 picks the customer-number form, which has its own account and
			// password fields.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			types.performItemClick(null, 1, 1);
		}
		((EditText) login.findViewById(byCustomerNo ? R.id.login_UseraccountEt : R.id.login_RegaccountEt)).setText(name);
		((EditText) login.findViewById(byCustomerNo ? R.id.login_UserpwdEt : R.id.login_RegpwdEt)).setText(pwd);
		login.findViewById(R.id.login_logBtn).performClick();
		AppHost.waitFor(login::isFinishing);
		tapTile(main, "充值");
		RechargeActivity recharge = (RechargeActivity) startedBy(main);
		AppHost.waitFor(() -> recharge.bean != null);
		return recharge;
	}

	static RechargePayActivity pay(RechargeActivity recharge, String yuan) {
		((EditText) recharge.findViewById(R.id.etMoney)).setText(yuan);
		// The button must be clickable, meaning the amount was accepted, before it is tapped.
		assertTrue(recharge.findViewById(R.id.btnRecharge).isClickable());
		recharge.findViewById(R.id.btnRecharge).performClick();
		return (RechargePayActivity) startedBy(recharge);
	}

	static Activity route(RechargePayActivity pay, int tile) {
		pay.findViewById(tile).performClick();
		return startedBy(pay);
	}

	static Activity startedBy(Activity from) {
		// peekNextStartedActivity leaves the intent queued, so AppHost.next can still take it once
		// it is there.
		AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return AppHost.next(from);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void waitForToast(String text) {
		AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the home menu tile with this name, as a user does (the menu drops a tap within a second of the last). */
	static void tapTile(Activity main, String name) throws InterruptedException {
		// Waits one second first so this tap is not dropped as a repeat of the last one.
		Thread.sleep(1000);
		GridView grid = (GridView) main.findViewById(R.id.fragment1_gridview);
		// Only the grid's attached children are searched, and the child index is passed as the
		// position; this matches the adapter position only while the first tile is the first
		// child.
		for (int i = 0; i < grid.getChildCount(); i++)
			if (has(grid.getChildAt(i), name)) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				return;
			}
		throw new AssertionError("no tile " + name);
	}

	/**
	 * Searches depth-first for a TextView whose whole text equals the name; a text that only
	 * contains the name does not match.
	 */
	static boolean has(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (has(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	@Test
	public void userAccountRechargeThroughAlipayGetsTheServersOrderAndEndsUnpaid() throws Exception {
		RechargeActivity recharge = rechargeAs("zhangsan");
		assertEquals("500.00元", text(recharge, R.id.tvUserBalance));
		// An empty amount gives a toast; 1000000 makes the button unclickable and shows the length
		// hint; a valid 50 then reaches Alipay, which fails but still shows a numeric order
		// number.
		recharge.findViewById(R.id.btnRecharge).performClick();
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		((EditText) recharge.findViewById(R.id.etMoney)).setText("1000000");
		assertFalse(recharge.findViewById(R.id.btnRecharge).isClickable());
		assertEquals(View.VISIBLE, recharge.findViewById(R.id.rechange_lengthTv).getVisibility());

		RechargePayActivity pay = pay(recharge, "50");
		assertEquals("50.00元", text(pay, R.id.tvUserMoney_));
		Activity zfb = route(pay, R.id.rechargepay_zfbLayout);
		zfb.findViewById(R.id.zfbpay_payBtn).performClick();
		waitForToast("支付失败,请检查网络是否正常");
		assertTrue(text(zfb, R.id.zfbpay_orderno), text(zfb, R.id.zfbpay_orderno).matches("订单号：\\d+"));
	}

	@Test
	public void cardChosenInSelCardGoesToWeChatAndEndsUnpaid() throws Exception {
		RechargeActivity recharge = rechargeAs("zhangsan");
		recharge.findViewById(R.id.rlUser).performClick();
		Activity sel = startedBy(recharge);
		ViewGroup cards = (ViewGroup) sel.findViewById(R.id.llContainer);
		AppHost.waitFor(() -> cards.getChildCount() > 0);
		cards.getChildAt(0).findViewById(R.id.rlItem).performClick();
		// The card list's result is handed back to the recharge screen by hand, because in
		// Robolectric a finished screen's result does not reach its caller by itself.
		shadowOf(recharge).receiveResult(sel.getIntent(), shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		assertEquals("33011501230000000001", text(recharge, R.id.tvCardName));

		RechargePayActivity pay = pay(recharge, "20");
		assertEquals("33011501230000000001", text(pay, R.id.tvCardNo_));
		Activity wx = route(pay, R.id.rechargepay_wxLayout);
		wx.findViewById(R.id.wxpay_payBtn).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		AppHost.waitFor(() -> !wait.isShowing());
		// The WeChat route logs its flag under the tag TAG; false must appear once its dialog has
		// closed.
		assertTrue(ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> "bflag : false".equals(l.msg)));
	}

	@Test
	public void cardLoginRechargeOpensThePostalBankPageWithTheServersOrder() throws Exception {
		RechargeActivity recharge = rechargeAs("wangwu");
		assertEquals("33011501230000000003", text(recharge, R.id.tvCardName));
		assertEquals("30.00元", text(recharge, R.id.tvCardBalance));
		Activity yzcx = route(pay(recharge, "20"), R.id.rechargepay_yzcxLayout1);
		// The postal-bank page gets the server's order number, and the amount is formatted with
		// two decimals, so 20 becomes 20.00.
		assertTrue(yzcx.getIntent().getStringExtra("urlParameter"), yzcx.getIntent().getStringExtra("urlParameter").matches("orderNo=\\d+&amount=20.00"));
	}

	@Test
	public void postPaidAccountIsNotOfferedPayment() throws Exception {
		// Logs in by customer number with its own password; this account is post-paid, so the tap
		// gives a toast and starts no screen.
		RechargeActivity recharge = rechargeAs("3301000002", "654321", true);
		((EditText) recharge.findViewById(R.id.etMoney)).setText("10");
		recharge.findViewById(R.id.btnRecharge).performClick();
		waitForToast("您是记账卡用户");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void userAccountBankRoutesTakeTheServersOrderAndEndUnpaid() throws Exception {
		RechargeActivity recharge = rechargeAs("zhangsan");
		Activity icbc = route(pay(recharge, "30"), R.id.rechargepay_icbcLayout);
		((EditText) icbc.findViewById(R.id.icbcpay_sixEt)).setText("123456");
		((EditText) icbc.findViewById(R.id.icbcpay_mobileEt)).setText("13800000001");
		icbc.findViewById(R.id.icbcpay_codeBtn).performClick();
		waitForToast("验证码已发送");
		((EditText) icbc.findViewById(R.id.icbcpay_codeEt)).setText("1234");
		icbc.findViewById(R.id.icbcpay_payBtn).performClick();
		waitForToast("支付失败，请重试");

		// A second pay screen is opened from the same recharge screen; the bank page must close
		// itself as soon as its return page starts loading.
		Activity zjnx = route(pay(recharge, "30"), R.id.rechargepay_zjnxLayout1);
		assertTrue(zjnx.getIntent().getStringExtra("urlParameter").matches("orderNo=\\d+&amount=30.00"));
		WebView page = (WebView) zjnx.findViewById(R.id.webview1);
		shadowOf(page).getWebViewClient().onPageStarted(page, "https://ws.tollcard.example/ZJLXReturnNew.aspx", null);
		assertTrue(zjnx.isFinishing());
	}

	@Test
	public void refusedRechargeStaysGreyWhenAShortAmountIsTyped() throws Exception {
		AppHost.startServer();
		// a window that holds no time of day, so the server refuses recharging now
		AppHost.reseedWith(d -> {
			// Start and end are both 00:00, so the window holds no time of day and the server
			// refuses recharging; a valid amount must then leave the button unclickable.
			JsonArray w = new JsonArray();
			w.add("00:00");
			w.add("00:00");
			d.add("rechargeWindow", w);
		});
		RechargeActivity recharge = rechargeAs("zhangsan");
		TextView btn = recharge.findViewById(R.id.btnRecharge);
		AppHost.waitFor(() -> "当前时间不允许进行充值业务".equals(btn.getText().toString()));
		((EditText) recharge.findViewById(R.id.etMoney)).setText("50");
		assertFalse(btn.isClickable());
	}
}
