/*
 * Serializable outlet record with seven fields and a getter and setter for each. WdmapActivity
 * receives one under "wdinfo", shows bName and bAddress, and geocodes bCityName together with
 * bAddress. No serialVersionUID is declared, so changing the shape of the class breaks copies
 * serialized earlier.
 */
package com.alnero.etc.entity;

import java.io.Serializable;

/**
 * A service outlet (办理网点).
 */
public class Branch implements Serializable {
    /**
     * bId is an int, unlike the String ids of BankEntity and AdviceEntity.
     */
    private int bId;
    private String bCityName;
    private String bName;
    private String bAddress;
    private String bTel;
    private String bImgUrl;
    private String bCarType;

    public int getbId() {
        return bId;
    }

    public void setbId(int bId) {
        this.bId = bId;
    }

    public String getbCityName() {
        return bCityName;
    }

    public void setbCityName(String bCityName) {
        this.bCityName = bCityName;
    }

    public String getbName() {
        return bName;
    }

    public void setbName(String bName) {
        this.bName = bName;
    }

    public String getbAddress() {
        return bAddress;
    }

    public void setbAddress(String bAddress) {
        this.bAddress = bAddress;
    }

    public String getbTel() {
        return bTel;
    }

    public void setbTel(String bTel) {
        this.bTel = bTel;
    }

    public String getbImgUrl() {
        return bImgUrl;
    }

    public void setbImgUrl(String bImgUrl) {
        this.bImgUrl = bImgUrl;
    }

    public String getbCarType() {
        return bCarType;
    }

    public void setbCarType(String bCarType) {
        this.bCarType = bCarType;
    }
}
