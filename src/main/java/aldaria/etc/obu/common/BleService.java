/*
 * Runs a Bluetooth Low Energy link to one device and keeps its state in BleCommonConstant's static
 * fields. BleScan starts a scan. Its callback picks a device whose name contains a fixed marker,
 * stops scanning and calls connect, which opens a GATT connection on a new thread. mGattCallback
 * then discovers services and marks the link connected. enableTXNotification turns on incoming
 * data, which broadcastUpdate hands to WJDataInit.Ble_recv, while writeRXCharacteristic sends
 * outgoing data in 20-byte segments. close runs on disconnect or onDestroy and releases the
 * connection and resets the shared state.
 */
package aldaria.etc.obu.common;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;

import java.util.UUID;

import aldaria.etc.obu.service.WJVariables;
import aldaria.etc.obu.utility.ActionUtil;
import aldaria.etc.obu.utility.EncodeChange;

/**
 * @description : BLE service
 */
public class BleService extends Service {
	/**
	 * RX is the characteristic this side writes to and TX the one whose values arrive here; both
	 * are looked up under SERVICE_UUID on every call.
	 */
	public static UUID SERVICE_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
	public static UUID RX_CHAR_UUID = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
	public static UUID TX_CHAR_UUID = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
	/**
	 * Descriptor on the TX characteristic that enableTXNotification writes to switch on
	 * indications.
	 */
	public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Largest segment put into one write; for example, 45 bytes go out as 20, 20 and 5.
	 */
	public static final int BLESENDLENGTH_MAX = 20;
    public BleService() {
    }

