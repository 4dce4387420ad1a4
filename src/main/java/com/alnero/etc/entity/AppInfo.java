/*
 * Plain holder for an app's version name, version code and size, with a getter and a setter for
 * each.
 */
package com.alnero.etc.entity;

/**
 * Version name, code and size of the app.
 */
public class AppInfo {
    private String versionName;
    /**
     * An int, so version codes compare numerically, unlike the name string.
     */
    private int versionCode;
    private long appSize;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }
}
