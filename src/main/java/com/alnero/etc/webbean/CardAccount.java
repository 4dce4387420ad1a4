/*
 * Card account record that Gson builds from JSON text, either one object through getBean or an
 * array through getList. It is Serializable and extends LitePal's DataSupport, so it can be stored
 * as a database row. Gson fills the private fields directly by name, so the field names are the
 * JSON keys, and renaming a field stops its value from being read. Accessor names keep the
 * lower-case prefix letter, as in getnCustomerId, which is the form AdapterUtil derives for such
 * fields.
 */
package com.alnero.etc.webbean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 卡账户Bean
 */
public class CardAccount extends DataSupport implements Serializable{

    private static final long serialVersionUID = 1L;

    private String nCustomerId;// 用户id

    private String strCardId;// 卡序列号

    private float nAccountBalance;// 账户中间余额

    private float nAccountCardBalance;// 账户卡内余额

    private int strStatus;// 卡状态 1 正式卡 2 挂失卡 3过期卡 4冻结卡 5 黑名单 6无效卡 7非车主卡
    private String nUpdateDate;// 卡数据最后更新日期 8位 YYYYMMDD

    /**
     * Kept as a number, so an HHMMSS time loses its leading zeros: 09:30:15 is stored as 93015.
     */
    private long nUpdateTime;// 卡数据最后更新时间 6位 HHMMSS

    private String strVehicleCode;// 车牌号

    private float nAccountKQCBalance;

    private String sIssuer; //发行商

    public static CardAccount getBean(String json) {
        Gson gson = new Gson();
        CardAccount cardAccount = gson.fromJson(json, CardAccount.class);
        return cardAccount;
    }

    /**
     * The anonymous TypeToken subclass carries the full List<CardAccount> type to Gson, so the
     * elements are built as CardAccount objects.
     */
    public static List<CardAccount> getList(String json) {
        Gson gson = new Gson();
        List<CardAccount> list = gson.fromJson(json,
                new TypeToken<List<CardAccount>>() {
                }.getType());
        return list;
    }

    public String getnCustomerId() {
        return nCustomerId;
    }

    public float getnAccountKQCBalance() {
        return nAccountKQCBalance;
    }

    public void setnAccountKQCBalance(float nAccountKQCBalance) {
        this.nAccountKQCBalance = nAccountKQCBalance;
    }

    public void setnCustomerId(String nCustomerId) {
        this.nCustomerId = nCustomerId;
    }

    public String getStrCardId() {
        return strCardId;
    }

    /**
     * Prefixes the issuer to the card number by string concatenation. Issuer 10 and card 1234 give
     * 101234, and a null issuer puts the text null in front.
     */
    public String get3301StrCardId() {
        return sIssuer + strCardId;
    }

    public void setStrCardId(String strCardId) {
        this.strCardId = strCardId;
    }

    public float getnAccountBalance() {
        return nAccountBalance;
    }

    public void setnAccountBalance(float nAccountBalance) {
        this.nAccountBalance = nAccountBalance;
    }

    public float getnAccountCardBalance() {
        return nAccountCardBalance;
    }

    public void setnAccountCardBalance(float nAccountCardBalance) {
        this.nAccountCardBalance = nAccountCardBalance;
    }

    public int getStrStatus() {
        return strStatus;
    }

    public void setStrStatus(int strStatus) {
        this.strStatus = strStatus;
    }

    public String getnUpdateDate() {
        return nUpdateDate;
    }

    public void setnUpdateDate(String nUpdateDate) {
        this.nUpdateDate = nUpdateDate;
    }

    public long getnUpdateTime() {
        return nUpdateTime;
    }

    public void setnUpdateTime(long nUpdateTime) {
        this.nUpdateTime = nUpdateTime;
    }

    public String getStrVehicleCode() {
        return strVehicleCode;
    }

    public void setStrVehicleCode(String strVehicleCode) {
        this.strVehicleCode = strVehicleCode;
    }

    public String getsIssuer() {
        return sIssuer;
    }

    public void setsIssuer(String sIssuer) {
        this.sIssuer = sIssuer;
    }
}
