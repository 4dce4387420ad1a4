/*
 * Drives an OBU device over Bluetooth LE: it connects, initializes the device, and exchanges
 * command frames with the IC card for reading card data, loading credit and reading transaction
 * records. Every command method follows the same cycle. It checks WJDataInit.getCheck(), clears
 * WJVariables.gBleRecFlag, sends a frame with Ble_Tx_Data, and polls that flag until a reply
 * arrives or a timeout passes. It then parses the reply with Ble_Service_Rx_resData and checks
 * gble_rec_valid_data's frame type and error code before handing off to a WJDataAnalysis decoder.
 * Link state is shared through static fields of BleCommonConstant and WJVariables (conflag,
 * mState, mService, mDevice, the receive flag and buffers). Card commands need initialize or
 * connectDevice to have succeeded first. Each method reports failures with its own block of codes,
 * such as 10xxx for initialize and 90xxx for record reading.
 */
package aldaria.etc.obu.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.List;

import aldaria.etc.obu.common.BleCommonConstant;
import aldaria.etc.obu.common.BleService;
import aldaria.etc.obu.common.CardInformation;
import aldaria.etc.obu.common.ServiceStatus;
import aldaria.etc.obu.common.WJDataInit;
import aldaria.etc.obu.utility.ActionUtil;
import aldaria.etc.obu.utility.CommonFunct;
import aldaria.etc.obu.utility.EncodeChange;

/**
 * 万集BLE版本OBU服务，通过调用该服务执行相关业务
 */

public class wjOBU {
	/**
	 * Result object shared by every method except colseDevice; it is created lazily, filled in
	 * place and returned, so a reference kept from an earlier call sees later results; iniDev
	 * returns this same object, so "status = iniDev()" assigns the field to itself.
	 */
	ServiceStatus status;

	/**
	 * Each call builds a new instance with its own status field, but connection state, the BLE
	 * service and the receive buffers sit in static fields, so all instances drive the same link.
	 */
	public static wjOBU getInstance() {
		if(true){
			Boolean out = false;
			ActionUtil.showLogI("万集提供浙江使用SDK，较20171030(现场使用)，上优化");
		}
		return new wjOBU();
	}

