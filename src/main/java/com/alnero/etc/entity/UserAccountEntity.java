/*
 * Holds the customer data of an account login as one LitePal row; each non-static field becomes a
 * column, and the getters and setters only copy values.
 */
package com.alnero.etc.entity;

import org.litepal.crud.DataSupport;

/**
 * The customer account of an account login, kept by LitePal.
 */
public class UserAccountEntity extends DataSupport {
    private String accountAddress;
    private String accountEmail;
    /**
     * accountMobile and thePhone are separate fields, and nothing here fills one from the other.
     */
    private String accountMobile;
    /**
     * availableMoney is kept as text, so any sum or comparison needs parsing by the caller, and an
     * unset value is null.
     */
    private String availableMoney;
    private String contacts;
    private String credentialsNo;
    /**
     * credentialsType is the only int field, so it reads 0 rather than null when never set, and
     * callers cannot tell an unset type from a real code 0.
     */
    private int credentialsType;
    /**
     * customerId is a string like the other identifiers here, so leading zeros survive and
     * comparisons must use equals.
     */
    private String customerId;
    private String customerName;
    private String customerType;
    /**
     * openDate is whatever string was set; no date format is checked or parsed here.
     */
    private String openDate;
    private String zipCode;
    private String thePhone;
    /**
     * cardType is text, unlike credentialsType, so its codes are compared as strings.
     */
    private String cardType;

    public String getAccountAddress() {
        return accountAddress;
    }

    public void setAccountAddress(String accountAddress) {
        this.accountAddress = accountAddress;
    }

    public String getAccountEmail() {
        return accountEmail;
    }

    public void setAccountEmail(String accountEmail) {
        this.accountEmail = accountEmail;
    }

    public String getAccountMobile() {
        return accountMobile;
    }

    public void setAccountMobile(String accountMobile) {
        this.accountMobile = accountMobile;
    }

    public String getAvailableMoney() {
        return availableMoney;
    }

    public void setAvailableMoney(String availableMoney) {
        this.availableMoney = availableMoney;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getCredentialsNo() {
        return credentialsNo;
    }

    public void setCredentialsNo(String credentialsNo) {
        this.credentialsNo = credentialsNo;
    }

    public int getCredentialsType() {
        return credentialsType;
    }

    public void setCredentialsType(int credentialsType) {
        this.credentialsType = credentialsType;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getThePhone() {
        return thePhone;
    }

    public void setThePhone(String thePhone) {
        this.thePhone = thePhone;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
