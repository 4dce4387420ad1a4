package com.alnero.etc.tempweb;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;

import com.alnero.etc.webservice.WebServiceContants;
import com.alnero.support.utils.MD5Util;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.EtcServer;

/** The syncetc calls (SOAP 1.0, strFrom, strKey) and ETCMoney.asmx against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebServiceHelperTest {

	@BeforeClass
	public static void startServer() throws Exception {
		EtcServer.start();
	}

	private static JSONObject call(String method, String... kv) throws Exception {
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2) {
			v.put(kv[i], kv[i + 1]);
		}
		String[] r = WebServiceHelper.doCall(method, v);
		assertEquals(r[1], "成功", r[0]);
		return new JSONObject(r[1]);
	}

	private static String key(String s) {
		return MD5Util.MD5(s + "SALT_PLACEHOLDER").toUpperCase();
	}

	@Test
	public void customerQueriesAnswerTheSeededAccountAndRefuseAForeignCard() throws Exception {
		JSONObject account = call("AppQueryCustomerAccount", "accountId", "3301000001", "strKey", key("3301000001"));
		assertEquals("成功", account.getString("success"));
		JSONObject cards = call("AppQueryCustomerCards_v1", "accountId", "3301000001", "strKey", key("3301000001"));
		assertEquals(2, cards.getJSONObject("data").getJSONArray("strCards").length());

		JSONObject foreign = call("AppQueryCardAccount_v1", "accountId", "3301000001", "nCardId", "1501230000000004",
				"sIssuer", "3301", "strKey", key("3301000001"));
		assertEquals("失败", foreign.getString("success"));
		assertEquals("卡与账户不匹配", foreign.getString("msg"));
	}

	@Test
	public void cardInfoByCardAndUserGoesToETCMoneyWithTheJsonForm() throws Exception {
		ContentValues v = new ContentValues();
		v.put("jsonStr", "{\"accountId\":\"3301000001\",\"accountType\":2,\"cardNo\":\"1501230000000002\"}");
		String[] r = WebServiceHelper.doCall("/webservice/ETCMoney.asmx", WebServiceContants.SOAPACTION_HEAD,
				"GetCardInfoByCardAndUser", v);
		JSONObject data = new JSONObject(r[1]).getJSONObject("data");
		assertEquals("1501230000000002", data.getString("cardNo"));
		assertEquals(5000, data.getLong("balance"));
	}
}
