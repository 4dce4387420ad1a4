/*
 * Runs on a background thread to check a freshly read card against the logged-in account through a
 * web service, then queries for failed write-card records and stores the outcome in
 * QuancunContext. Progress messages, toasts and the result go through the ReadcardHanlder, which
 * posts them to its own thread. The paths through the code end by posting either finish or error.
 * After that, run's finally block posts cancelDialog, so the dialog is closed after onFinish or
 * onError has run.
 */
package com.alnero.etc.activity.quancun;

import android.content.ContentValues;

import com.alnero.etc.NFC.Record18;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.tempweb.SimpleWebHelper;
import com.alnero.etc.tempweb.WebServiceHelper;
import com.alnero.etc.webbean.CardJour;
import com.alnero.etc.webbean.WriteCard;
import com.alnero.etc.webservice.WebServiceContants;

import java.util.List;

import org.json.JSONObject;

public class ReadcardThread extends Thread {

	/**
	 * Issuer returned by the card lookup; getsIssuer returns an empty string until verify has read
	 * it.
	 */
	private String sIssuer = "";
	ReadcardHanlder mHandler;
	/**
	 * Last card record; it may be null.
	 */
	Record18 mLast18;
	BaseGestureActivty mContext;
	String mCardNo;

	public ReadcardThread(BaseGestureActivty context, ReadcardHanlder handler,
			Record18 last18, String cardNo) {
		mHandler = handler;
		mLast18 = last18;
		mContext = context;
		mCardNo = cardNo;
	}

	@Override
	public void run() {
		try {
			verify();
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.error();
		} finally {
			// This is posted after any error or finish call, so the handler runs it last.
			mHandler.cancelDialog();
		}
	}

	/**
	 * 执行验证，验证通过后执行{@link #verifyFail(String)}
	 *
	 * @throws Exception
	 */
	private void verify() throws Exception {
		String msg;
		mHandler.showWaitDialog("卡信息读取成功，验证卡是否匹配");
		// Login type 3 sends the card account with cardNo 0, and type 2 sends the user account
		// with the read card number. Any other type sends an empty JSON object.
		int type = QuancunContext.getLoginType();
		JSONObject jsonObject = new JSONObject();
		if (type == 3) {
			jsonObject.put("accountId", mContext.getCardAccountId());
			jsonObject.put("accountType", 3);
			jsonObject.put("cardNo", 0);
		} else if (type == 2) {
			jsonObject.put("accountId", mContext.getUserAccountId());
			jsonObject.put("accountType", 2);
			jsonObject.put("cardNo", mCardNo);
		}

		ContentValues v = new ContentValues();
		v.put("jsonStr", jsonObject.toString());
		// result[0] holds the call status and result[1] holds the response body. If the status is
		// not "成功", result[1] is shown as the toast.
		String[] result = WebServiceHelper.doCall("/webservice/ETCMoney.asmx",
				WebServiceContants.SOAPACTION_HEAD, "GetCardInfoByCardAndUser",
				v);
		if (result[0].equals("成功")) {
			JSONObject json = new JSONObject(result[1]);
			if (json.getInt("success") == 0) {
				JSONObject obj = json.getJSONObject("data");
				String cardNo = obj.getString("cardNo");
				String issuer = obj.getString("sIssuer");
				sIssuer = issuer != null ? issuer : "";
				// The value is discarded, but getLong throws if balance is missing or not numeric,
				// and run then turns that into error().
				obj.getLong("balance");
				if (cardNo.equals(mCardNo)) {
					mHandler.setDialogMsg("验证卡的有效性");
					// Only "成功" continues into verifyFail; any other message is toasted as the
					// failure.
					msg = SimpleWebHelper.doQueryCardType(mCardNo, issuer);
					if ("成功".equals(msg)) {
						verifyFail(issuer);
						return;
					}

				} else {
					msg = "卡与账户不匹配";
				}
			} else {
				msg = "验证失败";
			}
		} else {
			msg = result[1];
		}

		mHandler.showToast(msg);
		mHandler.error();
	}

	/**
	 * 检查写卡异常记录，并按返回的类型处理
	 */
	private void verifyFail(String issuer) {
		// With no last record, serial number and write total are both sent as 0.
		int serialNo = 0, writeTotal = 0;
		if (mLast18 != null) {
			serialNo = mLast18.getNumber();
			writeTotal = mLast18.getMoney();
		}

		int counter = QuancunContext.getCounter();

		String msg = "";
		mHandler.setDialogMsg("检查及处理异常记录");
		Object result = SimpleWebHelper.doQueryWriteCardFail(mCardNo, issuer,
				serialNo, writeTotal, counter);
		if (result instanceof WriteCard) {
			WriteCard writeCard = (WriteCard) result;
			QuancunContext.setCardNo(mCardNo);
			int type = writeCard.getType();
			// Types -1 and 2 finish directly, type 0 first loads the load journal, and type 1
			// stores the record for the rewrite screen. Any other type falls through and toasts an
			// empty message before error().
			if (type == -1) {
				mHandler.finish(writeCard);
				return;
			} else if (type == 0) {
				mHandler.setDialogMsg("获取圈存流水");
				Object result2 = SimpleWebHelper.doQueryCustomerToCardJour(
						mCardNo, issuer);
				if (result2 instanceof List) {
					List<CardJour> list = (List<CardJour>) result2;
					// Amounts are summed in cents with rounding. For example, 0.29 * 100 is
					// 28.999…, so truncating would give 28, while Math.round gives 29. Amounts
					// 10.5 and 0.29 give 1050 + 29 = 1079.
					long t = 0;
					for (CardJour cardJour : list) {
						// 金额单位换算为分
						t += Math.round(cardJour.getdAmount() * 100);
					}
					QuancunContext.setLoadMoney(t);
					QuancunContext.setJours(list);
					mHandler.finish(writeCard);
					return;

				} else {
					msg = result2.toString();
				}
			} else if (type == 1) {
				QuancunContext.setWriteCard(writeCard);
				mHandler.finish(writeCard);
				return;
			} else if (type == 2) {
				mHandler.finish(writeCard);
				return;
			}
		} else {
			// Concatenation turns a null result into the text "null".
			msg += result;
		}

		mHandler.showToast(msg);
		mHandler.error();

	}

	public String getsIssuer() {
		return sIssuer;
	}

}
