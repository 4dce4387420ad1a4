/*
 * Covers the personal-info screen: editing the contact name and seeing it reach the complaint
 * screen, logging out from it, and changing a registered user's password. changePassword drives
 * the whole change from the main screen and returns the intent the app starts afterwards, which
 * the test uses to check the re-login screen. The successful change is reversed at the end, so
 * lisi ends with 123456 again.
 */
package com.alnero.etc.activity.personalcenter;

import static com.alnero.etc.activity.personalcenter.Logins.fill;
import static com.alnero.etc.activity.personalcenter.Logins.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alnero.etc.AppHost;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

	/** Changes the password of the logged-in registered user as a user does; returns the re-login screen's intent. */
	static Intent changePassword(Activity main, String old, String pwd) {
		Activity info = open(main, R.id.personal_logisticsLayout);
		Activity update = open(info, R.id.personalinfo_pwdLayout);
		fill(update, R.id.updatepwd_oldpwdEt, old);
		fill(update, R.id.updatepwd_newpwdEt, pwd);
		fill(update, R.id.updatepwd_confirmnewpwdEt, pwd);
		// Clearing the toasts first keeps the wait below from passing on an older toast, because
		// both the success toast and the failure toast begin with 修改.
		ShadowToast.reset();
		update.findViewById(R.id.updatepwd_Btn).performClick();
		AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("修改"));
		// This takes the next started intent, which is null after a failed change.
		return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void editContact(Activity info, String name) {
		// The header's right text is clicked once to allow editing and clicked again to save the
		// new name.
		info.findViewById(R.id.head_rightTv).performClick();
		fill(info, R.id.personalinfo_lxrEt, name);
		info.findViewById(R.id.head_rightTv).performClick();
		AppHost.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("编辑", Logins.text(info, R.id.head_rightTv));
		// The toasts are cleared so the next editContact cannot pass on this 修改成功 toast.
		ShadowToast.reset();
	}

	@Test
	public void editContactDetailsAndLogOut() {
		Activity main = Logins.login(2, "3301000001", "654321");
		Activity info = open(main, R.id.personal_logisticsLayout);
		assertTrue(Logins.texts(info.findViewById(R.id.personalinfo_infoLayout)).contains("用户名称：|张三|"));
		editContact(info, "张三丰");
		// The complaint screen prefills its name field from the contact, so it shows the edited
		// name.
		Activity complain = AppHost.open(new Intent(main, ComplainAdviceActivity.class));
		AppHost.waitFor(() -> "张三丰".equals(Logins.text(complain, R.id.complainadvice_yournameEt)));
		editContact(info, "张三");

		info.findViewById(R.id.btn_exit).performClick();
		LoginActivityTest.clickDialogButton("确定");
		assertTrue(info.isFinishing());
		assertEquals(0, MySharedPreferences.getLoginType());
	}

	@Test
	public void changePasswordThenLogInWithTheNewOne() {
		Activity main = Logins.login(1, "lisi", "123456");
		Activity info = open(main, R.id.personal_logisticsLayout);
		Activity pwd = open(info, R.id.personalinfo_pwdLayout);
		assertEquals("lisi", Logins.text(pwd, R.id.updatepwd_accountTv));
		fill(pwd, R.id.updatepwd_oldpwdEt, "123456");
		fill(pwd, R.id.updatepwd_newpwdEt, "abcdef");
		pwd.findViewById(R.id.updatepwd_Btn).performClick();
		// Without a confirm password the click is refused at once.
		assertEquals("确认密码不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(null, changePassword(main, "111111", "abcdef"));
		assertEquals("修改失败,原密码错误", ShadowToast.getTextOfLatestToast());

		Intent relogin = changePassword(main, "123456", "abcdef");
		assertEquals("修改成功，请使用您的新密码重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
		assertEquals(2, relogin.getIntExtra("quitcontant", 0));
		main = Logins.login(1, "lisi", "abcdef");
		assertEquals(1, MySharedPreferences.getLoginType());
		changePassword(main, "abcdef", "123456");
		assertEquals("修改成功，请使用您的新密码重新登录", ShadowToast.getTextOfLatestToast());
	}
}
