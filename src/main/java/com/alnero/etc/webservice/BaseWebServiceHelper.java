/*
 * Wraps the app's remote operations (account cards, recharge and payment signing, blacklist
 * paging, lottery checks, profile, nickname and traffic queries) as static methods that each build
 * a request, send it and report back through a one-method callback interface declared beside them.
 * Most methods serialise their arguments into a JSON string and send it as one named parameter
 * through BaseWebService or XmlBaseWebService. A few send XML text or several ContentValues fields
 * instead. Both services are addressed through static METHOD and URL fields that every caller
 * shares, so each method assigns both immediately before its own call. Reply listeners turn the
 * raw string or XML element into entities, flags or passthrough strings before invoking the
 * caller's callback. Traffic info instead goes through an HTTP GET whose Handler reads a callback
 * kept in a static field.
 */
package com.alnero.etc.webservice;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.MyApplication;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.activity.recharge.RechargeContext;
import com.alnero.etc.base.BaseContext;
import com.alnero.etc.entity.BlackEntity;
import com.alnero.etc.entity.EtcEntity;
import com.alnero.etc.entity.TrafficInfoEntity;
import com.alnero.etc.utils.DateUtil;
import com.alnero.etc.utils.HsAppUtils;
import com.alnero.support.utils.ConvertUtil;
import com.alnero.support.utils.HttpGetUtil;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static. The helper's own state is only the traffic callback field; the request
 * target lives in the METHOD and URL statics of the two service classes.
 */
public class BaseWebServiceHelper {

    /**
     * Set by GetTrafficInfo and read later by GetTrafficInfoHandler when the reply message
     * arrives. Only one callback is held, so if GetTrafficInfo runs again before the first reply
     * lands, both replies go to the newer callback.
     */
    static GetTrafficInfoCallback gettrafficinfoCallback;

