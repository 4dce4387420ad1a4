package com.alnero.etc.activity.personalcenter;

import static com.alnero.etc.activity.personalcenter.Logins.fill;
import static com.alnero.etc.activity.personalcenter.Logins.open;
import static com.alnero.etc.activity.personalcenter.Logins.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
		setting.findViewById(R.id.setting_BtnLayout).performClick();
		clickDialogButton("确定");
		assertEquals("未登录", text(setting, R.id.setting_quitTv));
		assertEquals(0, MySharedPreferences.getLoginType());

		Logins.login(2, "3301000001", "654321");
		assertEquals(2, MySharedPreferences.getLoginType());
		Logins.login(3, "33011501230000000001", "888888");
		assertEquals(3, MySharedPreferences.getLoginType());
		assertEquals("浙A12345", text(main = Logins.login(3, "33011501230000000001", "888888"), R.id.personal_topNameTv));
	}

	@Test
	public void missingOrWrongPasswordIsRefused() {
		LoginActivity login = Logins.loginScreen(AppHost.launch(), 1);
		fill(login, R.id.login_RegaccountEt, "zhangsan");
		login.findViewById(R.id.login_logBtn).performClick();
		assertEquals("请输入您的密码", ShadowToast.getTextOfLatestToast());
		fill(login, R.id.login_RegpwdEt, "000000");
		login.findViewById(R.id.login_logBtn).performClick();
		AppHost.waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, MySharedPreferences.getLoginType());
	}

	static void clickDialogButton(String text) {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(Logins.texts(d.getWindow().getDecorView()), clickText(d.getWindow().getDecorView(), text));
		Logins.idle();
	}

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
