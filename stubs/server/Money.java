// Replacement of the app's SOAP backend, money calls: recharge orders (never paid here: the payment services are
// stand-ins that answer unpaid), pre-allocation from the customer account to card accounts, and the card load
// (write request, MAC1 check and MAC2, confirmation). Balances are in yuan, transfers and card amounts in fen.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Maps each SOAP method name to a handler that reads and changes the shared JSON tables behind db,
 * answering through cn, ok or fail, with unknown names passed to Backend. A card load runs in this
 * order: transfer moves fen from the customer balance to the card account and opens a journal with
 * status 0; writeCardRequest gathers the open journals into one requested load and sets them to 1;
 * mac2 checks MAC1 and sets the load to mac; writeCardConfirm lowers the card account, sets those
 * journals to 2 and queues a message. Recharge orders go to payOrders, and rechargeForOrder
 * credits an order only once it is marked paid.
 */
class Money extends Backend {

	Money(String dataFile) throws IOException {
		super(dataFile);
	}

	@Override
	String[] call(Req q) {
		switch (q.method) {
			case "RechargeVerify": return one(rechargeVerify());
			case "GetSignMsgForAlipay": return one(alipay(q));
			case "GetSignMsgForWx": return one(wx(q));
			case "GetICBCNCPostData": return icbcOrder(q);
			// The ICBC pay step always answers with code 1 and an unpaid message, whatever the
			// request holds, so no order is ever marked paid through this call.
			case "PostICBCNCPay": return new String[] {"1", "responseData", "订单未支付"};
			case "GetSignMsgForCNCB":
			case "GetICBCPay": return one(signedOrder(q, "orderNo"));
			case "GetSignMsgForZJLX": return one(signedOrder(q, null));
			case "GetWapSignMagForYZCX": return one(yzcx(q));
			case "GetOrderNoForRecharge": return one(newOrder(q, q.get("type"), 0).get("orderNo").getAsString());
			case "GetOrderStatus": return one(orderStatus(q));
			case "AppUserAccountRechangefororderno": return one(rechargeForOrder(q));
			case "AppCheckCustomerStatus": return one(customerStatus(q));
			case "AppCustomerTransferCardForcarNo":
			case "AppCustomerTransferCardForcarNo_v1": return one(transfer(q));
			case "AppQueryCustomerToCardJour":
			case "AppQueryCustomerToCardJour_v1": return one(jours(q));
			case "AppQueryWriteCardFail2_v1": return one(writeCardFail(q));
			case "AppWriteCardRequest":
			case "AppWriteCardRequest_v1": return one(writeCardRequest(q));
			case "yunMAC_USCOREVerifyAndGenerate": return one(mac2(q));
			case "AppWriteCardConfirm":
			case "AppWriteCardConfirm_v1": return one(writeCardConfirm(q));
			case "getCardAccountByETCCardNo": return one(cardByNo(q));
			default: return super.call(q);
		}
	}

	// ---- recharge orders

	JsonObject rechargeVerify() {
		JsonArray w = db.getAsJsonArray("rechargeWindow");
		String now = now("HH:mm");
		if (now.compareTo(w.get(0).getAsString()) < 0 || now.compareTo(w.get(1).getAsString()) >= 0) {
			return fail("当前时间不允许进行充值/圈存业务");
		}
		return ok(null);
	}

	/** A new unpaid order for accountId (and card etcId), or null when the account or amount is wrong. */
	JsonObject newOrder(Req q, String bank, double yuan) {
		if (!db.has("payOrders")) {
			db.add("payOrders", new JsonArray());
		}
		JsonObject o = new JsonObject();
		o.addProperty("orderNo", now("yyyyMMddHHmmss") + String.format(Locale.ROOT, "%04d", t("payOrders").size() + 1));
		o.addProperty("accountId", q.get("accountId"));
		o.addProperty("etcId", q.get("etcId").isEmpty() ? q.get("card_id") : q.get("etcId"));
		o.addProperty("money", yuan);
		o.addProperty("bank", bank);
		o.addProperty("paid", false);
		t("payOrders").add(o);
		return o;
	}

