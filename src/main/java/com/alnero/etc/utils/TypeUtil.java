package com.alnero.etc.utils;

/**
 * Names of the recharge channel and payment method codes of recharge messages ("A" and "B" are
 * named by the caller). 8 is the code the app itself sends as allocationSource.
 */
public class TypeUtil {
    private static final String[] TYPES = {"现金", "刷卡", "转账", "支票", "网上银行", "支付宝", "微信支付", "银联", "手机APP"};

    /**
     * An unknown code is shown as its number.
     */
    public static String getStringType(int type) {
        if (type >= 0 && type < TYPES.length) {
            return TYPES[type];
        }
        return String.valueOf(type);
    }
}
