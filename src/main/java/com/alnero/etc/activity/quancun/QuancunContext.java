/*
 * Static holder for the single load in progress, shared by the load screens. The type screen sets
 * the channel; the NFC confirm screen reads the card number, amount and counter, and stores the
 * server's WriteCard and the TAC. Because every field is static, only one load is tracked at a
 * time. clear(), called by the result screens and by the type screen's onResume, resets all of it
 * except the public strTransferWay.
 */
package com.alnero.etc.activity.quancun;

import com.alnero.etc.base.BaseContext;
import com.alnero.etc.webbean.CardJour;
import com.alnero.etc.webbean.WriteCard;

import java.util.List;

public class QuancunContext extends BaseContext {

	public static final int RESULT_CODE_ERROR=-1;
	/**
	 * QuanCunResultActivity uses this as its default resultCode.
	 */
	public static final int RESULT_CODE_SUCCESS=1;
	// 圈存次数
	private static int counter=-1;
	private static String JYH;
	private static String TAC;//终端认证码(TAC)
	// 圈存卡号
	private static String cardNo;
	// 圈存记录
	private static List<CardJour> jours;
	// 圈存金额
	private static long loadMoney;
	//圈存写卡（客户端写获取指令）
	private static WriteCard writeCard;
	//圈存方式(nfc\蓝牙等)
	public static String strTransferWay;
	
	public static int getCounter() {
		return counter;
	}

	public static void setCounter(int counter) {
		QuancunContext.counter = counter;
	}

	public static String getJYH() {
		return JYH;
	}

	public static void setJYH(String jYH) {
		JYH = jYH;
	}

	public static String getTAC() {
		return TAC;
	}

	public static void setTAC(String tAC) {
		TAC = tAC;
	}
	
	public static WriteCard getWriteCard() {
		return writeCard;
	}

	public static void setWriteCard(WriteCard writeCard) {
		QuancunContext.writeCard = writeCard;
	}
	/**
	 * 历程
	 */
	public static List<CardJour> getJours() {
		return jours;
	}
	/**
	 * 历程
	 */
	public static void setJours(List<CardJour> jours) {
		QuancunContext.jours = jours;
	}

	
	public static long getLoadMoney() {
		return loadMoney;
	}

	public static void setLoadMoney(long loadMoney) {
		QuancunContext.loadMoney = loadMoney;
	}

	public static String getCardNo() {
		return cardNo;
	}

	public static void setCardNo(String cardNo) {
		QuancunContext.cardNo = cardNo;
	}

	public static void clear(){
		
		QuancunContext.cardNo=null;
		QuancunContext.jours=null;
		// An amount of 0 makes the NFC confirm screen's start button refuse to send a request.
		QuancunContext.loadMoney=0L;
		QuancunContext.TAC=null;
		QuancunContext.JYH=null;
		QuancunContext.writeCard=null;
		// -1 matches the counter's initial value.
		QuancunContext.counter=-1;
		
	}
}
