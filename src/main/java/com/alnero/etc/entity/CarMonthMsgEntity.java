/*
 * Holds one car's spending for one month as a LitePal row, where DataSupport supplies saving and
 * querying and the accessors only copy fields.
 */
package com.alnero.etc.entity;

import org.litepal.crud.DataSupport;

/**
 * Month bill of one car; cached by LitePal under account (card or account id) and time (yyyyMM).
 */
public class CarMonthMsgEntity extends DataSupport {
    /**
     * This key is looked up together with time, and both are plain strings with no format check
     * here.
     */
    private String account;
    private String carId;//车牌号码
    private String carColor;
    private String etcId;
    private String time;//yyyyMM
    /**
     * A float total, so amounts such as 0.1 are kept only approximately and sums over many rows
     * can drift slightly.
     */
    private float monthMoney;//月消费

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getEtcId() {
        return etcId;
    }

    public void setEtcId(String etcId) {
        this.etcId = etcId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public float getMonthMoney() {
        return monthMoney;
    }

    public void setMonthMoney(float monthMoney) {
        this.monthMoney = monthMoney;
    }
}