	/**
	 * Results without a name are ignored. A name containing the marker string is stored as
	 * BleCommonConstant.mDevice, scanning stops and connect starts.
	 */
	public BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi,
							 byte[] scanRecord) {
			if (device.getName() == null) {
				return;
			}
			ActionUtil.showLogI("-->>@ServiceBLE.java/mLeScanCallback" + "，线程：" + Thread.currentThread().getName());
			ActionUtil.showLogI("bleService::device.getAddress():" + device.getAddress());
			ActionUtil.showLogI("bleService::device.getName():" + device.getName());
			ActionUtil.showLogI("bleService::rssi:" + rssi);
			if (device.getName().contains("AldaRia")) {
				ActionUtil.showLogI("bleService::device.getAddress():" + device.getAddress());
				ActionUtil.showLogI("bleService::device.getName():" + device.getName());
				ActionUtil.showLogI("bleService::rssi:" + rssi);
				ActionUtil.showLogI("发现Acme设备,停止扫描");
				BleCommonConstant.mDevice = device;

				BleCommonConstant.mBluetoothAdapter.stopLeScan(mLeScanCallback);
				connect();
			}
		}
	};

	/**
	 * BleCommonConstant.mBluetoothAdapter must be set beforehand, since it is used here without a
	 * null check; results arrive in mLeScanCallback.
	 */
	public void BleScan() {
		ActionUtil.showLogI("-->@ServiceBLE/BleScan() 一 ：扫描Acme设备");
		ActionUtil.showLogI("-->@ServiceBLE/BleScan() 线程：" + Thread.currentThread().getName());

		BleCommonConstant.mBluetoothAdapter.startLeScan(mLeScanCallback);
	}

	/**
	 * Returns -1 when there is no adapter or no chosen device. Otherwise it returns 0 as soon as
	 * the thread starts; the outcome arrives later in mGattCallback, and mBluetoothGatt is
	 * assigned on that thread.
	 */
	public int connect() {
		if (BleCommonConstant.mBluetoothAdapter == null || BleCommonConstant.mDevice == null) {
			return -1;
		} else {

			new Thread() {
				@Override
				public void run() {
                    // autoConnect is false, so the platform tries a direct connection instead of
                    // waiting for the device to appear.
                    BleCommonConstant.mBluetoothGatt = BleCommonConstant.mDevice.connectGatt(BleService.this, false, mGattCallback);
				}
			}.start();
			return 0;
		}
	}

	/**
	 * Only requests the disconnect; cleanup follows when STATE_DISCONNECTED reaches mGattCallback,
	 * which calls close.
	 */
	public void disconnect() {
		if (BleCommonConstant.mBluetoothAdapter == null || BleCommonConstant.mBluetoothGatt == null) {
            return;
        }
        BleCommonConstant.mBluetoothGatt.disconnect();
	}

	/**
	 * Needs mBluetoothGatt set and services already discovered, because getService finds nothing
	 * before that. Returns -1 for a missing service, -2 for a missing TX characteristic, and 0
	 * once the descriptor write is requested.
	 */
	public int enableTXNotification() {
		BluetoothGattService RxService = BleCommonConstant.mBluetoothGatt.getService(SERVICE_UUID);
		if (RxService == null) {
			ActionUtil.showLogW("-->@BleService/enableTXNotification() RxService is null");
			return -1;
		}
		BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(TX_CHAR_UUID);
		if (TxChar == null) {
			ActionUtil.showLogW("-->@BleService/enableTXNotification() TxChar is null");
			return -2;
		}
        // Enabling this locally only routes changes to onCharacteristicChanged; the descriptor
        // write below asks the device to send them.
        BleCommonConstant.mBluetoothGatt.setCharacteristicNotification(TxChar, true);

		BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CCCD);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        BleCommonConstant.mBluetoothGatt.writeDescriptor(descriptor);
		return 0;
	}

	/**
	 * Does nothing when no connection exists. Because mDevice is cleared too, connect returns -1
	 * until another scan finds a device; WJVariables.mService is cleared as well.
	 */
	public void close() {
		try {
			if (BleCommonConstant.mBluetoothGatt == null) {
				return;
			}
			BleCommonConstant.mState = BleCommonConstant.UART_PROFILE_DISCONNECTED;
			BleCommonConstant.conflag = false;

            BleCommonConstant.mBluetoothGatt.close();
            BleCommonConstant.mBluetoothGatt = null;
            BleCommonConstant.mDevice = null;
			WJVariables.mService = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt,
				int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				ActionUtil.showLogI("-->@BleService /onConnectionStateChange() 4.1 连接的回调 BluetoothGattCallback::STATE_CONNECTED");
				// mState becomes connected only after discovery succeeds in onServicesDiscovered,
				// not on connection alone.
				BleCommonConstant.mBluetoothGatt.discoverServices();
			}

			else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				ActionUtil.showLogI("-->@BleService /onConnectionStateChange() 34.1 连接的回调BluetoothGattCallback::STATE_DISCONNECTED");
				BleCommonConstant.mState = BleCommonConstant.UART_PROFILE_DISCONNECTED;
				BleCommonConstant.conflag = false;

				// close releases the GATT object, so a later connect starts from a fresh one.
				close();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			ActionUtil.showLogI("-->@BleService/onServicesDiscovered() 4.2 连接使能的回调 status=" + status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				BleCommonConstant.mState = BleCommonConstant.UART_PROFILE_CONNECTED;
				ActionUtil.showLogI("-->@BleService/onServicesDiscovered() BleCommonConstant.mState = BleCommonConstant.UART_PROFILE_CONNECTED");
			} else {
				// A failed discovery only resets the state fields; the GATT object stays open.
				BleCommonConstant.mState = BleCommonConstant.UART_PROFILE_DISCONNECTED;
				BleCommonConstant.conflag = false;
				ActionUtil.showLogW("-->@BleService/onServicesDiscovered() BleCommonConstant.mState != BleCommonConstant.UART_PROFILE_CONNECTED");
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			ActionUtil.showLogI("-->@BleService/onCharacteristicRead() onCharacteristicRead ok");
			// Only successful reads are forwarded, and broadcastUpdate then drops anything that
			// did not come from TX.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate("onCharacteristicRead", characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			broadcastUpdate("onCharacteristicChanged", characteristic);
			ActionUtil.showLogI("-->@BleService/onCharacteristicChanged() onCharacteristicRead ok");
		}
	};

	private void broadcastUpdate(String action,
			BluetoothGattCharacteristic characteristic) {
		byte[] value = null;
		if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
			value = characteristic.getValue();
		}
		// 只处理TX特征的数据
		if (value == null) {
			return;
		}

		// Each chunk is passed on as received, together with its byte count, so Ble_recv sees one
		// call per notification or read.
		int byteNumber = value.length;
		ActionUtil.showLogI("接收到蓝牙数据：" + EncodeChange.Frame2String(value));

		WJDataInit.Ble_recv(value, byteNumber);
	}

	/**
	 * The value comes back through onCharacteristicRead, not as a return value.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (BleCommonConstant.mBluetoothAdapter == null || BleCommonConstant.mBluetoothGatt == null) {
			return;
		}
        BleCommonConstant.mBluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * @param value 要发送的数据
	 * @return : 0,说明发送正常;非0,说明发送有误
	 * @Method: writeRXCharacteristic
	 * @Description: 向低功耗蓝牙设备写数据(打包分段发送)
	 */
	public int writeRXCharacteristic(byte[] value) {
		ActionUtil.showLogI("-->@BleService/writeRXCharacteristic() writeRXCharacteristic begin");
		// Return codes: -1 for empty input, -2 for no connection, -3 for a missing service, -4 for
		// a missing RX characteristic, -5 for a connection closed mid-send, -6 when a segment
		// fails three times in a row, and 0 when everything is sent.
		int byteNumber = value.length;
		if (byteNumber <= 0) {
			ActionUtil.showLogW("writeRXCharacteristic stop:byte[] value = null");
			return -1;
		}

		if (BleCommonConstant.mBluetoothGatt == null) {

			ActionUtil.showLogW("writeRXCharacteristic stop:bleCommonVariable.mBluetoothGatt = null");
			return -2;
		}

		BluetoothGattService RxService = BleCommonConstant.mBluetoothGatt.getService(SERVICE_UUID);
		if (RxService == null) {
			ActionUtil.showLogW("writeRXCharacteristic stop:RxService = null");
			return -3;
		}
		BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(RX_CHAR_UUID);
		if (RxChar == null) {
			ActionUtil.showLogW("writeRXCharacteristic stop:RxChar = null");
			return -4;
		}
		boolean status = false;
		int nLeft = byteNumber;
		int nIndex = 0;
		int nSendNumber = 0;
		boolean nFirst = true;
		int nReSendTime = 3;
		byte[] SendBytes;
		// nFirst is set back to true on every pass, so the loop ends only through the break below,
		// once nLeft reaches 0.
		while (nFirst) {
			nFirst = false;

			// Takes min(nLeft, 20). With 45 bytes the passes send indices 0-19, 20-39 and 40-44,
			// and the fourth pass sees nLeft 0 and breaks.
			nSendNumber = nLeft;
			if (nSendNumber >= BLESENDLENGTH_MAX)// 每次最多发送20个字节
			{
				nSendNumber = BLESENDLENGTH_MAX;

			}
			if (nSendNumber <= 0) {
				// 表示发送完成
				break;
			} else {
				SendBytes = new byte[nSendNumber];
            }
			for (int i = 0; i < nSendNumber; i++) {
				SendBytes[i] = value[nIndex + i];
			}
			nLeft = nLeft - nSendNumber;
			nIndex = nIndex + nSendNumber;
			nFirst = true;
            RxChar.setValue(SendBytes);
			// Checked again for each segment, because close can null the shared field from the
			// GATT callback during a long send.
			if (BleCommonConstant.mBluetoothGatt == null) {
				ActionUtil.showLogW("writeRXCharacteristic stop:bleCommonVariable.mBluetoothGatt = null");
				return -5;
			} else {
				ActionUtil.showLogI("发送的数据" + EncodeChange.Frame2String(value));
                status = BleCommonConstant.mBluetoothGatt.writeCharacteristic(RxChar);
			}

			ActionUtil.showLogI("writeCharacteristic(RxChar) status = " + status);

			// Three consecutive failures on one segment end the send: nReSendTime goes 3, 2, 1, 0
			// and the method returns -6. Any success puts it back to 3.
			if (status) {
				// 每段发送成功后重置重发次数
				nReSendTime = 3;
			} else {

				try {
					// A false return means the write was not started, so the same segment is tried
					// again after this pause.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 回退到本段开头重新发送
				nLeft = nLeft + nSendNumber;
				nIndex = nIndex - nSendNumber;
				nReSendTime = nReSendTime - 1;
				ActionUtil.showLogI("writeRXCharacteristic nReSendTime = " + nReSendTime);
				nFirst = true;
				if (nReSendTime <= 0) {

					ActionUtil.showLogW("writeRXCharacteristic stop:nReSendTime < 0");
					return -6;
				}
			}

		}
		ActionUtil.showLogI("-->@BleService/writeRXCharacteristic() writeRXCharacteristic success");
		return 0;
	}

	/*
	 * 服务销毁的时候调用
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		ActionUtil.showLogI("onDestroy");
		// Releases the connection and the shared state before the service goes away.
		this.close();
		super.onDestroy();
	}

	
	/**
	 * Must override from inheritance,服务绑定的时候调用
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		// No binder is offered, so clients cannot bind to this service.
		return null;
	}
}
