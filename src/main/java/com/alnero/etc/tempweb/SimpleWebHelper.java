/*
 * Wraps single SOAP web-service methods for card top-up, card queries and account queries. Each
 * method builds a ContentValues holding the current account id and the card fields, plus an
 * uppercase MD5 strKey over the account id (some methods also hash the card number and amount)
 * joined to a fixed suffix, and sends it through WebServiceHelper. The do* methods block on
 * WebServiceHelper.doCall and return either a parsed result or an error String, so callers must
 * test the runtime type. The call* methods set WebServiceHelper.METHOD, start an AsyncTask, return
 * its key and pass the result to a typed callback. Server replies are JSON strings with success,
 * msg and data fields, which cutJsonData and isSuccess unpack.
 */
package com.alnero.etc.tempweb;

import android.content.ContentValues;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.NFC.NFCHelper;
import com.alnero.etc.activity.quancun.QuanCunHelper;
import com.alnero.etc.activity.quancun.QuancunContext;
import com.alnero.etc.base.BaseContext;
import com.alnero.etc.webbean.CardAccount;
import com.alnero.etc.webbean.CardJour;
import com.alnero.etc.webbean.CustomerAccount;
import com.alnero.etc.webbean.CustomerStatus;
import com.alnero.etc.webbean.WriteCard;
import com.alnero.support.utils.ConvertUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: SimpleWebHelper Description: 对应特定含义的webservice接口辅助类
 * 
 */
public class SimpleWebHelper {

	// 查询圈存卡类型
	public static String doQueryCardType(String nCardId, String sIssuer)
			throws JSONException {
		ContentValues params = new ContentValues();
		String accountId = BaseContext.getUserAccountId();
		params.put("accountId", accountId);
		params.put("nCardId", nCardId);
		params.put("sIssuer", sIssuer);
		params.put("strKey",
				ConvertUtil.toMD5(accountId + "SALT_PLACEHOLDER").toUpperCase());

		// doCall puts the transport status in temp[0]. On success temp[1] is the first SOAP
		// property, the JSON reply. On failure temp[1] is the network or fault text, which the
		// else branch returns unchanged.
		String[] temp = WebServiceHelper.doCall("AppQueryCardType", params);
		if (temp[0].equals("成功")) {
			// A reply that is not JSON, or that lacks success or msg, throws JSONException out of
			// this method, as the signature declares.
			JSONObject json = new JSONObject(temp[1]);
			String re = json.getString("success");
			String msg = json.getString("msg");
			// On success the success marker itself is returned, so callers tell success from an
			// error message only by comparing with that marker.
			if ("成功".equals(re)) {
				return re;
			} else {
				return msg;
			}
		} else {
			return temp[1];
		}
	}