    // 查询所有etc
    public static void queryAllCars(final QueryAllCarsCallback mQueryAllCarsCallback) {
        // Requests every card of the query account with cardType fixed at "1". Each element of the
        // reply's data array becomes one EtcEntity holding its cardId, cardMoney and carNo.
        JSONObject object = new JSONObject();
        try {
            object.put("accountId", AccountHelper.getQueryId());
            object.put("cardType", "1");
            // METHOD and URL are static and shared by all the helper methods, so they are set
            // here, right before call, rather than relying on values left behind by an earlier
            // request.
            BaseWebService.METHOD = "AccountAllETC";
            BaseWebService.URL = WebServiceContants.BASE;
            BaseWebService.call("jsonStr", object.toString(),
                    new BaseWebService.OnCallListener() {
                        @Override
                        public void onResult(boolean success, String json) {
                            // On a failed call, or when parsing throws below, the callback is not
                            // invoked at all.
                            if (success) {
                                List<EtcEntity> etcEntities = null;
                                try {

                                    JSONObject object = new JSONObject(json);
                                    JSONArray jsonArray = object.getJSONArray("data");
                                    etcEntities = new ArrayList<EtcEntity>();
                                    // An element missing any of the three keys throws, which
                                    // abandons the whole list, so no partial result is delivered.
                                    // An empty data array yields an empty list that is still
                                    // passed on.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject temp = jsonArray.getJSONObject(i);
                                        final String cardId = temp.getString("cardId");
                                        final String cardMoney = temp.getString("cardMoney");
                                        final String plateNumber = temp.getString("carNo");
                                        EtcEntity etcEntity = new EtcEntity();
                                        etcEntity.setCardNumble(cardId);
                                        etcEntity.setAccountBalance(cardMoney);
                                        etcEntity.setPlateNumber(plateNumber);
                                        etcEntities.add(etcEntity);
                                    }
                                    // This is the one method that checks for a null callback;
                                    // every other method here calls its callback directly.
                                    if (mQueryAllCarsCallback != null)
                                        mQueryAllCarsCallback
                                                .Callback(etcEntities);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 查询所有etc的回调
    public interface QueryAllCarsCallback {
        /**
         * Receives the parsed cards, only after a successful call whose data array parsed
         * completely.
         */
        void Callback( List<EtcEntity> list);
    }

    /**
     * Sends orderType as the single "type" parameter and passes the raw reply string on as the
     * order number. Nothing is called back when the call fails.
     */
    public static void getOrderNoForPay(final String orderType,
                                        final GetOrderNoForPayCallback mGetOrderNoForPayCallback) {
        BaseWebService.METHOD = "GetOrderNoForRecharge";
        BaseWebService.URL = "/webservice/ETCNew.asmx";
        BaseWebService.call("type", orderType,
                new BaseWebService.OnCallListener() {
                    @Override
                    public void onResult(boolean success, String result) {
                        if (success) {
                            mGetOrderNoForPayCallback.Callback(result);
                        }
                    }
                });
    }

    public interface GetOrderNoForPayCallback {
        /**
         * orderNo is the unparsed reply text.
         */
        void Callback(String orderNo);
    }

    /**
     * Uploads an error record. The signed-in account id comes from BaseContext, while the
     * accountid argument is sent as cardAccountId. The record also carries the app version code, a
     * device description, the caller's device string, and the current date and time as separate
     * fields.
     */
    public static void AppStorageErrorLog(String opname, String log, String accountid,
                                          String device, final AppStorageErrorLogCallback mAppStorageErrorLogCallback) {
        JSONObject object = new JSONObject();
        try {
            object.put("opName", opname);
            object.put("log", log);
            object.put("accountId", BaseContext.getUserAccountId());
            object.put("cardAccountId", accountid);
            object.put("app", "Android");
            object.put("version", HsAppUtils.getVersionCode(MyApplication.getContext()));
            object.put("sysVersion", HsAppUtils.getDeviceAll());
            object.put("device", device);
            object.put("date", DateUtil.getDate());
            object.put("time", DateUtil.getTime());
            BaseWebService.METHOD = "AppStorageErrorLog";
            BaseWebService.URL = "/webservice/ETCNew.asmx";
            BaseWebService.call("model", object.toString(),
                    new BaseWebService.OnCallListener() {
                        @Override
                        public void onResult(boolean success, String result) {
                            // The callback gets the server reply on success and null on failure,
                            // so a null result is the failure signal.
                            if (success) {
                                mAppStorageErrorLogCallback.Callback(result);
                            } else {
                                mAppStorageErrorLogCallback.Callback(null);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface AppStorageErrorLogCallback {
        /**
         * result is null when the call failed.
         */
        void Callback(String result);
    }

    // 银行卡代扣功能
    public static void bankSign(String carNos, int carColor, String bankNo,
                                final BankSignCallback mBankSignCallback) {
        JSONObject object = new JSONObject();
        try {
            object.put("carNo", carNos);
            object.put("carColor", carColor);
            // If getRegAccount() returns null, the resulting NullPointerException is not handled
            // here, because only JSONException is caught.
            object.put("userId", AccountHelper.getRegAccount()
                    .getUaAccountId());
            object.put("source", "3");
            object.put("bank", bankNo);
            BaseWebService.METHOD = "OnlineSign";
            BaseWebService.URL = "/webservice/ETCNew.asmx";
            BaseWebService.call("jsonStr",
                    object.toString(), new BaseWebService.OnCallListener() {
                        @Override
                        public void onResult(boolean success, String result) {
                            // Same contract as the payment-sign calls: the reply string on
                            // success, null on failure.
                            if (success) {
                                mBankSignCallback.Callback(result);
                            } else {
                                mBankSignCallback.Callback(null);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface BankSignCallback {
        /**
         * Shared by bankSign and bankSignNew, so one handler can serve both signing paths.
         */
        void Callback(String result);
    }

    //新签约接口
    public static void bankSignNew(String carNos, int carColor, String customerName, String holderName, String cardName, String cardType, int seat, String carRegisterDate, String carPurchaseDate, String carModel,
                                   String issueType, String cardNo, String phone, String addr, String postCode, String bankNo,
                                   final BankSignCallback mBankSignCallback) {
        // Builds the fuller OnlineSign request, adding customer, holder, vehicle, card, phone and
        // postal details to the fields bankSign sends. It uses the same remote method, URL and
        // callback type, so both share one reply contract.
        JSONObject object = new JSONObject();
        try {
            object.put("carNo", carNos);
            object.put("carColor", carColor);
            object.put("userId", AccountHelper.getRegAccount()
                    .getUaAccountId());
            object.put("source", "3");
            object.put("customerName", customerName);
            object.put("holderName", holderName);
            object.put("holderCardType", cardName);
            object.put("holderCardNo", cardType);
            // seat is an int, so it is serialised as a JSON number, while the two dates go out as
            // the strings the caller supplied.
            object.put("carSeat", seat);
            object.put("carRegDate", carRegisterDate);
            object.put("carInsDate", carPurchaseDate);
            object.put("carModel", carModel);
            object.put("cardType", issueType);
            object.put("cardNo", cardNo);
            object.put("phone", phone);
            object.put("addr", addr);
            object.put("zipCode", postCode);
            object.put("bank", bankNo);
            BaseWebService.METHOD = "OnlineSign";
            BaseWebService.URL = "/webservice/ETCNew.asmx";
            BaseWebService.call("jsonStr",
                    object.toString(), new BaseWebService.OnCallListener() {
                        @Override
                        public void onResult(boolean success, String result) {
                            if (success) {
                                mBankSignCallback.Callback(result);
                            } else {
                                mBankSignCallback.Callback(null);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // CNCB支付
    public static void GetSignMsgForCNCB(double rechargeAmount, String cardId, String plateNumber, final GetSignMsgForCNCBCallback mGetSignMsgForCNCBCallback) {

        // Requests signed payment data for a recharge. The request carries the amount, the account
        // id, the recharge type currently held by RechargeContext, a fixed platform "8", bank
        // "cncb", and the card and plate.
        JSONObject object = new JSONObject();
        try {
            object.put("money", rechargeAmount);
            object.put("accountId", AccountHelper.getAccountId());
            object.put("accountType", RechargeContext.getRechargeType());
            object.put("platform", "8");
            object.put("bank", "cncb");
            object.put("etcId", cardId);
            object.put("carNo", plateNumber);

            BaseWebService.METHOD = "GetSignMsgForCNCB";
            BaseWebService.URL = "/webservice/ETCNew.asmx";
            BaseWebService.call("jsonStr",
                    object.toString(), new BaseWebService.OnCallListener() {
                        @Override
                        public void onResult(boolean success, String result) {
                            // A null result tells the caller the call failed; otherwise the raw
                            // reply is handed over unparsed.
                            if (success) {
                                mGetSignMsgForCNCBCallback.Callback(result);
                            } else {
                                mGetSignMsgForCNCBCallback.Callback(null);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // CNCB支付的回调
    public interface GetSignMsgForCNCBCallback {
        /**
         * result is the raw reply on success, null on failure.
         */
        void Callback(String result);
    }

    // ZJLX支付
    public static void GetSignMsgForZJNX(double rechargeAmount, String cardId, String plateNumber, final GetSignMsgForZJNXCallback mGetSignMsgForZJNXCallback) {

        // Mirrors GetSignMsgForCNCB, differing in the bank field, the logged request and the
        // remote method name.
        JSONObject object = new JSONObject();
        try {
            object.put("money", rechargeAmount);
            object.put("accountId", AccountHelper.getAccountId());
            object.put("accountType", RechargeContext.getRechargeType());
            object.put("platform", "8");
            object.put("bank", "ZJLX");
            object.put("etcId", cardId);
            object.put("carNo", plateNumber);
            Log.d("TAG", object.toString());
            BaseWebService.METHOD = "GetSignMsgForZJLX";
            BaseWebService.URL = "/webservice/ETCNew.asmx";
            BaseWebService.call("jsonStr",
                    object.toString(), new BaseWebService.OnCallListener() {
                        @Override
                        public void onResult(boolean success, String result) {
                            if (success) {
                                mGetSignMsgForZJNXCallback.Callback(result);
                            } else {
                                mGetSignMsgForZJNXCallback.Callback(null);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ZJLX支付回调
    public interface GetSignMsgForZJNXCallback {
        /**
         * result is the raw reply on success, null on failure.
         */
        void Callback(String result);
    }

    // 邮政储蓄支付
    public static void GetSignMsgForYZCX(double rechargeAmount, String cardId, String plateNumber, final GetSignMsgForYZCXCallback mGetSignMsgForYZCXCallback) {

        // Unlike the other sign requests, this one uses snake_case keys (recharge_type, card_id,
        // vehicle_code), sends no bank field and targets GetWapSignMagForYZCX.
        JSONObject object = new JSONObject();
        try {
            object.put("money", rechargeAmount);
            object.put("recharge_type", RechargeContext.getRechargeType());
            object.put("accountId", AccountHelper.getAccountId());
            object.put("platform", "8");
            object.put("card_id", cardId);
            object.put("vehicle_code", plateNumber);
            Log.d("TAG", object.toString());
            BaseWebService.METHOD = "GetWapSignMagForYZCX";
            BaseWebService.URL = "/webservice/ETCNew.asmx";
            BaseWebService.call("jsonStr",
                    object.toString(), new BaseWebService.OnCallListener() {
                        @Override
                        public void onResult(boolean success, String result) {
                            if (success) {
                                mGetSignMsgForYZCXCallback.Callback(result);
                            } else {
                                mGetSignMsgForYZCXCallback.Callback(null);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 邮政储蓄支付回调
    public interface GetSignMsgForYZCXCallback {
        /**
         * result is the raw reply on success, null on failure.
         */
        void Callback(String result);
    }

    //黑名单查询
    public static void getBlackList(int index, int number, final GetBlackListCallback mGetBlackListCallback) {
        // Fetches one page of blacklist entries. index and number go out as pageindex and
        // pagesize, together with the query id and the login type stored in MySharedPreferences.
        JSONObject object = new JSONObject();
        try {
            int userType = MySharedPreferences.getLoginType();
            object.put("userInfo", AccountHelper.getQueryId());
            object.put("userType", userType);
            object.put("pageindex", index);
            object.put("pagesize", number);
            BaseWebService.METHOD = "GetBlackList";
            BaseWebService.URL = "/webservice/ETCNew.asmx";
            BaseWebService.call("jsonStr", object.toString(), new BaseWebService.OnCallListener() {
                @Override
                public void onResult(boolean success, String json) {
                    if (success) {
                        // The callback fires only when parsing returns true. A successful call
                        // whose success code is non-zero, whose JSON is malformed or whose data
                        // array is empty produces no callback at all.
                        ArrayList<BlackEntity> list = new ArrayList<>();
                        if (jsonParseForBlackList(json, list))
                            mGetBlackListCallback.callBack(true, list);
                    } else {
                        // A failed call reports false with a null list, the same shape the catch
                        // below uses.
                        mGetBlackListCallback.callBack(false, null);
                    }
                }
            }, true);

        } catch (Exception e) {
            // Any exception is caught, not only JSONException, so a failure while reading the
            // account or the login type still reports false with a null list.
            e.printStackTrace();
            mGetBlackListCallback.callBack(false, null);
        }
    }

    //解析返回的黑名单
    public static boolean jsonParseForBlackList(String json, ArrayList<BlackEntity> list) {
        // Parses in two phases. The first returns false and leaves the list untouched unless
        // success is 0 and data parses as a non-empty array. The second fills the list and returns
        // true even if an element fails. For example, {"success":0,"data":"[]"} returns false. Two
        // entries where the second lacks reason add one entity and return true.
        JSONArray array;
        try {
            JSONObject object = new JSONObject(json);
            int code = object.getInt("success");
            // Any non-zero code, for example 1, rejects the reply before data is read.
            if (0 != code) {
                return false;
            }
            String data = object.getString("data");
            array = new JSONArray(data);
            if (array.length() == 0) {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // 单条解析出错时保留已解析的数据，仍返回成功
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject temp = array.getJSONObject(i);
                String bankId = temp.getString("sIssuer");//发卡行
                String reason = temp.getString("reason");//理由
                String accountId = temp.getString("accountId");
                // origin is read as an int, so a non-numeric value ends the loop at this element,
                // keeping the entities added before it.
                int userType = temp.getInt("origin");
                String carNos = temp.getString("carNo");
                String cardId = temp.getString("cardId");
                String ct = temp.getString("createTime");
                String bank = temp.getString("bankName");
                BlackEntity entity = new BlackEntity();
                entity.setsIssuer(bankId);
                entity.setAccountId(accountId);
                // createTime fills both the remind time and the creation time.
                entity.setRemindTime(ct);
                entity.setCreateTime(ct);
                entity.setBank(bank);
                // Bank number and car colour are not read from the reply, so fixed values are
                // stored: an empty bank number and colour 1.
                entity.setBankNo("");
                entity.setCardId(cardId);
                entity.setCarColor(1);
                entity.setOrigin(userType);
                entity.setCarNo(carNos);
                entity.setReason(reason);
                list.add(entity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public interface GetBlackListCallback {
        /**
         * data is the parsed list when isSuccess is true and null otherwise; an empty page never
         * reaches this callback.
         */
        void callBack(boolean isSuccess, ArrayList<BlackEntity> data);
    }


    // 查询客户地址
    public static void GetUserAreaInfo(
            final GetUserAreaInfoCallback mGetUserAreaInfoCallback) {
        // Builds a small XML request document holding the query account id and sends it as the
        // single strInXml value through the XML service.
        String s = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
        s += String.format("<root><AccountId>" + AccountHelper.getQueryId() + "</AccountId></root>");
        ContentValues values = new ContentValues();
        values.put("strInXml", s);

        XmlBaseWebService.METHOD = "GetUserAreaInfo";
        XmlBaseWebService.URL = "/webservice/ETCNew.asmx";

        XmlBaseWebService.call(values, new XmlBaseWebService.OnXmlCallListener() {

            @Override
            public void onResult(boolean success, Element element) {
                // On success, reads the four child texts cityId, cityName, contact and
                // contactPhone from the reply element and passes them in that order. Nothing is
                // called back on failure.
                if (success) {

                    String cityid = element.elementText("cityId")
                            .toString();
                    String cityname = element.elementText("cityName").toString();
                    String contact = element.elementText("contact")
                            .toString();
                    String contactphone = element.elementText("contactPhone")
                            .toString();
                    mGetUserAreaInfoCallback.Callback(cityid, cityname, contact,
                            contactphone);
                }

            }
        });
    }

    // 查询客户地址的回调函数
    public interface GetUserAreaInfoCallback {
        /**
         * All four values are strings taken from the reply element's children.
         */
        void Callback(String cityid, String cityname, String contact,
                      String contactphone);
    }

    // ICBC充值
    public static void recharge_ICBC(double rechargeAmount, String six, String cardId,
                                     String plateNumber, String mobile,
                                     final recharge_ICBCCallback mrecharge_ICBCCallback) {

        // Requests payment post data through XmlBaseWebService. The JSON carries the amount,
        // account, recharge type, platform "8", the six argument, the mobile, and the card and
        // plate, with orderNo and mobileCode blank. A separate responseData value goes out empty.
        JSONObject object = new JSONObject();
        try {
            object.put("money", rechargeAmount);
            object.put("accountId", AccountHelper.getAccountId());
            object.put("accountType", RechargeContext.getRechargeType());
            object.put("platform", "8");
            object.put("Six", six);
            object.put("mobile", mobile);
            object.put("etcId", cardId);
            object.put("carNo", plateNumber);
            object.put("orderNo", "");
            object.put("mobileCode", "");
            Log.d("TAG", object.toString());
            ContentValues values = new ContentValues();
            values.put("jsonStr", object.toString());
            values.put("responseData", "");
            XmlBaseWebService.METHOD = "GetICBCNCPostData";
            XmlBaseWebService.URL = "/webservice/ETCNew.asmx";

            XmlBaseWebService.call(values,
                    new XmlBaseWebService.OnXmlStrCallListener() {

                        @Override
                        public void onResult(boolean success, String result) {
                            // The reply string is forwarded without checking success, so on
                            // failure the callback receives whatever result the listener was
                            // given.
                            mrecharge_ICBCCallback.Callback(result);

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // ICBC充值的回调函数
    public interface recharge_ICBCCallback {
        /**
         * result is forwarded as received, with no null substitution on failure.
         */
        void Callback(String result);
    }

    // ICBC支付
    public static void pay_ICBC(double rechargeAmount, String cardId,
                                String plateNumber, String mobileCode, String responseData,
                                final pay_ICBCCallback mpay_ICBCCallback) {

        // Sends the caller's mobileCode and responseData (as postResponseData) to PostICBCNCPay.
        // Six and mobile, which recharge_ICBC fills, are blank here.
        JSONObject object = new JSONObject();
        try {
            object.put("money", rechargeAmount);
            object.put("accountId", AccountHelper.getAccountId());
            object.put("accountType", RechargeContext.getRechargeType());
            object.put("platform", "8");
            object.put("Six", "");
            object.put("mobile", "");
            object.put("etcId", cardId);
            object.put("carNo", plateNumber);
            object.put("orderNo", "");
            object.put("mobileCode", mobileCode);
            Log.d("TAG", object.toString());
            ContentValues values = new ContentValues();
            values.put("jsonStr", object.toString());
            values.put("postResponseData", responseData);
            values.put("responseData", "");
            XmlBaseWebService.METHOD = "PostICBCNCPay";
            XmlBaseWebService.URL = "/webservice/ETCNew.asmx";

            XmlBaseWebService.call(values,
                    new XmlBaseWebService.OnXmlStrCallListener() {

                        @Override
                        public void onResult(boolean success, String result) {
                            // Only the success flag reaches the caller; the reply text is dropped.
                            mpay_ICBCCallback.Callback(success);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // ICBC支付的回调函数
    public interface pay_ICBCCallback {
        /**
         * pay is the call's success flag, not a parsed server status.
         */
        void Callback(boolean pay);
    }

    // 支付宝充值
    public static void recharge_ZFB(double rechargeAmount, String cardId,
                                    String plateNumber, String repaytype,
                                    final recharge_ZFBCallback mrecharge_ZFBCallback) {

        // Requests signed payment data from GetSignMsgForAlipay with bank "ALIPAY" and repaytype
        // sent as alipayVersion, alongside the same amount, account, recharge type, platform, card
        // and plate fields as the other recharge calls.
        JSONObject object = new JSONObject();
        try {
            object.put("money", rechargeAmount);
            object.put("accountId", AccountHelper.getAccountId());
            object.put("accountType", RechargeContext.getRechargeType());
            object.put("platform", "8");
            object.put("alipayVersion", repaytype);
            object.put("etcId", cardId);
            object.put("carNo", plateNumber);
            object.put("orderNo", "");
            object.put("bank", "ALIPAY");
            Log.d("TAG", object.toString());
            ContentValues values = new ContentValues();
            values.put("jsonStr", object.toString());
            values.put("responseData", "");
            BaseWebService.METHOD = "GetSignMsgForAlipay";
            BaseWebService.URL = "/webservice/ETCNew.asmx";

            BaseWebService.call("jsonStr",
                    object.toString(), new BaseWebService.OnCallListener() {

                        @Override
                        public void onResult(boolean success, String result) {
                            // The raw reply goes to the caller on success, null on failure.
                            if (success)
                                mrecharge_ZFBCallback.Callback(result);
                            else
                                mrecharge_ZFBCallback.Callback(null);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 支付宝充值的回调函数
    public interface recharge_ZFBCallback {
        /**
         * result is the raw reply on success, null on failure.
         */
        void Callback(String result);
    }

    // 微信充值
    public static void recharge_WX(double rechargeAmount, String cardId,
                                   String plateNumber,
                                   final recharge_WXCallback mrecharge_WXCallback) {

        // Posts the same keys as recharge_ZFB, without alipayVersion, to the same remote method.
        JSONObject object = new JSONObject();
        try {
            object.put("money", 0.01);//test
            object.put("accountId", AccountHelper.getAccountId());
            object.put("accountType", RechargeContext.getRechargeType());
            object.put("platform", "8");
            object.put("etcId", cardId);
            object.put("carNo", plateNumber);
            object.put("orderNo", "");
            object.put("bank", "ALIPAY");
            Log.d("TAG", object.toString());
            ContentValues values = new ContentValues();
            values.put("jsonStr", object.toString());
            values.put("responseData", "");
            BaseWebService.METHOD = "GetSignMsgForAlipay";
            BaseWebService.URL = "/webservice/ETCNew.asmx";

            BaseWebService.call("jsonStr",
                    object.toString(), new BaseWebService.OnCallListener() {
                        @Override
                        public void onResult(boolean success, String result) {
                            if (success)
                                //测试代码
                                mrecharge_WXCallback.Callback("{\"appid\":\"YOUR_WX_APP_ID\",\"partnerid\":\"YOUR_WX_PARTNER_ID\",\"package\":\"Sign=WXPay\",\"noncestr\":\"ee9b6d758c29282faba3c7cfe9b83475\",\"timestamp\":1479439393,\"prepayid\":\"YOUR_WX_PREPAY_ID\",\"sign\":\"YOUR_WX_SIGN\"}");
                            else
                                mrecharge_WXCallback.Callback(null);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 微信充值的回调函数
    public interface recharge_WXCallback {
        /**
         * result is null when the call failed.
         */
        void Callback(String result);
    }

    // 查询的订单状态
    public static void recharge_OrderStatus(String ordId,
                                            final reaharge_OrderStatusCallback mreaharge_OrderStatusCallback) {

        // Looks up one order by number for the current account, with platform "8". The callback
        // gets the raw status reply, or null if the call failed.
        JSONObject object = new JSONObject();
        try {
            object.put("accountId", AccountHelper.getAccountId());
            object.put("orderNo", ordId);
            object.put("platform", "8");
            Log.d("TAG", object.toString());
            ContentValues values = new ContentValues();
            values.put("jsonStr", object.toString());
            values.put("responseData", "");
            BaseWebService.METHOD = "GetOrderStatus";
            BaseWebService.URL = "/webservice/ETCNew.asmx";

            BaseWebService.call("jsonStr",
                    object.toString(), new BaseWebService.OnCallListener() {
                        @Override
                        public void onResult(boolean success, String result) {
                            if (success) {
                                mreaharge_OrderStatusCallback.Callback(result);
                            } else {
                                mreaharge_OrderStatusCallback.Callback(null);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 查询的订单状态回调函数
    public interface reaharge_OrderStatusCallback {
        /**
         * result is unparsed; the caller decodes the status.
         */
        void Callback(String result);
    }

    /**
     * Fetches traffic rows by HTTP GET from a host read from the etc.traffic.host system property,
     * falling back to a built-in default. The reply arrives as a Message on a new
     * GetTrafficInfoHandler. A Handler built with no arguments binds to the current thread's
     * Looper. On a thread without one, its constructor throws, the catch below swallows the
     * exception, and no callback is ever made.
     */
    public static void GetTrafficInfo(
            GetTrafficInfoCallback gettrafficinfoCallback) {
        // The parameter shadows the static field, so the class-qualified name is needed to store
        // it.
        BaseWebServiceHelper.gettrafficinfoCallback = gettrafficinfoCallback;
        String url = "http://" + System.getProperty("etc.traffic.host", "203.0.113.10") + "/bpWeixinApi/getTrafficInfo";
        try {
            HttpGetUtil.getData(url, new GetTrafficInfoHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the Looper of the thread that created it. It treats msg.obj as the JSON body, builds
     * one TrafficInfoEntity per element of rows, and hands the list to whatever callback the
     * static field holds at that moment.
     */
    static class GetTrafficInfoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast requires the message to carry the body as a String.
            String json = (String) msg.obj;
            try {
                JSONObject object = new JSONObject(json);
                JSONArray array = object.getJSONArray("rows");
                List<TrafficInfoEntity> list = new ArrayList<TrafficInfoEntity>();

                // A missing key in any row throws JSONException, which abandons the list and skips
                // the callback.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject temp = array.getJSONObject(i);
                    String areaname = temp.getString("areaName");
                    String cnallgsname = temp.getString("cn_all_gs_name");
                    String cngsname = temp.getString("cn_gs_name");
                    String context = temp.getString("context");
                    String direction = temp.getString("direction");
                    String eventname = temp.getString("eventName");
                    String fguid = temp.getString("FGUID");
                    String lastime = temp.getString("lasttime");
                    String reason = temp.getString("reason");

                    TrafficInfoEntity trafficinfoEntity = new TrafficInfoEntity();
                    trafficinfoEntity.settAreaName(areaname);
                    trafficinfoEntity.settCnAllGsName(cnallgsname);
                    trafficinfoEntity.settCnGsName(cngsname);
                    trafficinfoEntity.settContext(context);
                    trafficinfoEntity.settDirection(direction);
                    trafficinfoEntity.settEventName(eventname);
                    trafficinfoEntity.settFguid(fguid);
                    trafficinfoEntity.settLasttime(lastime);
                    trafficinfoEntity.settReason(reason);

                    list.add(trafficinfoEntity);
                }
                gettrafficinfoCallback.Callback(list);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public interface GetTrafficInfoCallback {
        /**
         * Receives every parsed traffic row in reply order.
         */
        void Callback(List<TrafficInfoEntity> list);
    }

    // 修改通讯地址、联系人、联系电话
    public static void personalInfoUpdate(String realname, String contactPhone,
                                          String address,
                                          final personalInfoUpdateCallback mpersonalInfoUpdateCallback) {

        // Updates the address, contact name and phone. contactPhone fills both strLinkPhone and
        // strMobile, and the postal code is sent blank.
        JSONObject object = new JSONObject();
        try {
            object.put("nCustomerId", AccountHelper.getAccountId());
            object.put("strPostalCode", "");
            object.put("strAddress", address);
            object.put("strLinkMan", realname);
            object.put("strLinkPhone", contactPhone);
            object.put("strMobile", contactPhone);
            Log.d("TAG", object.toString());
            // strKey is the toMD5 result of the account id joined to a fixed suffix, upper-cased.
            // It is sent alongside the JSON and the plain account id.
            String strKey = ConvertUtil.toMD5(
                    AccountHelper.getAccountId()
                            + "YOUR_STRKEY_SALT").toUpperCase();
            ContentValues values = new ContentValues();
            values.put("strKey", strKey);
            values.put("json", object.toString());
            values.put("accountId", AccountHelper.getAccountId());
            BaseWebService.METHOD = "AppUpdateCustomerInfo";
            // This request goes to the syncetc endpoint and uses the ContentValues overload with
            // an explicit namespace, unlike the single-parameter calls above.
            BaseWebService.URL = "/webservice/syncetc.asmx";

            BaseWebService.call(values, "http://tempuri.org/",
                    new BaseWebService.OnCallListener() {
                        @Override
                        public void onResult(boolean success, String json) {
                            // The success flag is ignored and the reply decides the outcome. Only
                            // a success field equal to "成功" reports true. Any other value, a
                            // missing field or an unparsable reply reports false with the raw
                            // json, and that includes the reply from a failed call.
                            try {
                                JSONObject object = new JSONObject(json);
                                String data = object.getString("success");
                                if ("成功".equals(data)) {
                                    mpersonalInfoUpdateCallback.Callback(true,
                                            json);
                                } else {
                                    mpersonalInfoUpdateCallback
                                            .Callback(false, json);
                                }
                            } catch (Exception E) {
                                mpersonalInfoUpdateCallback.Callback(false, json);
                            }
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 修改通讯地址、联系人、联系电话的回调函数
    public interface personalInfoUpdateCallback {
        /**
         * data is the raw reply in both cases, so the caller can still inspect a server message on
         * failure.
         */
        void Callback(boolean success, String data);
    }

    // 开始抽奖
    public static void beginLotto(String lotteryname, String phone,
                                  String carno, final beginLottoCallback mbeginLottoCallback) {

        // Asks GetLotteryResult to draw for this user. The request sends the lottery name, phone,
        // plate, the registered user name as NickName, and App "2".
        JSONObject object = new JSONObject();
        try {
            object.put("LotteryName", lotteryname);
            object.put("Phone", phone);
            object.put("CarNo", carno);
            object.put("NickName", AccountHelper.getRegAccount()
                    .getUaUserName());
            object.put("App", "2");
            BaseWebService.METHOD = "GetLotteryResult";
            BaseWebService.URL = "/webservice/ETCNew.asmx";

            BaseWebService.call("jsonStr",
                    object.toString(), new BaseWebService.OnCallListener() {
                        @Override
                        public void onResult(boolean success, String result) {
                            if (success) {
                                // The reply is read as a bare integer id: "7" gives 7, while
                                // "7.0", other text or a failed call give -1.
                                int id;
                                try {
                                    id = Integer.parseInt(result);
                                } catch (NumberFormatException e) {
                                    id = -1;
                                }
                                mbeginLottoCallback.Callback(id);
                            } else {
                                mbeginLottoCallback.Callback(-1);
                            }
                        }
                    });
        } catch (JSONException | NumberFormatException e) {
            mbeginLottoCallback.Callback(-1);
        }

    }

    // 开始抽奖的回调函数
    public interface beginLottoCallback {
        /**
         * id is -1 for every failure path, so valid draw ids are expected to be other values.
         */
        void Callback(int id);
    }

    // 是否能抽奖
    public static void CanLotto(final CanLottoCallback mCanLottoCallback) {
        // Sends the registered user name and an empty winInfo as separate values, using
        // SOAPACTION_HEAD. The reply's success field decides which callback shape is used.
        ContentValues values = new ContentValues();
        values.put("nickName", AccountHelper.getRegAccount()
                .getUaUserName());
        values.put("winInfo", "");
        BaseWebService.METHOD = "CanLottery";
        BaseWebService.URL = "/webservice/ETCNew.asmx";

        BaseWebService.call(values, WebServiceContants.SOAPACTION_HEAD,
                new BaseWebService.OnCallListener() {
                    @Override
                    public void onResult(boolean success, String json) {
                        if (success) {
                            JSONObject object = null;
                            try {
                                object = new JSONObject(json);
                                String data = object.getString("success");
                                // A success field of "0" passes the data object's LotteryName,
                                // Phone and CarNo with isCan false. Any other value, for example
                                // "1", reports isCan true with all three strings null.
                                if ("0".equals(data)) {
                                    JSONObject info = object
                                            .getJSONObject("data");
                                    String lotteryname = info
                                            .getString("LotteryName");
                                    String phone = info.getString("Phone");
                                    String carno = info.getString("CarNo");
                                    mCanLottoCallback.Callback(false,
                                            lotteryname, phone, carno);
                                } else {
                                    mCanLottoCallback.Callback(true, null, null,
                                            null);
                                }
                            } catch (JSONException e) {
                                // If the reply parsed but a key was missing or data was not an
                                // object, data is read as a string and passed in the phone slot
                                // with isCan false. If the reply itself did not parse, object is
                                // null and nothing is called back.
                                if (object != null) {
                                    try {
                                        String data = object.getString("data");
                                        mCanLottoCallback.Callback(false, null,
                                                data, null);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                e.printStackTrace();
                            }
                        } else {
                            // A failed call is reported as isCan true with lotteryname "0", which
                            // the caller can tell apart from the all-null true case above.
                            mCanLottoCallback.Callback(true,
                                    "0", null, null);
                        }
                    }
                });

    }

    // 是否能抽奖的回调函数
    public interface CanLottoCallback {
        /**
         * isCan false comes either with the three details or with only phone holding the server's
         * data text.
         */
        void Callback(boolean isCan, String lotteryname, String phone,
                      String carno);
    }

    // 是否开启抽奖
    public static void IsOpenLotto(final IsOpenLottoCallback mIsOpenLottoCallback) {
        // Sends a fixed "str" parameter. Only a reply exactly equal to "1" means open, so a failed
        // call, a null result or "0" all report false.
        BaseWebService.METHOD = "IsOpenLottery";
        BaseWebService.URL = "/webservice/ETCNew.asmx";

        BaseWebService.call("str", "a",
                new BaseWebService.OnCallListener() {
                    @Override
                    public void onResult(boolean success, String result) {
                        mIsOpenLottoCallback.Callback("1".equals(result));
                    }
                });

    }

    // 是否开启抽奖的回调函数
    public interface IsOpenLottoCallback {
        void Callback(boolean isOpen);
    }

    // 查询昵称
    public static void findNickName(String carno, String phonenumber,
                                    final findNickNameCallback mfindNickNameCallback) {

        // Builds an XML request with the escaped plate and mobile. escapeXml passes null through,
        // and string concatenation then writes the text null into the element.
        String s = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
        s += "<root><CarNo>" + escapeXml(carno) + "</CarNo><Mobile>"
                + escapeXml(phonenumber) + "</Mobile></root>";
        ContentValues values = new ContentValues();
        values.put("strInXml", s);
        XmlBaseWebService.URL = "/webservice/ETCNew.asmx";
        XmlBaseWebService.METHOD = "SearchUserName";

        XmlBaseWebService.call(values, new XmlBaseWebService.OnXmlCallListener() {
            @Override
            public void onResult(boolean success, Element element) {
                if (success) {
                    // RetMsg holds markup as text. The name is the text between the first <Name>
                    // and the next </Name>, so "<r><Name>abc</Name></r>" gives "abc". A message
                    // without <Name> makes index 1 out of bounds, which is caught below as a
                    // failure.
                    String nickname = element.elementText("RetMsg").toString();
                    try {
                        nickname = nickname.split("<Name>")[1].split("</Name>")[0];
                        mfindNickNameCallback.Callback(true, nickname);
                    } catch (Exception e) {
                        mfindNickNameCallback.Callback(false, null);
                    }
                } else {
                    mfindNickNameCallback.Callback(false, null);
                }
            }
        });

    }

    // 转义用户输入中的XML特殊字符
    private static String escapeXml(String text) {
        // Null input yields null rather than an empty string, leaving the caller to decide how to
        // render a missing value.
        if (text == null) {
            return null;
        }
        // & must be replaced first; otherwise the & inside entities added by the later
        // replacements would be escaped again. For example, a<b&c becomes a&lt;b&amp;c.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    // 查询昵称的回调函数
    public interface findNickNameCallback {
        /**
         * nickName is null whenever success is false.
         */
        void Callback(boolean success, String nickName);
    }
}
