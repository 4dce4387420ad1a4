/*
 * Signs a car for bank deduction as a logged-in user. A submit is refused until the agreement box
 * is ticked. A valid submit opens the signing web screen with the bank and the request parameters
 * as Base64-encoded JSON. Resubmitting with a car that is already signed gives a toast and opens
 * nothing.
 */
package com.alnero.etc.activity.banksign;

import static com.alnero.etc.activity.personalcenter.Logins.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alnero.etc.AppHost;
import com.alnero.etc.R;
import com.alnero.etc.activity.personalcenter.Logins;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BankSignActivityTest {

	@Test
	public void registeredUserSignsACarForTheBankAndIsToldWhenItIsSignedAlready() throws Exception {
		Logins.login(1, "zhangsan", "123456");
		Activity form = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), BankSignActivity.class));
		fill(form, R.id.etCarId, "浙a24680");
		fill(form, R.id.etSeatCount, "5");
		fill(form, R.id.etProductType, "大众牌SVW7147");
		// Months are zero-based, so 2020, 4, 6 reaches the request as 20200506. The idle call lets
		// the picker's result settle before the next pick.
		Logins.pickDate(form, R.id.tvCarRegisitDate, 2020, 4, 6);
		Logins.idle();
		Logins.pickDate(form, R.id.tvCarInspectionEndDate, 2030, 4, 31);
		Logins.idle();
		fill(form, R.id.etUserName, "张三");
		fill(form, R.id.etCertificateNum, "330106199001011234");
		fill(form, R.id.etPhoneNum, "13800000001");
		fill(form, R.id.etAddress, "杭州市西湖区文三路1号");
		fill(form, R.id.etPostalCode, "310012");
		fill(form, R.id.etCardUserName, "张三");
		fill(form, R.id.etCardUserCertificateNum, "330106199001011234");
		form.findViewById(R.id.btn_next_bank_sign).performClick();
		// Every field is filled, so only the unticked agreement box blocks this submit.
		assertEquals("请同意用户章程", ShadowToast.getTextOfLatestToast());

		form.findViewById(R.id.cb).performClick();
		form.findViewById(R.id.btn_next_bank_sign).performClick();
		View loading = form.findViewById(R.id.rl_dialog_loading_parent);
		AppHost.waitFor(() -> loading.getVisibility() == View.GONE);
		Activity web = AppHost.next(form);
		assertTrue(String.valueOf(web), web instanceof SignWebViewActivity);
		assertEquals(BankSignActivity.Bank.ICBC, web.getIntent().getSerializableExtra("bank"));
		// Decodes the Base64 and reads the UTF-8 JSON. It shows that the typed plate 浙a24680 was
		// sent uppercased and that the logged-in user's id 10001 was sent with it.
		JSONObject sent = new JSONObject(new String(Base64.getDecoder().decode(web.getIntent().getStringExtra("urlParameter")),
				StandardCharsets.UTF_8));
		assertEquals("浙A24680|10001|20200506|20300531|5", sent.getString("carNo") + "|" + sent.getString("userId") + "|"
				+ sent.getString("carRegDate") + "|" + sent.getString("carInsDate") + "|" + sent.getInt("carSeat"));
		assertEquals(View.VISIBLE, web.findViewById(R.id.webview1).getVisibility());

		// The form stays behind the web screen. So the plate can be changed to the seeded car,
		// which is already signed, and the form submitted again; this must show a toast and start
		// no screen.
		fill(form, R.id.etCarId, "浙A12345");
		form.findViewById(R.id.btn_next_bank_sign).performClick();
		AppHost.waitFor(() -> "该车辆已签约".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(AppHost.next(form));
	}
}
