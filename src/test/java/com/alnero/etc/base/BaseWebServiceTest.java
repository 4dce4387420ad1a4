/*
 * Calls the Login web method the way the login screen builds it, with the password sent as a SHA-1
 * digest. The call goes straight to the server started once for the class. The test checks the
 * account and card answers and the success codes for a wrong password and for an account-number
 * login.
 */
package com.alnero.etc.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.alnero.etc.utils.SHA1;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.EtcServer;

/** The jsonStr form (soap.service.example) against the server replacement: Login as LoginActivity sends it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseWebServiceTest {

	@BeforeClass
	public static void startServer() throws Exception {
		EtcServer.start();
	}

	private static JSONObject login(String name, String pwd, String type) throws Exception {
		JSONObject p = new JSONObject();
		p.put("userInfo", name);
		p.put("pwd", new SHA1().getDigestOfString(pwd.getBytes()));
		p.put("type", type);
		// Calling doInBackground directly runs the request on the test thread and returns its
		// JSONObject answer to the caller.
		return new BaseWebService(p, null, "Login", "/webservice/ETCNew.asmx").doInBackground();
	}

	@Test
	public void loginChecksThePasswordAndAnswersTheAccountAsAccountHelperReadsIt() throws Exception {
		JSONObject data = login("zhangsan", "123456", "1").getJSONObject("data");
		assertEquals("3301000001", data.getString("accountId"));
		JSONObject info = data.getJSONObject("userAccountInfo");
		assertEquals("张三", info.getString("vc_customer_name"));
		assertEquals("储值", info.getString("carType"));
		assertEquals(1, info.getInt("userType"));

		JSONObject card = login("1501230000000001", "888888", "3").getJSONObject("data");
		// A card login answers with account id 0 and puts the account under cardAccountInfo rather
		// than userAccountInfo.
		assertEquals("0", card.getString("accountId"));
		assertEquals("50001", card.getJSONObject("cardAccountInfo").getString("cardAcountId"));

		// success arrives as a numeric string, so it is parsed before being compared.
		assertEquals(1, Integer.parseInt(login("zhangsan", "wrong", "1").getString("success")));
		assertNotEquals(1, Integer.parseInt(login("3301000001", "654321", "2").getString("success")));
	}
}
