package com.alnero.etc.entity;

import android.util.Log;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import org.litepal.crud.DataSupport;

/**
 * One row of the account query list (recharge, pre-allocation or card load); cached by LitePal
 * and read back offline by type, cardId and date.
 */
public class AccountInfoEntity extends DataSupport {
    private String letfTopContent;//标题
    private String rightBottomContent;//来源/车牌
    private String time;//时间
    private String money;//金额
    private int type;//1充值 2预分配 3圈存
    private String cardId;//卡号
    private long date;//时间毫秒

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" into epoch milliseconds; 0 when it cannot be parsed.
     */
    public static long getLongDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
        } catch (ParseException e) {
            Log.e("TAG", "时间解析异常--->" + e.getMessage());
        }
        return 0;
    }

    public String getLetfTopContent() {
        return letfTopContent;
    }

    public void setLetfTopContent(String letfTopContent) {
        this.letfTopContent = letfTopContent;
    }

    public String getRightBottomContent() {
        return rightBottomContent;
    }

    public void setRightBottomContent(String rightBottomContent) {
        this.rightBottomContent = rightBottomContent;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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
}
