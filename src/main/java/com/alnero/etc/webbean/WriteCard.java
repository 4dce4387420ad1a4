/*
 * Bean for the load reply, parsed from JSON as one object by getBean or as an array by getList.
 * Every amount and counter is an int, and toString prints every field except dBeforeMoney.
 */
package com.alnero.etc.webbean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** 
 * @ClassName: WriteCard 
 * @Description: 圈存接口返回的数据
 */
public class WriteCard{
	
	/**
	 * Its second letter is upper case, so AdapterUtil keeps the name as dMoney and looks for
	 * setdMoney and getdMoney, which both exist here.
	 */
	private int dMoney; // 写卡金额

	private String strCardId; // 用户卡号

	private String strVehicleCode; //车辆车牌

	private String strVehicleColor; //车牌颜色
	
	private String strAcceptId; // 记录串号（唯一）。写卡状态查询接口输入此参数查询

	private int type; //后台状态。备用
	
	/**
	 * Its second letter is lower case, so AdapterUtil raises the first letter and finds
	 * getStrIcCounter and setStrIcCounter.
	 */
	private int strIcCounter;	//圈存次数
	
	private int dBeforeMoney;	//卡内余额
	
	

	public int getStrIcCounter() {
		return strIcCounter;
	}

	public void setStrIcCounter(int strIcCounter) {
		this.strIcCounter = strIcCounter;
	}

	public int getdMoney() {
		return dMoney;
	}

	public static WriteCard getBean(String json) {
		Gson gson = new Gson();
		WriteCard writeCard = gson.fromJson(json, WriteCard.class);
		return writeCard;
	}
	
	/**
	 * The TypeToken carries the full List<WriteCard> type, so Gson builds WriteCard elements.
	 */
	public static List<WriteCard> getList(String json) {
		Gson gson = new Gson();
		List<WriteCard> list = gson.fromJson(json,
				new TypeToken<List<WriteCard>>() {
				}.getType());
		return list;
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return "WriteCard [dMoney=" + dMoney + ", strCardId=" + strCardId
				+ ", strVehicleCode=" + strVehicleCode + ", strVehicleColor="
				+ strVehicleColor + ", strAcceptId=" + strAcceptId
				+ ", type=" + type + ", strIcCounter=" + strIcCounter + "]";
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setdMoney(int dMoney) {
		this.dMoney = dMoney;
	}

	public String getStrCardId() {
		return strCardId;
	}

	public void setStrCardId(String strCardId) {
		this.strCardId = strCardId;
	}

	public String getStrVehicleCode() {
		return strVehicleCode;
	}

	public void setStrVehicleCode(String strVehicleCode) {
		this.strVehicleCode = strVehicleCode;
	}

	public String getStrVehicleColor() {
		return strVehicleColor;
	}

	public void setStrVehicleColor(String strVehicleColor) {
		this.strVehicleColor = strVehicleColor;
	}

	public String getStrAcceptId() {
		return strAcceptId;
	}

	public void setStrAcceptId(String strAcceptId) {
		this.strAcceptId = strAcceptId;
	}

	public int getdBeforeMoney() {
		return dBeforeMoney;
	}

	public void setdBeforeMoney(int dBeforeMoney) {
		this.dBeforeMoney = dBeforeMoney;
	}

}
