/*
 * Bound Android service that scans for BLE devices, connects over GATT and enables notification on
 * the protocol service. It then hands the ready connection to BleApi and offers card operations
 * that delegate to BleApi. Scan results and connection stages go out as local broadcasts. Incoming
 * notification bytes go to BleApi.ringWrite and successful writes to BleApi.SendDataSuccess.
 * initialize must succeed before scanning or connecting. BleApi gets the GATT handle only when the
 * services-discovered broadcast is sent, and loses it on disconnect or close.
 */
package com.lannovio.bluetooth.manage;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import aldaria.etc.obu.common.CardInformation;

import etc.obu.data.CardConsumeRecord;
import etc.obu.data.CardOwner;
import etc.obu.data.CardTransactionRecord;
import etc.obu.data.CreditForLoadResult;
import etc.obu.data.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙服务：扫描OBU、建立GATT连接、打开通知，把收到的数据和写成功事件交给BleApi，
 * 并以本地广播通知连接状态。卡片业务经BleApi完成，返回0表示成功。
 */
public class BlueToothService extends Service {
	public static final String ACTION_GATT_CONNECTED = "com.bluetooth.manage.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.bluetooth.manage.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.bluetooth.manage.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String DEVICE_DOES_NOT_SUPPORT_UART = "com.bluetooth.manage.DEVICE_DOES_NOT_SUPPORT_UART";
	public static final String ACTION_NOT_FIND_DEVICE = "com.bluetooth.manage.ACTION_NOT_FIND_DEVICE";
	public static final String ACTION_FIND_DEVICE = "com.bluetooth.manage.ACTION_FIND_DEVICE";
	public static final String ACTION_START_SCAN = "com.bluetooth.manage.ACTION_START_SCAN";
	public static final String ACTION_STOP_SCAN = "com.bluetooth.manage.ACTION_STOP_SCAN";
	public static final String EXTRA_DATA = "com.bluetooth.manage.EXTRA_DATA";

	/**
	 * The service looked up after discovery depends on BleApi.mAreaFlag: 0 selects TY_SERVICE and
	 * any other value selects PB_SERVICE.
	 */
	private static final UUID TY_SERVICE = UUID.fromString("0000FF12-0000-1000-8000-00805F9B34FB");
	private static final UUID PB_SERVICE = UUID.fromString("0000FEE7-0000-1000-8000-00805F9B34FB");
	/**
	 * Standard Client Characteristic Configuration descriptor; writing it turns notifications or
	 * indications on at the device.
	 */
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

	public class LocalBinder extends Binder {
		public BlueToothService getService() {
			return BlueToothService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	/**
	 * Scan timeouts are posted to and run on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Written from the scan callback and read by the timeout and getScanResult, so every access
	 * locks on it.
	 */
	private final BleScanResult mScanResult = new BleScanResult();
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private String mLinkName;
	private String mLinkAddress;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Releasing the binding also stops scanning and closes the GATT connection.
		close();
		return super.onUnbind(intent);
	}

	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		mBluetoothAdapter = manager == null ? null : manager.getAdapter();
		// False when there is no Bluetooth manager or adapter; scanning and connecting then return
		// false.
		return mBluetoothAdapter != null;
	}

