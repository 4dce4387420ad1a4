/*
 * Plain record of one complaint or advice entry. It has ten String fields, each with a getter and
 * a setter. It is stored by LitePal through DataSupport and is Serializable. No serialVersionUID
 * is declared, so the JVM derives one from the shape of the class. Adding, removing or renaming
 * members changes that value, and copies serialized earlier can then no longer be read back.
 */
package com.alnero.etc.entity;

import java.io.Serializable;
import org.litepal.crud.DataSupport;

/**
 * A complaint or advice record of the logged-in account, cached by LitePal.
 */
public class AdviceEntity extends DataSupport implements Serializable {
    /**
     * The only field that links a record to an account.
     */
    private String accountId;
    private String aId;
    private String aTime;
    private String aContent;
    private String aResult;
    private String aName;
    private String aAddress;
    private String aTel;
    private String aType;
    private String aBusiness;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Accessors keep the lowercase letter after get and set, as in getaId, so they match the field
     * names exactly.
     */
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

    public String getaContent() {
        return aContent;
    }

    public void setaContent(String aContent) {
        this.aContent = aContent;
    }

    public String getaResult() {
        return aResult;
    }

    public void setaResult(String aResult) {
        this.aResult = aResult;
    }

    public String getaName() {
        return aName;
    }

    public void setaName(String aName) {
        this.aName = aName;
    }

    public String getaAddress() {
        return aAddress;
    }

    public void setaAddress(String aAddress) {
        this.aAddress = aAddress;
    }

    public String getaTel() {
        return aTel;
    }

    public void setaTel(String aTel) {
        this.aTel = aTel;
    }

    public String getaType() {
        return aType;
    }

    public void setaType(String aType) {
        this.aType = aType;
    }

    public String getaBusiness() {
        return aBusiness;
    }

    public void setaBusiness(String aBusiness) {
        this.aBusiness = aBusiness;
    }
}
