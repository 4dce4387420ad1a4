/*
 * Serializable holder for one bank card as used by the payment flow. It holds account and bank
 * identifiers, customer data, card credentials, status flags, spending limits and a UI selection
 * mark. Every field starts at a non-null default ("" for most, "01" for card type, "0" for the
 * three flags), so getters return null only after a setter stores null. Three amount getters
 * replace an empty value with "0.00" in the field itself and normalize it through BigDecimal. The
 * taxi amount getter applies the same default but returns the string as stored.
 */
package com.lanvelix.cyberpay.assist.model;

import android.text.TextUtils;

import com.lanvelix.cyberpay.assist.common.util.Util;

import java.io.Serializable;
import java.math.BigDecimal;

public class CardInfo implements Serializable {
    private String accNo = "";// 卡号
    private String bankNo = "";// 银行编码
    private String cardPwd = ""; // 卡密码
    /**
     * Default card type used until a setter replaces it.
     */
    private String cardType = "01";// 卡类型
    private String creditCardCvn = "";
    private String mobile = "";
    /**
     * pwdFreeFlag, signFlag and upFlag all start as "0".
     */
    private String pwdFreeFlag = "0";
    private String signFlag = "0";
    private String upFlag = "0";
    private String creditCardValidDate = "";
    private String cstNo = "";// 客户号
    private int falseCount = 0;// 错误次数
    private String checkFlag = ""; // 判断是否有ZT标志来判断是显示支付还是绑定 对应bindflag字段
    // 本行储蓄卡支付 不需要绑定， 需要先判断银行类型，如果是本行 即为ZT 否则为ZA
    private String ibsBankNo = "";
    private String cstName = "";// 客户名称
    private String bankType = "";  // ZT 本行卡，ZA 他行卡，ZP虚拟卡

    private String accNoNoTag = "";
    private String bankName = "";    // 卡名
    /**
     * Name used to look up the bank logo image.
     */
    private String bankImgName = ""; //银行卡图片名
    private String singleLmtAmt = ""; // 单笔额度
    private String totalLmtAmt = ""; // 每日总额度
    private String dayTranAmt = ""; // 当日已使用总额
    private String smallPay_DayLimitMoney = "";
    private String ctoc_DayLimitMoney = "";
    private String payTaxi_AccDaySumAmt = "";
    /**
     * Selection state only; no other field depends on it.
     */
    private boolean selected = false;





    public CardInfo() {
    }

    public String getACCNO() {
        return accNo;
    }

    public String getACCNONOTAG() {
        return accNoNoTag;
    }

    public String getBANKNAME() {
        return bankName;
    }

    public String getBANKNO() {
        return bankNo;
    }

    public String getBankImgName() {
        return bankImgName;
    }

    public String getBankType() {
        return bankType;
    }

    public String getCARDTYPE() {
        return cardType;
    }

    public String getCSTNO() {
        return cstNo;
    }

    public String getCardPWD() {
        return this.cardPwd;
    }

    public String getCheckFlag() {
        return checkFlag;
    }

    public String getCreditCardCVN() {
        return creditCardCvn;
    }

    public String getCreditCardValidDate() {
        return creditCardValidDate;
    }

    public String getCstName() {
        return cstName;
    }

    /**
     * Writes "0.00" back into the field when it is empty, then round-trips through BigDecimal.
     * "100" returns "100" with no scale added, "12.50" keeps "12.50", and a non-numeric value such
     * as "1,000" throws NumberFormatException.
     */
    public String getCtoc_DayLimitMoney() {
        if (TextUtils.isEmpty(ctoc_DayLimitMoney)) {
            ctoc_DayLimitMoney = "0.00";
        }
        return new BigDecimal(ctoc_DayLimitMoney).toString();
    }

    /**
     * Returns the last four characters of Util.getCardNo(accNo), e.g. a number ending "1234" gives
     * "1234". That result needs at least four characters, otherwise substring throws; an empty
     * accNo returns "" before the call.
     */
    public String getCurrentCardNoSubLastFour() {
        if (TextUtils.isEmpty(accNo)) {
            return "";
        }
        String cardNo = Util.getCardNo(accNo);
        return cardNo.substring(cardNo.length() - 4,cardNo.length());
    }

    /**
     * Same empty-to-"0.00" write-back and BigDecimal normalization as the ctoc limit getter.
     */
    public String getDAYTRANAMT() {
        if (TextUtils.isEmpty(dayTranAmt)) {
            dayTranAmt = "0.00";
        }
        return new BigDecimal(dayTranAmt).toString();
    }

