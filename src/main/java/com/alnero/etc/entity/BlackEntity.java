/*
 * Blacklist record of a card, with eleven data fields, a getter and a setter for each, and no
 * other logic.
 */
package com.alnero.etc.entity;

import java.io.Serializable;

/**
 * Blacklist record of a card; carried in Intents and in MessageCommonEntity blobs, so
 * serialVersionUID stays 1.
 */
public class BlackEntity implements Serializable {
    /**
     * Both times are kept as Strings exactly as received, and nothing here parses or orders them.
     */
    private String remindTime;//提醒时间
    private String createTime;//进入黑名单时间
    private String accountId;
    private String bank;//银行
    private String bankNo;//银行卡号
    private String cardId;//卡号
    private String carNo;//车牌号码
    /**
     * carColor and origin are int codes, and nothing in this class maps them to names.
     */
    private int carColor;//车牌颜色
    private String reason;//原因
    private String sIssuer;//发行方
    private int origin;//来源
    /**
     * A fixed UID keeps older blobs readable when fields are only added, and the added fields read
     * back as null or 0. Changing the type of a field still makes older blobs unreadable.
     */
    private static final long serialVersionUID = 1L;
    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public int getCarColor() {
        return carColor;
    }

    public void setCarColor(int carColor) {
        this.carColor = carColor;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Accessor names follow the field names as they stand, for example getsIssuer.
     */
    public String getsIssuer() {
        return sIssuer;
    }

    public void setsIssuer(String sIssuer) {
        this.sIssuer = sIssuer;
    }

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }
}
