/*
 * Calls the syncetc web methods and ETCMoney.asmx through WebServiceHelper.doCall against a server
 * started once for the class. All tests therefore share the same running data. They check account
 * and card queries, a card refused for another account, a transfer in fen from account to card,
 * and a card load that stays pending until confirmed.
 */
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
		// kv holds names and values in turn; an odd count throws on the last name because it has
		// no value.
		for (int i = 0; i < kv.length; i += 2) {
			v.put(kv[i], kv[i + 1]);
		}
		String[] r = WebServiceHelper.doCall(method, v);
		// r[0] is the call status and r[1] the body, which also serves as the failure message. A
		// business refusal still carries status 成功, with 失败 inside the JSON.
		assertEquals(r[1], "成功", r[0]);
		return new JSONObject(r[1]);
	}

	private static String key(String s) {
		// The strKey is the upper-case hex MD5 of the signed fields with a fixed suffix appended.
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
		// The four-argument form names ETCMoney.asmx and the SOAP action head itself and sends the
		// request as one jsonStr field.
		String[] r = WebServiceHelper.doCall("/webservice/ETCMoney.asmx", WebServiceContants.SOAPACTION_HEAD,
				"GetCardInfoByCardAndUser", v);
		JSONObject data = new JSONObject(r[1]).getJSONObject("data");
		assertEquals("1501230000000002", data.getString("cardNo"));
		assertEquals(5000, data.getLong("balance"));
	}

	@Test
	public void preAllocationMovesFenFromTheCustomerAccountToTheCardAccountWithinTheBalance() throws Exception {
		String id = "3301000001", card = "1501230000000002";
		// The balance is read first, so the checks hold whatever earlier calls have moved on the
		// shared server.
		double before = call("AppQueryCustomerAccount", "accountId", id, "strKey", key(id)).getJSONObject("data")
				.getDouble("nAccountBalance");

		JSONObject ok = call("AppCustomerTransferCardForcarNo_v1", "sIssuer", "3301", "accountId", id, "nCardId", card,
				"dPay", "1050", "strcarNo", "浙A67890", "strKey", key(id + card + 1050));
		assertEquals("成功", ok.getString("success"));
		assertEquals(before - 10.5, call("AppQueryCustomerAccount", "accountId", id, "strKey", key(id))
				.getJSONObject("data").getDouble("nAccountBalance"), 0.001);
		JSONObject cardAccount = call("AppQueryCardAccount_v1", "accountId", id, "nCardId", card, "sIssuer", "3301",
				"strKey", key(id)).getJSONObject("data");
		assertEquals(10.5, cardAccount.getDouble("nAccountCardBalance"), 0.001);

		// This is the whole starting balance in fen, which now exceeds what is left by 1050. For
		// example, with 500.00 before, 50000 is asked while only 48950 remain.
		String tooMuch = String.valueOf(Math.round(before * 100));
		assertEquals("失败", call("AppCustomerTransferCardForcarNo_v1", "sIssuer", "3301", "accountId", id, "nCardId",
				card, "dPay", tooMuch, "strcarNo", "浙A67890", "strKey", key(id + card + tooMuch)).getString("success"));
	}

	@Test
	public void aLoadRequestedButNotConfirmedComesBackForRewriteUntilItsConfirmation() throws Exception {
		String id = "3301000003", card = "1501230000000003";
		JSONObject request = call("AppWriteCardRequest_v1 ", "sIssuer", "3301", "accountId", id, "nCardId", card,
				"strTermCode", "", "strVehicleCode", "浙A55555", "strVehicleColor", "0", "strIcCounter", "4",
				"nCardMoney", "1000", "strKey", key(id));
		JSONObject writeCard = request.getJSONObject("data");
		// The request for 1000 answers with a write of 3000, which the confirmation below repeats
		// as dMoney.
		assertEquals(3000, writeCard.getInt("dMoney"));

		JSONObject pending = call("AppQueryWriteCardFail2_v1", "accountId", id, "nCardId", card, "sIssuer", "3301",
				"nC", "0", "nM", "0", "nS", "4", "strKey", key(id + card)).getJSONObject("data");
		// Before confirmation, the pending query returns type 1 with the same accept id.
		assertEquals(1, pending.getInt("type"));
		assertEquals(writeCard.getString("strAcceptId"), pending.getString("strAcceptId"));

		JSONObject confirm = new JSONObject().put("nCustomerId", id).put("strCardId", card).put("sIssuer", "3301")
				.put("strAcceptId", writeCard.getString("strAcceptId")).put("dMoney", 3000).put("dAfterMoney", 4000)
				.put("strTAC", "01020304").put("C_CIRCLETYPE", "NFC");
		assertEquals("成功", call("AppWriteCardConfirm_v1", "accountId", id, "strIcCounter", "4", "jsonstr",
				confirm.toString(), "strTransferWay", "NFC", "strKey", key(id)).getString("success"));
		JSONObject after = call("AppQueryCardAccount_v1", "accountId", id, "nCardId", card, "sIssuer", "3301",
				"strKey", key(id)).getJSONObject("data");
		// After confirmation, the card account is empty and the account balance is 40.
		assertEquals(0, after.getDouble("nAccountCardBalance"), 0.001);
		assertEquals(40, after.getDouble("nAccountBalance"), 0.001);
		// Asked with counter 5 after the confirmation, the pending query returns type 0.
		assertEquals(0, call("AppQueryWriteCardFail2_v1", "accountId", id, "nCardId", card, "sIssuer", "3301",
				"nC", "0", "nM", "0", "nS", "5", "strKey", key(id + card)).getJSONObject("data").getInt("type"));
	}
}
