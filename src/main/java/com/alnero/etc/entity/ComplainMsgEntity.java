/*
 * Holds one complaint message: card number, reminder time, complaint text and handling result, all
 * strings set together by the only constructor. Because it is Serializable with a fixed version
 * ID, it can travel inside a MessageCommonEntity that MessageDbHandler stores as serialized bytes.
 */
package com.alnero.etc.entity;

import java.io.Serializable;

public class ComplainMsgEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    //卡编号
    private String cardId;
    //申诉提醒时间
    private String remindTime;
    //申诉内容
    private String complainContent;
    //申诉处理情况
    private String dealContent;

    /**
     * There is no no-argument constructor, so each instance is created with all four values
     * supplied, although any of them may be null.
     */
    public ComplainMsgEntity(String cardId, String remindTime, String complainContent, String dealContent) {
        this.cardId = cardId;
        this.remindTime = remindTime;
        this.complainContent = complainContent;
        this.dealContent = dealContent;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public String getComplainContent() {
        return complainContent;
    }

    public void setComplainContent(String complainContent) {
        this.complainContent = complainContent;
    }

    public String getDealContent() {
        return dealContent;
    }

    public void setDealContent(String dealContent) {
        this.dealContent = dealContent;
    }
}
