/*
 * Holds one merged-charge entry for a RateCarEntity: an address, an array of float amounts and an
 * int mode.
 */
package com.alnero.etc.entity;

import java.io.Serializable;

public class RateCarMergerEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String address;
    /**
     * The array is stored and returned without copying, so edits made through either the setter's
     * caller or the getter's caller affect this object.
     */
    private float[] mergerMoney;
    private int mode;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public float[] getMergerMoney() {
        return mergerMoney;
    }

    public void setMergerMoney(float[] mergerMoney) {
        this.mergerMoney = mergerMoney;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
