// Stand-in for the ACS USB smart card reader (ACR38): it recognises no USB device as a reader, and every card operation fails plainly.
package com.acs.smartcard;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class Reader {
	public static final int CARD_WARM_RESET = 2;
	public static final int PROTOCOL_T0 = 1;

	public Reader(UsbManager manager) {
	}

	public void setOnStateChangeListener(OnStateChangeListener listener) {
	}

	public boolean isSupported(UsbDevice device) {
		return false;
	}

	public void open(UsbDevice device) {
		throw new IllegalArgumentException("不是读卡器");
	}

	public boolean isOpened() {
		return false;
	}

	public UsbDevice getDevice() {
		return null;
	}

	public byte[] power(int slotNum, int action) {
		throw new IllegalStateException("读卡器未打开");
	}

	public byte[] getAtr(int slotNum) {
		throw new IllegalStateException("读卡器未打开");
	}

	public int setProtocol(int slotNum, int preferredProtocols) {
		throw new IllegalStateException("读卡器未打开");
	}

	public int transmit(int slotNum, byte[] command, int commandLength, byte[] response, int responseLength) {
		throw new IllegalStateException("读卡器未打开");
	}

	public void close() {
	}

	public interface OnStateChangeListener {
		void onStateChange(int slotNum, int prevState, int currState);
	}
}
