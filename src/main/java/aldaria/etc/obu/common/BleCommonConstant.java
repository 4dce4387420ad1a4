/*
 * Holds Bluetooth state shared across the program in static fields: the adapter, the chosen
 * device, its GATT connection, a connection flag, and mState, which takes one of the two profile
 * constants.
 */
package aldaria.etc.obu.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public class BleCommonConstant {
	public static BluetoothAdapter mBluetoothAdapter;
	/*
	 * 蓝牙实例对象
	 */
	public static BluetoothDevice mDevice;
	/*
	 * Gatt实例对象连接
	 */
	public static BluetoothGatt mBluetoothGatt = null;
	/*
	 * 判断连接状态
	 */
	public static boolean conflag = false;
	/*
	 * 连接失败
	 */
	public static final int UART_PROFILE_DISCONNECTED = 21;
	/*
	 * 连接成功
	 */
	public static final int UART_PROFILE_CONNECTED = 20;

	public static int mState = UART_PROFILE_DISCONNECTED;
}
