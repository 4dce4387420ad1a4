package com.alnero.etc.entity;

import org.litepal.crud.DataSupport;

/**
 * A bank of the outlet filter, cached by LitePal.
 */
public class BankEntity extends DataSupport {
    private String bId;
    private String bName;

    public String getbId() {
        return bId;
    }

    public void setbId(String bId) {
        this.bId = bId;
    }

    public String getbName() {
        return bName;
    }

    public void setbName(String bName) {
        this.bName = bName;
    }
}