	/** The checks before an order: a known customer, a positive amount and, for a card recharge, its own card. */
	String orderRefusal(Req q, double yuan) {
		JsonObject c = customer(q.get("accountId"));
		if (c == null) {
			return "账户不存在";
		}
		if (!(yuan > 0)) {
			return "充值金额必须大于0";
		}
		String card = q.get("etcId").isEmpty() ? q.get("card_id") : q.get("etcId");
		if (!card.isEmpty() && (card(card) == null || !s(card(card), "customerId").equals(s(c, "id")))) {
			return "卡与账户不匹配";
		}
		return null;
	}

	static double yuan(Req q) {
		try {
			return Double.parseDouble(q.get("money"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	JsonObject alipay(Req q) {
		String refusal = orderRefusal(q, yuan(q));
		if (refusal != null) {
			JsonObject f = fail(refusal);
			f.addProperty("success", "1");
			f.addProperty("orderNo", "");
			return f;
		}
		JsonObject o = newOrder(q, "ALIPAY", yuan(q));
		JsonObject r = new JsonObject();
		r.addProperty("success", "0");
		r.addProperty("msg", "成功");
		r.addProperty("orderNo", s(o, "orderNo"));
		// This string only lists the order number, amount and subject. A real Alipay order string
		// also carries the app id, the method, the business content and an RSA signature, so the
		// Alipay client would not accept this one.
		r.addProperty("orderInfo", "out_trade_no=" + s(o, "orderNo") + "&total_amount=" + money(yuan(q))
				+ "&subject=ETC充值");
		return r;
	}

	/** success 0 and the bank's post body in data (and the order number under orderKey), or 1 with msg. */
	JsonObject signedOrder(Req q, String orderKey) {
		String refusal = orderRefusal(q, yuan(q));
		if (refusal != null) {
			return fail(refusal);
		}
		JsonObject o = newOrder(q, q.get("bank").isEmpty() ? q.method : q.get("bank"), yuan(q));
		JsonObject r = ok(null);
		r.addProperty("data", "orderNo=" + s(o, "orderNo") + "&amount=" + money(yuan(q)));
		if (orderKey != null) {
			r.addProperty(orderKey, s(o, "orderNo"));
		}
		return r;
	}

	/** signedOrder plus the pay request fields WXpayActivity reads. */
	JsonObject wx(Req q) {
		JsonObject r = signedOrder(q, "orderNo");
		if (r.has("orderNo")) {
			String no = r.get("orderNo").getAsString();
			r.addProperty("appid", "wxetc");
			r.addProperty("partnerid", "1000000001");
			r.addProperty("prepayid", "wx" + no);
			r.addProperty("noncestr", Integer.toHexString(no.hashCode()));
			r.addProperty("timestamp", System.currentTimeMillis() / 1000);
			r.addProperty("package", "Sign=WXPay");
			// The sign is the hex of Java's hashCode of this object's JSON text. A WeChat Pay
			// signature is an MD5 or HMAC-SHA256 over the sorted fields with the merchant key, so
			// the WeChat client would reject this request.
			r.addProperty("sign", Integer.toHexString(r.toString().hashCode()).toUpperCase(Locale.ROOT));
		}
		return r;
	}

	/** XML form: "0" and the order the pay step sends back as postResponseData, or "1" with the refusal. */
	String[] icbcOrder(Req q) {
		JsonObject r = signedOrder(q, null);
		return r.has("data") ? new String[] {"0", "responseData", r.get("data").getAsString()}
				: new String[] {"1", "responseData", r.get("msg").getAsString()};
	}

	JsonObject yzcx(Req q) {
		JsonObject r = signedOrder(q, "order_no");
		if (!r.has("order_no")) {
			r.addProperty("order_no", "");
		}
		r.addProperty("post_data", r.has("data") ? r.get("data").getAsString() : "");
		return r;
	}

	JsonObject orderStatus(Req q) {
		JsonObject o = db.has("payOrders") ? find("payOrders", "orderNo", q.get("orderNo")) : null;
		JsonObject r = new JsonObject();
		if (o == null || !s(o, "accountId").equals(q.get("accountId"))) {
			r.addProperty("success", "1");
			r.addProperty("msg", "订单不存在");
			r.addProperty("dealState", "4");
			return r;
		}
		r.addProperty("success", "0");
		r.addProperty("msg", "成功");
		r.addProperty("dealState", o.get("paid").getAsBoolean() ? "2" : "1");
		return r;
	}

	/** Credits an order's amount to the account, only once a payment has been recorded for the order. */
	JsonObject rechargeForOrder(Req q) {
		JsonObject o = db.has("payOrders") ? find("payOrders", "orderNo", q.get("strOrderNo")) : null;
		if (o == null || !o.get("paid").getAsBoolean()) {
			return cn(null, "订单未支付");
		}
		if (o.has("credited")) {
			return cn(null, "订单已入账");
		}
		JsonObject c = customer(q.get("accountId"));
		c.addProperty("balance", d(c, "balance") + q.num("dPay", 0) / 100.0);
		o.addProperty("credited", true);
		JsonObject r = new JsonObject();
		r.addProperty("accountId", s(c, "id"));
		r.addProperty("money", q.num("dPay", 0) / 100.0);
		r.addProperty("source", "高速费");
		r.addProperty("methods", s(o, "bank"));
		r.addProperty("time", now("yyyy-MM-dd HH:mm:ss"));
		t("recharges").add(r);
		return cn(new JsonObject(), "充值成功");
	}

	JsonObject customerStatus(Req q) {
		JsonObject c = customer(q.get("accountId"));
		if (c == null) {
			return cn(null, "客户不存在");
		}
		if (!"储值".equals(s(c, "carType"))) {
			return cn(null, "您是记账卡用户");
		}
		JsonObject o = new JsonObject();
		o.addProperty("nCustomerId", s(c, "id"));
		o.addProperty("nStatus", c.get("status").getAsInt());
		o.addProperty("nBank", s(c, "bank"));
		return cn(o, "成功");
	}

	// ---- pre-allocation

	JsonObject transfer(Req q) {
		JsonObject c = customer(q.get("accountId")), card = ownCard(q);
		int fen = q.num("dPay", 0);
		if (c == null || card == null) {
			return cn(null, "卡与账户不匹配");
		}
		if (fen <= 0) {
			return cn(null, "预分配金额必须大于0");
		}
		if (Math.round(d(c, "balance") * 100) < fen) {
			return cn(null, "账户余额不足");
		}
		c.addProperty("balance", (Math.round(d(c, "balance") * 100) - fen) / 100.0);
		card.addProperty("accountBalance", (Math.round(d(card, "accountBalance") * 100) + fen) / 100.0);
		String time = now("yyyy-MM-dd HH:mm:ss");
		JsonObject tr = new JsonObject();
		tr.addProperty("id", String.valueOf(nextId("transfers", "id")));
		tr.addProperty("customerId", s(c, "id"));
		tr.addProperty("cardId", s(card, "cardId"));
		tr.addProperty("carNo", s(card, "carNo"));
		tr.addProperty("money", fen / 100.0);
		tr.addProperty("source", "APP");
		tr.addProperty("time", time);
		t("transfers").add(tr);
		JsonObject j = new JsonObject();
		j.addProperty("nSerial", String.valueOf(nextId("jours", "nSerial")));
		j.addProperty("cardId", s(card, "cardId"));
		j.addProperty("dAmount", fen / 100.0);
		j.addProperty("nDATE", now("yyyyMMdd"));
		j.addProperty("status", "0");
		j.addProperty("acceptId", "");
		t("jours").add(j);
		JsonObject d = new JsonObject();
		d.addProperty("nAccountBalance", d(c, "balance"));
		d.addProperty("nAccountCardBalance", d(card, "accountBalance"));
		return cn(d, "预分配成功");
	}

	// ---- card load

	List<JsonObject> openJours(JsonObject card) {
		return where("jours", j -> s(j, "cardId").equals(s(card, "cardId")) && "0".equals(s(j, "status")));
	}

	JsonObject jours(Req q) {
		JsonObject card = ownCard(q);
		if (card == null) {
			return cn(null, "卡与账户不匹配");
		}
		JsonArray a = new JsonArray();
		for (JsonObject j : openJours(card)) {
			JsonObject o = new JsonObject();
			o.addProperty("nSerial", s(j, "nSerial"));
			o.addProperty("nCustomerId", s(card, "customerId"));
			o.addProperty("nCardId", s(card, "cardId"));
			o.addProperty("dAmount", d(j, "dAmount"));
			o.addProperty("nDATE", s(j, "nDATE"));
			o.addProperty("strLoadStatus", s(j, "status"));
			a.add(o);
		}
		JsonObject d = new JsonObject();
		d.add("strJour", a);
		return cn(d, "成功");
	}

	/** The card's load that was requested but not confirmed, if any. */
	JsonObject openLoad(JsonObject card) {
		List<JsonObject> l = where("loads", x -> s(x, "cardId").equals(s(card, "cardId"))
				&& !"confirmed".equals(s(x, "status")));
		return l.isEmpty() ? null : l.get(0);
	}

	static JsonObject writeCard(JsonObject load, JsonObject card, int type) {
		JsonObject w = new JsonObject();
		w.addProperty("dMoney", load == null ? 0 : load.get("money").getAsInt());
		w.addProperty("strCardId", s(card, "cardId"));
		w.addProperty("strVehicleCode", load == null ? s(card, "carNo") : s(load, "carNo"));
		w.addProperty("strVehicleColor", load == null ? s(card, "carColor") : s(load, "carColor"));
		w.addProperty("strAcceptId", load == null ? "" : s(load, "acceptId"));
		w.addProperty("type", type);
		w.addProperty("strIcCounter", load == null ? 0 : load.get("counter").getAsInt());
		w.addProperty("dBeforeMoney", load == null ? 0 : load.get("before").getAsInt());
		return w;
	}

	/** type 0 nothing pending, 1 a load not yet confirmed (to rewrite), 2 the card is not in order, -1 unknown card. */
	JsonObject writeCardFail(Req q) {
		JsonObject card = ownCard(q);
		if (card == null) {
			JsonObject w = new JsonObject();
			w.addProperty("type", -1);
			return cn(w, "卡与账户不匹配");
		}
		if (card.get("status").getAsInt() != 1 || !where("blacklist", b -> s(b, "cardId").equals(s(card, "cardId")))
				.isEmpty()) {
			return cn(writeCard(null, card, 2), "卡状态异常");
		}
		JsonObject load = openLoad(card);
		return cn(writeCard(load, card, load == null ? 0 : 1), "成功");
	}

	JsonObject writeCardRequest(Req q) {
		JsonObject card = ownCard(q);
		if (card == null) {
			return cn(null, "卡与账户不匹配");
		}
		if (!"储值".equals(s(card, "carType")) || card.get("status").getAsInt() != 1) {
			return cn(null, "该卡不能圈存");
		}
		if (openLoad(card) != null) {
			return cn(null, "有一笔圈存未完成，请先补写");
		}
		long fen = 0;
		for (JsonObject j : openJours(card)) {
			fen += Math.round(d(j, "dAmount") * 100);
		}
		if (fen == 0) {
			return cn(null, "没有可圈存金额");
		}
		JsonObject load = new JsonObject();
		load.addProperty("acceptId", String.valueOf(nextId("loads", "acceptId")));
		load.addProperty("cardId", s(card, "cardId"));
		load.addProperty("money", fen);
		load.addProperty("before", q.num("nCardMoney", 0));
		load.addProperty("counter", q.num("strIcCounter", 0));
		load.addProperty("carNo", q.get("strVehicleCode").isEmpty() ? s(card, "carNo") : q.get("strVehicleCode"));
		load.addProperty("carColor", q.get("strVehicleColor"));
		load.addProperty("time", now("yyyy-MM-dd HH:mm:ss"));
		load.addProperty("way", "");
		load.addProperty("status", "requested");
		t("loads").add(load);
		for (JsonObject j : openJours(card)) {
			j.addProperty("status", "1");
			j.addProperty("acceptId", s(load, "acceptId"));
		}
		return cn(writeCard(load, card, 0), "成功");
	}

	/**
	 * MAC2 for a requested load, after checking MAC1 (the electronic-purse load scheme the card-side fields imply;
	 * the app's own key-derivation bytes are emptied, so no more is taken from it): session key = 3DES-EDE of the
	 * SessionKey_Seed (8 bytes as sent) under the card's 16-byte load key from data.json (the card is picked by
	 * sdiv_factor); MAC = DES CBC-MAC under the session key, zero IV, data padded with 80 00…, first 4 bytes.
	 * MAC1 covers MAC1_Data (old balance, amount, type, terminal), MAC2 covers MAC2_Data (amount, type, terminal,
	 * date, time). The amount in both must be the load's. A refused request is answered with an empty result.
	 */
	String mac2(Req q) {
		JsonObject load = find("loads", "acceptId", q.get("scircleAcceptNo"));
		JsonObject card = card(q.get("sdiv_factor"));
		try {
			byte[] seed = hex(q.get("SessionKey_Seed")), mac1Data = hex(q.get("MAC1_Data")),
					mac2Data = hex(q.get("MAC2_Data"));
			if (load == null || card == null || "confirmed".equals(s(load, "status"))
					|| !s(load, "cardId").equals(s(card, "cardId")) || seed.length != 8 || mac1Data.length < 9
					|| mac2Data.length < 5 || ByteBuffer.wrap(mac1Data, 4, 4).getInt() != load.get("money").getAsInt()
					|| ByteBuffer.wrap(mac2Data, 0, 4).getInt() != load.get("money").getAsInt()) {
				return "";
			}
			byte[] dlk = hex(s(card, "loadKey"));
			byte[] key24 = ByteBuffer.allocate(24).put(dlk).put(dlk, 0, 8).array();
			Cipher tdes = Cipher.getInstance("DESede/ECB/NoPadding");
			tdes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24, "DESede"));
			byte[] sk = tdes.doFinal(seed);
			if (!hexOf(mac(sk, mac1Data)).equalsIgnoreCase(q.get("MAC1"))) {
				return "";
			}
			load.addProperty("status", "mac");
			return hexOf(mac(sk, mac2Data));
		} catch (Exception e) {
			return "";
		}
	}

	static byte[] mac(byte[] sk, byte[] data) throws Exception {
		int n = (data.length / 8 + 1) * 8;
		byte[] padded = ByteBuffer.allocate(n).put(data).put((byte) 0x80).array();
		Cipher des = Cipher.getInstance("DES/CBC/NoPadding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sk, "DES"), new IvParameterSpec(new byte[8]));
		byte[] out = des.doFinal(padded);
		return java.util.Arrays.copyOfRange(out, n - 8, n - 4);
	}

	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	static String hexOf(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xff));
		}
		return sb.toString();
	}

