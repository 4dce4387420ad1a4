/*
 * Stores the host Application statically and, when the framework session state is 0, configures
 * the framework in a fixed sequence. The steps run in this order: JSON business provider,
 * handshake data provider, storage routing, framework initialization, network timeout, crash
 * reporting, security keyboard and encryptor, a one-shot session listener, and finally app-level
 * data. getApplication is read by other classes, such as DownloadHelper, for resources, so it
 * returns null until an instance has been constructed.
 */
package com.lanvelix.cyberpay.assist.main;

import android.app.Application;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.CBFrameworkListener;
import com.lanvelix.cbframework.bugreporter.CBBugReporter;
import com.lanvelix.cbframework.common.util.CBJSONBusiness;
import com.lanvelix.cbframework.common.util.CBJSONBusinessProvider;
import com.lanvelix.cbframework.common.util.CBJSONBusinessUtil;
import com.lanvelix.cbframework.communication.CBCommunicationHelper;
import com.lanvelix.cbframework.security.CBSessionManager;
import com.lanvelix.cbframework.securitykeyboard.CBInputEncryptorManager;
import com.lanvelix.cbframework.securitykeyboard.impl.CBDefaultSecurityKeyboard;
import com.lanvelix.cbframework.storage.CBPrivateStorage;
import com.lanvelix.cbframework.storage.CBStorageManager;
import com.lanvelix.cbframework.storage.CBSystemStorage;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.PhoneUtil;
import com.lanvelix.cyberpay.assist.ui.custom.CyberHandshakeDataProvider;
import com.lanvelix.cyberpay.assist.ui.custom.CyberInputEncryptor;
import com.lanvelix.cyberpay.assist.ui.custom.CyberJSONBusiness;
import com.lanvelix.cyberpay.assist.ui.custom.CyberpayInputStatistician;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class InitCyberPay {
    /**
     * Overwritten on every construction, even when the session state skips framework setup.
     */
    private static Application mApplication;

    /**
     * 构造函数初始化sdk
     */
    public InitCyberPay(final Application application) {
        mApplication = application;
        LoggerUtil.warn("InitCyberPay CBSessionManager.getSessionState()","==>"+CBSessionManager.getSessionState());
        // 会话尚未初始化时才初始化框架
        if (CBSessionManager.getSessionState() == 0) {
            initFramework();
        }
    }

    /**
     * 配置存储管理器
     */
    private void configStorageManager() {
        // Maps each stored preference key to the storage class that handles it. Every key goes to
        // CBPrivateStorage except "sendlogflag", which goes to CBSystemStorage; the three login
        // groups repeat the same set of username, type, remember-flag, SMS-flag and time keys.
        Map storageMap = new HashMap();
        storageMap.put("lanvelix_username", CBPrivateStorage.class); // 储存用户名
        storageMap.put("lanvelix_logintype", CBPrivateStorage.class);
        storageMap.put("lanvelix_rememberUserName_flag", CBPrivateStorage.class);// 记录用户名的flag
        storageMap.put("lanvelix_smsCheckFlag", CBPrivateStorage.class);
        storageMap.put("lanvelix_sms_time", CBPrivateStorage.class);

        // 个人登录
        storageMap.put("personalbank_username", CBPrivateStorage.class);
        storageMap.put("personalbank_logintype", CBPrivateStorage.class);
        storageMap.put("personal_rememberUserName_flag", CBPrivateStorage.class);
        storageMap.put("personalbank_way", CBPrivateStorage.class);
        storageMap.put("personalSmsCheckFlag", CBPrivateStorage.class);
        storageMap.put("personalbank_msm_time", CBPrivateStorage.class);

        // 虚拟卡登录
        storageMap.put("mobilebank_username", CBPrivateStorage.class); // 储存用户名
        storageMap.put("mobilebank_logintype", CBPrivateStorage.class);
        storageMap.put("mobile_rememberUserName_flag", CBPrivateStorage.class);// 记录用户名的flag
        storageMap.put("mobilebank_way", CBPrivateStorage.class);
        storageMap.put("mobileSmsCheckFlag", CBPrivateStorage.class);
        storageMap.put("mobilebank_msm_time", CBPrivateStorage.class);

        storageMap.put("sendlogflag", CBSystemStorage.class);
        storageMap.put("Login_show_page", CBPrivateStorage.class);

        // This routing is registered before CBFramework.initialization runs in initFramework.
        CBStorageManager.INSTANCE.config(storageMap);
    }

    public static Application getApplication() {
        return mApplication;
    }

    /**
     * 初始化应用程序数据
     */
    private void init() {
        PhoneUtil.setContext(mApplication);
        // The value is kept as a string, defaulting to "10" when the "keeptime" preference is
        // absent.
        Parameters.timeout = PhoneUtil.getValueFromSharedPreferences("keeptime", "10");
        // Because init runs at the end of initFramework, this attaches the statistician to the
        // keyboard installed there with setSecurityKeyboard.
        CBFramework.getSecurityKeyboard().setInputStatistician(new CyberpayInputStatistician());
    }

    /**
     * 初始化框架
     */
    private void initFramework() {
        // The provider builds a fresh CyberJSONBusiness for each URL it is asked for.
        CBJSONBusinessUtil.INSTANCE.setJSONBusinessProvider(new CBJSONBusinessProvider() {
            @Override
            public CBJSONBusiness createJSONBusiness(String url) {
                return new CyberJSONBusiness(url);
            }
        });

        // Registered before CBFramework.initialization, together with the JSON provider and
        // storage routing.
        CBSessionManager.INSTANCE.setCBHandshakeDataProvider(new CyberHandshakeDataProvider());

        configStorageManager();

        // 初始化框架
        CBFramework.initialization(mApplication);

        // 设置交互超时时间
        CBCommunicationHelper.setTimeout(60 * 1000);

        // debuglog 发送
        CBBugReporter.setAutoReport(true);
        // Message passed to the bug reporter for crashes, alongside the auto reporting enabled
        // just above.
        CBBugReporter.setCrashMsg("\u5f88\u62b1\u6b49\uff0c\u7a0b\u5e8f\u5f02\u5e38\uff0c\u5373\u5c06\u5173\u95ed\u5f53\u524d\u7a97\u53e3\uff01");

        CBFramework.setSecurityKeyboard(CBDefaultSecurityKeyboard.INSTANCE);
        // 加密器注册
        CBInputEncryptorManager.registEncryptor("default", CyberInputEncryptor.INSTANCE);

        // The listener unregisters itself after either handshake outcome, so it acts at most once;
        // any other event code leaves it registered.
        CBFrameworkListener.SessionEventListener sessionEventListener = new CBFrameworkListener.SessionEventListener() {
            @Override
            public void onSessionEvent(int eventCode, Object eventParm) {
                // 3004: 握手成功, 3005: 握手失败
                if (eventCode == 3004) {
                    CBFramework.removeListener(this);
                    // Assumes the success event carries a JSONObject; it is used only to log an
                    // indented dump.
                    JSONObject json = (JSONObject) eventParm;

                    try {
                        // toString(2) indents nested levels by two spaces; a JSONException only
                        // skips the log line.
                        LoggerUtil.warn("握手成功business","==>"+json.toString(2));
                    } catch (JSONException e) {
                    }
                } else if (eventCode == 3005) {
                    CBFramework.removeListener(this);
                }
            }
        };
        // 添加监听器
        CBFramework.addListener(sessionEventListener);
        // Runs last, so app data and the keyboard statistician are set even if the handshake has
        // not finished yet.
        init();
    }


}
