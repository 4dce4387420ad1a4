/*
 * Drives a Bluetooth OBU card service through one shared helper that connects to the device, reads
 * the card and its transaction records, and loads credit onto the card. Most operations run the
 * device calls on a new thread and report back through mHandler, either by posting a Runnable or
 * by sending a Message whose obj holds the listener and whose what picks the callback. connect
 * must succeed before recharge, since the handler stores the card info in mCardInfo and connect
 * fills the static m20CardId. recharge gets a second MAC from a web service using the first MAC
 * from the device, writes it to the card, then reads the card again to confirm the new balance.
 * Failures are sent to the remote error log through logUpdate.
 */
package com.alnero.etc.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alnero.etc.NFC.NFCHelper;
import com.alnero.etc.NFC.Record18;
import com.alnero.etc.activity.quancun.QuanCunHelper;
import com.alnero.etc.activity.quancun.QuancunContext;
import com.alnero.etc.tempweb.WebServiceHelper;
import com.alnero.etc.utils.manufactor.GvOBUhelper;
import com.alnero.etc.utils.manufactor.WjOBUhelper;
import com.alnero.etc.utils.manufactor.ZjOBUhelper;
import com.alnero.etc.utils.manufactor.brand.Define;
import com.alnero.etc.webservice.BaseWebServiceHelper;
import com.alnero.support.utils.ConvertUtil;

import aldaria.etc.obu.common.CardInformation;
import etc.obu.data.CardTransactionRecord;
import etc.obu.data.ServiceStatus;

import java.util.ArrayList;
import java.util.List;

public class ObuHelper {

	/**
	 * Message codes handled by mHandler: positive values report success and negative values report
	 * failure.
	 */
	public static final int H_CONNECT_SUCCESS = 1;
	/** 充值成功 */
	public static final int H_RECHARGE_SUCCESS = 2;
	/** 连接失败 */
	public static final int H_CONNECT_ERROR = -1;
	/** 充值失败 */
	public static final int H_RECHARGE_ERROR = -2;
	/**
	 * Bundle key used to pass a CardInformation parcelable from a worker thread to the handler.
	 */
	public static final String KEY_CARDINFO = "cardInfo";
	/**
	 * Full card id as the device returns it, before connect strips its first four characters; it
	 * is static, so rechargeForJYH and logUpdate read whatever the last successful connect stored.
	 */
	public static String m20CardId = "";
	/**
	 * Every constructor writes this field, so getInstance(Context) builds with whatever brand was
	 * set last.
	 */
	public static Define.DevBrand brand;
	/**
	 * Shared helper; close clears it only while it still points at the helper being closed.
	 */
	private static ObuHelper instance;
	private Handler mServiceHandler;
	/**
	 * Vendor service chosen by brand in the constructor; close sets it to null.
	 */
	ZjOBUhelper mObuService;
	/**
	 * Built with the no-argument Handler constructor, so callbacks run on the Looper of the thread
	 * that constructed the helper.
	 */
	private Handler mHandler;
	private Context context;
	private String macData = "";
	private String mStartDate = "";
	private String mEndDate = "";
	private String mFangChaiWei = "";
	/**
	 * Card info from the latest successful connect or recharge, stored by the handler; recharge
	 * requires it, and close and disConnect clear it.
	 */
	private CardInformation mCardInfo;/* 当前卡信息 */
	private StringBuffer logBuffer;
	/**
	 * Brand label sent with every error log entry.
	 */
	private String logBrand;