    public int getFalseCount() {
        return falseCount;
    }

    public String getIbsbankno() {
        return ibsBankNo;
    }

    public String getMOBILE() {
        return mobile;
    }

    public String getPWDFREEFLAG() {
        return this.pwdFreeFlag;
    }

    /**
     * Defaults to "0.00" like the other amount getters but skips BigDecimal, so non-numeric text
     * is returned unchanged and never throws here.
     */
    public String getPayTaxi_AccDaySumAmt() {
        if (TextUtils.isEmpty(payTaxi_AccDaySumAmt)) {
            payTaxi_AccDaySumAmt = "0.00";
        }
        return payTaxi_AccDaySumAmt;
    }

    public String getSIGNFLAG() {
        return this.signFlag;
    }

    public String getSINGLELMTAMT() {
        return singleLmtAmt;
    }

    /**
     * Same empty-to-"0.00" write-back and BigDecimal normalization as the ctoc limit getter.
     */
    public String getSmallPay_DayLimitMoney() {
        if (TextUtils.isEmpty(smallPay_DayLimitMoney)) {
            smallPay_DayLimitMoney = "0.00";
        }
        return new BigDecimal(smallPay_DayLimitMoney).toString();
    }

    public String getTOTALLMTAMT() {
        return totalLmtAmt;
    }

    public String getUpFLAG() {
        return upFlag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setACCNO(String accNo) {
        this.accNo = accNo;
    }

    public void setACCNONOTAG(String accNoNoTag) {
        this.accNoNoTag = accNoNoTag;
    }

    public void setBANKNAME(String bankName) {
        this.bankName = bankName;
    }

    public void setBANKNO(String bankNo) {
        this.bankNo = bankNo;
    }

    public void setBankImgName(String bankImgName) {
        this.bankImgName = bankImgName;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public void setCARDTYPE(String cardType) {
        this.cardType = cardType;
    }

    public void setCSTNO(String CSTNO) {
        this.cstNo = CSTNO;
    }

    public void setCardPWD(String cardPwd) {
        this.cardPwd = cardPwd;
    }

    public void setCheckFlag(String checkFlag) {
        this.checkFlag = checkFlag;
    }

    public void setCreditCardCVN(String creditCardCvn) {
        this.creditCardCvn = creditCardCvn;
    }

    public void setCreditCardValidDate(String creditCardValidDate) {
        this.creditCardValidDate = creditCardValidDate;
    }

    public void setCstName(String cstName) {
        this.cstName = cstName;
    }

    /**
     * Storing null or "" here makes the next getter call write "0.00" back into this field.
     */
    public void setCtoc_DayLimitMoney(String ctoc_DayLimitMoney) {
        this.ctoc_DayLimitMoney = ctoc_DayLimitMoney;
    }

    public void setDAYTRANAMT(String dayTranAmt) {
        this.dayTranAmt = dayTranAmt;
    }

    /**
     * No range check; zero or negative counts are stored as given.
     */
    public void setFalseCount(int falseCount) {
        this.falseCount = falseCount;
    }

    public void setIbsbankno(String ibsBankNo) {
        this.ibsBankNo = ibsBankNo;
    }

    public void setMOBILE(String mobile) {
        this.mobile = mobile;
    }

    public void setPWDFREEFLAG(String pwdFreeFlag) {
        this.pwdFreeFlag = pwdFreeFlag;
    }

    /**
     * Stored as is; the getter supplies the "0.00" default later.
     */
    public void setPayTaxi_AccDaySumAmt(String payTaxi_AccDaySumAmt) {
        this.payTaxi_AccDaySumAmt = payTaxi_AccDaySumAmt;
    }

    public void setSIGNFLAG(String signFlag) {
        this.signFlag = signFlag;
    }

    public void setSINGLELMTAMT(String singleLmtAmt) {
        this.singleLmtAmt = singleLmtAmt;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSmallPay_DayLimitMoney(String smallPay_DayLimitMoney) {
        this.smallPay_DayLimitMoney = smallPay_DayLimitMoney;
    }

    public void setTOTALLMTAMT(String totalLmtAmt) {
        this.totalLmtAmt = totalLmtAmt;
    }

    public void setUpFLAG(String upFlag) {
        this.upFlag = upFlag;
    }


}
