/*
 * Models a user account as nine string fields with plain getter and setter pairs and no logic of
 * its own. Extending LitePal's DataSupport makes each instance a LitePal model: the inherited
 * save, update and delete calls write these fields to the local SQLite table mapped to this class,
 * and LitePal's query methods return instances of it. Serializable also lets an instance travel in
 * an Intent or a Bundle.
 */
package com.alnero.etc.entity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 用户账户实体类
 */
public class UserAccount extends DataSupport implements Serializable {
    /**
     * No constructor is declared, so Java supplies the implicit no-argument one, and instances are
     * created empty and then filled through the setters.
     */
    private String uaAccountId;
    private String uaPwd;
    private String uaUserAccount;
    private String uaCardAccount;
    private String uaUserName;
    private String uaEnrollName;
    private String uaUserMobile;
    private String uaUserAddress;
    private String uaUserEmail;


    public String getUaAccountId() {
        return uaAccountId;
    }

    public void setUaAccountId(String uaAccountId) {
        this.uaAccountId = uaAccountId;
    }

    public String getUaPwd() {
        return uaPwd;
    }

    public void setUaPwd(String uaPwd) {
        this.uaPwd = uaPwd;
    }

    public String getUaUserAccount() {
        return uaUserAccount;
    }

    public void setUaUserAccount(String uaUserAccount) {
        this.uaUserAccount = uaUserAccount;
    }

    public String getUaCardAccount() {
        return uaCardAccount;
    }

    public void setUaCardAccount(String uaCardAccount) {
        this.uaCardAccount = uaCardAccount;
    }

    public String getUaUserName() {
        return uaUserName;
    }

    public void setUaUserName(String uaUserName) {
        this.uaUserName = uaUserName;
    }

    public String getUaEnrollName() {
        return uaEnrollName;
    }

    public void setUaEnrollName(String uaEnrollName) {
        this.uaEnrollName = uaEnrollName;
    }

    public String getUaUserMobile() {
        return uaUserMobile;
    }

    public void setUaUserMobile(String uaUserMobile) {
        this.uaUserMobile = uaUserMobile;
    }

    public String getUaUserAddress() {
        return uaUserAddress;
    }

    public void setUaUserAddress(String uaUserAddress) {
        this.uaUserAddress = uaUserAddress;
    }

    public String getUaUserEmail() {
        return uaUserEmail;
    }

    public void setUaUserEmail(String uaUserEmail) {
        this.uaUserEmail = uaUserEmail;
    }
}
