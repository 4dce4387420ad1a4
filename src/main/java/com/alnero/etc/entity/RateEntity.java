/*
 * Holds one queried route rate: start and end stations, road ID, length and a path, all as
 * strings, plus a list of per-vehicle RateCarEntity details and a flag for whether those details
 * are shown. Together with RateCarEntity and RateCarMergerEntity it forms a three-level tree in
 * which every class is Serializable.
 */
package com.alnero.etc.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class RateEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String startStation;
    private String endStation;
    /**
     * Kept as a string here, while RateCarEntity stores its road ID as an int, so comparing the
     * two needs a conversion.
     */
    private String roadId;
    private String length;
    /**
     * Starts false; setCarsDetailVisible changes it.
     */
    private boolean isCarsDetailVisible = false;
    private ArrayList<RateCarEntity> carsDetailList;
    private String strPath;

    public String getStartStation() {
        return startStation;
    }

    public void setStartStation(String startStation) {
        this.startStation = startStation;
    }

    public String getEndStation() {
        return endStation;
    }

    public void setEndStation(String endStation) {
        this.endStation = endStation;
    }

    public String getRoadId() {
        return roadId;
    }

    public void setRoadId(String roadId) {
        this.roadId = roadId;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public boolean isCarsDetailVisible() {
        return isCarsDetailVisible;
    }

    public void setCarsDetailVisible(boolean carsDetailVisible) {
        isCarsDetailVisible = carsDetailVisible;
    }

    public ArrayList<RateCarEntity> getCarsDetailList() {
        return carsDetailList;
    }

    public void setCarsDetailList(ArrayList<RateCarEntity> carsDetailList) {
        this.carsDetailList = carsDetailList;
    }

    public String getStrPath() {
        return strPath;
    }

    public void setStrPath(String strPath) {
        this.strPath = strPath;
    }
}
