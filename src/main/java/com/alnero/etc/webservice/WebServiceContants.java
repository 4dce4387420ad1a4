/*
 * Holds the shared settings that the request classes here read. These are the SOAP namespace that
 * also prefixes each SOAP action, the HTTPS host, the .asmx service paths, and the operation names
 * passed as the SOAP method. Request code joins namespace and method into the action. It reaches
 * the server through HOST on port 443 and one of the paths.
 */
package com.alnero.etc.webservice;

public class WebServiceContants {

    /**
     * Not final: BaseWebService falls back to it when no namespace is given, and WebServiceThread,
     * WebServiceXmlThread and XmlBaseWebService always use it, so reassigning it changes every
     * later request.
     */
    public static String SOAPACTION_HEAD = "http://www.ETC.com/";
    /**
     * Ends with the op query parameter, so an operation name can be appended to it.
     */
    public static String BASE = "/webservice/ETC.asmx?op=";

    public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
    public static final String P_strFrom = "android";
    //公网地址
    public static final String NAMESPACE_URL = "api.tollgate.example";
    /**
     * Points at the syncetc service, a path that differs from every path in the list below.
     */
    public static final String URL = "/webservice/syncetc.asmx";
    public static final String NAME_SPACE = "http://tempuri.org/";

    /**
     * Host for every HttpsTransportSE in this package, always reached on port 443 with a 15000 ms
     * timeout.
     */
    public static final String HOST = "api.tollgate.example";

    //接口路径
    public static final String URL_ETC = "/webservice/ETC.asmx";
    /**
     * URL_ETC matches WebServiceThread's default path, and URL_New is the path WebServiceXmlThread
     * always uses.
     */
    public static final String URL_New = "/webservice/ETCNew.asmx";
    public static final String URL_MONEY = "/webservice/ETCMoney.asmx";
    public static final String URL_PRODUCTS = "/webservice/ETCProduct.asmx";
    public static final String URL_ADVICE = "/webservice/EtcComplaint.asmx";
    public static final String URL_PUSH = "/webservice/Push.asmx";
    /**
     * These three share the path of URL_New, so their operations go to the same service.
     */
    public static final String URL_MESSAGE_CENTER = "/webservice/ETCNew.asmx";
    public static final String URL_RATE_QUERY = "/webservice/ETCNew.asmx";
    public static final String RECHARGE_VERIFY_URL = "/webservice/ETCNew.asmx";

    /**
     * Operation names are sent as the SOAP method and appended to the namespace to form the
     * action, so each string must match the server's operation name exactly, including case.
     */
    public static final String METHOD_ORDER_STATUS = "GetOrderStatus";
    public static final String METHOD_ISOPENLOTTO = "IsOpenLottery";
    public static final String METHOD_CANLOTTO = "CanLottery";
    public static final String METHOD_STARTLOTTO = "GetLotteryResult";

    /**
     * App-prefixed card and customer operations; each _v1 constant is a separate operation name,
     * not an alias of the unsuffixed one.
     */
    public static final String METHOD_HelloWorld = "AppHelloWorld";//测试方法
    public static final String METHOD_CustomerTransferCard = "AppCustomerTransferCardForcarNo";//个人信息变更

