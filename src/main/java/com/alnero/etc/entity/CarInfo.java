/*
 * Describes one vehicle: the plate number and equipment maker code as strings, and the plate
 * color, seat count, card type and vehicle type as integer codes. It can be filled in one step
 * through the full constructor, or built empty and then set field by field.
 */
package com.alnero.etc.entity;

import java.io.Serializable;

public class CarInfo implements Serializable {
    private String carNo;//车牌号码
    /**
     * The color and type fields are numeric codes whose meanings are defined outside this class.
     */
    private int carColor;//车牌颜色类型
    private int seatSum;//座位数量
    private String identificationCode;//设备厂商号码
    private int cardType;//卡的类型
    private int carType;//车辆类型


    public CarInfo(String carNo, int carColor, int seatSum, String identificationCode, int cardType, int carType) {
        this.carNo = carNo;
        this.carColor = carColor;
        this.seatSum = seatSum;
        this.identificationCode = identificationCode;
        this.cardType = cardType;
        this.carType = carType;
    }

    /**
     * Leaves both strings null and all four integer fields at 0 until their setters run.
     */
    public CarInfo() {
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public int getCarColor() {
        return carColor;
    }

    public void setCarColor(int carColor) {
        this.carColor = carColor;
    }

    public int getSeatSum() {
        return seatSum;
    }

    public void setSeatSum(int seatSum) {
        this.seatSum = seatSum;
    }

    public String getIdentificationCode() {
        return identificationCode;
    }

    public void setIdentificationCode(String identificationCode) {
        this.identificationCode = identificationCode;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public int getCarType() {
        return carType;
    }

    public void setCarType(int carType) {
        this.carType = carType;
    }
}
