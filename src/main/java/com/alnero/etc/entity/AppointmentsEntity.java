/*
 * Holds one appointment record: its number, its time and the ID of the logged-in user, all as
 * strings. It extends LitePal's DataSupport so instances can be persisted through LitePal, and it
 * implements Serializable.
 */
package com.alnero.etc.entity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class AppointmentsEntity extends DataSupport implements Serializable {

    //预约编号
    private String aId;
    //预约时间
    private String aTime;
    //登录的用户的Id
    private String aAccountId;

    public String getaId() {
        return aId;
    }

    public void setaId(String aId) {
        this.aId = aId;
    }

    public String getaTime() {
        return aTime;
    }

    public void setaTime(String aTime) {
        this.aTime = aTime;
    }

    public String getaAccountId() {
        return aAccountId;
    }

    public void setaAccountId(String aAccountId) {
        this.aAccountId = aAccountId;
    }
}
