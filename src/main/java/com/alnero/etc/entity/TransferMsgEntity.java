/*
 * Holds one transfer record as seven string fields, all set together by the constructor and each
 * readable and replaceable through its own getter and setter pair. Every value, including the
 * amount, is kept as text, so any parsing or formatting happens wherever the object is built or
 * read. Implementing Serializable lets an instance be passed whole, for example as an Intent extra
 * or a Bundle value.
 */
package com.alnero.etc.entity;

import java.io.Serializable;

/**
 * 过渡数据
 */

public class TransferMsgEntity implements Serializable{
    /**
     * Fixed version number for Java serialization; changing it makes instances serialized under
     * the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String cardId; //卡号
    private String remindTime; //提醒时间
    private String machine; //机器编号
    private String mode; //模式
    private String cardCpuId; //ETC卡cpuid
    private String carNum; //车辆牌照
    private String money; //金额

    public TransferMsgEntity(String cardId, String remindTime, String machine, String mode, String cardCpuId, String carNum, String money) {
        this.cardId = cardId;
        this.remindTime = remindTime;
        this.machine = machine;
        this.mode = mode;
        this.cardCpuId = cardCpuId;
        this.carNum = carNum;
        this.money = money;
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

    public String getMachine() {
        return machine;
    }

    public void setMachine(String machine) {
        this.machine = machine;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getCardCpuId() {
        return cardCpuId;
    }

    public void setCardCpuId(String cardCpuId) {
        this.cardCpuId = cardCpuId;
    }

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
