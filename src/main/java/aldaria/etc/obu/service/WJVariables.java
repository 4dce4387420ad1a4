/*
 * Holds the process-wide static state shared by the BLE packet layer and the command code. This
 * covers the service used for writes, the packet size, and the reassembly arrays and counters that
 * WJDataInit fills and clears. It also holds one result object per command type. Because every
 * field is static and shared, a receive can be in progress for only one message at a time.
 */
package aldaria.etc.obu.service;

import aldaria.etc.obu.common.BleService;

/**
 * 名称：WJVariables
 * 描述：全局变量
 */
public class WJVariables {

	//@@///////////////////////////////////////////
	/**
	 * Bluetooth Low Energy module
	 */
	public static BleService mService = null;
	/**
	 * 蓝牙数据接收完成标识
	 */
	public static volatile boolean gBleRecFlag = false;
	/**
	 * The number of payload bytes per BLE packet. TempLenData is sized from this value when the
	 * class loads, so later changes do not resize its rows.
	 */
	public static int BleDataLen = 15;
	public static long mBleTimeOut = 10 * 1000;
	public static long mTimeOut = 10 * 1000;

	//@@///////////////////////////////////////////
	/**
	 * 蓝牙接收数据结构标识
	 */
	public static int 	  BleCount = 0;
	/**
	 * BleCount is the packet total announced by the first packet, and RxCount is the number of
	 * distinct packets received so far. The message is complete when the two are equal.
	 */
	public static int 	  RxCount = 0;
	//////////////////////////////////////////////	
	/**
	 * 描述：用于本地存储蓝牙接收的分块数据
	 */
	public static byte[][] TempLenData = new byte[100][BleDataLen+2];
	/**
	 * 描述：用于识别蓝牙接收的哪个分块数据
	 */
	public static int[] PackIndex = new int[100];
	/**
	 * 1424 bytes. DecodeBleData rejects any message whose packet count times BleDataLen would
	 * exceed this.
	 */
	public static byte[] RxBuffer = new byte[1024+300+100];	
	public static byte[] TxBuffer = new byte[1024+100];
	/**
	 * An unsigned 16-bit count of valid bytes in RxBuffer. It is set when reassembly finishes and
	 * reduced as Ble_Service_Rx_resData consumes fields.
	 */
	public static char 	RxLen = 0;
	public static char 	TxLen = 0;
	
	
	/*****************************************************************
	*	操作命令
	******************************************************************/
	public static WJStructs.BLE_REC_VALID_DATA gble_rec_valid_data = new WJStructs.BLE_REC_VALID_DATA();
	/* 进入目录 */
	public static WJStructs.PROG_Enter_Dir gEnter_Dir = new WJStructs.PROG_Enter_Dir();
	/* 获取识别码信息 */
	public static WJStructs.PROG_GetCardInformation gCardInformation = new WJStructs.PROG_GetCardInformation();
	/* 读余额及脱机交易序号 */
	/* 写卡*/
	/* 密码管理*/
	/* 读交易记录*/
	/* 读电子存折 */
	/* 执行COS命令*/
	/* 读车辆信息*/
	/* 读取OBU交易记录*/
	/* 获取设备信息*/
	/* 透传命令集 
        * 密文通道*/
	/* 读取设备序列号*/
	public static WJStructs.PROG_LoadCreditGetMac1 gCreditGetMac1 = new WJStructs.PROG_LoadCreditGetMac1();
	public static WJStructs.PROG_LoadCreditWriteCard gCreditWriteCard = new WJStructs.PROG_LoadCreditWriteCard();
	public static WJStructs.PROG_PIN gPIN = new WJStructs.PROG_PIN();
	public static WJStructs.PROG_ReadCardTransactionRecord gCardTransactionRecord = new WJStructs.PROG_ReadCardTransactionRecord();
	public static WJStructs.PROG_ReadCardConsumeRecord gCardConsumeRecord = new WJStructs.PROG_ReadCardConsumeRecord();
	public static WJStructs.PROG_ReadCardOwnerRecord gCardOwnerRecord = new WJStructs.PROG_ReadCardOwnerRecord();
	public static WJStructs.PROG_COSCommand gCOSCommand = new WJStructs.PROG_COSCommand();
	public static WJStructs.PROG_GetDeviceInformation gDeviceInformation = new WJStructs.PROG_GetDeviceInformation();
	public static WJStructs.PROG_TransCommand gTransCommand = new WJStructs.PROG_TransCommand();
	public static WJStructs.PROG_TransMingwenCommand gTransMingwenCommand = new WJStructs.PROG_TransMingwenCommand();
	public static WJStructs.PROG_TransMiwenCommand gTransMiwenCommand = new WJStructs.PROG_TransMiwenCommand();
	public static WJStructs.PROG_GetDeviceSN gDeviceSN = new WJStructs.PROG_GetDeviceSN();
	public static WJStructs.PROG_GetObuRecord gObuRecord = new WJStructs.PROG_GetObuRecord();	

}
