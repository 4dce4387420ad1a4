/*
 * Wraps an ACS smart-card Reader so a USB card reader can be found, opened and sent commands.
 * Construction registers a broadcast receiver and a card-state callback. connect() asks USB
 * permission for the first supported device, and the granted-permission broadcast starts an
 * OpenThread that opens the device, warm-resets slot 0 and selects protocol T0. Progress, the open
 * outcome and card insertion or removal reach the owner through InitListener and
 * CardStateChangeListener, called off the main thread. After that, transmit() sends commands to
 * slot 0 either synchronously or on a TransmitThread, and close() clears the supported flag, so
 * connect() must run again before the next open.
 */
package com.alnero.etc.activity.quancun.ACR38;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.acs.smartcard.Reader;
import com.alnero.etc.activity.quancun.QuanCunHelper;

import java.io.Serializable;
import java.util.Arrays;

public class ACR38Reader implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final String TAG = "TAG";
    /**
     * The permission PendingIntent broadcasts this action and init() adds it to the receiver's
     * filter; both must use the same string or the grant result never arrives.
     */
    private static final String ACTION_USB_PERMISSION = "com.alnero.etc.USB_PERMISSION";
    private static final String LOCK = "lock";
    private UsbManager mManager;
    /**
     * Set true when findAndRequestPermission finds a device the Reader supports, and reset to
     * false by close().
     */
    private boolean isSupportedDevice;
    private Reader mReader;// 已经绑定了usb的reader
    private PendingIntent mPermissionIntent;// 申请权限需要的intent
    private Context mContext;// 上下文,构造时调用
    /**
     * Last slot state from the Reader's callback; by the stateStrings table, 1 means absent and 2
     * means present.
     */
    private int mCurrState;// 当前卡的状态
    /**
     * Self-reference that the anonymous state callback and the inner threads use to read the
     * listener fields.
     */
    private ACR38Reader mACR38Reader;
    private Handler mHandler;
    /**
     * The device permission was requested for; the receiver opens this device, not the one carried
     * in the intent.
     */
    private UsbDevice acr38Device;// 匹配当前读卡器的设备

    /**
     * 监听广播，usb的权限。
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Handles two broadcasts: the answer to the permission request, which starts the open, and
        // a USB detach, which closes the reader.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks the anonymous receiver instance, so the two branches never run their
                // bodies at the same time.
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A missing EXTRA_PERMISSION_GRANTED counts as denied because of the false
                    // default.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            Log.i(TAG, "Opening reader: " + device.getDeviceName() + "...");
                            // The intent's device is only checked for null; what gets opened is
                            // acr38Device, which findAndRequestPermission stored.
                            open(mReader, acr38Device);
                        }
                    } else {
                        Log.i(TAG, "拒绝访问设备---> " + device.getDeviceName());
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                synchronized (this) {
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // Only a detach of the device the Reader currently holds closes it; unplugging
                    // any other USB device is ignored.
                    if (device != null && device.equals(mReader.getDevice())) {
                        Log.i(TAG, "Closing reader...");
                        close();
                    }
                }
            }
        }
    };
    /**
     * Counts the OpenThreads created, and is only used in their log line.
     */
    private int openCount;
    /**
     * The listener fields are set through the setters below and read from worker threads and from
     * the Reader's state callback.
     */
    private TransmitResponseListener transmitResponseListener;
    private InitListener initListener;
    private CardStateChangeListener cardStateChangeListener;

    /**
     * construction
     *
     * @param commonActivity
     */
    public ACR38Reader(Context commonActivity) {
        mContext = commonActivity;
        // The self-reference is assigned before init() because the state callback registered there
        // goes through it.
        this.mACR38Reader = this;
        mHandler = new Handler();
        // init() registers the receiver, so every instance must later be paired with
        // unregisterReceiver().
        init();
    }

    private static final String[] powerActionStrings = {"Power Down", "Cold Reset", "Warm Reset",};

    /**
     * Indexed by the Reader's state codes; index 1 "Absent" and index 2 "Present" are the two
     * values the state callback reacts to.
     */
    private static final String[] stateStrings = {"Unknown", "Absent", "Present", "Swallowed", "Powered",
            "Negotiable", "Specific",};

    private void init() {

        mManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mReader = new Reader(mManager);
        mReader.setOnStateChangeListener(new Reader.OnStateChangeListener() {
            public void onStateChange(int slotNum, int prevState, int currState) {
                mCurrState = currState;
                // State 1 calls removed() and state 2 calls inserted(). Any other code, such as 4
                // ("Powered") after the warm reset, only updates mCurrState.
                if (mCurrState == 1) {
                    mACR38Reader.cardStateChangeListener.removed();
                } else if (mCurrState == 2) {
                    mACR38Reader.cardStateChangeListener.inserted();
                }
            }
        });

        // Register receiver for USB permission
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Without the permission action in this filter, requestPermission's answer would never
        // reach mReceiver and nothing would open.
        filter.addAction(ACTION_USB_PERMISSION);

        mContext.registerReceiver(mReceiver, filter);

    }

    /**
     * 1 加载设备已有的usb读卡器,2 获得权限进行打开
     */
    private void findAndRequestPermission() {
        // Walks the attached USB devices and stops at the first supported one. If none is
        // supported, nothing is requested and isSupportedDevice keeps its previous value.
        for (UsbDevice device : mManager.getDeviceList().values()) {
            // If device is supported
            if (mReader.isSupported(device)) {
                isSupportedDevice = true;
                acr38Device = device;
                // Request permission
                mPermissionIntent = PendingIntent.getBroadcast(mContext, 0,
                        new Intent(ACTION_USB_PERMISSION), 0);
                // The answer comes back asynchronously as an ACTION_USB_PERMISSION broadcast to
                // mReceiver, which then calls open().
                mManager.requestPermission(device, mPermissionIntent);
                break;
            }
        }

    }

    /**
     * 查找支持的读卡器并申请权限
     */
    public void connect() {
        if (mReader != null) {

            // Only sends the permission request; the reader is opened later by the broadcast, so
            // callers learn the outcome through InitListener.
            findAndRequestPermission();
        }

    }

    /**
     * 是否找到支持的设备
     *
     * @return
     */
    public boolean isSupportedDevice() {

        // Reflects the last device search, or false after close(); read just after connect(), it
        // tells whether a permission request went out.
        return isSupportedDevice;
    }

    /**
     * 注销 广播
     */
    public void unregisterReceiver() {
        // Pairs with the registration in init(); Context.unregisterReceiver throws
        // IllegalArgumentException if the receiver is no longer registered.
        mContext.unregisterReceiver(mReceiver);
    }

    /**
     * open 连接设备
     *
     * @param reader
     * @param device
     */
    private void open(Reader reader, UsbDevice device) {
        if (reader == null || device == null) {
            return;
        }
        // Opening, powering and setting the protocol block, so they run on a separate thread
        // instead of the broadcast's thread.
        OpenThread openThread = new OpenThread(device, reader);
        openThread.start();
    }

    public class OpenThread extends Thread {
        UsbDevice device;
        Reader reader;
        private boolean isFire = false;
        /**
         * Becomes true only when open, warm reset and protocol selection all finish without
         * throwing and isOpened() holds after the wait.
         */
        private boolean isFinishOpen = false;

        public OpenThread(UsbDevice device, Reader reader) {
            this.device = device;
            this.reader = reader;
            // Post-increment, so the first thread logs 0, the second 1, and so on.
            Log.d(TAG, "OpenThread--" + openCount++);
        }

        @Override
        public void run() {
            super.run();
            try {
                isFire = true;
                // start() and result() are called on this worker thread, not the main thread. With
                // no initListener set, start() fails and the open ends.
                mACR38Reader.initListener.start();
                reader.open(device);
                Log.i(TAG, "deviceName-->" + device.getDeviceName());
                // Waits a fixed 2000 ms after open() before checking isOpened() and powering the
                // card.
                Thread.sleep(2000);
                if (reader.isOpened()) {
                    // power
                    PowerParams powerParams = new PowerParams();
                    powerParams.slotNum = 0;
                    // A warm reset on slot 0; the ATR it returns is kept in the PowerResult
                    // holder.
                    powerParams.action = Reader.CARD_WARM_RESET;
                    PowerResult result = new PowerResult();
                    Log.i(TAG, "准备充电...");
                    result.atr = reader.power(powerParams.slotNum, powerParams.action);
                    Log.i(TAG, "充电...");
                    reader.getAtr(0);
                    SetProtocolParams setProtocolParams = new SetProtocolParams();
                    // Set protocol
                    setProtocolParams.slotNum = 0;
                    // preferredProtocols starts at 0, so this OR leaves exactly T0 as the
                    // preferred protocol.
                    setProtocolParams.preferredProtocols |= Reader.PROTOCOL_T0;
                    SetProtocolResult setProtocolResult = new SetProtocolResult();
                    setProtocolResult.activeProtocol = reader.setProtocol(setProtocolParams.slotNum,
                            setProtocolParams.preferredProtocols);
                    Log.i(TAG, "设置协议T0...");
                    isFinishOpen = true;
                }
            } catch (Exception e) {
                // Any failure, including one thrown by initListener.start() or an interrupted
                // sleep, ends here and reports false.
                isFinishOpen = false;
                Log.e(TAG, "OpenThread-->" + e.getMessage());
                e.printStackTrace();
            }
            Log.i(TAG, "isFinishOpen-->" + isFinishOpen);
            // Called once per OpenThread, on success or failure, while a screen's listener is set;
            // the load screens clear it when destroyed.
            if (mACR38Reader.initListener != null) {
                mACR38Reader.initListener.result(isFinishOpen);
            }

        }

    }

    /**
     * The holder classes below only group the arguments and results of a single Reader call inside
     * these methods.
     */
    private class PowerParams {
        public int slotNum;
        public int action;
    }

    private class PowerResult {
        public byte[] atr;

        public Exception error;
    }

    private class SetProtocolParams {
        public int slotNum;
        public int preferredProtocols;
    }

    private class SetProtocolResult {
        public int activeProtocol;

        public Exception error;
    }

    /**
     * 开启线程，异步调用transmit(),并返回结果
     *
     * @param cmd
     * @param realResponseLength
     * @param lis
     */
    public void transmit(byte[] cmd, int realResponseLength, TransmitResponseListener lis) {
        // Returns at once; when mReader is null nothing is sent and the listener is never called.
        if (mReader != null) {
            TransmitThread transmitThread = new TransmitThread(cmd, realResponseLength, lis);
            transmitThread.start();
        }
    }

    /**
     * 发送数据，得到回应 同步方法
     *
     * @return
     * @throws Exception
     * @cmd ,要发的数据
     * @realResponseLength
     */

    public byte[] transmit(byte[] cmd, int realResponseLength) throws Exception {
        // Blocks the calling thread until the reader answers; any exception from the Reader
        // reaches the caller.
        Log.i("cmd", "cmd-->" + QuanCunHelper.toHexString(cmd));
        TransmitParam transmitParams = new TransmitParam();
        transmitParams.command = cmd;
        transmitParams.commandLength = transmitParams.command.length;
        byte[] response;
        int responseLength;
        // The buffer size caps the answer: the caller passes the largest response it expects.
        response = new byte[realResponseLength];
        responseLength = mReader.transmit(0, transmitParams.command, transmitParams.command.length, response,
                response.length);

        TransmitResult transmitResult = new TransmitResult();
        transmitResult.response = response;
        transmitResult.error = null;
        transmitResult.responseLength = responseLength;
        // Trims the buffer to the bytes actually received, e.g. with realResponseLength 258 and a
        // 2-byte answer, the returned array has length 2.
        transmitResult.response = Arrays.copyOf(transmitResult.response, transmitResult.responseLength);

        Log.i("cmd", "res--->" + QuanCunHelper.toHexString(transmitResult.response));
        return transmitResult.response;
    }

    /**
     * Runs one command on its own thread and delivers the answer to the listener given to
     * transmit(byte[], int, TransmitResponseListener).
     */
    public class TransmitThread extends Thread {
        private byte[] cmd;
        private int realResponseLength;
        private TransmitResponseListener lis;

        /**
         * 构造线程
         *
         * @param cmd                 命令
         * @param realResponseLength  响应长度
         * @param transmitResponseLis transmitResponse回调
         */
        public TransmitThread(byte[] cmd, int realResponseLength, TransmitResponseListener transmitResponseLis) {
            this.cmd = cmd;
            this.realResponseLength = realResponseLength;
            this.lis = transmitResponseLis;
        }

        @Override
        public void run() {
            super.run();

            // Get transmit parameters
            TransmitParam transmitParams = new TransmitParam();
            transmitParams.command = cmd;
            transmitParams.commandLength = transmitParams.command.length;
            byte[] response;
            int responseLength;
            response = new byte[realResponseLength];

            try {
                responseLength = mReader.transmit(0, transmitParams.command, transmitParams.command.length, response,
                        response.length);
                // Set result
                TransmitResult transmitResult = new TransmitResult();
                transmitResult.response = response;
                transmitResult.error = null;
                transmitResult.responseLength = responseLength;

                // Passes the whole allocated buffer, not a trimmed copy, so the listener must read
                // only the first responseLength bytes. It runs on this worker thread.
                lis.result(transmitResult.response, responseLength);
            } catch (Exception e) {
                TransmitResult transmitResult = new TransmitResult();
                transmitResult.error = e;
                Log.e(TAG, "TransmitThread--->" + e.toString());
                e.printStackTrace();
            }

        }

    }

    /**
     * transmit 的发送参数
     */
    private class TransmitParam {
        /**
         * 命令
         */
        public byte[] command;
        /**
         * 命令长度
         */
        public int commandLength;
    }

    /**
     * 传送返回的信息
     *
     */
    private class TransmitResult {
        /**
         * 响应
         */
        public byte[] response;
        /**
         * 响应长度
         */
        public int responseLength;

        /**
         * 异常
         */
        public Exception error;

    }

    /**
     * 是否以连接
     *
     * @return
     */
    public boolean isOpen() {

        if (mReader != null) {
            // Reports the Reader's own open state, so it turns false after close() completes or
            // after a detach.
            return mReader.isOpened();
        } else {
            return false;
        }
    }

    /**
     * 关闭连接，并改变是否支持连接
     */
    public void close() {
        if (mReader != null) {
            // The Reader is closed on a background thread, so isOpen() may still return true
            // briefly after close() returns.
            new Thread() {
                @Override
                public void run() {
                    mReader.close();
                }
            }.start();
            // Cleared immediately, so isSupportedDevice() reads false until connect() finds a
            // device again.
            isSupportedDevice = false;
        }
    }

    /**
     * 设置transmitResponseListener
     *
     * @param lis
     */
    public void setOnTransmitResponseListener(TransmitResponseListener lis) {

        transmitResponseListener = lis;
    }
    /**
     * 设置initListener
     *
     * @param lis
     */
    public void setOnInitListener(InitListener lis) {

        // Accepts null; OpenThread then skips its result() call.
        initListener=lis;
    }
    /**
     * 设置cardStateChangeListener
     *
     * @param lis
     */
    public void setOnCardStateChangeListener(CardStateChangeListener lis) {

        // The Reader's state callback calls this listener on every absent or present change.
        cardStateChangeListener=lis;
    }
    /**
     * 发送命令后，操作成功后回调，传递参数。
     *
     *
     */
    public interface TransmitResponseListener {
        /**
         * 读卡器返回数据
         *
         * @param response
         *            返回数据
         * @param responseLength
         *            返回数据长度
         */
        public void result(byte[] response, int responseLength);
    }
    /**
     * start() runs on the OpenThread before the device is opened, and result() runs once per
     * OpenThread when initListener is non-null.
     */
    public interface InitListener{
        public void start();
        /**
         * 读卡器初始化
         *
         * @param isSuccess
         *            是否成功
         *
         */
        public void result(boolean isSuccess);
    }
    /**
     * Called from the Reader's state-change callback, not from the main thread.
     */
    public interface CardStateChangeListener{

        /**
         * 卡插入成功
         */
        public void inserted();
        /**
         * 卡拔出
         */
        public void removed();
    }
}