	private ObuHelper(Define.DevBrand brand, Context context) {
		ObuHelper.brand = brand;
		Log.i("TAG", "创建新 ObuHelper");
		this.context = context;
		logBuffer = new StringBuffer();
		// Only GEMP and WJ pick a service implementation here.
		if (Define.DevBrand.GEMP.equals(ObuHelper.brand)) {
			mObuService = new GvOBUhelper(context);
			logBrand = "金溢蓝牙盒子";
		} else if (Define.DevBrand.WJ.equals(ObuHelper.brand)) {
			mObuService = new WjOBUhelper();
			logBrand = "万集蓝牙盒子";
		}
		// initialize runs on the service before any other call made on it.
		mObuService.initialize();

		mHandler = new Handler() {
			// Listeners are kept across messages: a message whose obj is neither kind of listener
			// reuses the last one stored.
			OnConnectListener connectLis;
			OnRechargeListener rechargeLis;

			public void handleMessage(Message msg) {
				// Once close has cleared instance, pending results are dropped and no callback
				// fires.
				if (instance == null) {
					return;
				}
				if (msg.obj instanceof OnConnectListener) {
					connectLis = (OnConnectListener) msg.obj;
				} else if (msg.obj instanceof OnRechargeListener) {
					rechargeLis = (OnRechargeListener) msg.obj;
				}

				Bundle data = msg.getData();
				switch (msg.what) {
				case H_CONNECT_SUCCESS:
					// Stored so that a later recharge can use the card id and balance.
					mCardInfo = data.getParcelable(KEY_CARDINFO);
					connectLis.onConnect(mCardInfo);
					break;
				case H_RECHARGE_SUCCESS:
					mCardInfo = data.getParcelable(KEY_CARDINFO);
					// Set by recharge from the hex counter value it reads after writing the card.
					int afterJyh = data.getInt("afterJYH");
					rechargeLis.onRecharge(true, mCardInfo, "", afterJyh);
					break;
				case H_CONNECT_ERROR:
					connectLis.onConnect(null);
					break;
				case H_RECHARGE_ERROR:
					// 充值失败回调
					rechargeLis.onRecharge(false, null,
							msg.getData().getString("err"), 0);
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * Reuses the shared helper while the brand matches. Because brand is static, the match is
	 * against the brand of the last constructed helper. On a mismatch the old helper's close
	 * starts on its own thread and a new helper replaces it.
	 */
	public static ObuHelper getInstance(Define.DevBrand brand, Context context) {
		if (instance == null || instance.brand != brand) {
			if (instance != null)
				instance.close();
			// The new helper is assigned before the old close thread runs, so the identity check
			// in close keeps it from clearing the new one.
			instance = new ObuHelper(brand, context);
		}
		return instance;
	}

	/**
	 * Always builds a new helper and replaces the shared one without closing the previous helper.
	 */
	public static ObuHelper getFirstInstance(Define.DevBrand brand, Context context) {
		instance = new ObuHelper(brand, context);
		return instance;
	}

	public static ObuHelper getInstance(Context context) {
		if (instance == null)
			instance = new ObuHelper(brand, context);
		return instance;
	}

	/**
	 * On a background thread, disconnects and releases the service, then drops the service and
	 * context, so this helper cannot be used again afterwards.
	 */
	public void close() {
		System.out.println("断开OBU连接");
		new Thread() {
			public void run() {
				super.run();
				try {
					mCardInfo = null;
					if (mObuService != null) {
						mObuService.disconnectDevice();
						mObuService.releaseLocalContext();
					}
					mObuService = null;
					context = null;
					// Leaves the field alone if getInstance has already installed a different
					// helper.
					if (instance == ObuHelper.this)
						instance = null;
				} catch (Exception e) {
					Log.e("TAG", "" + e.getMessage());
				}
			};
		}.start();

	}

	/**
	 * Unlike close, this keeps the service, so connect can be called again on the same helper.
	 */
	public void disConnect() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				mCardInfo = null;
				if (mObuService != null) {
					mObuService.disconnectDevice();
				}
			}
		}.start();
	}

	/**
	 * Succeeds only if connectDevice, getCardInformation and a zero-amount loadCreditGetMac1 all
	 * return code 0. Any other code, or an exception, falls through to H_CONNECT_ERROR.
	 */
	public void connect(final OnConnectListener lis) {

		new Thread() {

			@Override
			public void run() {

				Message message = new Message();
				Bundle bundle = new Bundle();
				message.obj = lis;
				ServiceStatus status = null;
				CardInformation info = null;
				ServiceStatus status2 = null;
				try {
					status = mObuService.connectDevice();
					Log.i("TAG", "getServiceCode：" + status.getServiceCode());
					Log.i("TAG", "getServiceInfo：" + status.getServiceInfo());
					Log.i("TAG", "getServiceMsg：" + status.getMessage());
					// If close ran while the device was connecting, the method returns without
					// sending any callback.
					if (instance == null) {
						return;
					}
					if (status.getServiceCode() == 0) {
						info = new CardInformation();
						status2 = mObuService.getCardInformation(info);
						Log.i("TAG", "开始读卡信息getServiceCode："
								+ status2.getServiceCode());
						Log.i("TAG", "getServiceInfo：" + status2.getServiceInfo());
						Log.i("TAG", "getServiceMsg：" + status2.getMessage());
						if (status2.getServiceCode() == 0) {
							message.what = H_CONNECT_SUCCESS;

							Log.i("TAG", "getCardInformation--info.getCardId()->"
									+ info.getCardId());
							// The full id is kept here, while the parcel gets the id without its
							// first four characters: for example, "ABCD0123" becomes "0123".
							m20CardId = info.getCardId();

							info.setCardId(info.getCardId().substring(4));
							bundle.putParcelable(KEY_CARDINFO, info);
							message.setData(bundle);

							// An amount of 0 is used only to read the a_on value from the reply.
							ServiceStatus status3 = mObuService
									.loadCreditGetMac1(m20CardId, 0,
											QuanCunHelper
													.toHexString(NFCHelper.TERMINAL_NO),
											QuanCunHelper.toHexString(NFCHelper.PIN),
											"02", "01");

							if (status3.getServiceCode() == 0) {
								String strinfo = status3.getServiceInfo();
								Log.i("TAG", "MAC1--strinfo->" + strinfo);
								String JYH = getValueFormInfo(strinfo, "a_on");
								Log.i("TAG", "JYH->" + JYH);
								// a_on is hex: "001A" gives a counter of 26.
								int counter = Integer.parseInt(JYH, 16);
								Log.i("TAG", "counter->" + counter);
								QuancunContext.setCounter(counter);
								QuancunContext.setJYH(JYH);
								// Sent only after the counter and JYH are stored, so the listener
								// can read them from QuancunContext.
								mHandler.sendMessage(message);
								return;

							} else {
								logUpdate("connect，获取交易记录失败",
										status3.getServiceCode() + ":"
												+ status3.getMessage());
							}
						}
					}
				} catch (Exception e) {
					logUpdate("connect，初始化异常", e.toString());
				}
				message.what = H_CONNECT_ERROR;
				mHandler.sendMessage(message);
			};
		}.start();

	}

	/**
	 * Sends the title and detail along with m20CardId and logBrand; the reply is ignored.
	 */
	private void logUpdate(String title, String str) {
		BaseWebServiceHelper.AppStorageErrorLog(title, str, m20CardId, logBrand,
				new BaseWebServiceHelper.AppStorageErrorLogCallback() {
					@Override
					public void Callback(String result) {

					}

				});
	}

	/**
	 * Reads at most maxNum records and converts each one to a Record18. Both outcomes are posted
	 * to mHandler, so the listener runs on the handler's thread.
	 */
	public void readRecord18(final OnReadRecord18Listener lis,
			final int maxNum) {
		new Thread() {
			@Override
			public void run() {

				List<CardTransactionRecord> cList = new ArrayList<CardTransactionRecord>();
				ServiceStatus status = mObuService
						.readCardTransactionRecord(QuanCunHelper
								.toHexString(NFCHelper.PIN), maxNum, cList);
				if (status.getServiceCode() != 0) {
					logUpdate("readRecord18::读取卡交易记录", status.getServiceCode()
							+ ":" + status.getMessage());
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							lis.onRecord18(null, false);
						}
					});
					return;
				}
				final List<Record18> records = new ArrayList<Record18>();
				for (int i = 0; i < cList.size(); i++) {
					Record18 record18 = new Record18();
					CardTransactionRecord cRecord = cList.get(i);
					Log.i("TAG",
							"0018--cRecord.getOnlineSn()-->"
									+ cRecord.getOnlineSn());
					record18.setDate(cRecord.getTransDate());
					// Overdraw limit, amount and type are parsed as decimal, but the online serial
					// number is parsed as hex. A field that will not parse throws on the worker
					// thread, and no callback is posted.
					record18.setFacilityExtent(Integer.parseInt(cRecord
							.getOverdrawLimit()));
					record18.setMoney(Integer.parseInt(cRecord.getTransAmount()));
					record18.setNumber(Integer.parseInt(cRecord.getOnlineSn(),
							16));
					record18.setTerminalNo(cRecord.getTerminalNo());
					record18.setType(Integer.parseInt(cRecord.getTransType()));
					record18.setTime(cRecord.getTransTime());
					records.add(record18);
					System.out.println(record18);
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						lis.onRecord18(records, true);
					}
				});

			};
		}.start();
	}

	/**
	 * Reads a value from an info string of key=value pairs joined by "&". With "a_on=001A&a_m1=XY"
	 * and key a_on, the start is 0+4+1=5 and the end is the "&" at 9, which gives "001A". The last
	 * pair runs to the end of the string.
	 */
	private String getValueFormInfo(String info, String key) {
		int startindex = info.indexOf(key) + key.length() + 1;
		int endIndex = info.indexOf("&", startindex);
		if (endIndex < 0) {
			endIndex = info.length();
		}

		return info.substring(startindex, endIndex);

	}

	/**
	 * 充值
	 * 
	 * @param penny
	 * @param sIssuer
	 * @param lis
	 */
	public void recharge(final int penny, final String sIssuer,
			final OnRechargeListener lis) {
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				Bundle bundle = new Bundle();
				message.setData(bundle);
				message.obj = lis;
				ServiceStatus status;
				String err = "";// 错误信息
				// Without a prior successful connect there is no card info, so the method goes
				// straight to the error message.
				if (mCardInfo == null) {
					err = "mCardInfo != null";
				} else {
					Log.d("TAG",
							"recharge--mCardInfo.getCardid()-->"
									+ mCardInfo.getCardId());
					// Rebuilds the full card id from the caller's sIssuer prefix and the stripped
					// id.
					String cardId = sIssuer + mCardInfo.getCardId();
					status = mObuService.loadCreditGetMac1(cardId, penny,
							QuanCunHelper.toHexString(NFCHelper.TERMINAL_NO),
							QuanCunHelper.toHexString(NFCHelper.PIN), "02", "01");
					if (status.getServiceCode() == 0) {
						// 解析info信息getValueFormInfo
						String serviceInfo = status.getServiceInfo();
						// Balance before loading, kept for the final check.
						String a_cbb = getValueFormInfo(serviceInfo, "a_cbb");
						// Seed built from a_rnd, then a_on, then the literal "8000".
						String sessionKeySeed = getValueFormInfo(serviceInfo,
								"a_rnd")
								+ getValueFormInfo(serviceInfo, "a_on")
								+ "8000";

						// Balance and amount, each as four bytes of hex (8 characters), followed
						// by "02" and the terminal number.
						String macData = QuanCunHelper.toHexString(QuanCunHelper
								.toByteArray(mCardInfo.getBalance(), 4))
								+ QuanCunHelper.toHexString(QuanCunHelper
										.toByteArray(penny, 4)) + "02"
								+ QuanCunHelper.toHexString(NFCHelper.TERMINAL_NO);
						String mDate = QuanCunHelper.toHexString(QuanCunHelper
								.getDate());
						// Amount (8 hex characters), "02", terminal number, then the current date;
						// the same mDate is later written to the card.
						String mac2data = QuanCunHelper
								.toHexString(QuanCunHelper.toByteArray(penny, 4))
								+ "02"
								+ QuanCunHelper.toHexString(NFCHelper.TERMINAL_NO) + mDate;
						String MAC1 = getValueFormInfo(serviceInfo, "a_m1");
						Log.i("TAG", "MAC1--->" + MAC1);

						String JYH = getValueFormInfo(serviceInfo, "a_on");
						Log.i("TAG", "蓝牙圈存-联机交易号：" + JYH);
						QuancunContext.setJYH(JYH);

						// 获取MAC2，向服务端(验证)
						int nKeyIndex = 317;
						String ndiv_flag = "1";
						ContentValues keyContent = new ContentValues();
						keyContent.put("nKeyIndex", String.valueOf(nKeyIndex));
						keyContent.put("ndiv_flag", String.valueOf(ndiv_flag));
						keyContent.put("sdiv_factor", mCardInfo.getCardId());
						keyContent.put("SessionKey_Seed", sessionKeySeed);
						keyContent.put("MAC1_Data_Len", "30");
						keyContent.put("MAC1_Data", macData);
						keyContent.put("MAC1", MAC1);
						keyContent.put("MAC2_data_len", "36");
						keyContent.put("MAC2_Data", mac2data);

						keyContent.put("sCardId", mCardInfo.getCardId());

						// dMoney goes in as an Integer, while the other fields are Strings.
						keyContent.put("dMoney", penny);
						keyContent.put("sSourceCode", "10001321");
						keyContent.put("scircleAcceptNo", QuancunContext
								.getWriteCard().getStrAcceptId());// 销售流水号

						// Signature: the uppercase MD5 of MAC1, macData and a fixed suffix.
						keyContent.put("strSky", ConvertUtil.toMD5(MAC1
								+ macData + "SIGN_SALT_PLACEHOLDER").toUpperCase());

						Log.d("TAG", keyContent.toString());
						String[] strRes = WebServiceHelper.doCall(
								"yunMAC_USCOREVerifyAndGenerate", keyContent);
						Log.i("TAG", "WebServiceHelper result=" + java.util.Arrays.toString(strRes));

						// MAC2 is the first 8 characters of the second element. If that element is
						// shorter, MAC2 stays empty and only mDate is written.
						if (strRes != null && strRes.length >= 2
								&& strRes[1] != null) {
							String MAC2 = "";
							try {
								MAC2 = strRes[1].substring(0, 8);
							} catch (Exception e) {
								Log.e("TAG", "mac2异常:" + strRes[1]);
							}
							Log.i("TAG", "mac2==" + MAC2);
							status = mObuService.loadCreditWriteCard(mDate + MAC2);
							if (status.getServiceCode() == 0) {

								QuancunContext.setTAC(status.getServiceInfo());
								Log.i("TAG", "obu status.getServiceInfo()=="
										+ status.getServiceInfo());
								// 获取卡消息更新
								CardInformation info2 = new CardInformation();
								ServiceStatus status2 = mObuService
										.getCardInformation(info2);

								// If this read fails, the bundle carries no card info and the
								// success callback receives null.
								if (status2.getServiceCode() == 0) {
									Log.i("TAG",
											"MAC2--getCardId->" + info2.getCardId());
									// 去掉卡号前4位
									info2.setCardId(info2.getCardId().substring(4));
									bundle.putParcelable(KEY_CARDINFO, info2);
								}

								// 重新读取写卡后的余额和交易计数器
								ServiceStatus status3 = mObuService
										.loadCreditGetMac1(cardId, 1,
												QuanCunHelper
														.toHexString(NFCHelper.TERMINAL_NO),
												QuanCunHelper.toHexString(NFCHelper.PIN),
												"02", "01");
								// Reads the card again with amount 1 to get the new balance and
								// counter. Success needs before + penny == after, for example 1000
								// + 500 == 1500. A mismatch or parse error falls through to the
								// error message with err still empty.
								if (status3.getServiceCode() == 0) {
									try {
										String strinfo = status3.getServiceInfo();
										int afterbalance = Integer
												.parseInt(getValueFormInfo(strinfo,
														"a_cbb"));
										String JYHafter = getValueFormInfo(
												strinfo, "a_on");
										int afterJYH = Integer.parseInt(JYHafter,
												16);
										int bbalance = Integer.parseInt(a_cbb);
										Log.i("TAG", "---圈存前后金额比对---");
										Log.i("TAG", "beforeBalance--->" + a_cbb);
										Log.i("TAG", "penny--->" + penny);
										Log.i("TAG", "afterbalance--->"
												+ afterbalance);
										Log.i("TAG",
												"afterJYH-写卡后卡内计数器(10进制)-->"
														+ afterJYH);

										if (bbalance + penny == afterbalance) {
											// OK，充值成功
											message.what = H_RECHARGE_SUCCESS;
											bundle.putInt("afterJYH", afterJYH);
											mHandler.sendMessage(message);
											return;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							} else {
								logUpdate("recharge::loadCreditWriteCard",
										status.getServiceCode() + ":"
												+ status.getMessage());
								err = "loadCreditWriteCard时status.getServiceCode() == 0";
							}
						} else {
							err = "webservice结果异常";
						}
					} else {
						logUpdate("recharge::loadCreditGetMac1",
								status.getServiceCode() + ":"
										+ status.getMessage());
						err = "loadCreditGetMac1时status.getServiceCode()==0";
					}
				}

				// A fresh bundle replaces the old one, so any card info put earlier is discarded
				// on failure.
				message.what = H_RECHARGE_ERROR;
				Bundle newBundle = new Bundle();
				newBundle.putString("err", err);
				message.setData(newBundle);
				mHandler.sendMessage(message);
			};
		}.start();
	}

	/**
	 * 圈存初始化,只获取交易计数器
	 * 
	 * @param penny
	 * @param listener
	 */
	public void rechargeForJYH(int penny, OnRechargeForJYHListener listener) {
		// Runs synchronously on the caller's thread and uses the static m20CardId. It proceeds if
		// a card is connected or penny is 0, and every failure, including an exception, reports
		// false with 0.
		try {
			if (mCardInfo != null || penny == 0) {
				Log.i("TAG", "rechargeForJYH-cardid--->" + m20CardId);
				String cardId = m20CardId;
				ServiceStatus status3 = mObuService.loadCreditGetMac1(cardId,
						penny, QuanCunHelper.toHexString(NFCHelper.TERMINAL_NO),
						QuanCunHelper.toHexString(NFCHelper.PIN), "02", "01");
				Log.i("TAG", "serviceInfo-->" + status3.getServiceInfo());
				if (status3.getServiceCode() == 0) {
					String strinfo = status3.getServiceInfo();
					Log.i("TAG", "serviceInfo-->" + strinfo);
					String JYH = getValueFormInfo(strinfo, "a_on");
					Log.i("TAG", "蓝牙圈存-联机交易号：" + JYH);
					QuancunContext.setJYH(JYH);
					// a_on is parsed as hex before it reaches the listener.
					listener.result(true, Integer.parseInt(JYH, 16));
				} else {
					logUpdate(
							"rechargeForJYH::圈存初始化只获取交易计数器",
							status3.getServiceCode() + ":"
									+ status3.getMessage());
					listener.result(false, 0);
				}
			} else {
				listener.result(false, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.result(false, 0);
		}
	}

	/**
	 * isSucc is false with a null list when the device read fails.
	 */
	public interface OnReadRecord18Listener {
		/**
		 * 读取结果
		 * 
		 * @param record18s
		 * @param isSucc
		 */
		void onRecord18(List<Record18> record18s, boolean isSucc);
	}

	/**
	 * ci is null on failure; on success its card id lacks the first four characters.
	 */
	public interface OnConnectListener {
		void onConnect(CardInformation ci);
	}

	/**
	 * afterJYH is 0 on failure; cardInformation can be null even on success if the card re-read
	 * failed.
	 */
	public interface OnRechargeListener {
		/**
		 * 充值
		 * 
		 * @param isSucc
		 * @param cardInformation
		 * @param err
		 *            (圈存失败时的错误信息)
		 * @param afterJYH
		 */
		void onRecharge(boolean isSucc, CardInformation cardInformation,
				String err, int afterJYH);

	}

	/**
	 * Called on the thread that called rechargeForJYH, with afterJYH parsed from hex on success
	 * and 0 otherwise.
	 */
	public interface OnRechargeForJYHListener {
		/**
		 * 圈存初始化结果
		 * 
		 * @param isSucc
		 * @param afterJYH
		 *            (交易计数器)
		 */
		void result(boolean isSucc, int afterJYH);

	}
}
