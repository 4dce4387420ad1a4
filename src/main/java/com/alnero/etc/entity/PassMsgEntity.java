/*
 * Holds one toll-passage message and supplies static helpers that turn date and time strings into
 * numbers or formatted text. The constructor fills the display fields, while the card ID,
 * timestamp and split year, month and day stay at defaults until set, values the static helpers
 * can compute. It extends LitePal's DataSupport and is Serializable, so it can be stored by
 * LitePal or carried inside a serialized MessageCommonEntity.
 */
package com.alnero.etc.entity;

import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.litepal.crud.DataSupport;

public class PassMsgEntity extends DataSupport implements Serializable {
    /**
     * Fixed, so that serialized copies inside stored messages stay readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;
    //卡编号
    private String cardId;
    //通行时间
    private long date;
    //通行时间-yyyy年
    private int intYear;
    //通行时间-MM月
    private int intMonth;
    //通行时间-dd日
    private int intDay;

    /**
     * Defaults to 0, but the constructor always overwrites it with its last argument.
     */
    private int selectType = 0;
    //通行提醒时间
    private String remindTime;
    //过路时间
    private String transitTime;
    //入口
    private String inStation;
    //出口
    private String outStation;
    //基本通行费
    private String passMoney;
    //合并金额
    private String mergerMoney;
    //车辆id
    private String carID;
    //车牌颜色
    private String carColor;

    /**
     * Leaves cardId, date, intYear, intMonth, intDay and carColor at null or zero; they must be
     * set afterwards if needed.
     */
    public PassMsgEntity(String remindTime, String transitTime, String inStation, String outStation, String passMoney, String mergerMoney, String carID, int selectType) {
        this.remindTime = remindTime;
        this.transitTime = transitTime;
        this.inStation = inStation;
        this.outStation = outStation;
        this.passMoney = passMoney;
        this.mergerMoney = mergerMoney;
        this.carID = carID;
        this.selectType = selectType;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getIntYear() {
        return intYear;
    }

    public void setIntYear(int intYear) {
        this.intYear = intYear;
    }

    public int getIntMonth() {
        return intMonth;
    }

    public void setIntMonth(int intMonth) {
        this.intMonth = intMonth;
    }

    public int getIntDay() {
        return intDay;
    }

    public void setIntDay(int intDay) {
        this.intDay = intDay;
    }

    public int getSelectType() {
        return selectType;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public String getTransitTime() {
        return transitTime;
    }

    public void setTransitTime(String transitTime) {
        this.transitTime = transitTime;
    }

    public String getInStation() {
        return inStation;
    }

    public void setInStation(String inStation) {
        this.inStation = inStation;
    }

    public String getOutStation() {
        return outStation;
    }

    public void setOutStation(String outStation) {
        this.outStation = outStation;
    }

    public String getPassMoney() {
        return passMoney;
    }

    public void setPassMoney(String passMoney) {
        this.passMoney = passMoney;
    }

    public String getMergerMoney() {
        return mergerMoney;
    }

    public void setMergerMoney(String mergerMoney) {
        this.mergerMoney = mergerMoney;
    }

    public String getCarID() {
        return carID;
    }

    public void setCarID(String carID) {
        this.carID = carID;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    /**
     * Parses an eight-digit string in year, month, day order and returns {year, month, day}. On a
     * parse error the array stays {0, 0, 0}. Parsing is lenient, so an out-of-range field such as
     * month 13 rolls over into the next year instead of failing.
     */
    public static int[] getYearMonthDay(String date) {
        int[] array = new int[3];
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            Date parse = format.parse(date);
            Calendar instance = Calendar.getInstance();
            instance.setTime(parse);
            array[0] = instance.get(Calendar.YEAR);
            // Calendar months start at 0, so adding 1 makes the second element run from 1 to 12.
            array[1] = instance.get(Calendar.MONTH) + 1;
            array[2] = instance.get(Calendar.DAY_OF_MONTH);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("TAG", "时间解析异常-MessageEntity-->" + e.getMessage());
        }
        return array;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" text in the device's default time zone and returns epoch
     * milliseconds, so the same string gives different values in different zones. Returns 0 when
     * parsing fails, which cannot be told apart from the epoch itself.
     */
    public static long getLongDate(String date) {
        long time = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date parse = format.parse(date);
            time = parse.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("TAG", "时间解析异常--->" + e.getMessage());
        }
        return time;
    }

    /**
     * The parameter is read as an HHmmss number, not as a count of seconds. Zero-padding to six
     * digits turns 93015 into "093015" and then "09:30:15". A value with more than six digits
     * keeps only its first six, so 1234567 gives "12:34:56".
     */
    public static String getStrTimeFromSecond(int time) {
        String strTime = "";
        try {
            String format = String.format("%06d", time);
            // HHmmss -> HH:mm:ss
            strTime = format.substring(0, 2) + ":" + format.substring(2, 4) + ":" + format.substring(4, 6);
        } catch (Exception e) {
            Log.e("TAG", "" + e.getMessage());
        }
        // Still holds the initial empty string only if the formatting above threw.
        return strTime;
    }
}
