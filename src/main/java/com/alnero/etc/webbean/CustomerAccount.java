/*
 * User account bean parsed from JSON by getBean. It holds the customer id, the account balance and
 * the update date and time, with the time kept as text rather than the number CardAccount uses.
 */
package com.alnero.etc.webbean;

import com.google.gson.Gson;

import java.io.Serializable;

/** 
 * @ClassName: CustomerAccount 
 * @Description: 用户账户
 *
 */
public class CustomerAccount implements Serializable{

	private String nCustomerId;// 用户代码

	/**
	 * This float field has an int setter, so a balance set in code is a whole number. Gson writes
	 * the field directly, so JSON fractions such as 3.75 are kept.
	 */
	private float nAccountBalance;// 账户余额
	
	private String nUpdateDate; // 更新日期
	
	private String nUpdateTime; // 更新时间

	public String getnCustomerId() {
		return nCustomerId;
	}

	public void setnCustomerId(String nCustomerId) {
		this.nCustomerId = nCustomerId;
	}

	public float getnAccountBalance() {
		return nAccountBalance;
	}

	public void setnAccountBalance(int nAccountBalance) {
		this.nAccountBalance = nAccountBalance;
	}
	
	public String getnUpdateDate() {
		return nUpdateDate;
	}

	public void setnUpdateDate(String nUpdateDate) {
		this.nUpdateDate = nUpdateDate;
	}

	public String getnUpdateTime() {
		return nUpdateTime;
	}

	public void setnUpdateTime(String nUpdateTime) {
		this.nUpdateTime = nUpdateTime;
	}

	/**
	 * 解析用户账号bean
	 */
	public static CustomerAccount getBean(String jsonString) {
		Gson gson = new Gson();
		CustomerAccount customerAccount = gson.fromJson(jsonString,CustomerAccount.class);
		return customerAccount;
	}
	

}
