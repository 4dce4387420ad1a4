/*
 * Describes one menu item: an integer ID, an integer emBm, a display name, a permission value and
 * a selection flag. It extends LitePal's DataSupport so items can be stored through LitePal.
 */
package com.alnero.etc.entity;

import org.litepal.crud.DataSupport;

public class EtcMenuEntity extends DataSupport {

    private int emId;
    private int emBm;
    private String emMenuName;
    private int permission;
    /**
     * False by default; changed only through setSelected.
     */
    private boolean isSelected;

    public int getEmId() {
        return emId;
    }

    public void setEmId(int emId) {
        this.emId = emId;
    }

    public int getEmBm() {
        return emBm;
    }

    public void setEmBm(int emBm) {
        this.emBm = emBm;
    }

    public String getEmMenuName() {
        return emMenuName;
    }

    public void setEmMenuName(String emMenuName) {
        this.emMenuName = emMenuName;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
