/*
 * Wraps a bound Bluetooth LE service behind blocking calls that scan for a device, connect to it,
 * exchange card and command data through it, and disconnect. openService binds BlueToothService
 * and registers a local broadcast receiver. The receiver turns each service broadcast into a value
 * of the shared volatile mConnectStatus. The connect, scan and disconnect methods sleep and poll
 * that value, so callers run them off the main thread, where LocalBroadcastManager delivers
 * broadcasts. Each card or command method first checks that the adapter is on, the service is
 * bound and the status shows a link, then forwards to the service or to BleApi. closeService
 * undoes the binding and the registration.
 */
package com.android.recharge;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lannovio.bluetooth.manage.BleApi;
import com.lannovio.bluetooth.manage.BlueToothService;
import com.lannovio.bluetooth.manage.ConfigFile;
import com.lannovio.bluetooth.manage.MyUtil;
import com.lannovio.bluetooth.manage.TyProtocol;

import etc.obu.data.CardConsumeRecord;
import aldaria.etc.obu.common.CardInformation;
import etc.obu.data.CardOwner;
import etc.obu.data.CardTransactionRecord;
import etc.obu.data.ConnectStatus;
import etc.obu.data.CreditForLoadResult;
import etc.obu.data.Device;
import aldaria.etc.obu.common.DeviceInformation;
import etc.obu.data.FunctionStatus;
import etc.obu.util.XDebug;

import java.util.ArrayList;
import java.util.List;

public class ServiceControl {

    private Context     mContext         = null;
    private BluetoothAdapter mBtAdapter = null;
    private boolean     mServiceRegistered  = false;
    protected static String TAG  = "ServiceControl";

    /**
     * Written by the receiver on the main thread and read by the polling loops on the caller's
     * thread; volatile lets each loop see a new value without locking.
     */
    private volatile ConnectStatus mConnectStatus = ConnectStatus.CONNECT_IDLE;

    private void logOut(final String text){
        XDebug.log_i(TAG, text);
    }
    private void logErr(final String text){
        XDebug.log_e(TAG, text);
    }

    /**
     * Returns the last value set by the receiver, by a connect wait or by a failed precondition
     * check; it is CONNECT_IDLE before any event.
     */
    public ConnectStatus getConnectStatus() {
        return mConnectStatus;
    }

