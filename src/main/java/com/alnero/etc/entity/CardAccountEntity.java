/*
 * Holds the card account data of a card login as one LitePal row, with each non-static field
 * becoming a column and the accessors only copying values.
 */
package com.alnero.etc.entity;

import org.litepal.crud.DataSupport;

/**
 * The card account of a card login, kept by LitePal.
 */
public class CardAccountEntity extends DataSupport {
    private String issuerId;//发行方
    private String carColor;
    /**
     * cardAccountId, cardId, carId and carNo are separate strings, and nothing here ties them
     * together or checks that they agree.
     */
    private String cardAccountId;
    private String cardId;
    private String cardType;
    private String carId;
    private String carNo;
    /**
     * date and time keep whatever text they were set with, and no format is parsed or enforced.
     */
    private String date;
    private String time;
    /**
     * userAccountId is a string link to a user account, and nothing here checks that such an
     * account row exists.
     */
    private String userAccountId;
    /**
     * distributionMoney is text, so callers must parse it before any arithmetic and must handle a
     * null or non-numeric value themselves.
     */
    private String distributionMoney;
    /**
     * pwd is written to the database with the rest of the row on save, like every other field.
     */
    private String pwd;

    public String getIssuerId() {
        return issuerId;
    }

    public void setIssuerId(String issuerId) {
        this.issuerId = issuerId;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getCardAccountId() {
        return cardAccountId;
    }

    public void setCardAccountId(String cardAccountId) {
        this.cardAccountId = cardAccountId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserAccountId() {
        return userAccountId;
    }

    public void setUserAccountId(String userAccountId) {
        this.userAccountId = userAccountId;
    }

    public String getDistributionMoney() {
        return distributionMoney;
    }

    public void setDistributionMoney(String distributionMoney) {
        this.distributionMoney = distributionMoney;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
