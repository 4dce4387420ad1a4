/*
 * Drives the main screen's message tab against the server. It covers a customer's messages and the
 * type filter from the header popup, and the list while the network is gone. It also checks the
 * bind prompt for a nickname login and a reseeded reply message whose text holds quotes. login
 * goes through the login screen the message tab opens and waits for it to finish. rows reads the
 * texts of the message list, or of the whole window when no list is present.
 */
package com.alnero.etc.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnero.etc.AppHost;
import com.alnero.etc.R;
import com.alnero.etc.activity.MainActivity;
import com.alnero.etc.utils.CustomDialog;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterFragmentTest {

	@Test
	public void customerSeesTheirMessagesFilteredByTypeAndTheCacheOffline() {
		Activity main = AppHost.launch();
		login(main, 1, "3301000001", "654321");
		main.findViewById(R.id.messageCenter_layout).performClick();
		// Once the list loads after this second tap, both reminder kinds and the plate row must
		// appear.
		AppHost.waitFor(() -> rows(main).contains("扣费提醒") && rows(main).contains("充值提醒"));
		assertTrue(rows(main).toString(), rows(main).contains("浙A12345[蓝]"));

		main.findViewById(R.id.head_rightIv).performClick();
		latestPopup().getContentView().findViewById(R.id.rl_menu_msg_select_recharge).performClick();
		// The recharge filter drops the deduction reminders and keeps the recharge ones.
		AppHost.waitFor(() -> !rows(main).contains("扣费提醒") && rows(main).contains("充值提醒"));

		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		main.findViewById(R.id.head_rightIv).performClick();
		latestPopup().getContentView().findViewById(R.id.rl_menu_msg_select_all).performClick();
		AppHost.waitFor(() -> rows(main).contains("扣费提醒"));
		assertEquals("无网络", ShadowToast.getTextOfLatestToast());
		assertTrue(rows(main).toString(), rows(main).contains("充值提醒"));
	}

	@Test
	public void aRegisteredUserWithoutABoundAccountIsAskedToBind() {
		Activity main = AppHost.launch();
		login(main, 0, "lisi", "123456");
		main.findViewById(R.id.messageCenter_layout).performClick();
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		assertEquals("该功能需绑定ETC用户账户或卡账户后使用，是否现在绑定？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_message)).getText().toString());
		// the main thread shows it: the tap leaves no thread of the main screen running
		assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> Arrays.stream(t.getStackTrace())
				.anyMatch(f -> f.getClassName().startsWith(MainActivity.class.getName() + "$"))));
	}

	@Test
	public void aReplyWhoseTextHoldsAQuoteIsListedWithTheOtherMessages() throws Exception {
		AppHost.startServer();
		// the customer's newest message: a reply to a complaint that quotes a lane
		AppHost.reseedWith(d -> {
			JsonObject json = new JsonObject();
			json.addProperty("complaintContent", "德清站\"ETC\"车道排队");
			json.addProperty("complaintTime", "2026-12-05 18:00:00");
			json.addProperty("handlerInfo", "已加开车道");
			JsonObject m = new JsonObject();
			m.addProperty("account", "3301000001");
			m.addProperty("sIssuer", "3301");
			m.addProperty("time", "2026-12-06 09:00:00");
			m.addProperty("type", "2");
			m.addProperty("content", "您的咨询已回复");
			m.add("json", json);
			d.getAsJsonArray("messages").add(m);
		});
		Activity main = AppHost.launch();
		login(main, 1, "3301000001", "654321");
		main.findViewById(R.id.messageCenter_layout).performClick();
		AppHost.waitFor(() -> rows(main).contains("回复提醒"));
		assertTrue(rows(main).toString(), rows(main).contains("德清站\"ETC\"车道排队"));
		// the page's other two messages follow it
		ListView list = main.findViewById(R.id.lv_message_center);
		// getCount reads the adapter, so it also covers rows that are not laid out, unlike rows.
		assertEquals(3, list.getCount());
		assertTrue(rows(main).toString(), rows(main).contains("扣费提醒"));
		// The third row is built straight from the adapter because rows reads only the rows the
		// list has laid out.
		assertTrue(EtcAccountFragmentTest.labels(list.getAdapter().getView(2, null, list)).contains("充值提醒"));
	}

	/** Logs in through the login screen the message tab opens; type is the row of the login-type list (0 昵称, 1 用户编号, 2 CPU卡号). */
	public static void login(Activity main, int type, String name, String pwd) {
		// On a main screen with no login, this tab opens the login screen, which AppHost.next then
		// picks up.
		main.findViewById(R.id.messageCenter_layout).performClick();
		Activity login = AppHost.next(main);
		login.findViewById(R.id.login_selLogintypeTv).performClick();
		AppHost.waitFor(() -> latestPopup() != null && latestPopup().isShowing());
		((ListView) latestPopup().getContentView()).performItemClick(null, type, type);
		// Type 1 uses the user-number fields, type 2 the card fields, and any other value the
		// nickname fields.
		int[] ids = type == 1 ? new int[] {R.id.login_UseraccountEt, R.id.login_UserpwdEt}
				: type == 2 ? new int[] {R.id.login_CardaccountEt, R.id.login_CardpwdEt}
						: new int[] {R.id.login_RegaccountEt, R.id.login_RegpwdEt};
		((EditText) login.findViewById(ids[0])).setText(name);
		((EditText) login.findViewById(ids[1])).setText(pwd);
		login.findViewById(R.id.login_logBtn).performClick();
		AppHost.waitFor(login::isFinishing);
	}

	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static List<String> rows(Activity main) {
		View list = main.findViewById(R.id.lv_message_center);
		// Falls back to the whole window when the list is not in the view tree, for example before
		// the message tab has been shown.
		return EtcAccountFragmentTest.labels(list == null ? main.getWindow().getDecorView() : list);
	}
}