    public static final String METHOD_QueryCustomerCards = "AppQueryCustomerCards";//根据用户号码查询用户卡
    public static final String METHOD_QueryCardAccount = "AppQueryCardAccount";//根据卡号查询卡的账户及信息
    public static final String METHOD_QueryCardType = "AppQueryCardType";//查询卡产商、客户下的卡类型
    public static final String METHOD_CpuStatusChange = "AppCpuStatusChange";//预约换卡
    public static final String METHOD_CardTransferCustomer = "AppCardTransferCustomer";//预约换卡
    public static final String METHOD_CustomerTransferCard_V1 = "AppCustomerTransferCardForcarNo_v1";//个人信息变更
    public static final String METHOD_QueryCustomerCards_V1 = "AppQueryCustomerCards_v1";//根据用户号码查询用户卡
    public static final String METHOD_QueryCardAccount_V1 = "AppQueryCardAccount_v1";//根据卡号查询卡的账户及信息
    public static final String METHOD_QueryCardType_V1 = "AppQueryCardType_v1";//查询卡产商、客户下的卡类型
    public static final String METHOD_CpuStatusChange_V1 = "AppCpuStatusChange_v1";//预约换卡
    public static final String METHOD_CardTransferCustomer_V1 = "AppCardTransferCustomer_v1";//预约换卡
    public static final String METHOD_QueryCustomerAccount = "AppQueryCustomerAccount";//根据客户号查询客户账户
    public static final String METHOD_QueryCustomerToCardJour_V1 = "AppQueryCustomerToCardJour_v1";//查询客户转卡余额流水
    public static final String METHOD_QueryCustomerToCardJour = "AppQueryCustomerToCardJour";//查询客户转卡余额流水
    public static final String METHOD_QueryWriteCardFail2_V1 = "AppQueryWriteCardFail2_v1";//查询写卡失败后的卡信息
    public static final String METHOD_UserAccountRechange = "AppUserAccountRechangefororderno";//订单充值
    public static final String METHOD_MaintainReservation = "AppMaintainReservation";//维护预约
    public static final String METHOD_CheckCustomerStatus = "AppCheckCustomerStatus";
    public static final String METHOD_WriteCardRequest = "AppWriteCardRequest ";
    public static final String METHOD_WriteCardRequest_V1 = "AppWriteCardRequest_v1 ";
    public static final String METHOD_WriteCardConfirm_V1 = "AppWriteCardConfirm_v1";//确认换发卡
    public static final String METHOD_getCardAccountByETCCardNo = "getCardAccountByETCCardNo";//查询绑定的卡余额

    /**
     * Operations returning payment signing data or order numbers for the channels in their
     * comments; some strings differ from their constant names, e.g. GET_SIGNMSG_FOR_ZJNX sends
     * GetSignMsgForZJLX.
     */
    public static final String GET_SIGNMSG_FOR_CNCB = "GetSignMsgForCNCB";//民生银联快捷支付签名
    public static final String GET_SIGNMSG_FOR_ZJNX = "GetSignMsgForZJLX";//浙江农信网上支付签名[新版]
    public static final String GET_SIGNMSG_FOR_YZCX = "GetWapSignMagForYZCX";//邮政网上支付[APP]
    public static final String GET_RECHARGE_ORDERNO = "GetOrderNoForRecharge";//获取充值订单的订单号[手机银联]
    public static final String METHOD_PERSONALINFOUPDATE = "AppUpdateCustomerInfo";//个人信息修改

    public static final String METHOD_MAC_USCOREVerifyAndGenerate = "yunMAC_USCOREVerifyAndGenerate";//采集WSRV服务
    public static final String METHOD_ICBC_GETYZM = "GetICBCNCPostData";//银行卡验证码
    public static final String METHOD_ICBC_PAY = "PostICBCNCPay";//银行卡支付

    public static final String METHOD_ONLINE_SIGN_ICBC = "OnlineSign";//工行无线卡绑定

    public static final String METHOD_WriteCardConfirm = "AppWriteCardConfirm";//写卡确认（写卡服务）


