package com.alnero.etc.NFC;

import java.io.Serializable;

/**
 * 卡片信息
 */
public class Cardinfo implements Serializable {
	
	// 车牌号
	public String carCode;
	
	// 车牌颜色
	public String carColor;
	
	// 卡号
	public String NO;

	// 余额
	public int balance;
}
