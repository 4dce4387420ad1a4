/*
 * Holds the rate for one vehicle class on a route: start and end names, a base toll as a float, a
 * road ID and a list of RateCarMergerEntity entries. RateEntity keeps these in its carsDetailList.
 */
package com.alnero.etc.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class RateCarEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String start;
    private String end;
    private float passMoney;
    private int roadId;
    /**
     * Null until setMergerList runs; the getter returns this same list, so a caller's changes to
     * it show up here.
     */
    private ArrayList<RateCarMergerEntity> mergerList;

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public int getRoadId() {
        return roadId;
    }

    public void setRoadId(int roadId) {
        this.roadId = roadId;
    }

    public float getPassMoney() {
        return passMoney;
    }

    public void setPassMoney(float passMoney) {
        this.passMoney = passMoney;
    }

    public ArrayList<RateCarMergerEntity> getMergerList() {
        return mergerList;
    }

    public void setMergerList(ArrayList<RateCarMergerEntity> mergerList) {
        this.mergerList = mergerList;
    }
}