    /**
     * Account, booking, billing and query operations; CANCELYUYUE_METHOD and CANCLEORDER_METHOD
     * hold the same string, so either selects the same operation.
     */
    public static final String METHOD_LOGIN = "Login";//登录
    public static final String METHOD_FINDNICKNAME = "SearchUserName";//找回用户名
    public static final String METHOD_REBIND = "RelieveBind";//解除绑定
    public static final String USERREG_METHOD = "UserRegister";//注册
    public static final String USERREGCHECK_METHOD = "IsExistUserName";//用户名是否存在
    public static final String PRODUCT_INTRODUCTION_METHOD = "loadProducts";
    public static final String CITYCOLLECTION_METHOD = "CityCollection";//同城银汇
    public static final String YUYUEHANDLER_METHOD = "OrderRecord";//预约换卡
    public static final String MYAPPOINTMENTS_METHOD = "OrderFindByOrderId";//我的预约==根据订单号或查询
    public static final String ACCOUNTBIND_METHOD = "BindUserOrCardAccount";//车牌号绑定
    public static final String APPOINTMENTSCOLLECTION_METHOD = "OrderFind";//我的预约==根据身份证号查询
    public static final String ACCOUNT_QUERY_METHOD = "AccountFind";//查询绑定车牌号
    public static final String PASS_DETAIL_METHOD = "GetPayInfo";//通行费账单
    public static final String MONTH_ACCOUNT_METHOD = "GetMonthBill";//根据用户名查账户和ETC卡号下的月末账单
    public static final String MONTH_MONEY_SUM_METHOD = "GetMonthBillSum";
    public static final String CANCELYUYUE_METHOD = "CancelOrder";//取消预约
    public static final String UPDATEPWD_METHOD = "UpdateUserPassword";//修改密码
    public static final String ACCOUNTBALANCEQUERY_METHOD = "FindAccountBalance";//账户余额查询——通过用户名
    public static final String QUERYETCCARD_METHOD = "AccountAllETC";//根据用户名查询ETC卡卡号
    public static final String SERVERINFO_METHOD = "ReleaseInformationDetail";//服务详情页
    public static final String BANLIWDQUERY_METHOD = "NetworkQuery";//网点查询
    public static final String RATE_QUERY_METHOD = "RateQuery";//费率查询
    public static final String ADVICE_METHOD = "Advice";//投诉建议
    public static final String CANCLEORDER_METHOD = "CancelOrder";//取消预约
    public static final String VERSIONUPDATE_METHOD = "VersionInformation";//版本更新
    public static final String RECHARGE_VERIFY_METHOD = "RechargeVerify";//充值验证
    public static final String RECHARGE_ICBC_METHOD = "GetICBCPay";//工行充值
    public static final String MONTH_ACCOUNT_STATISTICS_METHOD = "GetMonthBillStatistics";//月账单统计
    public static final String GET_COMPLAINADVICELIST = "getComplaintInfo";//获取投诉建议列表
    public static final String APP_STORAGE_ERROR_LOG = "AppStorageErrorLog";//APP端存储日志
    /**
     * RESETPWD_METHOD and RESETPWD_METHOD_V1 name two distinct operations.
     */
    public static final String RESETPWD_METHOD = "ResetPwd";//重置密码
    public static final String RESETPWD_METHOD_V1 = "ResetPwd_v1";//重置密码
    public static final String GETBANKINFO_METHOD = "GetBanksInfo";
    public static final String GETCARDINFOBYCARDANDUSER = "GetCardInfoByCardAndUser";


    /**
     * Area, blacklist, wallet payment, binding and message-center operations;
     * MESSAGE_CENTER_METHOD_V1 names a different operation from MESSAGE_CENTER_METHOD.
     */
    public static final String METHOD_GET_USERAREAINFO = "GetUserAreaInfo";
    public static final String METHOD_GET_BLACKLIST = "GetBlackList";
    public static final String METHOD_WX_ORDER = "GetSignMsgForWx";//微信立即支付
    public static final String METHOD_ZFB_ORDER = "GetSignMsgForAlipay";//支付宝立即支付
    public static final String ACCOUNTBIND_SENDMSG_METHOD = "SendSMSBindCheck";//绑定的时候发送验证码
    public static final String ACCOUNTBIND_NEW_METHOD = "BindUserOrCardAccountNew";//绑定账号的接口
    public static final String MESSAGE_CENTER_METHOD = "GetMessageInfo";//消息中心
    public static final String MESSAGE_CENTER_METHOD_V1 = "GetMessageInfo_v1";//消息中心
    public static final String ON_LINE_SIGN_FIND_METHOD = "OnlineSignFind";//查询是否有绑定工行电子卡和工行m卡

    //推送别名、标签
    public static final String GET_PUSH_ALIAS_AND_TAGS = "GetPushAliasAndTags";//获取推送别名、标签

}
