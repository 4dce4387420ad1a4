/*
 * Customer status bean parsed from JSON by getBean, carrying the customer id, a numeric status
 * code and a bank code string as described on the fields.
 */
package com.alnero.etc.webbean;

import com.google.gson.Gson;

import java.io.Serializable;

/** 
 * @ClassName: CustomerStatus 
 * @Description: 绑定车牌时，getCustomerStatus接口返回
 *
 */
public class CustomerStatus implements Serializable{

	private String nCustomerId;// 用户代码

	private int nStatus;// 用户状态：1 正常 2停用 （车辆绑定以后，此状态显示为1) 7.用户已绑定车牌
	
	private String nBank; //SSC1银行卡， WCB微信， ALP支付宝

	public String getnCustomerId() {
		return nCustomerId;
	}

	public void setnCustomerId(String nCustomerId) {
		this.nCustomerId = nCustomerId;
	}

	public int getnStatus() {
		return nStatus;
	}

	public void setnStatus(int nStatus) {
		this.nStatus = nStatus;
	}
	
	

	public String getnBank() {
		return nBank;
	}

	public void setnBank(String nBank) {
		this.nBank = nBank;
	}

	/**
	 * 解析用户状态bean
	 */
	public static CustomerStatus getBean(String jsonString) {
		Gson gson = new Gson();
		// Gson matches JSON keys to field names, so the reply must use nCustomerId, nStatus and
		// nBank; any keys it does not recognise are ignored.
		CustomerStatus customerStatus = gson.fromJson(jsonString,CustomerStatus.class);
		return customerStatus;
	}
	

}
