/*
 * Turns one raw card transaction record into a serializable bean. getBean cuts fixed byte ranges
 * out of the array and renders each slice as hex text through QuanCunHelper.toHexString. It then
 * either parses that text as a base-16 integer (number, facilityExtent, money, type) or keeps it
 * as text (terminalNo, date, time). The ranges cover bytes 0 through 22, so a full record is 23
 * bytes; setters and toString expose the fields.
 */
package com.alnero.etc.NFC;

import com.alnero.etc.activity.quancun.QuanCunHelper;

import java.io.Serializable;
import java.util.Arrays;

public class Record18 implements Serializable{
	
	int number; // 记录序号
	int facilityExtent; // 门架扩展段数
	int money; // 交易金额
	int type; // 入口方式
	String terminalNo; // 终端编号
	String date; // 交易日期
	String time; // 交易时间
	
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public int getFacilityExtent() {
		return facilityExtent;
	}
	public void setFacilityExtent(int facilityExtent) {
		this.facilityExtent = facilityExtent;
	}
	public int getMoney() {
		return money;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTerminalNo() {
		return terminalNo;
	}
	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	
	/**
	 * 从记录字节数据解析Record18对象
	 */
	public static Record18 getBean(byte[] datas){
		Record18 bean = new Record18();
		// Bytes 0–1 hold the record number, read big-endian by parsing their hex text as base 16;
		// for example bytes 0x01 0x02 give 258.
		String number = QuanCunHelper.toHexString(Arrays.copyOfRange(datas, 0, 2));
		bean.setNumber(Integer.parseInt(number, 16));
		String facilityExtent = QuanCunHelper.toHexString(Arrays.copyOfRange(datas, 2, 5));
		bean.setFacilityExtent(Integer.parseInt(facilityExtent, 16));
		// Four-byte amount: Integer.parseInt with radix 16 accepts at most 7FFFFFFF, so a slice
		// whose top bit is set throws NumberFormatException instead of giving a value.
		String money = QuanCunHelper.toHexString(Arrays.copyOfRange(datas, 5, 9));
		bean.setMoney(Integer.parseInt(money, 16));
		String type = QuanCunHelper.toHexString(Arrays.copyOfRange(datas, 9, 10));
		bean.setType(Integer.parseInt(type, 16));
		// Terminal number, date and time stay as hex text rather than numbers, which keeps their
		// leading zeros. Arrays.copyOfRange pads with zero bytes when the array ends before an end
		// index, and throws once it ends before a start index.
		String terminalNo = QuanCunHelper.toHexString(Arrays.copyOfRange(datas, 10, 16));
		bean.setTerminalNo(terminalNo);
		String date = QuanCunHelper.toHexString(Arrays.copyOfRange(datas, 16, 20));
		bean.setDate(date);
		String time = QuanCunHelper.toHexString(Arrays.copyOfRange(datas, 20, 23));
		bean.setTime(time);
		return bean;
	}
	
	@Override
	public String toString() {
		return "Record18 [number=" + number + ", facilityExtent=" + facilityExtent + ", money=" + money + ", type="
				+ type + ", terminalNo=" + terminalNo + ", date=" + date + ", time=" + time + "]";
	}
	
	

}
