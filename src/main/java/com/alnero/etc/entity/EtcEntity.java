/*
 * Represents one ETC card: card number, account balance, plate number and plate color as strings,
 * an issuer, a selection flag, a linked BlackEntity and a bitmap. It extends LitePal's DataSupport
 * for persistence and implements Serializable.
 */
package com.alnero.etc.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class EtcEntity extends DataSupport implements Serializable {
    private String cardNumble;  //卡号
    /**
     * The balance is a string, so any arithmetic on it requires the caller to parse it first.
     */
    private String accountBalance; //账户余额
    private String plateNumber;//车牌号码
    private String plateColor;//车牌颜色
    private String sIssuer;
    /**
     * Selection state, read through isSelected and written through setSelected; false until set.
     */
    private boolean isSelected;
    private BlackEntity blackEntity;
    /**
     * Kept as an in-memory Bitmap alongside the card's text fields and exposed through getBm and
     * setBm.
     */
    private Bitmap bm;

    public Bitmap getBm() {
        return bm;
    }

    public void setBm(Bitmap bm) {
        this.bm = bm;
    }

    public String getCardNumble() {
        return cardNumble;
    }

    public void setCardNumble(String cardNumble) {
        this.cardNumble = cardNumble;
    }

    public String getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(String accountBalance) {
        this.accountBalance = accountBalance;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getPlateColor() {
        return plateColor;
    }

    public void setPlateColor(String plateColor) {
        this.plateColor = plateColor;
    }

    public BlackEntity getBlackEntity() {
        return blackEntity;
    }

    public void setBlackEntity(BlackEntity blackEntity) {
        this.blackEntity = blackEntity;
    }

    public String getsIssuer() {
        return sIssuer;
    }

    public void setsIssuer(String sIssuer) {
        this.sIssuer = sIssuer;
    }
}
