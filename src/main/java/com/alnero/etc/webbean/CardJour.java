/*
 * Load-record bean that Gson builds from JSON, either one object through getBean or an array
 * through getList. A six-argument constructor builds one in code, and toString prints all six
 * fields.
 */
package com.alnero.etc.webbean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** 
 * @ClassName: CardJour 
 * @Description: 圈存解析数据
 *
 */
public class CardJour{
	
	private String nSerial; //报文序号
	
	private String nCustomerId;// 用户代码
	
	private String nCardId; // 用户卡号
	
	/**
	 * Declared float while setdAmount and the constructor take int, so an amount set in code is a
	 * whole number, for example 12 becomes 12.0. Gson writes the field itself, so a JSON amount of
	 * 12.5 still reads back as 12.5.
	 */
	private float dAmount; // 交易金额
	
	private String nDATE; // 时间

	private String strLoadStatus; //卡圈存状态：1 正常圈存 2 待圈存  4 正在圈存
	
	public static CardJour getBean(String json) {
		Gson gson = new Gson();
		CardJour cardJour = gson.fromJson(json, CardJour.class);
		return cardJour;
	}
	
	public static List<CardJour> getList(String json) {
		Gson gson = new Gson();
		List<CardJour> list = gson.fromJson(json,
				new TypeToken<List<CardJour>>() {
				}.getType());
		return list;
	}

	public String getnSerial() {
		return nSerial;
	}

	public void setnSerial(String nSerial) {
		this.nSerial = nSerial;
	}

	public String getnCustomerId() {
		return nCustomerId;
	}

	public void setnCustomerId(String nCustomerId) {
		this.nCustomerId = nCustomerId;
	}

	public String getnCardId() {
		return nCardId;
	}

	public void setnCardId(String nCardId) {
		this.nCardId = nCardId;
	}

	public float getdAmount() {
		return dAmount;
	}

	public void setdAmount(int dAmount) {
		this.dAmount = dAmount;
	}

	public String getnDATE() {
		return nDATE;
	}

	public void setnDATE(String nDATE) {
		this.nDATE = nDATE;
	}

	public String getStrLoadStatus() {
		return strLoadStatus;
	}

	public void setStrLoadStatus(String strLoadStatus) {
		this.strLoadStatus = strLoadStatus;
	}

	@Override
	public String toString() {
		return "CardJour [nSerial=" + nSerial + ", nCustomerId="
				+ nCustomerId + ", nCardId=" + nCardId + ", dAmount="
				+ dAmount + ", nDATE=" + nDATE + ", strLoadStatus="
				+ strLoadStatus + "]";
	}

	public CardJour(String nSerial, String nCustomerId, String nCardId,
			int dAmount, String nDATE, String strLoadStatus) {
		super();
		this.nSerial = nSerial;
		this.nCustomerId = nCustomerId;
		this.nCardId = nCardId;
		this.dAmount = dAmount;
		this.nDATE = nDATE;
		this.strLoadStatus = strLoadStatus;
	}

	/**
	 * Gson can use this no-argument constructor when it creates instances from JSON.
	 */
	public CardJour() {
		super();
	}
}