    /**
     * 打开服务，启动蓝牙服务，进行初始化，在应用启动时调用
     * @param context 界面活动的context
     */
    public boolean openService(Context context) {
        try {
            logOut("openService");
            mContext = context;
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();  //获取蓝牙适配器

            // Checks if Bluetooth is supported on the device.
            if (mBtAdapter == null) {
                logErr("mBtAdapter=null");
                mConnectStatus = ConnectStatus.ADAPTER_NULL;
                return false;
            }

            // A second call after a successful bind returns false without binding again, so the
            // receiver is never registered twice.
            if (mServiceRegistered == true) {
                logErr("mServiceRegistered=true");
                return false;
            }
            mServiceRegistered = false;
            Intent bindIntent = new Intent(mContext, BlueToothService.class);
            // BIND_AUTO_CREATE creates the service if needed, but the service object arrives later
            // in onServiceConnected. Until then mService stays null and isBleCanUse reports
            // SERVICE_INVALID, even though this call returned true.
            boolean ret = mContext.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            if (ret == true){
                logOut("bindService="+ret);
                mServiceRegistered = true;
                // The receiver is registered only when binding succeeded, which pairs with
                // unregisterUartReceiver in closeService.
                LocalBroadcastManager.getInstance(mContext).registerReceiver(BleStatusChangeReceiver, makeGattUpdateIntentFilter());
            }
            else {
                mServiceRegistered = false;
                mConnectStatus = ConnectStatus.SERVICE_INVALID;
                logErr("bindService="+ret);
            }
            // Resets the bond device area to 0 on every call that passes the adapter and
            // registration checks, whether or not the bind worked.
            ConfigFile.setBondDeviceArea(0);
            return ret;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Static, so every ServiceControl instance shares one bound service reference. It is set only
     * in onServiceConnected and cleared in onServiceDisconnected or closeService.
     */
    private static BlueToothService mService = null;

    // Code to manage Service lifecycle.
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The cast holds because the binding intent built in openService names
            // BlueToothService. A failed initialize is only logged: mService stays set, so
            // isBleCanUse still passes.
            mService = ((BlueToothService.LocalBinder) rawBinder).getService();
            Log.e("mServiceConnection", "onServiceConnected mService= " + mService);
            if (!mService.initialize()) {
                Log.i("mServiceConnection", "Unable to initialize Bluetooth");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            // Once cleared, every public operation fails its isBleCanUse check with
            // SERVICE_INVALID until the service binds again.
            mService = null;
        }
    };


    /**
     * 关闭服务，通常应用结束时调用
     */
    public void closeService() {
        // Order: drop the device link and close it, stop listening, unbind, then stop the service
        // and clear the reference. The receiver is removed before any disconnect broadcast can
        // arrive, so mConnectStatus may keep its last value afterwards.
        try{
            logOut("closeService");

            {
                if (mService != null) {
                    mService.disconnect();
                    mService.close();
                }
            }
            unregisterUartReceiver();
            if (mServiceRegistered) {
                mContext.unbindService(mServiceConnection);
                mServiceRegistered = false;
            }
            if (mService != null) {
                mService.stopSelf();
                mService = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver BleStatusChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each intent carries one action, so although the checks are separate ifs, at most one
            // branch runs per broadcast. Each branch sets the status that a polling loop waits
            // for.
            final String action = intent.getAction();
            if (action.equals("com.bluetooth.manage.ACTION_GATT_CONNECTED")) {
                Log.d(TAG, "ACTION_GATT_CONNECTED");
                MyUtil.writeLog("ACTION_GATT_CONNECTED");
                mConnectStatus = ConnectStatus.CONNECT_ALREADY;
            }

            if (action.equals("com.bluetooth.manage.ACTION_GATT_DISCONNECTED")) {
                Log.d(TAG, "ACTION_GATT_DISCONNECTED");
                MyUtil.writeLog("ACTION_GATT_DISCONNECTED");
                mConnectStatus = ConnectStatus.DISCONNECTED;
            }

            if (action.equals("com.bluetooth.manage.ACTION_GATT_SERVICES_DISCOVERED")) {
                Log.d(TAG, "ACTION_GATT_SERVICES_DISCOVERED");
                MyUtil.writeLog("ACTION_GATT_SERVICES_DISCOVERED");
                mConnectStatus = ConnectStatus.SERVICES_DISCOVERED;
            }


            if (action.equals("com.bluetooth.manage.DEVICE_DOES_NOT_SUPPORT_UART")) {
                Log.d(TAG, "DEVICE_DOES_NOT_SUPPORT_UART");
                MyUtil.writeLog("DEVICE_DOES_NOT_SUPPORT_UART");
                mConnectStatus = ConnectStatus.SERVICE_INVALID;
                // Besides marking the service invalid, this asks the service to drop the link; it
                // expects mService to be set while broadcasts arrive.
                mService.disconnect();
            }

            if (action.equals("com.bluetooth.manage.ACTION_NOT_FIND_DEVICE")) {
                Log.d(TAG, "ACTION_NOT_FIND_DEVICE");
                MyUtil.writeLog("ACTION_NOT_FIND_DEVICE");
                mConnectStatus = ConnectStatus.NO_FIND_DEVICE;
            }
            if (action.equals("com.bluetooth.manage.ACTION_FIND_DEVICE")) {
                mConnectStatus = ConnectStatus.FOUND_DEVICE;
                // Keeps the address sent in EXTRA_DATA. connectDevice() does not read this field:
                // it connects to the first entry of the scan result list.
                mFindDeviceAddress = intent.getStringExtra("com.bluetooth.manage.EXTRA_DATA");
                Log.d(TAG, "... onActivityResultdevice.address==" + mFindDeviceAddress);

            }

            if (action.equals("com.bluetooth.manage.ACTION_START_SCAN")) {
                Log.d(TAG, "ACTION_START_SCAN");
                MyUtil.writeLog("ACTION_START_SCAN");
                mConnectStatus = ConnectStatus.SCANNING;
            }
            if (action.equals("com.bluetooth.manage.ACTION_STOP_SCAN")) {
                Log.d(TAG, "ACTION_STOP_SCAN");
                // SCAN_TIMEOUT ends the scan wait in connectDevice(). The result list fetched here
                // is only logged, not kept.
                mConnectStatus = ConnectStatus.SCAN_TIMEOUT;
                List<Device> devList = new ArrayList<Device>();
                if(mService.getScanResult(devList) == true) {
                    MyUtil.writeLog("ACTION_STOP_SCAN: find device num = " + devList.size());
                    if (devList.size() == 0) {
                        MyUtil.writeLog("don't find device");
                    }
                    for (Device device : devList) {
                        Log.i(TAG, "devName: " + device.getDeviceName());
                        Log.i(TAG, "devAddress: " + device.getAddress());
                        Log.i(TAG, "rssi: " + device.getRssi());
                    }
                }
                else{
                    MyUtil.writeLog("ACTION_STOP_SCAN: 没有搜索到设备");
                }
            }
        }
    };

    public void setTimeOutSecond(int second){
        // Values from 2 to 60 inclusive are taken as seconds, and anything else falls back to 20
        // seconds. For example, 5 gives 5000 ms, while 1 or 90 gives 20000 ms. Only
        // connectDevice() reads mScanTimeout.
        if (second >= 2 && second <= 60){
            mScanTimeout = second * 1000;
        }
        else{
            mScanTimeout = 20 * 1000;
        }
    }
    private String mFindDeviceAddress = null;
    private int mScanTimeout = 20 * 1000;
    /**
     * Checks in order that an adapter exists, that it is enabled and that the service is bound.
     * The first failure is stored in mConnectStatus, so getConnectStatus tells the caller which
     * check failed; success leaves the status unchanged.
     */
    private boolean isBleCanUse(){
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            mConnectStatus = ConnectStatus.ADAPTER_NULL;
            return false;
        }
        else if (!btAdapter.isEnabled()) {
            mConnectStatus = ConnectStatus.BT_DISABLE;
            return false;
        }
        else if (mService == null) {
            mConnectStatus = ConnectStatus.SERVICE_INVALID;
            return false;
        }
        else{
            return true;
        }
    }



    public FunctionStatus connectDevice()
    {
        // Scans, connects to the first device found, then blocks until services are discovered, a
        // disconnect arrives, or 15 seconds pass.
        MyUtil.writeLog("connectDevice:start");
        if (isBleCanUse() == false){
            return FunctionStatus.BLE_INVALID;
        }

        if (mService.startDiscovery(mScanTimeout) == false){
            return FunctionStatus.BLE_INVALID;
        }
        // Polls every 500 ms. FOUND_DEVICE cancels discovery at once, while SCAN_TIMEOUT comes
        // from the service's own ACTION_STOP_SCAN when the mScanTimeout period ends.
        while(true) {
            delayms(500);
            if (mConnectStatus == ConnectStatus.FOUND_DEVICE) {
                mService.cancelDiscovery();
                break;
            }
            if (mConnectStatus == ConnectStatus.SCAN_TIMEOUT) {
                break;
            }
        }
        List<Device> devList = new ArrayList<Device>();
        if(mService.getScanResult(devList) == false) {
            MyUtil.writeLog("connectDevice: 没有搜索到设备");
            return FunctionStatus.NO_FIND_DEVICE;
        }
        MyUtil.writeLog("connectDevice: find device num = " + devList.size());
        if (devList.size() == 0){
            MyUtil.writeLog("don't find device");
        }
        for (Device device : devList) {
            MyUtil.writeLog("devName: " + device.getDeviceName());
            MyUtil.writeLog("devAddress: " + device.getAddress());
            MyUtil.writeLog("rssi: " + device.getRssi());
        }
        // An empty list still passes getScanResult, so it is reported as NO_FIND_DEVICE here,
        // after the count is logged.
        if (devList.size() == 0){
            return FunctionStatus.NO_FIND_DEVICE;
        }
        // Takes the first device in the service's list; nothing here compares signal strength.
        Device dev = devList.get(0);
        MyUtil.writeLog("connectDevice: link address = " + dev.getAddress());
        if (mService.connect(dev.getAddress()) == false){
            return FunctionStatus.NO_FIND_DEVICE;
        }
        long startTime = System.currentTimeMillis();
        // Resets the status before waiting, so a SERVICES_DISCOVERED or DISCONNECTED left over
        // from an earlier link cannot end this wait at once.
        mConnectStatus = ConnectStatus.CONNECT_IDLE;
        while (true){
            // Once services are found, the method waits 1.5 s in total before the handshake, then
            // reports SUCCESS without checking the handshake result.
            if (mConnectStatus == ConnectStatus.SERVICES_DISCOVERED){
                delayms(1000);
                delayms(500);
                mService.shakeHands();
                return FunctionStatus.SUCCESS;
            }
            delayms(50);
            long endTime = System.currentTimeMillis();
            // Polls every 50 ms, so the 15000 ms limit comes after roughly 300 polls. If the GATT
            // link is up but services were never found, the link is dropped and given 500 ms to
            // close before TIMEOUT is returned.
            if ((endTime - startTime) > 15 * 1000){
                MyUtil.writeLog("connectDevice: wait SERVICES_DISCOVERED timeout");
                if (mConnectStatus == ConnectStatus.CONNECT_ALREADY){
                    mService.disconnect();
                    delayms(500);
                }
                return FunctionStatus.TIMEOUT;
            }
            else if (mConnectStatus == ConnectStatus.DISCONNECTED){
                MyUtil.writeLog("connectDevice: receive DISCONNECTED");
                return FunctionStatus.TIMEOUT;
            }
        }
    }

    /**
     * 连接蓝牙设备
     * @return 连接结果
     */
    public FunctionStatus connectDevice(String devName, String devAddress)
    {
        // Skips scanning and connects straight to the given address. The address must pass
        // MyUtil.judgeMac, and PARA_INVALID is returned before any Bluetooth check. The wait that
        // follows matches connectDevice(): the status is reset, then polled every 50 ms for up to
        // 15 s.
        MyUtil.writeLog("connectDevice:start");
        if (MyUtil.judgeMac(devAddress) == false){
            return FunctionStatus.PARA_INVALID;
        }
        if (isBleCanUse() == false){
            return FunctionStatus.BLE_INVALID;
        }

        if (mService.connect(devAddress) == false){
            return FunctionStatus.NO_FIND_DEVICE;
        }
        long startTime = System.currentTimeMillis();
        mConnectStatus = ConnectStatus.CONNECT_IDLE;
        while (true){
            if (mConnectStatus == ConnectStatus.SERVICES_DISCOVERED){
                delayms(1000);
                delayms(500);
                mService.shakeHands();
                return FunctionStatus.SUCCESS;
            }
            delayms(50);
            long endTime = System.currentTimeMillis();
            if ((endTime - startTime) > 15 * 1000){
                MyUtil.writeLog("connectDevice: wait SERVICES_DISCOVERED timeout");
                if (mConnectStatus == ConnectStatus.CONNECT_ALREADY){
                    mService.disconnect();
                    delayms(500);
                }
                return FunctionStatus.TIMEOUT;
            }
            else if (mConnectStatus == ConnectStatus.DISCONNECTED){
                MyUtil.writeLog("connectDevice: receive DISCONNECTED");
                return FunctionStatus.TIMEOUT;
            }
        }
    }

    /**
     * 获取扫描到的设备列表
     * @param retDeviceList 设备列表
     * @return 是否获取到结果
     */
    public boolean getScanResult(List<Device> retDeviceList, long scanTimeOut)
    {
        // Unlike connectDevice(), this always sleeps for the whole timeout and does not stop at
        // the first device found. It then cancels discovery and lets the service fill the caller's
        // list.
        if (isBleCanUse() == false){
            return false;
        }
        // Out-of-range values are replaced rather than clamped. For example, 1500 becomes 20000,
        // 30000 stays 30000, and 70000 becomes 20000.
        if (scanTimeOut < 2000){
            scanTimeOut = 20 * 1000;
        }
        if (scanTimeOut > 60 * 1000){
            scanTimeOut = 20 * 1000;
        }
        if (mService.startDiscovery(scanTimeOut) == false){
            return false;
        }
        delayms(scanTimeOut);
        mService.cancelDiscovery();
        boolean ret = mService.getScanResult(retDeviceList);
        if(ret == true) {
            MyUtil.writeLog("find device num = " + retDeviceList.size());
            if (retDeviceList.size() == 0){
                MyUtil.writeLog("don't find device");
            }
            for (Device device : retDeviceList) {
                MyUtil.writeLog("devName: " + device.getDeviceName());
                MyUtil.writeLog("devAddress: " + device.getAddress());
                MyUtil.writeLog("rssi: " + device.getRssi());
            }
        }
        else{
            MyUtil.writeLog("没有搜索到设备");
        }
        // True with an empty list means the scan ran but found nothing; false means a
        // precondition, starting discovery or reading the result failed.
        return ret;
    }

    private boolean isConnected(){
        // CONNECT_ALREADY counts as connected, so card commands are accepted once the GATT link is
        // up, even before services are discovered.
        if ((mConnectStatus == ConnectStatus.SERVICES_DISCOVERED) || (mConnectStatus == ConnectStatus.CONNECT_ALREADY))
        {
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * 获取设备信息，包括设备名称、地址、版本、电量、SN
     * @return 返回设备信息
     */
    public DeviceInformation getDeviceInformation(){
        // Returns null when Bluetooth is unusable or no link is up, so callers check for null
        // before reading fields.
        DeviceInformation devInfo = null;
        boolean ret = isBleCanUse();
        if (ret == false){
            return devInfo;
        }
        ret = isConnected();
        if (ret == false){
            return devInfo;
        }
        devInfo = new DeviceInformation();
        devInfo.DevName = mService.getLinkDeviceName();
        devInfo.DevAddress = mService.getLinkDeviceMacAddress();
        devInfo.VerId = BleApi.readVerId();
        devInfo.Version = BleApi.readVersion();
        int electricity = BleApi.getElectricity();
        // The level returned by getElectricity is reduced to two texts: above 15 gives the
        // normal-battery text, and 15 or below gives the low-battery text. For example, 16 gives
        // normal and 15 gives low.
        if (electricity > 15){
            devInfo.Battery = "电量正常";
        }
        else{
            devInfo.Battery = "低电";
        }
        devInfo.Sn = BleApi.readSn();
        return devInfo;
    }

    public boolean doShakeHands(byte flg){
        boolean ret = isBleCanUse();
        if (ret == false){
            return ret;
        }
        ret = isConnected();
        if (ret == false){
            return ret;
        }
        // Flag 0 runs the handshake only when BleApi.mAreaFlag is 0 and otherwise counts as done.
        // Flag 1 sends the device disconnect, and any other flag returns false.
        ret = false;
        if (flg == 0){
            if (BleApi.mAreaFlag == 0) {
                ret = TyProtocol.doShakeHands((byte) 0);
            }
            else{
                ret = true;
            }
        }
        else if (flg == 1){
            ret = BleApi.ObuDisconnect();
        }
        return ret;
    }



    public String cosCommand(boolean slotFlg, String tlv)
    {
        // Null means either a failed precondition or a null reply from BleApi, so callers cannot
        // tell the two apart.
        boolean ret = isBleCanUse();
        if (ret == false){
            return null;
        }
        ret = isConnected();
        if (ret == false){
            return null;
        }
        // True sends the TLV string to the card slot through proCommand; false sends it to the SAM
        // through samCommand.
        if (slotFlg == true) { //pro
            return BleApi.proCommand(tlv);
        }
        else { //sam
            return BleApi.samCommand(tlv);
        }
    }

    /**
     * 设备与卡片交互，读取卡片信息，包括：卡余额，卡状态，车牌号，卡记录等
     * @param cardInfo 保存读到的卡片信息
     * @return 读取状态
     */
    public boolean getCardInformation(CardInformation cardInfo){
        boolean ret = isBleCanUse();
        if (ret == false){
            return false;
        }
        ret = isConnected();
        if (ret == false){
            return false;
        }

        // The service fills cardInfo and returns an int status; only 0 counts as success. On
        // failure the object may hold partial data.
        int rString = mService.getCardInformation(cardInfo);
        if (rString != 0) {
            return false;
        }
        return true;
    }

    /**
     * 设备与后台服务器交互，通过银联的应答，读取MAC1
     * @param amount 圈存金额，单位分
     * @param cardNo 卡号
     * @param terminalld 终端机编号
     * @param time 交易时间
     * @param randString 卡返回的随机数
     * @param creditForLoadResult 银联联应答后返回的结果
     * @return 读取MAC1状态
     */
    public boolean loadCreditGetMac1(int amount, String cardNo, String terminalld,
                                              String time, String randString, CreditForLoadResult creditForLoadResult){
        // Per its Javadoc, the first half of a load: the service talks to the card and fills
        // creditForLoadResult. Only a service status of 0 gives true.
        boolean ret = isBleCanUse();
        if (ret == false) {
            return false;
        }
        ret = isConnected();
        if (ret == false) {
            return false;
        }
        int status = mService.loadCreditGetMac1(amount, cardNo, terminalld, time, randString,
                creditForLoadResult);
        if (status != 0) {
            return false;
        }
        return true;
    }


    /**
     * 设备与后台服务器交互，通过银联的返回结果，写卡进行充值
     * @param str 设备与后台服务器交互获取到的银联返回结果
     * @param creditForLoadResult 银联联应答后返回的结果
     * @return 写卡结果
     */
    public boolean loadCreditWriteCard(String str, CreditForLoadResult creditForLoadResult){

        // The second half of a load, fed with the server's reply string. Like loadCreditGetMac1,
        // it checks only Bluetooth and the link; nothing here checks that the MAC1 step ran first.
        boolean ret = isBleCanUse();
        if (ret == false) {
            return false;
        }
        ret = isConnected();
        if (ret == false) {
            return false;
        }
        int status = mService.loadCreditWriteCard(str, creditForLoadResult);
        if (status != 0) {
            return false;
        }
        return true;
    }

    /**
     * 读取卡片充值纪录
     * @param flg 保留
     * @param value 读取卡片充值的历史记录的条数
     * @param dataList 保存读取到的卡片充值记录
     * @return 读取结果
     */
    public boolean readCardTransactionRecord(String flg, int value, List<CardTransactionRecord> dataList){
        // The record count and the caller's list go straight to the service. The flg argument is
        // passed through unread here, and a nonzero service status gives false.
        boolean ret = isBleCanUse();
        if (ret == false) {
            return false;
        }
        ret = isConnected();
        if (ret == false) {
            return false;
        }
        int retString = mService.readCardTransactionRecord(flg, value, dataList);
        if (retString != 0) {
            return false;
        }
        return true;
    }

    /**
     * 读取卡片消费纪录
     * @param value 读取卡片消费的记录条数
     * @param dataList 保存读到的卡片消费记录
     * @return 读取结果
     */
    public boolean readCardConsumeRecord(int value, List<CardConsumeRecord> dataList){
        // The service appends the consumption records to dataList; any nonzero status gives false,
        // whatever the list then holds.
        boolean ret = isBleCanUse();
        if (ret == false) {
            return false;
        }
        ret = isConnected();
        if (ret == false) {
            return false;
        }
        int retString = mService.readCardConsumeRecord(value, dataList);
        if (retString != 0) {
            return false;
        }
        return true;
    }

    /**
     * 读取卡片信息
     * @param flg 保留
     * @param cardOwnerRecord 保存读取到的卡片信息
     * @return 读取结果
     */
    public boolean readCardOwnerRecord(String flg, CardOwner cardOwnerRecord){
        // The service fills cardOwnerRecord; only a zero status counts as success.
        boolean ret = isBleCanUse();
        if (ret == false) {
            return false;
        }
        ret = isConnected();
        if (ret == false) {
            return false;
        }

        int retString = mService.readCardOwnerRecord(flg, cardOwnerRecord);
        if (retString != 0) {
            return false;
        }
        return true;
    }

    /**
     * 透传命令
     * @param slot 卡片插槽， true：CPU卡，false：SAM卡
     * @param apdu_mode APDU发送模式 0：无序列号(Hex模式)，1：仅含序列号(Hex模式)，2：CPU模式-接触片，3：CPU模式-非接触片，4：内部SAM卡(只支持Hex模式)
     * @param sendStr 传入的命令，16进制表示，最大255字节，510个Hex字符
     * @param timeout 超时时间，单位毫秒
     * @param recvStr 收到返回数据
     * @return 返回发送状态
     */
    public int transCommand(boolean slot, byte apdu_mode, byte[] sendStr, int timeout, byte[] recvStr){
        // Returns -1 when Bluetooth is unusable or no link is up. Otherwise the service's return
        // value and the bytes written into recvStr pass through unchanged.
        boolean ret = isBleCanUse();
        if (ret == false) {
            return -1;
        }
        ret = isConnected();
        if (ret == false) {
            return -1;
        }
        return mService.transCommand(slot, apdu_mode, sendStr, timeout, recvStr);
    }

    /**
     * 断开设备
     */
    public void disconnectDevice() {
        // Does nothing when no service is bound. Otherwise it asks the service to disconnect, then
        // polls every 50 ms for up to 3 s for DISCONNECTED, and waits 500 ms more once it sees it.
        // It returns nothing either way, so callers read getConnectStatus to learn the outcome.
        if (mService != null) {
                mService.disconnect();
                long startTime = System.currentTimeMillis();
                while (true) {
                    if (mConnectStatus == ConnectStatus.DISCONNECTED) {
                        delayms(500);
                        break;
                    }
                    delayms(50);
                    long endTime = System.currentTimeMillis();
                    if ((endTime - startTime) > 3 * 1000) {
                        break;
                    }
            }
        }
    }

    private static IntentFilter makeGattUpdateIntentFilter() {
        // Lists the eight actions that onReceive checks; an action dropped here is never delivered
        // to the receiver.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bluetooth.manage.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.bluetooth.manage.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.bluetooth.manage.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.bluetooth.manage.DEVICE_DOES_NOT_SUPPORT_UART");
        intentFilter.addAction("com.bluetooth.manage.ACTION_NOT_FIND_DEVICE");
        intentFilter.addAction("com.bluetooth.manage.ACTION_FIND_DEVICE");
        intentFilter.addAction("com.bluetooth.manage.ACTION_START_SCAN");
        intentFilter.addAction("com.bluetooth.manage.ACTION_STOP_SCAN");
        return intentFilter;
    }

    private void unregisterUartReceiver() {
        // Exceptions from unregistering, such as when the receiver was never registered, are
        // printed and dropped. mContext is null if openService never ran, and then this does
        // nothing.
        try {
            if (mContext != null) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(BleStatusChangeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void delayms(long millisecond){
        try {
            // An interrupt is printed and swallowed, so the sleep ends early and the polling loops
            // keep going.
            Thread.sleep(millisecond);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
