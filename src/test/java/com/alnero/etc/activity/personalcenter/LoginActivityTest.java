/*
 * Covers the login screen's paths: logging in with each of the three account types and logging out
 * in settings, and refusing a missing or a wrong password. It also covers registering, finding a
 * nickname, resetting a card password, and key handling that lets a volume key pass but closes the
 * screen on back. clickDialogButton and clickText are shared with other tests in this package to
 * press a dialog button by its text.
 */
package com.alnero.etc.activity.personalcenter;

import static com.alnero.etc.activity.personalcenter.Logins.fill;
import static com.alnero.etc.activity.personalcenter.Logins.open;
import static com.alnero.etc.activity.personalcenter.Logins.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.alnero.etc.AppHost;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void loginAsRegisteredUserCustomerAccountAndCardThenLogOutInSettings() {
		Activity main = Logins.login(1, "lisi", "123456");
		assertEquals(1, MySharedPreferences.getLoginType());
		assertEquals("lisi", text(main, R.id.personal_topNameTv));

		Activity setting = open(main, R.id.personal_settingLayout);
		assertEquals("退出登录", text(setting, R.id.setting_quitTv));
		// The quit label and the stored login type are checked only after the dialog's 确定 has been
		// pressed.
		setting.findViewById(R.id.setting_BtnLayout).performClick();
		clickDialogButton("确定");
		assertEquals("未登录", text(setting, R.id.setting_quitTv));
		assertEquals(0, MySharedPreferences.getLoginType());

		Logins.login(2, "3301000001", "654321");
		assertEquals(2, MySharedPreferences.getLoginType());
		main = Logins.login(3, "33011501230000000001", "888888");
		assertEquals(3, MySharedPreferences.getLoginType());
		assertEquals("浙A12345", text(main, R.id.personal_topNameTv));
	}

	@Test
	public void missingOrWrongPasswordIsRefused() {
		LoginActivity login = Logins.loginScreen(AppHost.launch(), 1);
		fill(login, R.id.login_RegaccountEt, "zhangsan");
		// The empty-password refusal is read at once, whereas the wrong-password case below has to
		// wait for the server's answer.
		login.findViewById(R.id.login_logBtn).performClick();
		assertEquals("请输入您的密码", ShadowToast.getTextOfLatestToast());
		fill(login, R.id.login_RegpwdEt, "000000");
		login.findViewById(R.id.login_logBtn).performClick();
		AppHost.waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, MySharedPreferences.getLoginType());
	}

	@Test
	public void registerFindNicknameAndResetPasswordFromTheLoginScreen() {
		Activity main = AppHost.launch();
		LoginActivity login = Logins.loginScreen(main, 1);
		Activity reg = open(login, R.id.login_regBtn);
		fill(reg, R.id.reg_account, "zhangsan");
		// Focus moves off the account field onto the password field, and the wait below expects
		// the taken-name message for zhangsan.
		reg.findViewById(R.id.reg_account).requestFocus();
		reg.findViewById(R.id.reg_pwdEt).requestFocus();
		AppHost.waitFor(() -> "!这个用户名已经被注册过".equals(text(reg, R.id.reg_checkTv)));
		fill(reg, R.id.reg_account, "zhaoliu");
		fill(reg, R.id.reg_pwdEt, "abc123");
		fill(reg, R.id.reg_confirmpwdEt, "abc124");
		reg.findViewById(R.id.reg_Btn).performClick();
		assertEquals("密码与确认密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		fill(reg, R.id.reg_confirmpwdEt, "abc123");
		reg.findViewById(R.id.reg_Btn).performClick();
		// A successful registration finishes the screen, opens the bind screen and leaves the new
		// user logged in as type 1.
		AppHost.waitFor(reg::isFinishing);
		assertTrue(AppHost.next(reg) instanceof AccountBindActivity);
		assertEquals(1, MySharedPreferences.getLoginType());

		login = Logins.loginScreen(main, 1);
		Activity find = open(login, R.id.login_findNickNameTv);
		fill(find, R.id.et_findnickname_mobile, "1380000");
		find.findViewById(R.id.btn_findnickname).performClick();
		assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
		fill(find, R.id.et_findnickname_mobile, "13800000001");
		fill(find, R.id.et_findnickname_plate, "浙A12345");
		find.findViewById(R.id.btn_findnickname).performClick();
		AppHost.waitFor(() -> "zhangsan".equals(text(find, R.id.tv_findnickname_nickname)));

		// The card's password is changed to 666666 and proven with a card login. It is then reset
		// to 888888 from a fresh login screen.
		resetCardPassword(login, "666666");
		Logins.login(3, "33011501230000000003", "666666");
		assertEquals(3, MySharedPreferences.getLoginType());
		resetCardPassword(Logins.loginScreen(main, 1), "888888");
	}

	@Test
	public void volumeKeyKeepsTheLoginScreenAndBackStillClosesIt() {
		LoginActivity login = Logins.loginScreen(AppHost.launch(), 1);
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(login.isFinishing());
		// Only the ACTION_DOWN of back is sent, and that alone finishes the screen.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing());
	}

	/**
	 * Resets the password of card 33011501230000000003 in the reset screen's card mode, entering
	 * the holder name and plate along with the card number. It then waits for the screen to finish
	 * before reading the success toast.
	 */
	static void resetCardPassword(LoginActivity login, String pwd) {
		Activity reset = open(login, R.id.login_contactsTv);
		reset.findViewById(R.id.ResetPwd_rbCard).performClick();
		fill(reset, R.id.Resetpwd_CardregnameEt, "wangwu");
		fill(reset, R.id.Resetpwd_CardcardnoEt, "33011501230000000003");
		fill(reset, R.id.Resetpwd_CardplateEt, "浙A55555");
		fill(reset, R.id.resetPwd_CardnewPwdEt, pwd);
		fill(reset, R.id.resetPwd_CardconfirmpwdEt, pwd);
		reset.findViewById(R.id.resetPwd_resetBtn).performClick();
		AppHost.waitFor(reset::isFinishing);
		assertEquals("重置密码成功，请重新登录！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The assertion message lists the dialog's visible texts, so a failure shows what the dialog
	 * held. The idle afterwards lets the click's effects run on the main looper.
	 */
	static void clickDialogButton(String text) {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(Logins.texts(d.getWindow().getDecorView()), clickText(d.getWindow().getDecorView(), text));
		Logins.idle();
	}

	/**
	 * Searches depth first and clicks the first TextView, buttons included, whose text exactly
	 * equals text. If a match's performClick returns false, the search does not end there and goes
	 * on to later siblings.
	 */
	static boolean clickText(android.view.View v, String text) {
		if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText()))
			return v.performClick();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (clickText(((android.view.ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}