	public ServiceStatus initialize() {
		// Chooses a path from the shared state: conflag true means connected with notifications
		// enabled, mState 20 means connected without them, and anything else starts a connection;
		// 0 is returned only after iniDev succeeds, except on the platform-scan path, where 0 only
		// means the scan started.
		ActionUtil.showLogI("/*****************Runing::Do initialize() begin!*****************/");
		if (status == null)
			status = new ServiceStatus();
		// 已连接，且使能服务成功
		if (BleCommonConstant.conflag) {
			// Only the initialization command is repeated here; any nonzero iniDev result is
			// overwritten with 10001, so its 300xx detail code is not returned.
			status = iniDev();
			if (status.ServiceCode != 0) {
				status.ServiceCode = 10001;
				status.ServiceInfo = "Error::Do iniDev() fail!";
				ActionUtil.showLogW("2.1 Error::Do iniDev() fail!");
				return status;
			}
			// iniDev already set ServiceCode to 0 on this path; only the info text changes.
			status.ServiceCode = 0;
			status.ServiceInfo = "Is Connected and initdev ok ";
			ActionUtil.showLogI("2.1 Is Connected and enable service and initdev ok");
			return status;
		}
		// 已连接，未使能服务
		else if (BleCommonConstant.mState == 20) {
			ActionUtil.showLogI("Is Connected but unenable service");
			// 使能服务
			if (WJVariables.mService.enableTXNotification() == 0) {
				BleCommonConstant.conflag = true;
				// 初始化
				status = iniDev();
				if (status.ServiceCode != 0) {
					status.ServiceCode = 10002;
					status.ServiceInfo = "Error::Do iniDev() fail!";
					ActionUtil.showLogW("设备已连接，未使能服务，只使能服务，并使能成功,初始化设备No");
				} else {
					status.ServiceCode = 0;
					status.ServiceInfo = "Is Connected and initdev ok ";
					ActionUtil.showLogI("2.2 Is Connected and initdev ok");
				}
			} else {
				BleCommonConstant.conflag = false;
				status.ServiceCode = 10003;
				status.ServiceInfo = "2.2 scanAndConnect enable fail!";
				ActionUtil.showLogW("设备已连接，未使能服务，只使能服务，并使能失败");
			}
			return status;
		}
		// 打开蓝牙--蓝牙未连接状态
		else {
			// 如果蓝牙适配器为空
			if (BleCommonConstant.mBluetoothAdapter == null) {
				// 获得蓝牙适配器
				BleCommonConstant.mBluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
			}
			// 如果蓝牙适配器未启用
			if (BleCommonConstant.mBluetoothAdapter.isEnabled() == false) {
				// enable() returns before the radio is on, so a fixed 5000 ms sleep precedes
				// scanning; an interrupt only prints the stack trace and continues.
				BleCommonConstant.mBluetoothAdapter.enable();
				ActionUtil.showLogI("connectDevice Enable mBluetoothAdapter");
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			ActionUtil.showLogI("Runing::Do initialize() init startLeScan");
			// conflag is cleared and mState set to 21 before connecting, so the wait loop below
			// ends only when other code sets mState back to 20, not on a stale 20 from an earlier
			// link.
			BleCommonConstant.conflag = false;
			BleCommonConstant.mState = 21;
			// Two connection strategies: when this returns true, BleService scans and this thread
			// blocks until connected; otherwise a platform LE scan is started with mLeScanCallback
			// and the method returns at once.
			if (WJDataInit.checkIsSamsungNoteII()) {
				// 创建BLE连接
				if (WJVariables.mService == null) {
					// The service is created once and reused by every later call, including
					// connectDevice and disconnectDevice.
					WJVariables.mService = new BleService();
				}
				WJVariables.mService.BleScan();
				// 等待连接
				long start = System.currentTimeMillis();
				do {
					// Nothing inside this loop changes mState, so it ends only when other code
					// sets it to 20, or after 10000 ms with code 10004.
					if (System.currentTimeMillis() - start >= 10000) {
						status.ServiceCode = 10004;
						status.ServiceInfo = "Error::扫描设备超时";
						ActionUtil.showLogW("Error::2.4等待连接结果 ，扫描设备超时");
						return status;
					}
				} while (BleCommonConstant.mState != 20);
				ActionUtil.showLogI("2.4 等待连接结果，连接到万集设备");

				// 使能服务
				if (WJVariables.mService.enableTXNotification() == 0) {
					BleCommonConstant.conflag = true;
					status = iniDev();
					if (status.ServiceCode == 0) {
						status.ServiceCode = 0;
						status.ServiceInfo = "Error::Do iniDev() success!";
						ActionUtil.showLogI("/********************Runing::Do initialize() ,enable success,iniDev() success ，end！************************/");
					} else {
						status.ServiceCode = 10005;
						status.ServiceInfo = "4.4 Error::Do iniDev() fail ";
						ActionUtil.showLogW("/********************Runing::Do initialize() ,enable success,iniDev() fail ，end!************************/");
					}
				} else {
					BleCommonConstant.conflag = false;
					status.ServiceCode = 10006;
					status.ServiceInfo = "4.4 enable fail!";
					ActionUtil.showLogW("/********************Runing::Do initialize() ,enable fail end!************************/");
				}
			} else {
				// Non-blocking path: the callback stores the first matching device and runs
				// connectDevice on a new thread, so a 0 here does not mean the link is ready for
				// card commands.
				BleCommonConstant.mBluetoothAdapter
						.startLeScan(mLeScanCallback);
				status.ServiceCode = 0;
				status.ServiceInfo = "sucess!";
				ActionUtil.showLogI("/********************Runing::Do initialize() ,enable sucess end!************************/");
				return status;
			}
		}
		return status;

	}

	// 连接蓝牙设备
	public ServiceStatus connectDevice() {
		// Same three-way state check as initialize, with 200xx codes, but the unconnected case
		// always calls BleService.connect() and blocks for up to 10 s instead of scanning; this is
		// the method the scan callback runs once mDevice has been stored.
		ActionUtil.showLogI("/***************Runing :: Do connectDevice() start!***************/");
		if (status == null)
			status = new ServiceStatus();
		// 已连接，且使能服务成功
		if (BleCommonConstant.conflag) {
			// A nonzero iniDev result becomes 20001, replacing the 300xx code.
			status = iniDev();
			if (status.ServiceCode != 0) {
				status.ServiceCode = 20001;
				status.ServiceInfo = "Error::Do iniDev() fail!";
				ActionUtil.showLogW("4.1 Error::Do iniDev() fail!");
				return status;
			}
			status.ServiceCode = 0;
			status.ServiceInfo = "Is Connected and initdev ok ";
			ActionUtil.showLogI("/***************Runing :: Do connectDevice() Is Connected and enableEd service and initdev ok with end*******************/");
			return status;
		}
		// 已连接，未使能服务
		else if (BleCommonConstant.mState == 20) {
			// 使能服务
			if (WJVariables.mService.enableTXNotification() == 0) {
				BleCommonConstant.conflag = true;
				status = iniDev();
				if (status.ServiceCode != 0) {
					status.ServiceCode = 20002;
					status.ServiceInfo = "4.2.1 Error::Do iniDev() fail!";
					ActionUtil.showLogW("设备已连接，未使能服务，只使能服务，并使能成功,初始化设备No");
				} else {
					status.ServiceCode = 0;
					status.ServiceInfo = "Is Connected and initdev ok ";
					ActionUtil.showLogI("设备已连接，未使能服务，只使能服务，并使能成功,初始化设备OK");
				}
			} else {
				BleCommonConstant.conflag = false;
				status.ServiceCode = 20003;
				status.ServiceInfo = "scanAndConnect enable fail!";
				ActionUtil.showLogW("设备已连接，未使能服务，只使能服务，并使能失败");
			}
			return status;
		}
		// 打开蓝牙--蓝牙未连接状态
		else {
			// 如果蓝牙适配器为空
			if (BleCommonConstant.mBluetoothAdapter == null) {
				// 获得蓝牙适配器
				BleCommonConstant.mBluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
			}
			// 如果蓝牙适配器未启用
			if (BleCommonConstant.mBluetoothAdapter.isEnabled() == false) {
				BleCommonConstant.mBluetoothAdapter.enable();
				ActionUtil.showLogI("connectDevice Enable mBluetoothAdapter");
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			ActionUtil
					.showLogI("Runing::Do initialize() init WJVariables.mService.connect()");
			BleCommonConstant.conflag = false;
			// mState is set to 21 before connect() so the loop below waits for a fresh change to
			// 20.
			BleCommonConstant.mState = 21;
			// 创建BLE连接
			if (WJVariables.mService == null) {
				WJVariables.mService = new BleService();
			}
			WJVariables.mService.connect();
			// 等待连接
			long start = System.currentTimeMillis();
			do {
				// Polls continuously for up to 10000 ms; a timeout returns 20004 with conflag
				// still false and mState still 21 unless other code changed it.
				if (System.currentTimeMillis() - start >= 10000) {
					status.ServiceCode = 20004;
					status.ServiceInfo = "Error::扫描设备超时";
					ActionUtil.showLogW("Error::4.4 等待连接结果 ，扫描设备超时");
					return status;
				}
			} while (BleCommonConstant.mState != 20);
			ActionUtil.showLogI("4.4 等待连接结果，连接到万集设备");
			// 使能服务
			if (WJVariables.mService.enableTXNotification() == 0) {
				BleCommonConstant.conflag = true;
				status = iniDev();
				if (status.ServiceCode == 0) {
					status.ServiceCode = 0;
					status.ServiceInfo = "Error::Do iniDev() success!";
					ActionUtil.showLogI("/********************Runing::Do connectDevice() ,enable success,iniDev() success ，end！************************/");
				} else {
					status.ServiceCode = 20005;
					status.ServiceInfo = "4.5 Error::Do iniDev() fail ";
					ActionUtil.showLogW("/********************Runing::Do connectDevice() ,enable success,iniDev() fail ，end!************************/");
				}
			} else {
				BleCommonConstant.conflag = false;
				status.ServiceCode = 20006;
				status.ServiceInfo = "4.5 enable fail!";
				ActionUtil.showLogW("/********************Runing::Do connectDevice() ,enable fail end!************************/");
			}
		}
		return status;

	}

	// 给设备发送全局指令，函数内部使用
	public ServiceStatus iniDev() {
		// Sends the one-byte frame 0x80 and accepts only a reply of frame type 0x90 with error
		// code 0; codes are 30001 for a failed getCheck, 30002 for a send failure, 30003 for no
		// reply within 5000 ms, 30004 for an unparsable reply and 30005 for a wrong type or error
		// code.
		ActionUtil.showLogI("/*******************内部函数 Runing::Do iniDev() begin!******************/");
		byte[] TxData = new byte[1024];
		// The receive flag is cleared before sending, so a reply left over from an earlier command
		// cannot end the wait below.
		WJVariables.gBleRecFlag = false;
		if (status == null)
			status = new ServiceStatus();
		if (WJDataInit.getCheck() == false) {
			status.ServiceCode = 30001;
			status.ServiceInfo = "fail";
			ActionUtil.showLogW("Error::Do WJFunction.getCheck() return false!");
			return status;
		}
		TxData[0] = (byte) 0x80; // 命令码
		// 蓝牙发送数据
		long start = System.currentTimeMillis();
		status.ServiceCode = WJDataInit.Ble_Tx_Data(TxData, 1);
		if (status.ServiceCode != 0) {
			status.ServiceCode = 30002;
			status.ServiceInfo = "fail";
			ActionUtil.showLogW("Error::Do WJFunction.Ble_Tx_Data() fail!");
			return status;
		}
		// 等待响应
		do {
			// gBleRecFlag is only read here; other code sets it when a reply arrives, and it is
			// cleared right after so the next command starts from false.
			if (System.currentTimeMillis() - start >= 5000) {
				status.ServiceCode = 30003;
				status.ServiceInfo = "timeout";
				ActionUtil
						.showLogW("Error::Do WJFunction.Ble_Service_Rx_resData() timeout!");
				return status;
			}
		} while (WJVariables.gBleRecFlag != true);
		WJVariables.gBleRecFlag = false;
		// 解析接收数据的基本有效性
		status.ServiceCode = WJDataInit.Ble_Service_Rx_resData();
		// Ble_Service_Rx_resData fills gble_rec_valid_data, whose FrameType and ErrorCode are
		// checked next; a nonzero result means the reply failed basic parsing.
		if (status.ServiceCode != 0) {
			status.ServiceCode = 30004;
			status.ServiceInfo = "fail";
			ActionUtil
					.showLogW("Error::Do WJFunction.Ble_Service_Rx_resData() init analysis fail!");
			return status;
		}
		// 判断应答数据是否有效
		if (WJVariables.gble_rec_valid_data.FrameType == (byte) 0x90
				&& WJVariables.gble_rec_valid_data.ErrorCode == 0) {
			status.ServiceCode = 0;
			status.ServiceInfo = "success";
			ActionUtil.showLogI("/*******************内部函数 Runing::Do iniDev() end!******************/");
		} else {
			status.ServiceCode = 30005;
			status.ServiceInfo = "fail";
			ActionUtil
					.showLogW("Error::Do WJFunction.Ble_Service_Rx_resData()analysis fail!");
		}

		return status;
	}

	// 断开蓝牙
	public ServiceStatus disconnectDevice() {
		// Asks the service to disconnect only when both mDevice and mService exist, then waits up
		// to 1000 ms for mState to become 21; if mState is already 21 it reports success at once,
		// and if nothing moves it to 21 the result is 40001.
		ActionUtil
				.showLogI("/********************Runing::Do disconnectDevice() begin!************************/");
		if (status == null)
			status = new ServiceStatus();

		if (BleCommonConstant.mDevice != null) {
			if (WJVariables.mService != null) {
				WJVariables.mService.disconnect();
			}
		}

		long start = System.currentTimeMillis();
		do {
			if (System.currentTimeMillis() - start >= 1000) {
				status.ServiceCode = 40001;
				status.ServiceInfo = "Error:Do disconnectDevice() timeout!";
				ActionUtil.showLogW("Error:Do disconnectDevice() timeout!");
				return status;
			}

		} while (BleCommonConstant.mState != 21);
		ActionUtil.showLogI("Runing::Do disconnectDevice() success!");
		status.ServiceCode = 0;
		status.ServiceInfo = "disconnectDevice success!";
		// On success the Obu fields mirror the service fields; on timeout they keep whatever an
		// earlier call left in the shared status.
		status.ObuCode = status.ServiceCode;
		status.ObuInfo = status.ServiceInfo;
		ActionUtil
				.showLogI("/*****************Runing::Do disconnectDevice() end!，断开连接成功*******************/");
		return status;
	}

	// 内部函数选择目录函数，入参为true选择3F00目录，为false选择1001目录
	public int In_Icc_Dir(boolean type) {
		// Returns an int instead of filling status: 0 on success, 50001 to 50006 on failure,
		// leaving the shared status untouched; true selects 3F00 and false selects 1001.
		ActionUtil
				.showLogI("/****************************内部函数Runing::Do In_Icc_Dir() begin!****************/");
		byte[] TxData = new byte[1024];
		WJVariables.gBleRecFlag = false;
		// 判断api初始化是否成功
		if (WJDataInit.getCheck() == false) {
			ActionUtil
					.showLogW("Error::Do WJFunction.getCheck() return false!");
			return 50001;
		}
		// 封装命令数据
		TxData[0] = (byte) 0x82;
		// Frame layout used by every card command here: index 2 counts the bytes from index 4 to
		// the end (9 for indices 4 to 12), index 4 is the number of commands (1), and index 5 is
		// the length of the command that follows (7, indices 6 to 12); the command 00 A4 00 00 02
		// plus a two-byte file identifier is an ISO 7816-4 SELECT.
		TxData[1] = (byte) 0x10;
		TxData[2] = (byte) 0x09;
		TxData[3] = 0x00;
		TxData[4] = 1;
		TxData[5] = 7;
		TxData[6] = 0;
		TxData[7] = (byte) 0xA4;
		TxData[8] = 0x00;
		TxData[9] = 0x00;
		TxData[10] = 0x02;
		// The two identifier bytes go to indices 11 and 12, so 13 bytes are sent either way.
		if (type) {
		
			TxData[11] = 0x3F;
			TxData[12] = 0x00;
		} else {
			TxData[11] = 0x10;
			TxData[12] = 0x01;
		}

		// 蓝牙发送数据
		long start = System.currentTimeMillis();
		if (WJDataInit.Ble_Tx_Data(TxData, 13) != 0) {
			ActionUtil
					.showLogW("Error::Do In_Icc_Dir/WJFunction.Ble_Tx_Data() fail!");

			return 50002;
		}
		// 等待响应
		do {
			// Card commands wait for WJVariables.mTimeOut instead of the fixed 5000 ms used by
			// iniDev.
			if (System.currentTimeMillis() - start >= WJVariables.mTimeOut) {

				ActionUtil
						.showLogW("Error::Do In_Icc_Dir/WJFunction.Ble_Service_Rx_resData() timeout!");
				return 50003;
			}
		} while (WJVariables.gBleRecFlag != true);
		WJVariables.gBleRecFlag = false;
		// 解析接收数据的基本有效性
		if (WJDataInit.Ble_Service_Rx_resData() != 0) {

			ActionUtil
					.showLogW("Error::Do In_Icc_Dir/WJFunction.Ble_Service_Rx_resData() init analysis fail");
			return 50004;

		}

		// 判断应答数据是否有效
		if (WJVariables.gble_rec_valid_data.FrameType == (byte) 0x92
				&& WJVariables.gble_rec_valid_data.ErrorCode == 0) {
			// A reply of type 0x92 with error code 0 still has to pass Decode_PROG_Enter_Dir; a
			// nonzero result becomes 50006, and on success its 0 is returned.
			int result = WJDataAnalysis.Decode_PROG_Enter_Dir();
			if (result != 0) {
				ActionUtil
						.showLogW("Error::Do WJInit.Decode_PROG_Enter_Dir() error!");
				return 50006;
			}
			ActionUtil
					.showLogI("/****************************内部函数Runing::Do In_Icc_Dir() end!****************/");
			return result;
		} else {

			ActionUtil
					.showLogW("Error::Do In_Icc_Dir/WJFunction.Ble_Service_Rx_resData() analysis fail!");
			return 50005;
		}

	}

	// 获取卡信息
	public ServiceStatus getCardInformation(
			CardInformation cardInformation) {
		// Selects 1001 first; any 500xx result from In_Icc_Dir becomes 60002. One frame then
		// carries two card commands, and on success the decoded gCardInformation is copied into
		// the caller's object as strings plus an int balance. The caller's object is written only
		// when every step succeeds.
		ActionUtil
				.showLogI("/*******************Runing::Do getCardInformation() begin!*****************/");
		byte[] TxData = new byte[1024];
		WJVariables.gBleRecFlag = false;
		if (status == null)
			status = new ServiceStatus();
		// 判断api初始化是否成功
		if (WJDataInit.getCheck() == false) {
			status.ServiceCode = 60001;
			status.ServiceInfo = "fail";
			ActionUtil.showLogW("Error::Do WJFunction.getCheck() return false!");
			return status;
		}
		// 进入1001目录
		if (In_Icc_Dir(false) != 0) {
			status.ServiceCode = 60002;
			status.ServiceInfo = "fail";
			ActionUtil.showLogW("Error::Do In_Icc_Dir_1001 fail!");
			return status;
		}
		// 封装命令数据
		TxData[0] = (byte) 0x82;
		// Two commands in one frame: index 4 is 2 and each command is preceded by its length 5,
		// and index 2 is 13 (indices 4 to 16). The first, 00 B0 95 00 2B, is an ISO 7816-4 READ
		// BINARY of 0x2B (43) bytes from offset 0 of short file 0x95 & 0x1F = 0x15. The second
		// ends with 04, requesting 4 bytes, which matches the four balance bytes read below.
		TxData[1] = 0x10;
		TxData[2] = 13;
		TxData[3] = 0;
		TxData[4] = 0x02;
		TxData[5] = 0x05;
		TxData[6] = 0;
		TxData[7] = (byte) 0xB0;
		TxData[8] = (byte) 0X95;
		TxData[9] = 0;
		TxData[10] = 0x2B;
		TxData[11] = 0X05;
		TxData[12] = (byte) 0X80;
		TxData[13] = 0x5C;
		TxData[14] = 0;
		TxData[15] = 0x02;
		TxData[16] = 0x04;
		// 蓝牙发送数据
		long start = System.currentTimeMillis();
		// 17 bytes go out, indices 0 to 16.
		status.ServiceCode = WJDataInit.Ble_Tx_Data(TxData, 17);
		if (status.ServiceCode != 0) {
			status.ServiceCode = 60003;
			status.ServiceInfo = "fail";
			ActionUtil.showLogW("Error::Do WJFunction.Ble_Tx_Data() send data fail!");
			return status;
		}
		// 等待响应
		do {
			if (System.currentTimeMillis() - start >= WJVariables.mTimeOut) {
				status.ServiceCode = 60004;
				status.ServiceInfo = "Ble_Rx_resData_0015 error";
				status.ObuCode = status.ServiceCode;
				status.ObuInfo = status.ServiceInfo;
				ActionUtil
						.showLogW("Error::Do Ble_Rx_resData_0015 timeout  fail!");
				return status;
			}
		} while (WJVariables.gBleRecFlag != true);
		WJVariables.gBleRecFlag = false;
		// 解析接收数据的基本有效性
		status.ServiceCode = WJDataInit.Ble_Service_Rx_resData();
		if (status.ServiceCode != 0) {
			status.ServiceCode = 60005;
			status.ServiceInfo = "Ble_Rx_resData_0015 error";
			status.ObuCode = status.ServiceCode;
			status.ObuInfo = status.ServiceInfo;
			ActionUtil
					.showLogW("Error::Do Ble_Rx_resData_0015 init analysis fail!");
			return status;

		}
		// 判断应答数据是否有效
		if (WJVariables.gble_rec_valid_data.FrameType == (byte) 0x92
				&& WJVariables.gble_rec_valid_data.ErrorCode == 0) {
			status.ServiceCode = WJDataAnalysis
					.Decode_PROG_GetCardInformation();
			if (status.ServiceCode != 0) {
				status.ServiceCode = 60007;
				status.ServiceInfo = "fail";
				ActionUtil
						.showLogW("Error::Do WJInit.Decode_PROG_GetCardInformation() error!");
				return status;
			}

			// The card id passes the arguments 10, 0, 10 and an empty separator to
			// byte_to_hexstring, covering all ten b_cardNo bytes.
			cardInformation
					.setCardId(CommonFunct.byte_to_hexstring(
							WJVariables.gCardInformation.b_cardNo, 10, 0, 10,
							""));
			cardInformation.setCardType(CommonFunct
					.byte_to_hexstring(WJVariables.gCardInformation.b_cardType));
			cardInformation
					.setCardVersion(CommonFunct
							.byte_to_hexstring(WJVariables.gCardInformation.b_cardVersion));

			// The issuer rendering depends on the card version. Below 0x40, all 8 issuer bytes go
			// through GetObuSysInfo_PlateNum. From 0x40 up (for example 0x41), bytes 0 to 4 go
			// through that helper and bytes 4 to 8 through byte_to_hexstring, and the two strings
			// are joined.
			if(WJVariables.gCardInformation.b_cardVersion<0x40){
				cardInformation
				.setProvider(CommonFunct
						.GetObuSysInfo_PlateNum(WJVariables.gCardInformation.b_cardIssuerID, 8, 0, 8));
			}else
			{
				String provider = CommonFunct.GetObuSysInfo_PlateNum(WJVariables.gCardInformation.b_cardIssuerID, 8, 0, 4);
				String provider2 = CommonFunct.byte_to_hexstring(WJVariables.gCardInformation.b_cardIssuerID, 8, 4, 8, "");
				cardInformation
				.setProvider(provider+provider2);	
			}
			
			cardInformation
					.setSignedDate(EncodeChange.Frame2String(WJVariables.gCardInformation.b_SignedDate));
			cardInformation
					.setExpiredDate(EncodeChange.Frame2String(WJVariables.gCardInformation.b_ExpiredDate));
			cardInformation
					.setVehicleNumber(CommonFunct
							.GetObuSysInfo_PlateNum_2(WJVariables.gCardInformation.b_bindedPlate, 12, 0, 12));
			ActionUtil.showLogI(CommonFunct.GetObuSysInfo_PlateNum_2(
					WJVariables.gCardInformation.b_bindedPlate, 12, 0, 12));

			cardInformation
					.setUserType(CommonFunct
							.byte_to_hexstring(WJVariables.gCardInformation.b_userType));

			if (WJVariables.gCardInformation.b_cardVersion < 0x40) {
				cardInformation
						.setPlateColor(CommonFunct
								.byte_to_hexstring(WJVariables.gCardInformation.b_PlateColor));
			} else {

				cardInformation
						.setPlateColor(CommonFunct
								.byte_to_hexstring(WJVariables.gCardInformation.b_PlateColor));
			}
			
			cardInformation
					.setVehicleMode(CommonFunct
							.byte_to_hexstring(WJVariables.gCardInformation.b_VehicleMode));	
			// The balance is the four bytes read big-endian; each is masked with 0xFF so a byte
			// such as 0x80 adds 128 instead of sign-extending to -128. For example, 00 00 27 10
			// gives 0x2710 = 10000.
			cardInformation
					.setBalance((0xFF & WJVariables.gCardInformation.b_Balance[0]) << 24
							| (0xFF & WJVariables.gCardInformation.b_Balance[1]) << 16
							| (0xFF & WJVariables.gCardInformation.b_Balance[2]) << 8
							| (0xFF & WJVariables.gCardInformation.b_Balance[3]) << 0);

			status.ServiceCode = 0;
			status.ServiceInfo = "success";
			ActionUtil
					.showLogI("/**********************************Runing::Do getCardInformation() end!**********************************/");
		} else {
			status.ServiceCode = 60006;
			status.ServiceInfo = " Ble_Rx_resData_0015.ErrorCode";
			status.ObuCode = status.ServiceCode;
			status.ObuInfo = status.ServiceInfo;
			ActionUtil
					.showLogW("Error::Do Ble_Rx_resData_0015.ErrorCode analysis fail!");
		}
		return status;
	}

	// 圈存，获取MAC1
	public ServiceStatus loadCreditGetMac1(
			String cid, int pt, String terminalNo,
			String loadCreditGetMac1, String Opt1, String amount) {
		// Two round trips. The first is command 00 20 00 00, which wraps the bytes parsed from the
		// loadCreditGetMac1 argument and is checked by Decode_PROG_PIN. The second is the
		// load-initialize command built from Opt1, amount, pt and terminalNo. cid is never sent;
		// it is only echoed in the result string. Codes run from 70001 to 70011.
		ActionUtil
				.showLogI("/**********************************Runing::Do loadCreditGetMac1() begin!**********************************/");
		byte[] TxData = new byte[1024];
		WJVariables.gBleRecFlag = false;
		if (status == null)
			status = new ServiceStatus();
		// 判断api初始化是否成功
		if (WJDataInit.getCheck() == false) {
			status.ServiceCode = 70001;
			status.ServiceInfo = "fail";
			ActionUtil.showLogW("Error::Do WJFunction.getCheck() return false!");
			return status;
		}
		// 拼接数据
		// 圈提卡号<a_cid>
		byte[] a_cid = EncodeChange.Parse(cid);
		// Opt1 "02" selects 2, and "01" or any other string selects 1; a null Opt1 throws, and
		// amount must parse as an int or Integer.parseInt throws NumberFormatException.
		byte a_OPT1 = 1;
		if (Opt1.equals("01")) {
			a_OPT1 = 1;
		} else if (Opt1.equals("02")) {
			a_OPT1 = 2;
		} else
			a_OPT1 = 1;
		// 圈存金额<a_value>
		int a_value = Integer.parseInt(amount);
		// 圈存终端< a_pt>
		byte[] a_pt = new byte[4];
		// terminalNo must parse to at least six bytes, because the second frame copies
		// a_manatio[0] to a_manatio[5].
		byte[] a_manatio = EncodeChange.Parse(terminalNo);
		// pt is split big-endian into four bytes, so 0x01020304 gives 01 02 03 04 and 1 gives 00
		// 00 00 01.
		a_pt[0] = (byte) (pt >> 24);
		a_pt[1] = (byte) (pt >> 16);
		a_pt[2] = (byte) (pt >> 8);
		a_pt[3] = (byte) (pt >> 0);

		// 真实指令
		// 单独发送指令 <00> <20> <00> <00> <length> <data>
		byte[] RealCmd = EncodeChange.Parse(loadCreditGetMac1);

		// 封装命令数据
		int CmdLen = RealCmd.length;

		// Length bytes follow the frame layout: index 2 is CmdLen + 7 and index 5 is CmdLen + 5. A
		// 3-byte PIN gives 10 and 8, fills indices 11 to 13 and sends index = 14 bytes. Each
		// length is a single byte, so CmdLen must stay below 249 to fit index 2.
		TxData[0] = (byte) 0x82;
		TxData[1] = 0x10;
		TxData[2] = (byte) (CmdLen + 7);
		TxData[3] = 0;
		TxData[4] = 1;
		TxData[5] = (byte) (CmdLen + 5);

		TxData[6] = 0;
		TxData[7] = (byte) 0x20; // 命令码
		TxData[8] = 0x00;
		TxData[9] = 0x00;
		TxData[10] = (byte) CmdLen;
		int index = 11;
		for (int k = 0; k < CmdLen; k++) {
			TxData[index] = RealCmd[k];
			index++;
		}
		// 蓝牙发送数据
		long start = System.currentTimeMillis();
		status.ServiceCode = WJDataInit.Ble_Tx_Data(TxData, index);
		if (status.ServiceCode != 0) {
			status.ServiceCode = 70002;
			status.ServiceInfo = "fail";
			ActionUtil.showLogW("Error::Do WJFunction.Ble_Tx_Data() send data fail!");
			return status;
		}
		// 等待响应
		do {
			if (System.currentTimeMillis() - start >= WJVariables.mTimeOut) {
				status.ServiceCode = 70003;
				status.ServiceInfo = "PROG_APDU_B4 ERROR";
				status.ObuCode = status.ServiceCode;
				status.ObuInfo = status.ServiceInfo;
				ActionUtil
						.showLogW("Error::Do PROG_APDU_B4 ERROR timeout fail!");
				return status;
			}
		} while (WJVariables.gBleRecFlag != true);
		WJVariables.gBleRecFlag = false;
		// 解析接收数据的基本有效性
		status.ServiceCode = WJDataInit.Ble_Service_Rx_resData();
		if (status.ServiceCode != 0) {
			status.ServiceCode = 70004;
			status.ServiceInfo = "PROG_APDU_B4 ERROR";
			status.ObuCode = status.ServiceCode;
			status.ObuInfo = status.ServiceInfo;
			ActionUtil.showLogW("Error::Do PROG_APDU_B4 ERROR init analysis fail!");
			return status;
		}
		// 判断应答数据是否有效
		if (WJVariables.gble_rec_valid_data.FrameType == (byte) 0x92
				&& WJVariables.gble_rec_valid_data.ErrorCode == 0) {
			// 先验PIN，如果PIN有效，则再次上发，读取MAC1
			status.ServiceCode = WJDataAnalysis.Decode_PROG_PIN();
			// A PIN failure returns 70006 before the load-initialize frame is built, so nothing is
			// sent to the card after it.
			if (status.ServiceCode != 0) {
				status.ServiceCode = 70006;
				status.ServiceInfo = "fail";
				ActionUtil.showLogW("Error::Do WJInit.Decode_PROG_PIN() error!");
				return status;
			}
			ActionUtil.showLogI("Runing::Do getmac1 start!");
			// 圈存初始化指令 80 50 00 <a_opt> 0B <a_value> <a_pt> <终端机编号>
			TxData[0] = (byte) 0x82;
			// Load-initialize frame: index 2 is 18 (indices 4 to 21), index 5 is 0x10 = 16
			// (command bytes 6 to 21), and Lc 0x0B = 11 data bytes. These are (byte) a_value,
			// which keeps only the low 8 bits, at index 11, a_pt at 12 to 15 and the first six
			// terminal bytes at 16 to 21, so index ends at 22.
			TxData[1] = 0x10;
			TxData[2] = (byte) 12 + 6;
			TxData[3] = 0;
			TxData[4] = 1;
			TxData[5] = (byte) 0x10;
			TxData[6] = (byte) 0x80;
			TxData[7] = (byte)0x50;
			TxData[8] = 0x00;
			TxData[9] = a_OPT1;
			TxData[10] = (byte) 0x0B; // Len
			TxData[11] = (byte) a_value;
			index = 12;
			for (int k = 0; k < 4; k++) {
				TxData[index] = a_pt[k];
				index++;
			}
			for (int k = 0; k < 6; k++) {
				TxData[index] = a_manatio[k];
				index++;
			}
			// The timer restarts so the second round trip gets its own full mTimeOut.
			start = System.currentTimeMillis();
			status.ServiceCode = WJDataInit.Ble_Tx_Data(TxData, index);
			if (status.ServiceCode != 0) {
				status.ServiceCode = 70007;
				status.ServiceInfo = "fail";
				ActionUtil
						.showLogW("Error::Do WJFunction.Ble_Tx_Data() send data fail!");
				return status;
			}
			// 等待响应
			do {
				if (System.currentTimeMillis() - start >= WJVariables.mTimeOut) {
					status.ServiceCode = 70008;
					status.ServiceInfo = "Ble_Rx_resData_0015 error";
					status.ObuCode = status.ServiceCode;
					status.ObuInfo = status.ServiceInfo;
					ActionUtil
							.showLogW("Error::Do WJFunction.Ble_Tx_Data() timeout fail!");
					return status;
				}
			} while (WJVariables.gBleRecFlag != true);
			WJVariables.gBleRecFlag = false;

			// 解析接收数据的基本有效性
			status.ServiceCode = WJDataInit.Ble_Service_Rx_resData();
			if (status.ServiceCode != 0) {
				status.ServiceCode = 70009;
				status.ServiceInfo = "Ble_Rx_resData_0015 error";
				status.ObuCode = status.ServiceCode;
				status.ObuInfo = status.ServiceInfo;
				ActionUtil
						.showLogW("Error::Do WJFunction.Ble_Tx_Data() init analysis  fail!");
				return status;
			}

			// 判断应答数据是否有效
			if (WJVariables.gble_rec_valid_data.FrameType == (byte) 0x92
					&& WJVariables.gble_rec_valid_data.ErrorCode == 0) {

				status.ServiceCode = WJDataAnalysis
						.Decode_PROG_LoadCreditGetMac1();
				if (status.ServiceCode != 0) {
					status.ServiceCode = 70011;
					status.ServiceInfo = "fail";
					ActionUtil
							.showLogW("Error::Do WJInit.Decode_PROG_LoadCreditGetMac1() error!");
					return status;
				}
				// cid and pt are stored beside the decoded fields so one string can report them.
				// ServiceInfo becomes "a_cid=…&a_pt=…&a_rnd=…&a_cbb=…&a_m1=…&a_on=…", where the
				// cid rendering loses its first four characters and rnd and m1 keep their first
				// eight. A rendering shorter than these lengths makes substring throw.
				WJVariables.gCreditGetMac1.b_cid = a_cid;
				WJVariables.gCreditGetMac1.b_pt = a_pt;
				String mPt = EncodeChange.bytesToInt2(WJVariables.gCreditGetMac1.b_pt, 0);
				String mCbb = EncodeChange.bytesToInt2(WJVariables.gCreditGetMac1.b_cbb, 0);
				
				status.ServiceInfo = "a_cid="+EncodeChange.Frame2String(WJVariables.gCreditGetMac1.b_cid).substring(4) +
						"&a_pt=" + mPt +
						"&a_rnd=" + EncodeChange.Frame2String(WJVariables.gCreditGetMac1.b_rnd).substring(0, 8) +
						"&a_cbb=" + mCbb +
						"&a_m1=" + EncodeChange.Frame2String(WJVariables.gCreditGetMac1.b_m1).substring(0, 8) +
						"&a_on=" + EncodeChange.Frame2String(WJVariables.gCreditGetMac1.b_on);
				
				status.ServiceCode = 0;
				ActionUtil.showLogI("getMAc1: "+ status.ServiceInfo);
				ActionUtil
						.showLogI("/************************Runing::Do loadCreditGetMac1() end!*********************************/");
			} else {
				status.ServiceCode = 70010;
				status.ServiceInfo = "g_b3_data.ErrorCode";
				status.ObuCode = status.ServiceCode;
				status.ObuInfo = status.ServiceInfo;
				ActionUtil.showLogW("Error::Do WJFunction.Ble_Tx_Data()  analysis  fail!");
			}
		} else {
			status.ServiceCode = 70005;
			status.ServiceInfo = "PROG_APDU_B4_BLE_STATUS anlysis ERROR";
			status.ObuCode = status.ServiceCode;
			status.ObuInfo = status.ServiceInfo;
			ActionUtil.showLogW("Error::Do PROG_APDU_B4 ERROR analysis fail!");
		}
		return status;

	}

	// 圈存写卡
	public ServiceStatus loadCreditWriteCard(String lc_mac2) {
		// One round trip that sends command 80 52 00 00 0B with the first 11 parsed mac2 bytes; on
		// success ServiceInfo holds the TAC from Decode_PROG_LoadCreditWriteCard and ServiceCode
		// keeps that decoder's 0. Codes run from 80001 to 80007.
		ActionUtil
				.showLogI("/**********************************Runing::Do loadCreditWriteCard() begin!**********************************/");
		byte[] TxData = new byte[1024];
		WJVariables.gBleRecFlag = false;
		if (status == null)
			status = new ServiceStatus();
		// 判断api初始化是否成功
		if (WJDataInit.getCheck() == false) {
			status.ServiceCode = 80001;
			status.ServiceInfo = "fail";
			ActionUtil.showLogW("Error::Do WJFunction.getCheck() return false!");
			return status;
		}
		byte[] mac2 = EncodeChange.Parse(lc_mac2);
		// At least 11 parsed bytes are required; any beyond the eleventh are not sent. The frame
		// uses the same lengths as load-initialize: 18, 16 and 0x0B, ending at index 22.
		if (mac2.length < 11) {
			status.ServiceCode = 80002;
			status.ServiceInfo = "fail";
			ActionUtil.showLogW("Error::The parameter mac2.length is error!");
			return status;
		}
		// 写卡指令 80 52 00 00 0B（len） <mac2>
		// 蓝牙发送数据
		TxData[0] = (byte) 0x82;
		TxData[1] = 0x10;
		TxData[2] = (byte) 12 + 6;
		TxData[3] = 0;
		TxData[4] = 1;
		TxData[5] = (byte) 0x10;
		TxData[6] = (byte) 0x80;
		TxData[7] = (byte) 0x52;
		TxData[8] = 0x00;
		TxData[9] = 0x00;
		TxData[10] = (byte) 0x0B; // Len
		int index = 11;
		for (int k = 0; k < 11; k++) {

			TxData[index] = mac2[k];

			index++;
		}
		long start = System.currentTimeMillis();
		status.ServiceCode = WJDataInit.Ble_Tx_Data(TxData, index);
		if (status.ServiceCode != 0) {
			status.ServiceCode = 80003;
			status.ServiceInfo = "fail";
			ActionUtil.showLogW("Error::Do WJFunction.Ble_Tx_Data send data fail!");
			return status;
		}
		// 等待响应
		do {
			if (System.currentTimeMillis() - start >= WJVariables.mTimeOut) {
				status.ServiceCode = 80004;
				status.ServiceInfo = "PROG_APDU_B3 ERROR";
				status.ObuCode = status.ServiceCode;
				status.ObuInfo = status.ServiceInfo;
				ActionUtil
						.showLogW("Error::Do WJFunction.Ble_Tx_Data timeout fail!");

				return status;
			}

		} while (WJVariables.gBleRecFlag != true);
		WJVariables.gBleRecFlag = false;
		// 解析接收数据的基本有效性
		status.ServiceCode = WJDataInit.Ble_Service_Rx_resData();
		if (status.ServiceCode != 0) {
			status.ServiceCode = 80005;
			status.ServiceInfo = "PROG_APDU_B3 ERROR";
			status.ObuCode = status.ServiceCode;
			status.ObuInfo = status.ServiceInfo;
			ActionUtil.showLogW("Error::Do WJFunction.Ble_Tx_Data init anlysis fail!");
			return status;
		}
		// 判断应答数据是否有效
		if (WJVariables.gble_rec_valid_data.FrameType == (byte) 0x92
				&& WJVariables.gble_rec_valid_data.ErrorCode == 0) {
			// 解析写卡返回，取TAC
			status.ServiceCode = WJDataAnalysis
					.Decode_PROG_LoadCreditWriteCard();
			if (status.ServiceCode != 0) {
				status.ServiceCode = 80007;
				status.ServiceInfo = "fail";
				ActionUtil
						.showLogW("Error::Do WJInit.Decode_PROG_LoadCreditWriteCard() error!");
				return status;
			}

			status.ServiceInfo = EncodeChange.Frame2String(WJVariables.gCreditWriteCard.b_tac);
			ActionUtil.showLogI("TAC: " + status.ServiceInfo);
			ActionUtil
					.showLogI("/**********************************Runing::Do loadCreditWriteCard() end!**********************************/");
		} else {
			status.ServiceCode = 80006;
			status.ServiceInfo = "PROG_APDU_B3_BLE_STATUS ERROR";
			status.ObuCode = status.ServiceCode;
			status.ObuInfo = status.ServiceInfo;
			ActionUtil.showLogW("Error::Do WJFunction.Ble_Tx_Data anlysis fail!");
		}
		return status;
	}

	// 读取卡交易记录
	public ServiceStatus readCardTransactionRecord(
			String mPin, int maxNumber, List<WJStructs.CardTransactionRecord> list) {
		// Order of steps: select 1001, check maxNumber, verify the PIN from mPin with command 00
		// 20 00 00, then read records and decode them into list through
		// ReadCardTransactionRecord_list. Codes run from 90001 to 90013.
		ActionUtil
				.showLogI("/**********************************Runing::Do readCardTransactionRecord() begin!**********************************/");
		byte[] TxData = new byte[1024];
		WJVariables.gBleRecFlag = false;
		if (status == null)
			status = new ServiceStatus();
		// 判断api初始化是否成功
		if (WJDataInit.getCheck() == false) {
			status.ServiceCode = 90001;
			status.ServiceInfo = "null fail";
			ActionUtil.showLogW("Error::Do WJFunction.getCheck() return false!");
			return status;
		}
		if (In_Icc_Dir(false) != 0) {
			status.ServiceCode = 90002;
			status.ServiceInfo = "seletor 1001 fail";
			ActionUtil.showLogW("Error::Do In_Icc_Dir_1001 fail!");
			return status;
		}
		// Checked only after the directory select, so an out-of-range value still costs one
		// exchange; only the upper bound is tested, and 0 to 50 fit the single byte used below.
		if (maxNumber > 50) {
			status.ServiceCode = 90003;
			status.ServiceInfo = "maxNumber > 50";
			ActionUtil.showLogW("Error::The parameter maxNumber > 50!");
			return status;
		}
		// 验证PIN指令
		byte[] RealCmd = EncodeChange.Parse(mPin);
		// 数据封装到发送区域
		int CmdLen = RealCmd.length;
		// Same PIN frame as loadCreditGetMac1: index 2 is CmdLen + 7 and index 5 is CmdLen + 5,
		// with the PIN bytes starting at index 11.
		TxData[0] = (byte) 0x82;
		TxData[1] = 0x10;
		TxData[2] = (byte) (CmdLen + 7);
		TxData[3] = 0;
		TxData[4] = 1;
		TxData[5] = (byte) (CmdLen + 5);
		TxData[6] = 0;
		TxData[7] = (byte) 0x20; // 命令码
		TxData[8] = 0x00;
		TxData[9] = 0x00;
		TxData[10] = (byte) CmdLen;
		int index = 11;
		for (int k = 0; k < CmdLen; k++) {
			TxData[index] = RealCmd[k];
			index++;
		}
		// 蓝牙发送数据
		long start = System.currentTimeMillis();
		status.ServiceCode = WJDataInit.Ble_Tx_Data(TxData, index);
		if (status.ServiceCode != 0) {
			status.ServiceCode = 90004;
			status.ServiceInfo = "send data with pin out of fail";
			ActionUtil.showLogW("Error::Do WJFunction.Ble_Tx_Data() send data fail!");
			return status;
		}
		// 等待响应
		do {
			if (System.currentTimeMillis() - start >= WJVariables.mTimeOut) {
				status.ServiceCode = 90005;
				status.ServiceInfo = "fail";
				ActionUtil
						.showLogW("Error::Do WJFunction.Ble_Tx_Data() timeout fail!");
				return status;
			}

		} while (WJVariables.gBleRecFlag != true);
		WJVariables.gBleRecFlag = false;
		// 解析接收数据的基本有效性
		status.ServiceCode = WJDataInit.Ble_Service_Rx_resData();
		if (status.ServiceCode != 0) {
			status.ServiceCode = 90006;
			status.ServiceInfo = "fail";
			ActionUtil
					.showLogW("Error::Do WJFunction.Ble_Tx_Data() init analysis fail!");

			return status;

		}
		// 判断应答数据是否有效
		if (WJVariables.gble_rec_valid_data.FrameType == (byte) 0x92
				&& WJVariables.gble_rec_valid_data.ErrorCode == 0) {
			// 验PIN
			status.ServiceCode = WJDataAnalysis.Decode_PROG_PIN();
			if (status.ServiceCode != 0) {
				status.ServiceCode = 90008;
				status.ServiceInfo = "pin fail";
				ActionUtil
						.showLogW("Error::Do WJFunction.Ble_Tx_Data() pin fail!");
				return status;
			}
			// PIN验证OK, 读取CPU卡交易记录
			ActionUtil.showLogI("Runing :: Do read0018 start!");
			// 拼接发送包
			list.clear();
			// The list has been emptied just above, which happens only after the PIN check passed,
			// so on any earlier failure the caller's list keeps its previous contents. The read
			// command 00 B2 maxNumber C4 00 is an ISO 7816-4 READ RECORD whose P2 0xC4 = 0x18 << 3
			// | 4 names short file 0x18, with index 2 = 7 and index 5 = 5.
			byte[] TxData2 = new byte[1024];
			TxData2[0] = (byte) 0x82;
			TxData2[1] = (byte) 0x10;
			TxData2[2] = (byte) 0x07;
			TxData2[3] = (byte) 0x00;
			TxData2[4] = (byte) 0x01;
			TxData2[5] = (byte) 0x05;
			TxData2[6] = (byte) 0x00;
			TxData2[7] = (byte) 0xB2;
			TxData2[8] = (byte) maxNumber;
			TxData2[9] = (byte) 0xC4;
			TxData2[10] = (byte) 0x00;

			// The flag is cleared again right before this send, so only a reply to the read
			// command can end the wait below.
			WJVariables.gBleRecFlag = false;
			start = System.currentTimeMillis();
			status.ServiceCode = WJDataInit.Ble_Tx_Data(TxData2, 11);
			if (status.ServiceCode != 0) {
				status.ServiceCode = 90009;
				status.ServiceInfo = "send data with read 0018 out of fail";
				ActionUtil
						.showLogW("Error::Do WJFunction.Ble_Tx_Data() send data fail!");
				return status;
			}
			// 等待响应
			do {
				if (System.currentTimeMillis() - start >= WJVariables.mTimeOut) {
					status.ServiceCode = 90010;
					status.ServiceInfo = "response timeout  with read 0018 out of fail";
					ActionUtil
							.showLogW("Error::Do WJFunction.Ble_Tx_Data() timeout  fail!");
					return status;
				}

			} while (WJVariables.gBleRecFlag != true);
			WJVariables.gBleRecFlag = false;
			// 解析读记录结果
			status.ServiceCode = WJDataInit.Ble_Service_Rx_resData();
			if (status.ServiceCode != 0) {
				status.ServiceCode = 90011;
				status.ServiceInfo = "analysis data with read 0018 out of fail";
				ActionUtil
						.showLogW("Error::Do WJFunction.Ble_Tx_Data() init analysis fail!");
				return status;

			}
			// 判断应答数据是否有效
			if (WJVariables.gble_rec_valid_data.FrameType == (byte) 0x92
					&& WJVariables.gble_rec_valid_data.ErrorCode == 0) {
				// 返回了多条记录，逐条解析到列表
				status.ServiceCode = WJDataAnalysis.ReadCardTransactionRecord_list(list);
				// ReadCardTransactionRecord_list fills the caller's list from the parsed reply; a
				// nonzero result becomes 90013, and the list may already hold some entries at that
				// point.
				if (status.ServiceCode != 0) {
					status.ServiceCode = 90013;
					status.ServiceInfo = "analysis data with read 0018 out of fail";
					ActionUtil
							.showLogW("Error::Do WJInit.Decode_PROG_ReadCardTransactionRecord() error!");
					return status;
				}
				status.ServiceCode = 0;// 正常
				status.ServiceInfo = "success";
				ActionUtil
						.showLogI("/**********************************Runing::Do readCardTransactionRecord() end!**********************************/");
			} else {
				status.ServiceCode = 90012;
				status.ServiceInfo = "analysis data response code with read 0018 out of fail";
				ActionUtil
						.showLogW("Error::Do WJFunction.Ble_Tx_Data() analysis fail!");
				return status;
			}
		} else {
			status.ServiceCode = 90007;
			status.ServiceInfo = "fail";
			ActionUtil
					.showLogW("Error::Do WJFunction.Ble_Tx_Data() analysis fail!");
			return status;
		}
		return status;
	}

	// 断电函数
	// 供应用层使用的断电函数或者关闭函数
	public ServiceStatus colseDevice() {
		// Builds and returns its own ServiceStatus, so the shared status keeps the previous
		// result. The 4-byte frame 81 01 00 C3 starts with 0x81, unlike the 0x82 card frames, and
		// only a reply of type 0x91 with error code 0 counts as success. Codes run from 11001 to
		// 11005.
		ActionUtil
				.showLogI("/**********************************Runing::Do colseDevice() begin!**********************************/");
		byte[] TxData = new byte[256];
		WJVariables.gBleRecFlag = false;
		ServiceStatus closeDevice = new ServiceStatus();
		if (status == null){ status = new ServiceStatus(); }
		// 判断接口初始化
		if (WJDataInit.getCheck() == false) {
			closeDevice.ServiceCode = 11001;
			closeDevice.ServiceInfo = "fail";
			ActionUtil.showLogW("Error::Do WJFunction.getCheck() return false!");
			return closeDevice;
		}
		// 数据封装
		// C－APDU如下： 81 01 00 C3
		TxData[0] = (byte) 0x81;
		TxData[1] = 0x01;
		TxData[2] = 0x00;
		TxData[3] = (byte) 0xC3;
		// 蓝牙发送数据
		long start = System.currentTimeMillis();
		closeDevice.ServiceCode = WJDataInit.Ble_Tx_Data(TxData, 4);
		if (closeDevice.ServiceCode != 0) {
			closeDevice.ServiceCode = 11002;
			closeDevice.ServiceInfo = "fail";
			ActionUtil
					.showLogW("Error::Do WJFunction.Ble_Tx_Data() send data fail!");

			return closeDevice;

		}
		// 等待响应
		do {
			if (System.currentTimeMillis() - start >= WJVariables.mTimeOut) {
				closeDevice.ServiceCode = 11003;
				closeDevice.ServiceInfo = "PROG_APDU_B13 error";
				closeDevice.ObuCode = closeDevice.ServiceCode;
				closeDevice.ObuInfo = closeDevice.ServiceInfo;
				ActionUtil
						.showLogW("Error::Do WJFunction.Ble_Tx_Data() timeout fail!");
				return closeDevice;
			}

		} while (WJVariables.gBleRecFlag != true);
		WJVariables.gBleRecFlag = false;
		// 解析接收数据的基本有效性
		closeDevice.ServiceCode = WJDataInit.Ble_Service_Rx_resData();
		if (closeDevice.ServiceCode != 0) {
			closeDevice.ServiceCode = 11004;
			closeDevice.ServiceInfo = "PROG_APDU_B13 error";
			closeDevice.ObuCode = closeDevice.ServiceCode;
			closeDevice.ObuInfo = closeDevice.ServiceInfo;
			ActionUtil
					.showLogW("Error::Do WJFunction.Ble_Tx_Data() init analysis fail!");
			return closeDevice;
		}
		// 判断应答数据是否有效
		if (WJVariables.gble_rec_valid_data.FrameType == (byte) 0x91
				&& WJVariables.gble_rec_valid_data.ErrorCode == 0) {
			closeDevice.ServiceCode = 0;
			closeDevice.ServiceInfo = "success";
			ActionUtil
					.showLogI("/**********************************Runing::Do colseDevice() end!**********************************/");
		} else {
			closeDevice.ServiceCode = 11005;
			closeDevice.ServiceInfo = "PROG_APDU_B13_BLE_STATUS ERROR";
			closeDevice.ObuCode = closeDevice.ServiceCode;
			closeDevice.ObuInfo = closeDevice.ServiceInfo;
			ActionUtil
					.showLogW("Error::Do WJFunction.Ble_Tx_Data() analysis fail!");
		}
		return closeDevice;
	}

	/**
	 * 内置蓝牙搜索回调函数实现
	 */
	public BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		// 搜索到BLE设备
		@Override
		public void onLeScan(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Devices without a name are skipped. The first one whose name contains "AldaRia" is
			// stored in mDevice, and scanning stops before connecting.
			if (device.getName() != null) {
				ActionUtil.showLogI("-->>@ServiceBLE.java/mLeScanCallback，线程："+ Thread.currentThread().getName());
				ActionUtil.showLogI("bleService::device.getAddress():" +device.getAddress());
				ActionUtil.showLogI("bleService::device.getName():" +device.getName());
				ActionUtil.showLogI("bleService::rssi:" +rssi);
				// 判断是否含有制定字段，是的话停止搜索
				if (device.getName().contains("AldaRia")) {
					ActionUtil.showLogI("bleService::device.getAddress():" +device.getAddress());
					ActionUtil.showLogI("bleService::device.getName():" +device.getName());
					ActionUtil.showLogI("bleService::rssi:" +rssi);
					ActionUtil.showLogI("发现万集设备,停止扫描");
					// The device stored here is what disconnectDevice checks before it asks the
					// service to disconnect.
					BleCommonConstant.mDevice = device;
					BleCommonConstant.mBluetoothAdapter.stopLeScan(mLeScanCallback);
					// connectDevice can block for the adapter sleep plus up to 10 s of waiting, so
					// it runs on its own thread, not the callback's. Its returned status is discarded.
					new Thread(new Runnable() {
						@Override
						public void run() {
							connectDevice();
						}
					}).start();
				}
			}
		}
	};

	/**
	 * Only disconnects; the resulting status is discarded, and the call can block for up to 1000
	 * ms while waiting for mState to reach 21.
	 */
	public void releaseLocalContext() {
		disconnectDevice();
	}

}
