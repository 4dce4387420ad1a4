package com.alnero.etc.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.alnero.etc.AppHost;
import com.alnero.etc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void personalTabLoginButtonOpensLogin() {
		Activity main = AppHost.launch();
		main.findViewById(R.id.personalCenter_layout).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.personal_unLoginBtn).performClick();
		Activity login = AppHost.next(main);
		assertTrue(String.valueOf(login), login instanceof LoginActivity);
		((EditText) login.findViewById(R.id.login_RegaccountEt)).setText("zhangsan");
		login.findViewById(R.id.login_logBtn).performClick();
		assertEquals("请输入您的密码", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.login_RegpwdEt)).setText("123456");
		login.findViewById(R.id.login_logBtn).performClick();
		AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
	}
}
