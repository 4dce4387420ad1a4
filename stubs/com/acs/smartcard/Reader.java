// Stand-in for the ACS USB smart card reader (ACR38): a USB device with ACS's vendor id is taken as the reader; card operations go to the card
// put in its slot (Reader.card: none unless one is put in), and fail plainly without an open reader or a card.
package com.acs.smartcard;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.Arrays;

public class Reader {
	public static final int CARD_WARM_RESET = 2;
	public static final int PROTOCOL_T0 = 1;
	private static final int ACS_VENDOR_ID = 0x072F;

	/** A chip card: its ATR, and the response APDU (data + SW1 SW2) to each command APDU. */
	public interface Card {
		byte[] getAtr();

		byte[] transmit(byte[] apdu);
	}

	/** The card in the reader's slot, or null. */
	public static Card card;

	private UsbDevice device;

	public Reader(UsbManager manager) {
	}

	public void setOnStateChangeListener(OnStateChangeListener listener) {
	}

	public boolean isSupported(UsbDevice device) {
		return device != null && device.getVendorId() == ACS_VENDOR_ID;
	}

	public void open(UsbDevice device) {
		if (!isSupported(device))
			throw new IllegalArgumentException("不是读卡器");
		this.device = device;
	}

	public boolean isOpened() {
		return device != null;
	}

	public UsbDevice getDevice() {
		return device;
	}

	private Card inSlot() {
		if (device == null)
			throw new IllegalStateException("读卡器未打开");
		if (card == null)
			throw new IllegalStateException("没有卡");
		return card;
	}

	public byte[] power(int slotNum, int action) {
		return inSlot().getAtr();
	}

	public byte[] getAtr(int slotNum) {
		return inSlot().getAtr();
	}

	public int setProtocol(int slotNum, int preferredProtocols) {
		inSlot();
		return PROTOCOL_T0;
	}

	public int transmit(int slotNum, byte[] command, int commandLength, byte[] response, int responseLength) {
		byte[] answer = inSlot().transmit(Arrays.copyOf(command, commandLength));
		if (answer.length > responseLength)
			throw new IllegalArgumentException("响应缓冲区太小");
		System.arraycopy(answer, 0, response, 0, answer.length);
		return answer.length;
	}

	public void close() {
		device = null;
	}

	public interface OnStateChangeListener {
		void onStateChange(int slotNum, int prevState, int currState);
	}
}
