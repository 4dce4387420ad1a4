/*
 * Static helpers that set BleApi's protocol area, read this phone's Bluetooth MAC as bytes,
 * compare it with a MAC string and check a device serial's format.
 */
package com.lannovio.bluetooth.manage;

import android.bluetooth.BluetoothAdapter;

/**
 * 绑定配置：设备所属区域（选择协议）、本机MAC（写入OBU作为绑定标识）、设备SN格式
 */
public class ConfigFile {

	/** 0: TyProtocol, 1: GzProtocol, 其他: GdProtocol (ProtoBuf) */
	public static void setBondDeviceArea(int area) {
		BleApi.mAreaFlag = (byte) area;
	}

	/** 本机蓝牙MAC，6字节；取不到时为全0 */
	public static byte[] getMacAddr() {
		byte[] mac = new byte[6];
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		String addr = adapter == null ? null : adapter.getAddress();
		if (MyUtil.judgeMac(addr)) {
			// Colons are stripped so hexToBin sees twelve hex digits, e.g. AA:BB:CC:DD:EE:FF gives
			// six bytes.
			mac = MyUtil.hexToBin(addr.replace(":", ""));
		}
		return mac;
	}

	/** mac: OBU中保存的绑定MAC（XX:XX:XX:XX:XX:XX），与本机相同时为true */
	public static boolean findBondDevice(String mac) {
		if (mac == null)
			return false;
		byte[] own = getMacAddr();
		String s = MyUtil.binToHex(own, 0, own.length);
		// Both sides are compared as bare hex without regard to case, so aa:bb:cc:dd:ee:ff matches
		// AABBCCDDEEFF.
		return mac.replace(":", "").equalsIgnoreCase(s);
	}

	/** 设备SN为16位字母或数字 */
	public static boolean judgeDeviceSn(String sn) {
		return sn != null && sn.matches("[0-9A-Za-z]{16}");
	}
}
