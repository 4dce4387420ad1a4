/*
 * Gathers an appointment's applicant, contact, time, branch and cars; Gson maps each field to a
 * JSON key of the same name, so renaming a field changes what is sent and what a saved draft reads
 * back.
 */
package com.alnero.etc.entity;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * An appointment, sent to the server as JSON (Gson) and kept as a draft in preferences.
 */
public class YuyueOrder implements Serializable {
    /**
     * userIDType, orderType and branchId are ints that read 0 until set, and 0 is not one of the
     * orderType values 1 or 2.
     */
    private int userIDType;
    private String userId;
    private int orderType;//1个人 2单位
    private String orderName;
    private String certificateNo;
    private String thePhone;
    private String orderAddress;
    private String contactPeople;
    private String orderTime;
    private int branchId;
    /**
     * Starts as an empty list so cars can be appended at once; setCars replaces the list itself,
     * and passing null makes getCars return null. Java serialization of an order also writes every
     * CarInfo in the list, so CarInfo must be serializable too.
     */
    private ArrayList<CarInfo> cars = new ArrayList<CarInfo>();

    public int getUserIDType() {
        return userIDType;
    }

    public void setUserIDType(int userIDType) {
        this.userIDType = userIDType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getCertificateNo() {
        return certificateNo;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }

    public String getThePhone() {
        return thePhone;
    }

    public void setThePhone(String thePhone) {
        this.thePhone = thePhone;
    }

    public String getOrderAddress() {
        return orderAddress;
    }

    public void setOrderAddress(String orderAddress) {
        this.orderAddress = orderAddress;
    }

    public String getContactPeople() {
        return contactPeople;
    }

    public void setContactPeople(String contactPeople) {
        this.contactPeople = contactPeople;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public int getBranchId() {
        return branchId;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    /**
     * Returns the live list, not a copy, so adding cars through it changes this order.
     */
    public ArrayList<CarInfo> getCars() {
        return cars;
    }

    public void setCars(ArrayList<CarInfo> cars) {
        this.cars = cars;
    }
}
