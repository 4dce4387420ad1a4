/*
 * Public entry point of the payment SDK. Constructing it runs InitCyberPay, and pay opens
 * CyberPayMainActivity with the order string. Callbacks live in the static
 * Parameters.mCyberPayListener, so only one listener is held at a time, shared by every CyberPay
 * instance.
 */
package com.lanvelix.cyberpay.assist.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.ui.CyberPayMainActivity;

public class CyberPay {

    public static Application mApplication;

    /**
     * 构造函数初始化sdk
     */
    public CyberPay(Application application) {
        new InitCyberPay(application);
    }

    /**
     * 启动空中支付界面
     * @param context
     * @param orderInfo
     */
    public void pay(Context context, String orderInfo) {
        try {
            // An empty order string returns silently, without starting any screen or invoking the
            // callback.
            if (TextUtils.isEmpty(orderInfo)) {
                return;
            }
            startPay(context,orderInfo);
        } catch (Exception e) {
            LoggerUtil.exception(e);
        }
    }

    /**
     * 启动空中支付界面
     * @param context
     * @param orderInfo
     */
    private void startPay(Context context,String orderInfo) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, CyberPayMainActivity.class);
            // The order string travels to the activity under the extra key "data".
            intent.putExtra("data", orderInfo);
            context.startActivity(intent);
        } catch (Exception e) {
            LoggerUtil.exception(e);
        }
    }

    /**
     * 注册回调
     * @param cyberPayListener
     */
    public void registerCallback(CyberPayListener cyberPayListener) {
        Parameters.mCyberPayListener = cyberPayListener;
    }

    /**
     * 取消回调注册
     * @param cyberPayListener
     */
    public void unregisterCallback(CyberPayListener cyberPayListener) {
        // The argument is ignored, so this clears whichever listener is currently registered, even
        // if another one replaced it.
        Parameters.mCyberPayListener = null;
    }


}
