/*
 * Mutable record that BleApi.ReadCpuCard fills and BlueToothService.getCardInformation copies into
 * CardInformation. init resets every field to null, false or zero, so the object can be reused.
 */
package com.lannovio.bluetooth.manage;

/**
 * CPU卡信息：卡片复位结果（CpuCard、Uid）及0015文件、余额
 */
public class CpuCardInfo {
	public boolean CpuCard;
	public String Uid;
	public String Provider;
	public String LicencePlateNumber;
	public String CardType;
	public String CardVersion;
	public String CardID;
	public String SignedDate;
	public String ExpiredDate;
	public String UserType;
	public String PlateColor;
	public String VehicleModel;
	public int Money;
	public String Balance;

	public void init() {
		CpuCard = false;
		Uid = null;
		Provider = null;
		LicencePlateNumber = null;
		CardType = null;
		CardVersion = null;
		CardID = null;
		SignedDate = null;
		ExpiredDate = null;
		UserType = null;
		PlateColor = null;
		VehicleModel = null;
		Money = 0;
		Balance = null;
	}
}
