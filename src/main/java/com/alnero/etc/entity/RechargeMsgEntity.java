package com.alnero.etc.entity;

import java.io.Serializable;

/**
 * Recharge message carried inside MessageCommonEntity and stored with it as one blob; keep
 * serialVersionUID at 1 so previously written rows still load.
 */
public class RechargeMsgEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String userId;
    //充值提醒时间
    private String remindTime;
    //充值类别
    private String source;
    //充值方式
    private String methods;
    private String accountId;
    //充值金额
    private String money;

    public RechargeMsgEntity(String userId, String remindTime, String source, String methods, String accountId, String money) {
        this.userId = userId;
        this.remindTime = remindTime;
        this.source = source;
        this.methods = methods;
        this.accountId = accountId;
        this.money = money;
    }

    public String getUserId() {
        return userId;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public String getSource() {
        return source;
    }

    public String getMethods() {
        return methods;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getMoney() {
        return money;
    }
}
