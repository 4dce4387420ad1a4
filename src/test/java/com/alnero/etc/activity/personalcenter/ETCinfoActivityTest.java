/*
 * Checks what the card info screen shows for the first card row stored by the customer-account
 * login: the balance, card number, plate, holder name and a masked password. It also checks that
 * the screen's password row opens the password change screen for that holder.
 */
package com.alnero.etc.activity.personalcenter;

import static com.alnero.etc.activity.personalcenter.Logins.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alnero.etc.AppHost;
import com.alnero.etc.R;
import com.alnero.etc.webbean.CardAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ETCinfoActivityTest {

	@Test
	public void showsTheCardTheLoginStoredAndItsPasswordRowOpensTheChange() {
		Activity main = Logins.login(2, "3301000001", "654321");
		// the login stores the customer's cards (AppQueryCustomerCards_v1) as CardAccount rows
		AppHost.waitFor(() -> DataSupport.findFirst(CardAccount.class) != null);
		// The test builds the screen's intent itself and passes the stored row under the
		// "myetccard" extra.
		Intent intent = new Intent(main, ETCinfoActivity.class);
		intent.putExtra("myetccard", DataSupport.findFirst(CardAccount.class));
		Activity info = AppHost.open(intent);
		assertEquals("100.00", text(info, R.id.etcinfo_accountbalance));
		assertEquals("33011501230000000001", text(info, R.id.etcinfo_etcaccountTv));
		assertEquals("浙A12345", text(info, R.id.etcinfo_plateTv));
		assertEquals("张三", text(info, R.id.etcinfo_nameTv));
		// The password is shown masked, not as the card's real password.
		assertEquals("******", text(info, R.id.etcinfo_pwdTv));
		Activity pwd = Logins.open(info, R.id.etcinfo_pwdLayout);
		assertTrue(String.valueOf(pwd), pwd instanceof UpdatePwdActivity);
		assertEquals("张三", text(pwd, R.id.updatepwd_accountTv));
	}
}