	private void broadcast(String action, String data) {
		Intent intent = new Intent(action);
		// The extra is attached only when there is data, e.g. the device address on
		// ACTION_FIND_DEVICE.
		if (data != null)
			intent.putExtra(EXTRA_DATA, data);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	// 扫描 --------------------------------------------------------------------------------------

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			boolean match;
			synchronized (mScanResult) {
				// Every device seen is recorded, but only those BleScanResult matches are
				// broadcast. This happens on each callback, so one device can be announced more
				// than once.
				mScanResult.addDevice(device, rssi);
				match = mScanResult.isJYJLDevice(device);
			}
			if (match)
				broadcast(ACTION_FIND_DEVICE, device.getAddress());
		}
	};

	// 扫描超时：未找到设备时先发NOT_FIND_DEVICE，最后发STOP_SCAN
	private final Runnable mScanTimeout = new Runnable() {
		@Override
		public void run() {
			// The adapter scan is stopped before the matched list is checked.
			stopScan();
			boolean found;
			synchronized (mScanResult) {
				List<Device> matched = new ArrayList<Device>();
				mScanResult.getJYJLDeviceList(matched);
				found = !matched.isEmpty();
			}
			if (!found)
				broadcast(ACTION_NOT_FIND_DEVICE, null);
			broadcast(ACTION_STOP_SCAN, null);
		}
	};

	public boolean startDiscovery(long timeoutMs) {
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
			return false;
		// Stops any earlier scan and its pending timeout, so only one timer is live.
		cancelDiscovery();
		synchronized (mScanResult) {
			// Results from the previous scan are dropped before the new one starts.
			mScanResult.clear();
		}
		if (!mBluetoothAdapter.startLeScan(mLeScanCallback))
			return false;
		broadcast(ACTION_START_SCAN, null);
		// timeoutMs after a successful start, mScanTimeout stops the scan and broadcasts the
		// outcome.
		mHandler.postDelayed(mScanTimeout, timeoutMs);
		return true;
	}

	public void cancelDiscovery() {
		// With the pending timeout removed, no NOT_FIND_DEVICE or STOP_SCAN broadcast follows a
		// cancel.
		mHandler.removeCallbacks(mScanTimeout);
		stopScan();
	}

	private void stopScan() {
		if (mBluetoothAdapter != null)
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
	}

	/** 符合名称的设备，按信号由强到弱 */
	public boolean getScanResult(List<Device> list) {
		synchronized (mScanResult) {
			return mScanResult.getJYJLDeviceList(list);
		}
	}

	// 连接 --------------------------------------------------------------------------------------

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcast(ACTION_GATT_CONNECTED, null);
				// Discovery starts straight after connecting; onServicesDiscovered continues the
				// set-up.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// BleApi's handle is cleared before listeners hear of the disconnect.
				BleApi.setHandle(null);
				broadcast(ACTION_GATT_DISCONNECTED, null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery is handled the same as a missing service.
			BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS
					? gatt.getService(BleApi.mAreaFlag == 0 ? TY_SERVICE : PB_SERVICE) : null;
			if (service == null) {
				broadcast(DEVICE_DOES_NOT_SUPPORT_UART, null);
				return;
			}
			// 打开第一个可通知特征的通知；描述符写完后才算就绪
			for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
				int prop = c.getProperties();
				boolean notify = (prop & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
				// Skips characteristics with neither NOTIFY nor INDICATE; when both are present,
				// notification is chosen.
				if (!notify && (prop & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0)
					continue;
				gatt.setCharacteristicNotification(c, true);
				BluetoothGattDescriptor d = c.getDescriptor(CCCD);
				if (d != null) {
					d.setValue(notify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
							: BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
					// If the descriptor write is queued, ready waits for onDescriptorWrite;
					// otherwise the loop breaks and ready runs at once.
					if (gatt.writeDescriptor(d))
						return;
				}
				// Only the first notifying or indicating characteristic is handled, even when its
				// descriptor is missing.
				break;
			}
			// Also reached when no characteristic can notify, so the link is reported ready
			// without notifications.
			ready(gatt);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Runs whatever the status is, so a failed descriptor write still reports ready.
			ready(gatt);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
			// Older callback form that reads the value from the characteristic; newer API levels
			// call the overload that passes the value in.
			BleApi.ringWrite(c.getValue());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
			BleApi.ringWrite(value);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
			// Failed writes are not passed to BleApi.
			if (status == BluetoothGatt.GATT_SUCCESS)
				BleApi.SendDataSuccess();
		}
	};

	private void ready(BluetoothGatt gatt) {
		BleApi.setHandle(gatt);
		broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
	}

	public boolean connect(String address) {
		// judgeMac screens the address format before getRemoteDevice, which rejects a malformed
		// address.
		if (mBluetoothAdapter == null || !MyUtil.judgeMac(address))
			return false;
		if (mBluetoothGatt != null) {
			// Any previous connection is closed first, so only one GATT client is held.
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// autoConnect false asks for a direct connection; events arrive on mGattCallback.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		if (mBluetoothGatt == null)
			return false;
		// getName can return null, in which case getLinkDeviceName returns null.
		mLinkName = device.getName();
		mLinkAddress = address;
		return true;
	}

	public void disconnect() {
		// Only disconnects: the GATT object stays until close or the next connect, and the
		// disconnected callback clears BleApi's handle.
		if (mBluetoothGatt != null)
			mBluetoothGatt.disconnect();
	}

	public void close() {
		cancelDiscovery();
		BleApi.setHandle(null);
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/** 握手并读版本、写绑定MAC */
	public boolean shakeHands() {
		// Success only means that BleApi.ObuConnect returned something other than null.
		return BleApi.ObuConnect() != null;
	}

	public String getLinkDeviceName() {
		return mLinkName;
	}

	public String getLinkDeviceMacAddress() {
		return mLinkAddress;
	}

	// 卡片业务 ----------------------------------------------------------------------------------

	public int getCardInformation(CardInformation info) {
		CpuCardInfo card = new CpuCardInfo();
		// A non-zero code from BleApi is passed straight back, and info is left unchanged.
		int ret = BleApi.ReadCpuCard(card);
		if (ret != 0)
			return ret;
		info.setCardId(card.CardID);
		info.setCardType(card.CardType);
		info.setCardVersion(card.CardVersion);
		info.setProvider(card.Provider);
		info.setSignedDate(card.SignedDate);
		info.setExpiredDate(card.ExpiredDate);
		info.setVehicleNumber(card.LicencePlateNumber);
		info.setUserType(card.UserType);
		info.setPlateColor(card.PlateColor);
		info.setVehicleMode(card.VehicleModel);
		// The balance is taken from the integer Money field, not from the Balance string.
		info.setBalance(card.Money);
		return 0;
	}

	/**
	 * 圈存初始化。应答：旧余额4、联机序号2、密钥版本1、算法标识1、随机数4、MAC1 4
	 * @param terminalNo 终端机编号(hex)  @param pin 密码(hex)  @param p2 P2  @param keyIndex 密钥索引
	 */
	public int loadCreditGetMac1(int amount, String terminalNo, String pin, String p2, String keyIndex,
			CreditForLoadResult result) {
		String rsp = BleApi.loadCreditGetMac1(amount, terminalNo, pin, p2, keyIndex);
		// Needs at least 32 hex characters, the 16 reply bytes; a shorter or missing reply gives
		// -1.
		if (rsp == null || rsp.length() < 32)
			return -1;
		result.creditSetOldMoney(rsp.substring(0, 8));
		result.creditSetPaySerial(rsp.substring(8, 12));
		// Hex digits 12 to 16, the key version and algorithm id, are skipped. For 000003E8 0005 01
		// 00 11223344 A1B2C3D4 this gives old balance 000003E8, serial 0005, random 11223344 and
		// MAC1 A1B2C3D4.
		result.creditSetRand(rsp.substring(16, 24));
		result.creditSetMac1(rsp.substring(24, 32));
		return 0;
	}

	/** data: 交易日期时间(7字节)+MAC2(4字节)，hex */
	public int loadCreditWriteCard(String data, CreditForLoadResult result) {
		String tac = BleApi.loadCreditWriteCard(data);
		// A null or empty TAC from BleApi both count as failure.
		if (tac == null || tac.length() == 0)
			return -1;
		result.creditSetTac(tac);
		return 0;
	}

	public int readCardTransactionRecord(String pin, int maxCount, List<CardTransactionRecord> list) {
		return BleApi.readCardTransactionRecord(pin, maxCount, list);
	}

	public int readCardConsumeRecord(int maxCount, List<CardConsumeRecord> list) {
		return BleApi.readCardConsumeRecord(maxCount, list);
	}

	public int readCardOwnerRecord(String pin, CardOwner owner) {
		return BleApi.readCardOwnerRecord(pin, owner);
	}

	/**
	 * 透传一条APDU到卡片(slot=true)或SAM，应答(含状态字)写入recv，返回应答长度，失败返回-1
	 */
	public int transCommand(boolean slot, byte apduMode, byte[] send, int timeout, byte[] recv) {
		// slot chooses doIccCommand when true and doEsamCommand otherwise; the reply comes back as
		// hex.
		String rsp = slot ? BleApi.doIccCommand(false, send) : BleApi.doEsamCommand(false, send);
		byte[] data = MyUtil.hexToBin(rsp);
		// A null reply, or one longer than recv, gives -1, so recv is never overrun; bytes of recv
		// past the reply are left untouched.
		if (data == null || data.length > recv.length)
			return -1;
		System.arraycopy(data, 0, recv, 0, data.length);
		return data.length;
	}
}