	/** The card's load is done: card account and pending journals down, the card balance as the card reported it. */
	JsonObject writeCardConfirm(Req q) {
		JsonObject load = find("loads", "acceptId", q.get("strAcceptId"));
		JsonObject card = card(q.get("strCardId"));
		if (load == null || card == null || !s(load, "cardId").equals(s(card, "cardId"))
				|| !s(card, "customerId").equals(q.get("accountId"))) {
			return cn(null, "圈存记录不存在");
		}
		if ("confirmed".equals(s(load, "status"))) {
			return cn(new JsonObject(), "圈存已确认");
		}
		if (q.num("dMoney", -1) != load.get("money").getAsInt()) {
			return cn(null, "圈存金额不符");
		}
		long fen = load.get("money").getAsLong();
		load.addProperty("status", "confirmed");
		load.addProperty("tac", q.get("strTAC"));
		load.addProperty("way", q.get("C_CIRCLETYPE"));
		load.addProperty("time", now("yyyy-MM-dd HH:mm:ss"));
		card.addProperty("accountBalance", Math.max(0, Math.round(d(card, "accountBalance") * 100) - fen) / 100.0);
		card.addProperty("chipBalance", q.num("dAfterMoney", (int) (load.get("before").getAsInt() + fen)) / 100.0);
		card.addProperty("updateDate", now("yyyyMMdd"));
		card.addProperty("updateTime", Long.parseLong(now("HHmmss")));
		for (JsonObject j : where("jours", j -> s(j, "acceptId").equals(s(load, "acceptId")))) {
			j.addProperty("status", "2");
		}
		JsonObject m = new JsonObject();
		m.addProperty("account", s(card, "customerId"));
		m.addProperty("userType", 2);
		m.addProperty("sIssuer", s(card, "sIssuer"));
		m.addProperty("time", s(load, "time"));
		m.addProperty("type", "4");
		m.addProperty("content", "您的卡" + s(card, "cardId") + "圈存" + money(fen / 100.0) + "元");
		JsonObject json = new JsonObject();
		json.addProperty("cardAcountId", s(card, "cardAccountId"));
		json.addProperty("transferMeans", s(load, "way"));
		json.addProperty("transferMoney", money(fen / 100.0));
		json.addProperty("cardNo", s(card, "carNo"));
		json.addProperty("transferWay", s(load, "way"));
		m.add("json", json);
		t("messages").add(m);
		return cn(new JsonObject(), "圈存确认成功");
	}

	JsonObject cardByNo(Req q) {
		String no = q.get("nCardId").isEmpty() ? q.get("cardNo") : q.get("nCardId");
		JsonObject card = card(no);
		return card == null ? cn(null, "卡不存在") : cn(cardBean(card), "成功");
	}
}
