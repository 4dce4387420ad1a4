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

	@Test
	public void editContactDetailsChangePasswordAndLogOut() {
		Activity main = Logins.login(1, "zhangsan", "123456");
		Activity info = open(main, R.id.personal_logisticsLayout);
		assertTrue(Logins.texts(info.findViewById(R.id.personalinfo_infoLayout)).contains("用户名称：|张三|"));
		info.findViewById(R.id.head_rightTv).performClick();
		fill(info, R.id.personalinfo_lxrEt, "李四");
		info.findViewById(R.id.head_rightTv).performClick();
		AppHost.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("编辑", Logins.text(info, R.id.head_rightTv));

		Activity pwd = open(info, R.id.personalinfo_pwdLayout);
		assertEquals("zhangsan", Logins.text(pwd, R.id.updatepwd_accountTv));
		fill(pwd, R.id.updatepwd_oldpwdEt, "123456");
		fill(pwd, R.id.updatepwd_newpwdEt, "abcdef");
		pwd.findViewById(R.id.updatepwd_Btn).performClick();
		assertEquals("确认密码不能为空", ShadowToast.getTextOfLatestToast());
		fill(pwd, R.id.updatepwd_confirmnewpwdEt, "abcdef");
		fill(pwd, R.id.updatepwd_oldpwdEt, "111111");
		pwd.findViewById(R.id.updatepwd_Btn).performClick();
		AppHost.waitFor(() -> "修改失败,原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		fill(pwd, R.id.updatepwd_oldpwdEt, "123456");
		pwd.findViewById(R.id.updatepwd_Btn).performClick();
		AppHost.waitFor(() -> "修改成功，请使用您的新密码重新登录".equals(ShadowToast.getTextOfLatestToast()));
		Intent relogin = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
		assertEquals(2, relogin.getIntExtra("quitcontant", 0));

		main = Logins.login(1, "zhangsan", "abcdef");
		assertEquals(2, MySharedPreferences.getLoginType());
		info = open(main, R.id.personal_logisticsLayout);
		info.findViewById(R.id.btn_exit).performClick();
		LoginActivityTest.clickDialogButton("确定");
		assertTrue(info.isFinishing());
		assertEquals(0, MySharedPreferences.getLoginType());
	}
}