	// 查询客户与卡之间的流水
	public static Object doQueryCustomerToCardJour(String nCardId,
			String sIssuer) {
		// Returns a List of CardJour on success, or a String (the transport message or a fixed
		// parse-failure text) otherwise.
		String customerId = BaseContext.getUserAccountId();

		ContentValues params = new ContentValues();
		params.put("accountId", customerId);
		params.put("nCardId", nCardId);
		params.put("sIssuer", sIssuer);
		params.put("strKey",
				ConvertUtil.toMD5(customerId + "SALT_PLACEHOLDER").toUpperCase());
		String[] temp = WebServiceHelper.doCall("AppQueryCustomerToCardJour_v1",
				params);
		if (temp[0].equals("成功")) {
			// When the reply's success field is not the success marker, cutJsonData leaves
			// result[0] empty. The JSONObject parse below then throws, so the parse-failure text
			// is returned instead of the server msg.
			String[] result = cutJsonData(temp[1]);
			try {
				// The data element is an object whose strJour field holds the serialized journal
				// list passed to CardJour.getList.
				result[0] = new JSONObject(result[0]).getString("strJour");
				return CardJour.getList(result[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return "解析预分配流水异常";
			}
		} else {
			return temp[1];
		}
	}

	/**
	 * 查询圈存卡充值失败的网络流水
	 * 
	 * @param nCardId
	 *            卡号
	 * @param sIssuer
	 *            发卡机构代码
	 */
	public static Object doQueryWriteCardFail(String nCardId, String sIssuer,
			int nC, int nM, int nS) {
		ContentValues params = new ContentValues();
		String accountId = BaseContext.getUserAccountId();
		params.put("accountId", accountId);
		params.put("nCardId", nCardId);
		params.put("sIssuer", sIssuer);
		params.put("nC", nC);
		params.put("nM", nM);
		params.put("nS", nS);
		// This key also covers the card number, unlike the account-only key used by the plain
		// queries.
		params.put(
				"strKey",
				ConvertUtil.toMD5(accountId + nCardId + "SALT_PLACEHOLDER")
						.toUpperCase());
		
		String[] temp = WebServiceHelper.doCall("AppQueryWriteCardFail2_v1",
				params);
		if (temp[0].equals("成功")) {
			// Only the data part of the reply reaches WriteCard.getBean and the server msg is
			// dropped. On a non-success reply the bean is built from an empty string.
			return WriteCard.getBean(cutJsonData(temp[1])[0]);
		} else {
			return temp[1];
		}
	}

	/**
	 * 判断圈存请求结果 s为返回的Json数据
	 * */
	public static boolean isSuccess(String s) {

		try {
			JSONObject js = new JSONObject(s);
			String status = js.getString("success");

			// Two markers count as success: the literal success text and "0". A parse error or a
			// missing success field ends in false.
			return status.equals("成功") || status.equals("0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 圈存确认
	 * @return callNo
	 */
	public static String callWriteCardConfirm(
			final WriteCardConfirmCallback callback, String strcardId,
			String sIssuer, int newDmoney, int strCounter) {

		// These are declared outside the try so the request is still sent, with whatever values
		// were set before an exception: accountId null, strKey empty and icCounter 0 at worst.
		String accountId = null;
		String strKey = "";
		JSONObject js = new JSONObject();
		// 读取写卡数据出错时计数器上送0
		int icCounter = 0;
		try {
			// A null or empty transfer way defaults to the Bluetooth label. The default is written
			// back to the shared QuancunContext, so later calls see it too.
			if (QuancunContext.strTransferWay == null || "".equals(QuancunContext.strTransferWay)){
				QuancunContext.strTransferWay = "蓝牙";
			}
			// Requires QuancunContext to already hold a WriteCard and a TAC. If the WriteCard is
			// null, getStrAcceptId throws after accountId is set, and the request goes out with an
			// empty JSON body and an empty strKey.
			WriteCard wriCard = QuancunContext.getWriteCard();
			accountId = BaseContext.getUserAccountId();
			String strAcceptId = wriCard.getStrAcceptId();
			long dMoney = wriCard.getdMoney();
			String strVehicleCode = wriCard.getStrVehicleCode();
			String strVehicleColor = wriCard.getStrVehicleColor();
			String strTermCode = (QuanCunHelper.toHexString(NFCHelper.TERMINAL_NO));
			String strTAC = QuancunContext.getTAC();
			icCounter = strCounter;
			// The terminal serial is the counter in unpadded lowercase hex, e.g. 26 becomes "1a".
			// strIcCounter carries the same counter in decimal.
			String strTermSerial = Integer.toHexString(strCounter);
			strKey = ConvertUtil.toMD5(accountId + "SALT_PLACEHOLDER");
			js.put("nCustomerId", accountId);
			js.put("strCardId", strcardId);
			js.put("sIssuer", sIssuer);
			js.put("strAcceptId", strAcceptId);
			js.put("dMoney", dMoney);
			js.put("strVehicleCode", strVehicleCode);
			js.put("strVehicleColor", strVehicleColor);
			// Keeps only the low eight decimal digits of the new balance, e.g. 123456789 is sent
			// as 23456789.
			js.put("dAfterMoney", newDmoney%100000000);
			js.put("strTermCode", strTermCode);
			js.put("strTermSerial", strTermSerial);
			js.put("strTAC", strTAC);
			js.put("strIcCounter", strCounter);
			js.put("C_CIRCLEFROM", 8);
			js.put("C_CIRCLETYPE", QuancunContext.strTransferWay);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ContentValues values = new ContentValues();
		values.put("accountId", accountId);
		values.put("strIcCounter", icCounter);
		values.put("jsonstr", js.toString());
		values.put("strTransferWay",  QuancunContext.strTransferWay);
		values.put("strKey", strKey.toUpperCase());
		
		// METHOD must be set right before call because the task copies it in its constructor.
		WebServiceHelper.METHOD = "AppWriteCardConfirm_v1";
		return WebServiceHelper.call(values, new WebServiceHelper.OnCallListener() {

			@Override
			public void onResult(boolean isSuccess, String[] result) {
				String msg = null;
				if (isSuccess) {
					// 成功
					if (SimpleWebHelper.isSuccess(result[0])) {
						callback.callback(true, result[0]);
						return;
					}
					try {
						msg = new JSONObject(result[0]).getString("msg");
					} catch (JSONException e) {
						// If the reply is not JSON, msg stays null and the callback receives false
						// with a null message.
						e.printStackTrace();
					}
				}
				else {
					// On transport failure result[0] is the network or fault text set by the task.
					msg = result[0];
				}
				callback.callback(false, msg);
			}
		});
	}

	/**
	 * 查询客户与卡之间的流水
	 */
	public static String callQueryCustomerToCardJour(String nCardId,
			final QueryCustomerToCardJourCallback callback) {
		ContentValues values = new ContentValues();
		String accountId = BaseContext.getUserAccountId();
		values.put("accountId", accountId);
		values.put("nCardId", nCardId);
		// Unlike the synchronous journal query, the issuer is derived from the card number by
		// AccountHelper rather than passed in.
		String sIssuer = AccountHelper.getIssuerId(nCardId);
		values.put("sIssuer", sIssuer);
		values.put("strKey",
				ConvertUtil.toMD5(accountId + "SALT_PLACEHOLDER").toUpperCase());
		WebServiceHelper.METHOD = "AppQueryCustomerToCardJour_v1";
		return WebServiceHelper.call(values, new WebServiceHelper.OnCallListener() {

			@Override
			public void onResult(boolean isSuccess, String[] result) {
				List<CardJour> list = null;
				if (isSuccess) {
					String[] data = cutJsonData(result[0]);
					// 获取流水数据
					try {
						data[0] = new JSONObject(data[0]).getString("strJour");
						list = CardJour.getList(data[0]);
						// The raw reply is replaced by the server msg only after the list parsed.
						// If parsing throws, the callback gets a null list and result[0] still
						// holds the raw reply.
						result[0] = data[1];
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (callback != null) {
					callback.callback(list, result[0]);
				}
			}
		});
	}
	
	/**
	 * 查询客户有效卡列表
	 */
	public static String callQueryCustomerCards(final QueryCustomerCardsCallback callback){
		ContentValues values = new ContentValues();
		String accountId = BaseContext.getUserAccountId();
		values.put("accountId", accountId);
		values.put("strKey", ConvertUtil.toMD5(accountId + "SALT_PLACEHOLDER").toUpperCase());
		
		WebServiceHelper.METHOD = "AppQueryCustomerCards_v1";
		return WebServiceHelper.call(values, new WebServiceHelper.OnCallListener() {
			
			@Override
			public void onResult(boolean isSuccess, String[] result) {
				List<CardAccount> list = null;
				if (isSuccess) {
					String[] data = cutJsonData(result[0]);
					// 获取卡列表数据
					try {
						// The card list sits in the strCards field of the data object.
						data[0] = new JSONObject(data[0]).getString("strCards");
						list = CardAccount.getList(data[0]);
						result[0] = data[1];
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (callback != null) {
					callback.callback(list, result[0]);
				}
			}
		});
	}

	/**
	 * 获取卡的账户信息
	 */
	public static String callQueryCardAccount(String nCardId, String sIssuer,
			final QueryCardAccountCallback callback) {
		ContentValues values = new ContentValues();
		String accountId = BaseContext.getUserAccountId();
		values.put("accountId", accountId);
		values.put("nCardId", nCardId);
		values.put("sIssuer", sIssuer);
		values.put("strKey",
				ConvertUtil.toMD5(accountId + "SALT_PLACEHOLDER").toUpperCase());
		
		WebServiceHelper.METHOD = "AppQueryCardAccount_v1";
		return WebServiceHelper.call(values, new WebServiceHelper.OnCallListener() {

			@Override
			public void onResult(boolean isSuccess, String[] result) {
				CardAccount bean = null;
				if (isSuccess) {
					String[] data = cutJsonData(result[0]);
					// The msg replaces the raw reply before the bean is built, so on transport
					// success the callback always gets the server message, even when bean is null.
					result[0] = data[1];
					bean = CardAccount.getBean(data[0]);
				}
				if (callback != null) {
					callback.Callback(bean, result[0]);
				}
			}
		});
	}

	/**
	 * 客户账户转账到卡（并行执行）
	 */
	public static String callCustomerTransferCard(String nCardId,
			String sIssuer, int dPay, int strOrigin, int strRechargeType,
			String strcarNo, final CustomerTransferCardCallback callback) {
		// This overload always runs on the parallel thread pool.
		return callCustomerTransferCard(nCardId, sIssuer, dPay, strOrigin,
				strRechargeType, strcarNo, callback, true);
	}

	/**
	 * 客户账户转账到卡
	 * 
	 * @param paraller
	 *            是否并行执行多个任务
	 */
	public static String callCustomerTransferCard(String nCardId,
			String sIssuer, int dPay, int strOrigin, int strRechargeType,
			String strcarNo, final CustomerTransferCardCallback callback,
			boolean paraller) {
		ContentValues values = new ContentValues();

		String accountId = BaseContext.getUserAccountId();
		values.put("sIssuer", sIssuer);
		values.put("accountId", accountId);
		values.put("nCardId", nCardId);
		values.put("dPay", dPay);
		values.put("strOrigin", strOrigin);
		values.put("strRechargeType", strRechargeType);
		values.put("allocationSource", 8);
		values.put("strcarNo", strcarNo);
		// The key covers account id, card number and amount. For example, account "A1", card "C2"
		// and dPay 500 hash "A1C2500" followed by the fixed suffix.
		values.put("strKey",
				ConvertUtil.toMD5(accountId + nCardId + dPay + "SALT_PLACEHOLDER")
						.toUpperCase());
		WebServiceHelper.METHOD = "AppCustomerTransferCardForcarNo_v1";

		return WebServiceHelper.call(values, new WebServiceHelper.OnCallListener() {

			@Override
			public void onResult(boolean isSuccess, String[] result) {
				if (isSuccess) {
					// 成功
					try {
						JSONObject js = new JSONObject(result[0]);
						// Only an explicit failure marker, or a reply that cannot be parsed, turns
						// a transport success into failure. Any other success value is reported as
						// success.
						if ("失败".equals(js.getString("success"))) {
							isSuccess = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						isSuccess = false;
					}
				}
				// The whole raw reply is passed on, not just msg, so callers parse it themselves.
				callback.Callback(isSuccess,
						result != null && result.length > 0 ? result[0] : null);
			}
		}, paraller);
	}

	/**
	 * 检测客户状态
	 */
	public static String callCheckCustomerStatus(int nPay,
			final CheckCustomerStatusCallback callback) {
		String accountId = BaseContext.getUserAccountId();

		ContentValues values = new ContentValues();
		values.put("accountId", accountId);
		values.put("nPay", nPay);
		values.put("strKey",
				ConvertUtil.toMD5(accountId + "SALT_PLACEHOLDER").toUpperCase());
		
		WebServiceHelper.METHOD = "AppCheckCustomerStatus";
		return WebServiceHelper.call(values, new WebServiceHelper.OnCallListener() {

			@Override
			public void onResult(boolean isSuccess, String[] result) {
				if (isSuccess) {
					String[] data = cutJsonData(result[0]);
					result[0] = data[1];
					// When CustomerStatus.getBean returns null, the callback gets a fixed
					// account-type message in place of the server msg.
					CustomerStatus bean = CustomerStatus.getBean(data[0]);
					if (bean != null) {
						callback.Callback(bean, result[0]);
					} else {
						callback.Callback(bean, "您是记账卡用户");
					}

				} else {
					// On transport failure the bean is null and the message is the task's error
					// text.
					callback.Callback(null, result[0]);
				}
			}
		});
	}

	/**
	 * 查询客户账户余额
	 */
	public static String callQueryCustomerAccount(
			final QueryCustomerAccountCallback callback) {
		String accountId = BaseContext.getUserAccountId();

		ContentValues values = new ContentValues();
		values.put("accountId", accountId);
		values.put("strKey",
				ConvertUtil.toMD5(accountId + "SALT_PLACEHOLDER").toUpperCase());
		
		WebServiceHelper.METHOD = "AppQueryCustomerAccount";
		return WebServiceHelper.call(values, new WebServiceHelper.OnCallListener() {
			@Override
			public void onResult(boolean isSuccess, String[] result) {
				CustomerAccount ca = null;
				if (isSuccess) {
					String[] data = cutJsonData(result[0]);
					result[0] = data[1];
					// Same pattern as the card account query: msg first, then the bean from the
					// data part, which may be null.
					ca = CustomerAccount.getBean(data[0]);
				}
				if (callback != null) {
					callback.Callback(ca, result[0]);
				}
			}
		});
	}

	/**
	 * result is the full JSON reply or the transport error text, and null only when the task
	 * returned no result element.
	 */
	public interface CustomerTransferCardCallback {
		public void Callback(boolean isSuccess, String result);
	}

	public interface QueryCardAccountCallback {
		public void Callback(CardAccount bean, String result);
	}

	public interface CheckCustomerStatusCallback {
		public void Callback(CustomerStatus bean, String result);
	}

	public interface QueryCustomerAccountCallback {
		public void Callback(CustomerAccount bean, String result);
	}

	/**
	 * list is null when the request failed or the journal could not be parsed.
	 */
	public interface QueryCustomerToCardJourCallback {
		public void callback(List<CardJour> list, String result);
	}
	
	public interface QueryCustomerCardsCallback {
		public void callback(List<CardAccount> list, String result);
	}

	public interface QueryWriteCardFailCallback {
		public void callback(WriteCard bean, String result);
	}
	
	public interface WriteCardConfirmCallback{
		public void callback(boolean isSuccess,String result);
	}

	/**
	 * 切割出Json的具体数据和msg 如果接口调用成功就返回[0]内容，失败就返回msg[1]
	 */
	public static String[] cutJsonData(String json) {

		// Returns {data, msg} on success and {"", msg} when success is any other value. Returns
		// {"", ""} when the JSON cannot be parsed or lacks success or msg, or on success lacks
		// data.
		try {
			JSONObject js = new JSONObject(json);
			String success = js.getString("success");// 判断是否成功
			String msg = js.getString("msg");

			if ("成功".equals(success)) {
				String[] s = new String[2];
				// The reply is parsed a second time; object holds the same content as js.
				JSONObject object = new JSONObject(json);
				String data = object.getString("data");

				// A data string starting with "[" loses its first and last characters, so
				// "[{"a":1}]" becomes {"a":1}. An empty data string throws in substring and falls
				// through to {"", ""}.
				if (data.substring(0, 1).equals("[")) { // 去掉外面的中括号
					s[0] = data.substring(1, data.length() - 1);
				} else {
					s[0] = data;
				}
				s[1] = msg;
				return s;
			} else {
				return new String[] { "", msg };
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[] { "", "" };
	}
}
