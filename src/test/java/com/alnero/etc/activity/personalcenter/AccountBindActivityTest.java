/*
 * Walks a registered user through binding and unbinding a customer account. It also checks that a
 * card colour outside 0-3 in the server's data shows an error toast while the bind screen still
 * opens with the plate. Login type 1 becomes 2 once the bind succeeds and goes back to 1 after the
 * unbind is confirmed.
 */
package com.alnero.etc.activity.personalcenter;

import static com.alnero.etc.activity.personalcenter.Logins.fill;
import static com.alnero.etc.activity.personalcenter.Logins.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.alnero.etc.AppHost;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountBindActivityTest {

	@Test
	public void registeredUserBindsACustomerAccountAndUnbindsIt() {
		Activity main = Logins.login(1, "lisi", "123456");
		main.findViewById(R.id.personal_manager_bindLayout).performClick();
		// The bind row starts its screen off the main thread, so the test waits until a started
		// activity appears before taking it.
		AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Activity bind = AppHost.next(main);
		assertEquals(View.VISIBLE, bind.findViewById(R.id.accountbind_unBindLayout).getVisibility());

		// In card mode the ten-digit number is refused at once by the format check, with no wait
		// before the toast is read.
		bind.findViewById(R.id.accountbind_rbCard).performClick();
		fill(bind, R.id.accountbind_etcaccountEt, "3301150123");
		bind.findViewById(R.id.accountbind_bindBtn).performClick();
		assertEquals("CPU卡号格式错误", ShadowToast.getTextOfLatestToast());

		bind.findViewById(R.id.accountbind_rbUser).performClick();
		fill(bind, R.id.accountbind_nameEt, "张三");
		fill(bind, R.id.accountbind_idNoEt, "330106199001011234");
		fill(bind, R.id.accountbind_phoneNoEt, "13800000001");
		// The code request is awaited through its success toast before the bind button is pressed.
		bind.findViewById(R.id.accountbind_getCodeBtn).performClick();
		AppHost.waitFor(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
		bind.findViewById(R.id.accountbind_bindBtn).performClick();
		AppHost.waitFor(() -> MySharedPreferences.getLoginType() == 2);
		assertEquals(View.VISIBLE, bind.findViewById(R.id.accountbind_bindinfoLayout).getVisibility());
		assertEquals("张三", text(bind, R.id.bindLayout2_tv2));

		// Unbinding goes through a confirmation dialog, and pressing its 确定 button carries it out.
		bind.findViewById(R.id.accountbind_reBindBtn).performClick();
		LoginActivityTest.clickDialogButton("确定");
		AppHost.waitFor(() -> MySharedPreferences.getLoginType() == 1);
		assertEquals(View.VISIBLE, bind.findViewById(R.id.accountbind_unBindLayout).getVisibility());
	}

	@Test
	public void aCardColourOutsideTheColoursIsReportedNotFatal() throws Exception {
		AppHost.startServer();
		// The first seeded card is given colour 7 before the card login reads it.
		AppHost.reseedWith(d -> d.getAsJsonArray("cards").get(0).getAsJsonObject().addProperty("carColor", 7));
		Activity main = Logins.login(3, "33011501230000000001", "888888");
		main.findViewById(R.id.personal_manager_bindLayout).performClick();
		AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Activity bind = AppHost.next(main);
		assertEquals("浙A12345", text(bind, R.id.bindLayout2_tv2));
		assertEquals("服务器数据返回错误，车辆颜色值不在0-3", ShadowToast.getTextOfLatestToast());
	}
}
