/*
 * Carries one user's bank signing record: bank, phone, plate number, ETC card number, name, a
 * verification code and an update time, all as strings, plus an integer ID. Extending LitePal's
 * DataSupport lets it be stored through LitePal, and Serializable lets it be written as
 * Java-serialized bytes.
 */
package com.alnero.etc.entity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class BankSignEntity extends DataSupport implements Serializable {
    /**
     * A fixed version ID keeps serialized copies readable after compatible field changes; changing
     * it makes copies serialized earlier fail to load.
     */
    private static final long serialVersionUID = 1L;
	private String bintUserId;//用户登录ID
	private String strBank; // 所属银行
	/**
	 * The update time is kept as a plain string, so no date parsing or ordering happens in this
	 * class.
	 */
	private String dtUpdateTime; // 更新时间
	private String strPhone; // 手机号码
	private String strCarNo; // 车牌号码
	private String strSerialNum; // ETC卡号
	private String strCustomerName;//姓名
	private String strWxCode;//验证码
	/**
	 * A plain int, so it reads 0 until setIntId runs.
	 */
	private int intId;
	public String getBintUserId() {
		return bintUserId;
	}
	public void setBintUserId(String bintUserId) {
		this.bintUserId = bintUserId;
	}
	public String getStrBank() {
		return strBank;
	}
	public void setStrBank(String strBank) {
		this.strBank = strBank;
	}
	public String getDtUpdateTime() {
		return dtUpdateTime;
	}
	public void setDtUpdateTime(String dtUpdateTime) {
		this.dtUpdateTime = dtUpdateTime;
	}
	public String getStrPhone() {
		return strPhone;
	}
	public void setStrPhone(String strPhone) {
		this.strPhone = strPhone;
	}
	public String getStrCarNo() {
		return strCarNo;
	}
	public void setStrCarNo(String strCarNo) {
		this.strCarNo = strCarNo;
	}
	public String getStrSerialNum() {
		return strSerialNum;
	}
	public void setStrSerialNum(String strSerialNum) {
		this.strSerialNum = strSerialNum;
	}
	public String getStrCustomerName() {
		return strCustomerName;
	}
	public void setStrCustomerName(String strCustomerName) {
		this.strCustomerName = strCustomerName;
	}
	public String getStrWxCode() {
		return strWxCode;
	}
	public void setStrWxCode(String strWxCode) {
		this.strWxCode = strWxCode;
	}
	public int getIntId() {
		return intId;
	}
	public void setIntId(int intId) {
		this.intId = intId;
	}

}
