// Replacement of the app's SOAP backend, accounts and information calls: its state is seeded from data.json and
// changed by the calls; every reply is computed from that state and the request, in the form the app's caller parses.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Backend {

	/** A call: method, path, namespace and params; get() reads the jsonStr/jsonstr/model/json payload, then the params. */
	static class Req {
		final String method, path;
		final Map<String, String> params;
		final JsonObject json;

		Req(String method, String path, Map<String, String> params) {
			this.method = method;
			this.path = path;
			this.params = params;
			JsonObject j = null;
			for (String k : new String[] {"jsonStr", "jsonstr", "model", "json"}) {
				try {
					if (params.get(k) != null) {
						j = JsonParser.parseString(params.get(k)).getAsJsonObject();
						break;
					}
				} catch (RuntimeException e) {
					// not a JSON object: read as a plain param
				}
			}
			json = j != null ? j : new JsonObject();
		}

		String get(String k) {
			JsonElement e = json.get(k);
			if (e != null && !e.isJsonNull()) {
				return e.isJsonPrimitive() ? e.getAsString() : e.toString();
			}
			String v = params.get(k);
			return v == null ? "" : v;
		}

		int num(String k, int def) {
			try {
				return Integer.parseInt(get(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	final JsonObject db;
	final Gson gson = new Gson();

	Backend(String dataFile) throws IOException {
		try (Reader r = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			db = JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	/** The reply properties: [0] the result text, then pairs of out-param name and value. Null: no such method. */
	String[] call(Req q) {
		switch (q.method) {
			case "Login": return one(login(q));
			case "UserRegister": return one(register(q));
			case "IsExistUserName": return one(user(q.get("userName")) == null ? ok(null) : fail("用户名已经被注册过"));
			case "SendSMSBindCheck": return one(smsBindCheck(q));
			case "BindUserOrCardAccount": return one(bind(q));
			case "RelieveBind": return one(unbind(q));
			case "ResetPwd_v1": return one(resetPwd(q));
			case "UpdateUserPassword": return one(updatePwd(q));
			case "AppUpdateCustomerInfo": return one(updateCustomer(q));
			case "SearchUserName": return xml(searchUserName(q));
			case "GetUserAreaInfo": return xml(userArea(q));
			case "AccountFind": return one(accountFind(q));
			case "FindAccountBalance": return one(findBalance(q));
			case "AccountAllETC": return one(allEtc(q));
			case "GetBlackList": return one(blackList(q));
			case "GetPayInfo": return one(payInfo(q));
			case "GetMonthBillStatistics": return one(monthBill(q));
			case "ReleaseInformationDetail": return one(news(q));
			case "GetMessageInfo_v1": return one(messages(q));
			case "CityCollection": return one(ok(t("cities")));
			case "NetworkQuery": return one(outlets(q));
			case "GetBanksInfo": return one(banks());
			case "loadProducts": return one(ok(page(t("products"), o -> true, q, "pageindex", "pagesize")));
			case "RateQuery": return rateQuery(q);
			case "VersionInformation": return one(ok(version()));
			case "IsOpenLottery": return one(s(lottery(), "open"));
			case "CanLottery": return one(canLottery(q));
			case "GetLotteryResult": return one(lotteryDraw(q));
			case "OrderRecord": return one(orderRecord(q));
			case "OrderFind": return one(orderFind(q));
			case "OrderFindByOrderId": return one(orderDetail(q));
			case "CancelOrder": return one(cancelOrder(q));
			case "AppMaintainReservation": return one(maintainOrder(q));
			case "Advice": return one(advice(q));
			case "getComplaintInfo": return one(complaints(q));
			case "GetPushAliasAndTags": return one(pushAlias(q));
			case "OnlineSignFind": return one(ok(page(t("signs"), o -> s(o, "bintUserId").equals(q.get("userId")), q,
					"pageIndex", "pageSize")));
			case "OnlineSign": return one(onlineSign(q));
			case "GetCardInfoByCardAndUser": return one(cardInfoByCardAndUser(q));
			case "AppQueryCardType": return one(queryCardType(q));
			case "AppQueryCustomerCards_v1": return one(customerCards(q));
			case "AppQueryCustomerAccount": return one(customerAccount(q));
			case "AppQueryCardAccount_v1": return one(cardAccount(q));
			case "AppStorageErrorLog": return one(errorLog(q));
			default: return null;
		}
	}

	/** The version record; fileSize is the length of the update file served at its versionLoad path. */
	JsonObject version() {
		JsonObject v = db.getAsJsonObject("version").deepCopy();
		if (apk().isFile()) {
			v.addProperty("fileSize", String.valueOf(apk().length()));
		}
		return v;
	}

	/** The update file: etc.server.apk, by default the resource apk the build makes. */
	static java.io.File apk() {
		return new java.io.File(System.getProperty("etc.server.apk", "target/resources.ap_"));
	}

	// ---- reply forms

	static String[] one(Object result) {
		return new String[] {result.toString()};
	}

	/** XmlBaseWebService wants property[0] "0" and property[1] the XML; WebServiceXmlThread reads strOutXml. */
	static String[] xml(String outXml) {
		return outXml == null ? new String[] {"1", "strOutXml", ""} : new String[] {"0", "strOutXml", outXml};
	}

	/** ETC.com JSON convention: success 0 with data, or 1 with msg. */
	JsonObject ok(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("success", 0);
		o.addProperty("msg", "成功");
		if (data != null) {
			o.add("data", data);
		}
		return o;
	}

	static JsonObject fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("success", 1);
		o.addProperty("msg", msg);
		return o;
	}

	/** syncetc convention: success "成功"/"失败" with msg and data. */
	static JsonObject cn(JsonElement data, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("success", data != null ? "成功" : "失败");
		o.addProperty("msg", msg);
		o.add("data", data != null ? data : new JsonArray());
		return o;
	}

	// ---- state access

	JsonArray t(String name) {
		return db.getAsJsonArray(name);
	}

	JsonObject lottery() {
		return db.getAsJsonObject("lottery");
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static double d(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
	}

	JsonObject find(String table, String key, String value) {
		for (JsonElement e : t(table)) {
			if (s(e.getAsJsonObject(), key).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	List<JsonObject> where(String table, Predicate<JsonObject> p) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : t(table)) {
			if (p.test(e.getAsJsonObject())) {
				l.add(e.getAsJsonObject());
			}
		}
		return l;
	}

	JsonObject user(String name) {
		return name.isEmpty() ? null : find("users", "userName", name);
	}

	JsonObject customer(String id) {
		return find("customers", "id", id);
	}

	/** A card by card number (16 digits, or 20 with the issuer), or by card-account id. */
	JsonObject card(String no) {
		JsonObject c = find("cards", "cardId", no);
		if (c == null && no.length() == 20) {
			c = find("cards", "cardId", no.substring(4));
		}
		return c != null ? c : find("cards", "cardAccountId", no);
	}

	/** The cards an id stands for: a customer's cards, one card account, or what a registered user is bound to. */
	List<JsonObject> cardsOf(String id) {
		if (customer(id) != null) {
			return where("cards", c -> s(c, "customerId").equals(id));
		}
		JsonObject c = find("cards", "cardAccountId", id);
		if (c != null) {
			List<JsonObject> l = new ArrayList<JsonObject>();
			l.add(c);
			return l;
		}
		JsonObject u = find("users", "userId", id);
		if (u != null && !"0".equals(s(u, "accountId"))) {
			return cardsOf(s(u, "accountId"));
		}
		if (u != null && !"0".equals(s(u, "cardAccountId"))) {
			return cardsOf(s(u, "cardAccountId"));
		}
		return new ArrayList<JsonObject>();
	}

	/** The customer an id stands for: itself, a card account's owner, or the account a registered user is bound to. */
	JsonObject customerOf(String id) {
		JsonObject c = customer(id);
		if (c != null) {
			return c;
		}
		JsonObject card = find("cards", "cardAccountId", id);
		if (card != null) {
			return customer(s(card, "customerId"));
		}
		JsonObject u = find("users", "userId", id);
		if (u == null) {
			return null;
		}
		return !"0".equals(s(u, "accountId")) ? customer(s(u, "accountId")) : customerOf(s(u, "cardAccountId"));
	}

	static boolean has(List<JsonObject> cards, String cardId) {
		for (JsonObject c : cards) {
			if (s(c, "cardId").equals(cardId)) {
				return true;
			}
		}
		return false;
	}

	/** Rows matching p, newest first when they carry a time, cut to the page (1-based index; 0 counts as 1). */
	JsonArray page(JsonArray table, Predicate<JsonObject> p, Req q, String indexKey, String sizeKey) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : table) {
			if (p.test(e.getAsJsonObject())) {
				l.add(e.getAsJsonObject());
			}
		}
		return page(l, q.num(indexKey, 1), q.num(sizeKey, 15));
	}

	static JsonArray page(List<JsonObject> l, int index, int size) {
		JsonArray a = new JsonArray();
		int from = (Math.max(index, 1) - 1) * size;
		for (int i = from; i < l.size() && i < from + size; i++) {
			a.add(l.get(i));
		}
		return a;
	}

	static String money(double yuan) {
		return String.format(Locale.ROOT, "%.2f", yuan);
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date());
	}

	int nextId(String table, String key) {
		long max = 0;
		for (JsonElement e : t(table)) {
			max = Math.max(max, Long.parseLong(s(e.getAsJsonObject(), key)));
		}
		return (int) max + 1;
	}

	static String xmlText(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		return m.find() ? EtcServer.unescape(m.group(1)) : "";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- accounts

	JsonObject login(Req q) {
		String name = q.get("userInfo"), pwd = q.get("pwd");
		JsonObject data = new JsonObject();
		switch (q.get("type")) {
			case "1": {
				JsonObject u = user(name);
				if (u == null || !s(u, "pswd").equalsIgnoreCase(pwd)) {
					return fail("用户名或密码错误");
				}
				userData(data, s(u, "userId"), s(u, "userName"), s(u, "enrollName"), s(u, "pswd"), s(u, "accountId"),
						s(u, "cardAccountId"), s(u, "mobile"), s(u, "address"), s(u, "email"));
				break;
			}
			case "2": {
				JsonObject c = customer(name);
				if (c == null) {
					c = find("customers", "credentialsNo", name);
				}
				if (c == null || !s(c, "pswd").equalsIgnoreCase(pwd)) {
					return fail("账号或密码错误");
				}
				userData(data, s(c, "id"), s(c, "name"), s(c, "name"), s(c, "pswd"), s(c, "id"), "0", s(c, "mobile"),
						s(c, "address"), s(c, "email"));
				break;
			}
			case "3":
			case "4": {
				JsonObject c = "3".equals(q.get("type")) ? card(name) : find("cards", "carNo", name);
				if (c == null || !s(c, "pswd").equalsIgnoreCase(pwd)) {
					return fail("卡号或密码错误");
				}
				JsonObject owner = customer(s(c, "customerId"));
				userData(data, s(c, "cardAccountId"), s(c, "carNo"), s(c, "carNo"), s(c, "pswd"), "0",
						s(c, "cardAccountId"), owner == null ? "" : s(owner, "mobile"), "", "");
				break;
			}
			default:
				return fail("登录类型错误");
		}
		if (!"0".equals(s(data, "accountId"))) {
			data.add("userAccountInfo", userAccountInfo(customer(s(data, "accountId"))));
		} else if (!"0".equals(s(data, "cardAccountId"))) {
			data.add("cardAccountInfo", cardAccountInfo(card(s(data, "cardAccountId"))));
		}
		return ok(data);
	}

	static void userData(JsonObject d, String... v) {
		String[] k = {"userId", "userName", "enrollName", "userPswd", "accountId", "cardAccountId", "userMobile",
				"userAddress", "userEmail"};
		for (int i = 0; i < k.length; i++) {
			d.addProperty(k[i], v[i]);
		}
	}

	static JsonObject userAccountInfo(JsonObject c) {
		JsonObject o = new JsonObject();
		o.addProperty("accountAddress", s(c, "address"));
		o.addProperty("accountEmail", s(c, "email"));
		o.addProperty("accountMobile", s(c, "mobile"));
		o.addProperty("availableMoney", money(d(c, "balance")));
		o.addProperty("contacts", s(c, "contacts"));
		o.addProperty("credentialsNo", s(c, "credentialsNo"));
		o.addProperty("credentialsType", s(c, "credentialsType"));
		o.addProperty("n_customer_id", s(c, "id"));
		o.addProperty("vc_customer_name", s(c, "name"));
		o.addProperty("userType", c.get("userType").getAsInt());
		o.addProperty("n_open_date", s(c, "openDate"));
		o.addProperty("zipCode", s(c, "zipCode"));
		o.addProperty("thePhone", s(c, "thePhone"));
		o.addProperty("carType", s(c, "carType"));
		return o;
	}

	static JsonObject cardAccountInfo(JsonObject c) {
		JsonObject o = new JsonObject();
		o.addProperty("sIssuer", s(c, "sIssuer"));
		o.addProperty("carColor", s(c, "carColor"));
		o.addProperty("cardAcountId", s(c, "cardAccountId"));
		o.addProperty("cardId", s(c, "cardId"));
		o.addProperty("carType", s(c, "carType"));
		o.addProperty("carId", s(c, "carId"));
		o.addProperty("carNo", s(c, "carNo"));
		o.addProperty("n_update_date", s(c, "updateDate"));
		o.addProperty("n_update_time", s(c, "updateTime"));
		o.addProperty("n_customer_id", s(c, "customerId"));
		o.addProperty("distributionMoney", money(d(c, "accountBalance")));
		o.addProperty("cardAcountPswod", s(c, "pswd"));
		return o;
	}

	JsonObject register(Req q) {
		String name = q.get("userName");
		if (name.isEmpty() || q.get("userPswd").isEmpty()) {
			return fail("用户名和密码不能为空");
		}
		if (user(name) != null) {
			return fail("用户名已经被注册过");
		}
		JsonObject u = new JsonObject();
		u.addProperty("userId", String.valueOf(nextId("users", "userId")));
		u.addProperty("userName", name);
		u.addProperty("enrollName", q.get("enrollName").isEmpty() ? name : q.get("enrollName"));
		u.addProperty("pswd", q.get("userPswd").toUpperCase(Locale.ROOT));
		for (String k : new String[] {"mobile", "address", "email"}) {
			u.addProperty(k, "");
		}
		u.addProperty("accountId", "0");
		u.addProperty("cardAccountId", "0");
		t("users").add(u);
		return ok(null);
	}

	/** The customer or card a bind, SMS check or reset names, or null when the details don't match. */
	JsonObject bindTarget(Req q, String type) {
		if ("1".equals(type)) {
			JsonObject c = find("customers", "credentialsNo", q.get("credentialsNo"));
			String name = q.get("customerName").isEmpty() ? q.get("userName") : q.get("customerName");
			return c != null && (name.isEmpty() || s(c, "name").equals(name)) ? c : null;
		}
		JsonObject c = card(q.get("etcNo"));
		return c != null && s(c, "carNo").equalsIgnoreCase(q.get("carNo")) ? c : null;
	}

	JsonObject smsBindCheck(Req q) {
		JsonObject target = bindTarget(q, q.get("type"));
		if (target == null) {
			return fail("账户信息不匹配");
		}
		JsonObject owner = target.has("cardAccountId") ? customer(s(target, "customerId")) : target;
		if (owner == null || !s(owner, "mobile").equals(q.get("mobile"))) {
			return fail("手机号码与预留号码不一致");
		}
		return ok(null);
	}

	JsonObject bind(Req q) {
		JsonObject u = user(q.get("userName"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (!"0".equals(s(u, "accountId")) || !"0".equals(s(u, "cardAccountId"))) {
			return fail("该用户已绑定账户，请先解除绑定");
		}
		String type = q.get("type");
		JsonObject target = bindTarget(q, type);
		if (target == null) {
			return fail("账户信息不匹配");
		}
		if ("1".equals(type)) {
			u.addProperty("accountId", s(target, "id"));
		} else {
			u.addProperty("cardAccountId", s(target, "cardAccountId"));
		}
		return ok(null);
	}

	JsonObject unbind(Req q) {
		JsonObject u = user(q.get("userName"));
		if (u == null || "0".equals(s(u, "accountId")) && "0".equals(s(u, "cardAccountId"))) {
			return fail("未绑定账户");
		}
		u.addProperty("accountId", "0");
		u.addProperty("cardAccountId", "0");
		return ok(null);
	}

	JsonObject resetPwd(Req q) {
		JsonObject target = bindTarget(q, "1".equals(q.get("type")) ? "1" : "2");
		if (target == null || "2".equals(q.get("type")) && !q.get("sIssuer").isEmpty()
				&& !s(target, "sIssuer").equals(q.get("sIssuer"))) {
			return fail("账户信息不匹配");
		}
		target.addProperty("pswd", q.get("newPwd").toUpperCase(Locale.ROOT));
		return ok(null);
	}

	JsonObject updatePwd(Req q) {
		JsonObject u = user(q.get("userName"));
		if (u == null || !s(u, "pswd").equalsIgnoreCase(q.get("oldUserPswd"))) {
			return fail("原密码错误");
		}
		u.addProperty("pswd", q.get("newUserPswd").toUpperCase(Locale.ROOT));
		return ok(null);
	}

	JsonObject updateCustomer(Req q) {
		JsonObject c = customer(q.params.getOrDefault("accountId", ""));
		if (c == null) {
			return cn(null, "客户不存在");
		}
		String[][] map = {{"strAddress", "address"}, {"strLinkMan", "contacts"}, {"strLinkPhone", "thePhone"},
				{"strMobile", "mobile"}, {"strPostalCode", "zipCode"}};
		for (String[] m : map) {
			if (q.json.has(m[0])) {
				c.addProperty(m[1], q.get(m[0]));
			}
		}
		JsonObject o = cn(new JsonObject(), "修改成功");
		o.remove("data");
		return o;
	}

	String searchUserName(Req q) {
		String in = q.get("strInXml"), carNo = xmlText(in, "CarNo"), mobile = xmlText(in, "Mobile");
		for (JsonElement e : t("users")) {
			JsonObject u = e.getAsJsonObject();
			if (!s(u, "mobile").equals(mobile)) {
				continue;
			}
			for (JsonObject c : cardsOf(s(u, "userId"))) {
				if (s(c, "carNo").equalsIgnoreCase(carNo)) {
					return "<root><RetCode>0</RetCode><RetMsg>" + esc("<Name>" + esc(s(u, "userName")) + "</Name>")
							+ "</RetMsg></root>";
				}
			}
		}
		return "<root><RetCode>1</RetCode><RetMsg>未找到绑定该车辆和手机号的用户</RetMsg></root>";
	}

	String userArea(Req q) {
		JsonObject c = customerOf(xmlText(q.get("strInXml"), "AccountId"));
		if (c == null) {
			return null;
		}
		JsonObject city = find("cities", "CityId", s(c, "cityId"));
		return "<root><cityId>" + s(c, "cityId") + "</cityId><cityName>" + esc(city == null ? "" : s(city, "CityTitle"))
				+ "</cityName><contact>" + esc(s(c, "contacts")) + "</contact><contactPhone>" + esc(s(c, "mobile"))
				+ "</contactPhone></root>";
	}

	// ---- account and card queries

	/** yyyy-M-d (unpadded) to yyyy-MM-dd; "" stays "". */
	static String day(String ymd) {
		String[] p = ymd.trim().split("-");
		return p.length == 3 ? String.format(Locale.ROOT, "%s-%02d-%02d", p[0], Integer.parseInt(p[1]),
				Integer.parseInt(p[2])) : "";
	}

	JsonObject accountFind(Req q) {
		String id = q.get("cardId"), from = day(q.get("rechargeMinTime")), to = day(q.get("rechargeMaxTime"));
		List<JsonObject> cards = cardsOf(id);
		JsonObject owner = customer(id);
		Predicate<JsonObject> inTime = o -> (from.isEmpty() || s(o, "time").compareTo(from) >= 0)
				&& (to.isEmpty() || s(o, "time").substring(0, 10).compareTo(to) <= 0);
		List<JsonObject> cz = new ArrayList<JsonObject>(), yfp = new ArrayList<JsonObject>(),
				yfp4 = new ArrayList<JsonObject>(), qc = new ArrayList<JsonObject>();
		for (JsonObject r : desc(where("recharges", r -> inTime.test(r) && (owner != null
				? s(r, "accountId").equals(id) : cards.size() == 1 && s(r, "accountId").equals(s(cards.get(0),
						"cardAccountId")))))) {
			JsonObject o = new JsonObject();
			o.addProperty("rechargeTime", s(r, "time"));
			o.addProperty("rechargeMoney", money(d(r, "money")));
			o.addProperty("rechargeSource", s(r, "source"));
			o.addProperty("rechargeMethods", s(r, "methods"));
			cz.add(o);
		}
		for (JsonObject r : desc(where("transfers", r -> inTime.test(r) && has(cards, s(r, "cardId"))))) {
			JsonObject o = new JsonObject();
			o.addProperty("allocationTime", s(r, "time"));
			o.addProperty("allocationMoney", money(d(r, "money")));
			o.addProperty("allocationSource", s(r, "source"));
			o.addProperty("allocationId", s(r, "id"));
			o.addProperty("carNo", s(r, "carNo"));
			o.addProperty("allocationType", "预分配成功");
			yfp.add(o);
			yfp4.add(transferRow(s(r, "time"), d(r, "money"), s(r, "source"), s(r, "id"), s(r, "carNo")));
		}
		for (JsonObject r : desc(where("loads", r -> inTime.test(r) && "confirmed".equals(s(r, "status"))
				&& has(cards, s(r, "cardId"))))) {
			qc.add(transferRow(s(r, "time"), d(r, "money") / 100, s(r, "way"), s(r, "acceptId"), s(r, "carNo")));
		}
		int index = q.num("pageindex", 1), size = q.num("pagesize", 15);
		switch (q.get("accountType")) {
			case "1": return ok(page(cz, index, size));
			case "2": return ok(page(yfp, index, size));
			case "3": return ok(page(qc, index, size));
			default:
				JsonObject all = new JsonObject();
				all.add("jsonDataCZ", page(cz, index, size));
				all.add("jsonDataYFP", page(yfp4, index, size));
				all.add("jsonDataQC", page(qc, index, size));
				return ok(all);
		}
	}

	static JsonObject transferRow(String time, double yuan, String means, String id, String carNo) {
		JsonObject o = new JsonObject();
		o.addProperty("transferTime", time);
		o.addProperty("transferMoney", money(yuan));
		o.addProperty("transferMeans", means);
		o.addProperty("transferId", id);
		o.addProperty("carNo", carNo);
		return o;
	}

	static List<JsonObject> desc(List<JsonObject> l) {
		l.sort((a, b) -> s(b, "time").compareTo(s(a, "time")));
		return l;
	}

	JsonObject findBalance(Req q) {
		String id = q.get("accountId");
		JsonObject c = "2".equals(q.get("cardType")) ? find("cards", "cardAccountId", id) : customer(id);
		if (c == null) {
			return fail("账户不存在");
		}
		JsonObject o = new JsonObject();
		o.addProperty("availableMoney", d(c, c.has("cardAccountId") ? "accountBalance" : "balance"));
		return ok(o);
	}

	JsonObject allEtc(Req q) {
		JsonArray a = new JsonArray();
		for (JsonObject c : cardsOf(q.get("accountId"))) {
			JsonObject o = new JsonObject();
			o.addProperty("sIssuer", s(c, "sIssuer"));
			o.addProperty("cardId", s(c, "cardId"));
			o.addProperty("cardMoney", money(d(c, "chipBalance")));
			o.addProperty("carNo", s(c, "carNo"));
			o.addProperty("carColor", s(c, "carColor"));
			a.add(o);
		}
		return ok(a);
	}

	JsonObject blackList(Req q) {
		List<JsonObject> cards = cardsOf(q.get("userInfo"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject b : where("blacklist", b -> has(cards, s(b, "cardId")))) {
			JsonObject c = card(s(b, "cardId"));
			JsonObject o = b.deepCopy();
			o.addProperty("accountId", s(c, "customerId"));
			o.addProperty("carNo", s(c, "carNo"));
			rows.add(o);
		}
		return ok(page(rows, q.num("pageindex", 1), q.num("pagesize", 15)));
	}

	List<JsonObject> passes(List<JsonObject> cards, String from, String to) {
		List<JsonObject> l = where("passes", p -> has(cards, s(p, "cardId")) && s(p, "date").compareTo(from) >= 0
				&& s(p, "date").compareTo(to) <= 0);
		l.sort((a, b) -> (s(b, "date") + String.format("%06d", b.get("time").getAsInt()))
				.compareTo(s(a, "date") + String.format("%06d", a.get("time").getAsInt())));
		return l;
	}

	JsonObject payInfo(Req q) {
		List<JsonObject> cards = "3".equals(q.get("type")) ? single(card(q.get("account"))) : cardsOf(q.get("account"));
		String ym = q.get("yearmonth");
		String from = q.get("start").isEmpty() ? ym + "01" : q.get("start");
		String to = q.get("end").isEmpty() ? ym + "31" : q.get("end");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		double total = 0;
		for (JsonObject p : passes(cards, from, to)) {
			JsonObject o = new JsonObject();
			o.addProperty("n_trans_date", s(p, "date"));
			o.addProperty("n_trans_time", p.get("time").getAsInt());
			o.addProperty("d_toll", money(d(p, "toll")));
			o.addProperty("vc_en_station", s(p, "en"));
			o.addProperty("vc_ex_station", s(p, "ex"));
			o.addProperty("vc_vehicle_code", s(p, "carNo"));
			rows.add(o);
			total += d(p, "toll");
		}
		JsonObject o = ok(page(rows, q.num("pageIndex", 1), q.num("pageSize", 15)));
		o.addProperty("msg", money(total));
		return o;
	}

	static List<JsonObject> single(JsonObject c) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		if (c != null) {
			l.add(c);
		}
		return l;
	}

	JsonObject monthBill(Req q) {
		String ym = q.get("yearmonth");
		List<JsonObject> bills = new ArrayList<JsonObject>();
		double sum = 0;
		for (JsonObject c : cardsOf(q.get("account"))) {
			double m = 0;
			for (JsonObject p : passes(single(c), ym + "01", ym + "31")) {
				m += d(p, "toll");
			}
			JsonObject o = new JsonObject();
			o.addProperty("monthBill", money(m));
			o.addProperty("carColor", s(c, "carColor"));
			o.addProperty("carNo", s(c, "carNo"));
			o.addProperty("etcId", s(c, "cardId"));
			bills.add(o);
			sum += m;
		}
		JsonObject data = new JsonObject();
		data.addProperty("sum", Double.parseDouble(money(sum)));
		data.add("carsBill", page(bills, q.num("pageIndex", 1), q.num("pageSize", 15)));
		return ok(data);
	}

	JsonObject news(Req q) {
		List<JsonObject> rows = desc2(where("news", n -> s(n, "type").equals(q.get("informationType"))), "createDate");
		JsonArray a = page(rows, q.num("pageindex", 1), q.num("pagesize", 15));
		for (JsonElement e : a) {
			e.getAsJsonObject().remove("type");
		}
		return ok(a);
	}

	static List<JsonObject> desc2(List<JsonObject> l, String key) {
		List<JsonObject> copy = new ArrayList<JsonObject>();
		for (JsonObject o : l) {
			copy.add(o.deepCopy());
		}
		copy.sort((a, b) -> s(b, key).compareTo(s(a, key)));
		return copy;
	}

	JsonObject messages(Req q) {
		String type = q.get("type");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject m : desc(where("messages", m -> s(m, "account").equals(q.get("userInfo"))
				&& ("0".equals(type) || type.isEmpty() || s(m, "type").equals(type))))) {
			JsonObject o = new JsonObject();
			o.addProperty("userId", s(m, "account"));
			o.addProperty("sIssuer", s(m, "sIssuer"));
			o.addProperty("messageTime", s(m, "time"));
			o.addProperty("messageType", s(m, "type"));
			o.addProperty("messageContent", s(m, "content"));
			o.addProperty("messageJson", m.get("json").toString());
			rows.add(o);
		}
		return ok(page(rows, q.num("pageindex", 1), q.num("pagesize", 15)));
	}

	JsonObject outlets(Req q) {
		String city = q.get("cityid"), bank = q.get("bankId"), carType = q.get("carType");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject b : where("outlets", b -> ("-1".equals(city) || city.isEmpty() || s(b, "cityId").equals(city))
				&& ("0".equals(bank) || bank.isEmpty() || s(b, "bankId").equals(bank))
				&& (carType.isEmpty() || s(b, "carType").equals(carType)))) {
			JsonObject o = b.deepCopy();
			JsonObject c = find("cities", "CityId", s(b, "cityId"));
			o.addProperty("CityTitle", c == null ? "" : s(c, "CityTitle"));
			rows.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("branch", page(rows, q.num("pageindex", 1), q.num("pagesize", 15)));
		return ok(data);
	}

	JsonObject banks() {
		JsonObject o = ok(null);
		o.add("banks", t("banks"));
		return o;
	}

	String[] rateQuery(Req q) {
		String in = q.get("strInXml"), type = xmlText(in, "SearchType");
		JsonArray a = new JsonArray();
		if ("GetRoad".equals(type)) {
			a = t("roads");
		} else if ("GetTollStation".equals(type)) {
			for (JsonObject st : where("stations", st -> s(st, "roadId").equals(xmlText(in, "RoadId")))) {
				JsonObject o = new JsonObject();
				o.addProperty("n_station_id", s(st, "n_station_id"));
				o.addProperty("c_station_name", s(st, "c_station_name"));
				a.add(o);
			}
		} else if ("GetRate".equals(type)) {
			// one route per rates row, as the app's RateEntity; its fees are classes 1-4, 6 and 7
			for (JsonObject r : where("rates", r -> s(r, "from").equals(xmlText(in, "StartStationId"))
					&& s(r, "to").equals(xmlText(in, "EndStationId")))) {
				JsonObject from = find("stations", "n_station_id", s(r, "from")), to = find("stations", "n_station_id", s(r, "to"));
				JsonObject o = new JsonObject();
				o.addProperty("startStation", s(from, "c_station_name"));
				o.addProperty("endStation", s(to, "c_station_name"));
				o.addProperty("roadId", s(from, "roadId"));
				o.addProperty("length", s(r, "length"));
				o.addProperty("strPath", s(r, "path"));
				JsonArray cars = new JsonArray();
				for (JsonElement fee : r.getAsJsonArray("fees")) {
					JsonObject c = new JsonObject();
					c.addProperty("start", s(o, "startStation"));
					c.addProperty("end", s(o, "endStation"));
					c.addProperty("passMoney", fee.getAsDouble());
					c.addProperty("roadId", Integer.parseInt(s(from, "roadId")));
					cars.add(c);
				}
				o.add("carsDetailList", cars);
				a.add(o);
			}
		} else {
			return xml("<root><RetCode>1</RetCode><RetMsg>不支持的查询类型</RetMsg></root>");
		}
		return xml("<root><RetCode>0</RetCode><RetMsg><![CDATA[" + a + "]]></RetMsg></root>");
	}

	// ---- lottery

	JsonObject lotteryRecord(String nick) {
		for (JsonElement e : lottery().getAsJsonArray("records")) {
			if (s(e.getAsJsonObject(), "NickName").equals(nick)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	JsonObject canLottery(Req q) {
		JsonObject r = lotteryRecord(q.get("nickName"));
		JsonObject o = new JsonObject();
		if (!"1".equals(s(lottery(), "open"))) {
			o.addProperty("success", "0");
			o.addProperty("data", "活动结束");
		} else if (r != null && !s(r, "LotteryName").isEmpty()) {
			o.addProperty("success", "0");
			JsonObject data = new JsonObject();
			for (String k : new String[] {"LotteryName", "Phone", "CarNo"}) {
				data.addProperty(k, s(r, k));
			}
			o.add("data", data);
		} else {
			o.addProperty("success", "1");
			o.addProperty("msg", "可以抽奖");
		}
		return o;
	}

	/** GetLotteryResult answers a plain code: 0 closed, 1 tries used up, 7 already won, 3 won, 2 lost. */
	String lotteryDraw(Req q) {
		JsonObject l = lottery();
		if (!"1".equals(s(l, "open"))) {
			return "0";
		}
		String nick = q.get("NickName");
		JsonObject r = lotteryRecord(nick);
		if (r == null) {
			r = new JsonObject();
			r.addProperty("NickName", nick);
			r.addProperty("tries", 0);
			r.addProperty("LotteryName", "");
			l.getAsJsonArray("records").add(r);
		}
		if (!s(r, "LotteryName").isEmpty()) {
			return "7";
		}
		if (r.get("tries").getAsInt() >= l.get("maxTries").getAsInt()) {
			return "1";
		}
		r.addProperty("tries", r.get("tries").getAsInt() + 1);
		int draws = l.has("draws") ? l.get("draws").getAsInt() + 1 : 1;
		l.addProperty("draws", draws);
		if (draws % l.get("winEvery").getAsInt() != 0) {
			return "2";
		}
		r.addProperty("LotteryName", s(l, "prize"));
		r.addProperty("Phone", q.get("Phone"));
		r.addProperty("CarNo", q.get("CarNo"));
		return "3";
	}

	// ---- appointments, complaints, signing, push

	JsonObject orderRecord(Req q) {
		if (q.get("orderName").isEmpty() || q.get("thePhone").isEmpty() || !q.json.has("cars")) {
			return fail("预约信息不完整");
		}
		JsonObject o = q.json.deepCopy();
		o.addProperty("orderId", nextId("orders", "orderId"));
		o.addProperty("writeTime", now("yyyy/MM/dd HH:mm:ss"));
		o.addProperty("status", 0);
		t("orders").add(o);
		JsonObject data = new JsonObject();
		data.addProperty("writeTime", s(o, "writeTime"));
		data.addProperty("orderId", o.get("orderId").getAsInt());
		JsonObject r = ok(data);
		r.addProperty("msg", "预约成功");
		return r;
	}

	JsonObject orderFind(Req q) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : desc2(where("orders", o -> s(o, "userId").equals(q.get("accountNumber"))
				&& o.get("status").getAsInt() == 0), "writeTime")) {
			JsonObject r = new JsonObject();
			r.addProperty("orderId", s(o, "orderId"));
			r.addProperty("writeTime", s(o, "writeTime"));
			rows.add(r);
		}
		return ok(page(rows, q.num("pageIndex", 1), q.num("pageSize", 15)));
	}

	JsonObject orderDetail(Req q) {
		JsonObject o = find("orders", "orderId", q.get("orderId"));
		if (o == null) {
			return fail("预约不存在");
		}
		JsonObject b = find("outlets", "branchId", s(o, "branchId"));
		JsonObject d = new JsonObject();
		d.addProperty("OrderType", o.get("orderType").getAsInt() == 2 ? "企业" : "个人");
		d.addProperty("ThePhone", s(o, "thePhone"));
		d.addProperty("OrderName", s(o, "orderName"));
		d.addProperty("CertificateNo", s(o, "certificateNo"));
		d.addProperty("OrderAddress", s(o, "orderAddress"));
		d.addProperty("ContactPeople", s(o, "contactPeople"));
		d.addProperty("OrderId", s(o, "orderId"));
		d.addProperty("OrderTime", s(o, "orderTime"));
		d.addProperty("BranchName", b == null ? "" : s(b, "branchName"));
		d.add("CarMessage", o.get("cars"));
		return ok(d);
	}

	JsonObject cancelOrder(Req q) {
		JsonObject o = find("orders", "orderId", q.get("orderId"));
		if (o == null || o.get("status").getAsInt() != 0) {
			return fail("预约不存在或已取消");
		}
		o.addProperty("status", 1);
		return ok(null);
	}

	JsonObject maintainOrder(Req q) {
		JsonObject o = find("orders", "orderId", q.get("orderId"));
		if (o == null || o.get("status").getAsInt() != 0) {
			return fail("预约不存在或已取消");
		}
		for (Map.Entry<String, JsonElement> e : q.json.entrySet()) {
			if (!e.getKey().equals("orderId")) {
				o.add(e.getKey(), e.getValue());
			}
		}
		return ok(null);
	}

	JsonObject advice(Req q) {
		if (q.get("complaintContent").trim().isEmpty()) {
			return fail("内容不能为空");
		}
		JsonObject c = new JsonObject();
		c.addProperty("complaintId", nextId("complaints", "complaintId"));
		c.addProperty("userId", q.get("userId"));
		c.addProperty("userType", q.num("userType", 1));
		c.addProperty("complaintTime", now("yyyy-MM-dd HH:mm:ss"));
		c.addProperty("complaintContent", q.get("complaintContent"));
		c.addProperty("handle", "");
		c.addProperty("contact", q.get("contact"));
		c.addProperty("cityId", q.num("complaintArea", -1));
		c.addProperty("contactNumber", q.get("contactNumber"));
		c.addProperty("complaintType", q.num("type", 1));
		c.addProperty("business", q.get("business"));
		t("complaints").add(c);
		return ok(null);
	}

	JsonObject complaints(Req q) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : desc2(where("complaints", c -> s(c, "userId").equals(q.get("userId"))
				&& s(c, "userType").equals(q.get("type"))), "complaintTime")) {
			JsonObject city = find("cities", "CityId", s(c, "cityId"));
			c.addProperty("cityTitle", city == null ? "" : s(city, "CityTitle"));
			c.remove("userId");
			c.remove("userType");
			c.remove("cityId");
			rows.add(c);
		}
		return ok(page(rows, q.num("pageIndex", 1), q.num("pageSize", 15)));
	}

	JsonObject onlineSign(Req q) {
		if (!where("signs", g -> s(g, "strCarNo").equals(q.get("carNo"))).isEmpty()) {
			JsonObject o = fail("该车辆已签约");
			o.addProperty("success", 2);
			return o;
		}
		JsonObject r = ok(null);
		r.addProperty("data", java.util.Base64.getEncoder().encodeToString(q.json.toString()
				.getBytes(StandardCharsets.UTF_8)));
		return r;
	}

	JsonObject pushAlias(Req q) {
		String id = q.get("userId").isEmpty() ? q.get("accountId") : q.get("userId");
		JsonObject d = new JsonObject();
		d.addProperty("alias", q.get("type") + "_" + id);
		JsonArray tags = new JsonArray();
		JsonObject c = customerOf(id);
		if (c != null) {
			tags.add("city_" + s(c, "cityId"));
		}
		d.add("tags", tags);
		return ok(d);
	}

	JsonObject errorLog(Req q) {
		if (!db.has("errorLogs")) {
			db.add("errorLogs", new JsonArray());
		}
		t("errorLogs").add(q.json);
		return ok(null);
	}

	// ---- card account queries (syncetc and ETCMoney.asmx)

	JsonObject cardInfoByCardAndUser(Req q) {
		String id = q.get("accountId");
		JsonObject c = "3".equals(q.get("accountType")) ? find("cards", "cardAccountId", id) : card(q.get("cardNo"));
		if (c == null || "2".equals(q.get("accountType")) && !s(c, "customerId").equals(id)) {
			return fail("卡与账户不匹配");
		}
		JsonObject o = new JsonObject();
		o.addProperty("cardNo", s(c, "cardId"));
		o.addProperty("sIssuer", s(c, "sIssuer"));
		o.addProperty("balance", Math.round(d(c, "chipBalance") * 100));
		return ok(o);
	}

	/** The card nCardId names when it belongs to customer accountId, else null. */
	JsonObject ownCard(Req q) {
		JsonObject c = card(q.get("nCardId"));
		return c != null && s(c, "customerId").equals(q.get("accountId")) ? c : null;
	}

	JsonObject queryCardType(Req q) {
		JsonObject c = ownCard(q);
		if (c == null) {
			return cn(null, "卡与账户不匹配");
		}
		if (!"储值".equals(s(c, "carType")) || c.get("status").getAsInt() != 1) {
			return cn(null, "该卡不是有效的储值卡，不能圈存");
		}
		return cn(new JsonObject(), "成功");
	}

	static JsonObject cardBean(JsonObject c) {
		JsonObject o = new JsonObject();
		o.addProperty("nCustomerId", s(c, "customerId"));
		o.addProperty("strCardId", s(c, "cardId"));
		o.addProperty("nAccountBalance", d(c, "chipBalance"));
		o.addProperty("nAccountCardBalance", d(c, "accountBalance"));
		o.addProperty("strStatus", c.get("status").getAsInt());
		o.addProperty("nUpdateDate", s(c, "updateDate"));
		o.addProperty("nUpdateTime", c.get("updateTime").getAsLong());
		o.addProperty("strVehicleCode", s(c, "carNo"));
		o.addProperty("nAccountKQCBalance", d(c, "accountBalance"));
		o.addProperty("sIssuer", s(c, "sIssuer"));
		return o;
	}

	JsonObject customerCards(Req q) {
		if (customer(q.get("accountId")) == null) {
			return cn(null, "客户不存在");
		}
		JsonArray a = new JsonArray();
		for (JsonObject c : cardsOf(q.get("accountId"))) {
			a.add(cardBean(c));
		}
		JsonObject d = new JsonObject();
		d.add("strCards", a);
		return cn(d, "成功");
	}

	JsonObject customerAccount(Req q) {
		JsonObject c = customer(q.get("accountId"));
		if (c == null) {
			return cn(null, "客户不存在");
		}
		JsonObject o = new JsonObject();
		o.addProperty("nCustomerId", s(c, "id"));
		o.addProperty("nAccountBalance", d(c, "balance"));
		o.addProperty("nUpdateDate", now("yyyyMMdd"));
		o.addProperty("nUpdateTime", now("HHmmss"));
		return cn(o, "成功");
	}

	JsonObject cardAccount(Req q) {
		JsonObject c = ownCard(q);
		return c == null ? cn(null, "卡与账户不匹配") : cn(cardBean(c), "成功");
	}
}
