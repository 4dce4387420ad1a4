/*
 * Holds one information item (title, text, time and picture address) as a LitePal row, and also
 * implements Serializable so the same object can be put into an Intent or Bundle.
 */
package com.alnero.etc.entity;

import java.io.Serializable;
import org.litepal.crud.DataSupport;

/**
 * An item of the news, service guide or policy lists; type is the informationType (1, 3, 4).
 */
public class ServerInfoEntity extends DataSupport implements Serializable {
    /**
     * An int that reads 0 until set, which is none of the listed types, so a caller filtering by
     * type must set it before saving.
     */
    private int type;
    private String title;
    private String content;
    private String time;
    private String bmUrl;//图片地址

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBmUrl() {
        return bmUrl;
    }

    public void setBmUrl(String bmUrl) {
        this.bmUrl = bmUrl;
    }
}
