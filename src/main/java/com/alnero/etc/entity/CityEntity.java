/*
 * Holds a city's numeric id and name as a LitePal row; the accessors are spelled getcId and
 * getcName with a lower-case c, and callers must use those exact names.
 */
package com.alnero.etc.entity;

import org.litepal.crud.DataSupport;

/**
 * A city, cached by LitePal.
 */
public class CityEntity extends DataSupport {
    private int cId;
    private String cName;

    public int getcId() {
        return cId;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }
}
