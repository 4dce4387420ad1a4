/*
 * Wraps a ServiceControl behind calls that return ServiceStatus objects, so callers get a numeric
 * code (0 for success, negative for failure) and an info string instead of booleans, enum values
 * or exceptions. initialize must run first, because it creates the ServiceControl and opens it
 * with the stored Context; until then, the methods that check for it report -1, null or a default.
 * A credit load runs in three steps. loadCreditGetMac1 reports the card's random number, balance
 * and MAC1 as a query string, FormDataMac2 builds MAC2 data from values of that kind, and
 * loadCreditWriteCard writes the returned server data and yields the TAC. Exceptions are caught
 * and printed, and the status built so far is returned.
 */
package com.android.recharge;

import android.content.Context;

import com.lannovio.bluetooth.manage.BleApi;
import com.lannovio.bluetooth.manage.MyUtil;

import etc.obu.data.CardConsumeRecord;
import aldaria.etc.obu.common.CardInformation;
import etc.obu.data.CardOwner;
import etc.obu.data.CardTransactionRecord;
import etc.obu.data.ConnectStatus;
import etc.obu.data.CreditForLoadResult;
import etc.obu.data.Device;
import aldaria.etc.obu.common.DeviceInformation;
import etc.obu.data.FunctionStatus;
import etc.obu.data.ServiceStatus;
import etc.obu.util.XData;

import java.util.List;

public class ObuInterface
{
    /**
     * Kept only so initialize can hand it to ServiceControl.openService.
     */
    private Context mContext = null;
    /**
     * Created only in initialize; every null check below treats null as not initialized and
     * answers with code -1, a null result or a default value.
     */
    private ServiceControl mServiceControl;
    private ConnectStatus mConnectStatus;

    /**
     * Only stores the Context; no service exists until initialize is called.
     */
    public ObuInterface(Context context)
    {
        mContext = context;
    }

    /**
     * 初始化并打开服务。
     * */
    public void initialize()
    {
        try
        {
            // The field is assigned before openService runs, so even when opening fails or throws,
            // later calls reach this object rather than the null branches.
            mServiceControl = new ServiceControl();
            // The open result is only logged, not returned, so callers cannot tell from this
            // method whether the service opened.
            if (mServiceControl.openService(mContext) == true)
                MyUtil.writeLog("打开服务成功");
            else
                MyUtil.writeLog("打开服务失败");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 连接设备。
     * */
    public ServiceStatus connectDevice( String usekey, String devid )
    {
        ServiceStatus serviceStatus = new ServiceStatus();
        FunctionStatus functionStatus = FunctionStatus.FAIL;
        try {
            if (mServiceControl != null) {
                functionStatus = mServiceControl.connectDevice(usekey, devid);
                // FunctionStatus maps to codes this way: SUCCESS gives 0, PARA_INVALID -2,
                // NO_FIND_DEVICE -3, BLE_INVALID -4, and anything else -1. For example, a search
                // that finds no device returns -3 with the failure message.
                if (functionStatus == FunctionStatus.SUCCESS) {
                    serviceStatus.setServiceCode(0);
                    serviceStatus.setServiceInfo("连接成功");
                } else {
                    if (functionStatus == FunctionStatus.NO_FIND_DEVICE)
                        serviceStatus.setServiceCode(-3);
                    else if (functionStatus == FunctionStatus.BLE_INVALID)
                        serviceStatus.setServiceCode(-4);
                    else if (functionStatus == FunctionStatus.PARA_INVALID)
                        serviceStatus.setServiceCode(-2);
                    else
                        serviceStatus.setServiceCode(-1);
                    serviceStatus.setServiceInfo("连接失败");
                }
            } else {
                // Without a service the code is -1, the same code as an unmapped device failure.
                serviceStatus.setServiceCode(-1);
                serviceStatus.setServiceInfo("连接失败");
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return serviceStatus;
    }
    public ServiceStatus connectDevice()
    {
        ServiceStatus serviceStatus = new ServiceStatus();
        FunctionStatus functionStatus = FunctionStatus.FAIL;
        try
        {
            if(mServiceControl != null)
            {
                functionStatus = mServiceControl.connectDevice();
                if(functionStatus == FunctionStatus.SUCCESS)
                {
                    serviceStatus.setServiceCode(0);
                    serviceStatus.setServiceInfo("连接成功");
                }
                else
                {
                    // Same mapping as the keyed overload but with no -2 case, so PARA_INVALID from
                    // this path is reported as -1.
                    if(functionStatus == FunctionStatus.NO_FIND_DEVICE)
                        serviceStatus.setServiceCode(-3);
                    else if(functionStatus == FunctionStatus.BLE_INVALID)
                        serviceStatus.setServiceCode(-4);
                    else
                        serviceStatus.setServiceCode(-1);
                    serviceStatus.setServiceInfo("连接失败");
                }
            }
            else
            {
                serviceStatus.setServiceCode(-1);
                serviceStatus.setServiceInfo("连接失败");
            }
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
        return serviceStatus;
    }

    /**
     * 断开连接。
     * */
    public ServiceStatus disconnectDevice()
    {
        ServiceStatus serviceStatus = new ServiceStatus();
        try
        {
            if(mServiceControl != null)
            {
                mServiceControl.disconnectDevice();
            }
            // Code 0 is set whether or not a service existed, so disconnecting before initialize
            // still reports success.
            serviceStatus.setServiceCode(0);
            serviceStatus.setServiceInfo("设备连接已断开");
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
        return serviceStatus;

    }
    /**
     * Dereferences mServiceControl without a check, so callers must already know it is non-null.
     * Failing operations use it to report the disconnect message instead of their own failure text
     * when the link has dropped.
     */
    private boolean isDisconnected()
    {
        return (mServiceControl.getConnectStatus() == ConnectStatus.DISCONNECTED);
    }

    /**
     * 读取基本卡片信息。
     * */
    public ServiceStatus getCardInformation(CardInformation card_info)
    {
        ServiceStatus serviceStatus = new ServiceStatus();
        try
        {
            if(mServiceControl != null)
            {
                // card_info receives the read data from ServiceControl; this method only reports
                // the outcome.
                boolean success = mServiceControl.getCardInformation(card_info);
                if(success == true)
                {
                    serviceStatus.setServiceCode(0);
                    serviceStatus.setServiceInfo("读卡成功");
                }
                else
                {
                    serviceStatus.setServiceCode(-1);
                    // Code stays -1 either way; only the info text tells a dropped link from a
                    // failed read.
                    if(isDisconnected() == true)
                        serviceStatus.setServiceInfo("断开连接");
                    else
                        serviceStatus.setServiceInfo("读卡失败");
                }
            }
            else
            {
                // Here the uninitialized case carries the connect-failed message, whereas most
                // methods below leave info empty.
                serviceStatus.setServiceCode(-1);
                serviceStatus.setServiceInfo("连接失败");
            }
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
        return serviceStatus;
    }

    /**
     * 生成MAC2数据
     * -----------------------------------------------------------------------------------------------
     * @param card_no     卡号
     * @param mac1        mac1
     * @param rnd         随机数
     * @param money       原金额
     * @param key_index   密钥版本
     * @param trans_money 交易金额
     * @param card_seid   发卡方标识
     * @param trans_id    交易标识
     * @return            存放加密串
     * -----------------------------------------------------------------------------------------------
     * */
    public String FormDataMac2(String card_no, String mac1, String rnd, String money, String key_index, String trans_money, String card_seid, String trans_id)
    {
        // The credit key is derived from the card number alone through BleApi, so this method
        // needs no open service and works even before initialize.
        String sCardKey = BleApi.genCreditKey(card_no);
        // Both amounts arrive as strings, are parsed to int by XData.str_to_int and turned into
        // bytes, and the first four bytes are hex-encoded so BleApi receives fixed-width amount
        // fields.
        String sMoney = MyUtil.binToHex(MyUtil.bigIntToBytes(XData.str_to_int(money)), 0, 4);
        String sTransMoney = MyUtil.binToHex(MyUtil.bigIntToBytes(XData.str_to_int(trans_money)), 0, 4);
        // mac1 and rnd pass through unchanged; they correspond to the a_m1 and a_rnd values that
        // loadCreditGetMac1 puts in its reply string.
        String mac2_swip = BleApi.FormDataMac2(card_no, sCardKey, mac1, rnd, sMoney, key_index, sTransMoney, card_seid, trans_id);
        return mac2_swip;
    }

    /**
     * 圈存获取mac1
     * ---------------------------------------------------------------------------------------------------
     * @param card_id  卡号
     * @param key_algr 密钥算法标识
     * @param key_ver  密钥版本
     * @param money    圈存金额
     * @param on_tm    订单产生的时间
     * @param card_seid 发卡方标识
     * @return         mac1 信息
     * ---------------------------------------------------------------------------------------------------
     * */
    public ServiceStatus loadCreditGetMac1(String card_id, int key_algr, String key_ver, String money, String on_tm, String card_seid)
    {
        ServiceStatus serviceStatus = new ServiceStatus();
        CreditForLoadResult result = new CreditForLoadResult();
        try
        {
            if(mServiceControl != null)
            {
                // card_id is not sent to the device; it is used only to build the reply string
                // below.
                boolean success = mServiceControl.loadCreditGetMac1(key_algr, key_ver, money, on_tm, card_seid, result);
                if(success == true)
                {
                    // The old balance comes back as hex; its first four bytes are read as an int,
                    // so the reply carries the balance in decimal.
                    byte []bal_byte = MyUtil.hexToBin(result.creditGetOldMoney());
                    int bal = MyUtil.bigBytesToInt(bal_byte, 4);
                    // Drops the first four characters of the card id, so "1234567890123456"
                    // becomes "567890123456". An id shorter than four characters throws, and the
                    // catch below returns the status with no code or info set here.
                    String regLoginStr = "a_cid=" + card_id.substring(4);
                    // Builds a query-style string that travels back in the info field instead of a
                    // message. With key_algr 1 and a balance of 100 it reads
                    // a_cid=...&a_pt=1&a_rnd=...&a_cbb=100&a_m1=...&a_on=....
                    regLoginStr += "&a_pt=" + key_algr;
                    regLoginStr += "&a_rnd=" + result.creditGetRand();
                    regLoginStr += "&a_cbb=" + bal;
                    regLoginStr += "&a_m1=" + result.creditGetMac1();
                    regLoginStr += "&a_on=" + result.creditGetPaySerial();
                    serviceStatus.setServiceCode(0);
                    serviceStatus.setServiceInfo(regLoginStr);
                }
                else
                {
                    serviceStatus.setServiceCode(-1);
                    if(isDisconnected() == true)
                        serviceStatus.setServiceInfo("断开连接");
                    else
                        serviceStatus.setServiceInfo("圈存获取MAC1失败");
                }
            }
            else
            {
                // Only the code separates this from success, since info is empty here rather than
                // a message.
                serviceStatus.setServiceCode(-1);
                serviceStatus.setServiceInfo("");
            }
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }

        return serviceStatus;
    }

    /**
     * 将服务器端返回的数据写入卡中
     * ---------------------------------------------------------------------------------------------------
     * @param remote_data 服务器端返回的数据
     * @return  tac码信息
     * ---------------------------------------------------------------------------------------------------
     * */
    public ServiceStatus loadCreditWriteCard(String remote_data)
    {
        ServiceStatus serviceStatus = new ServiceStatus();
        CreditForLoadResult result = new CreditForLoadResult();

        try
        {
            // Null or empty server data is rejected before the device is touched, with code -1 and
            // an empty info string, the same answer as an uninitialized service.
            if((remote_data == null) || (remote_data.length() == 0) || (mServiceControl == null))
            {
                serviceStatus.setServiceCode(-1);
                serviceStatus.setServiceInfo("");
            }
            else
            {
                boolean success = mServiceControl.loadCreditWriteCard(remote_data, result);
                if(success == true)
                {
                    serviceStatus.setServiceCode(0);
                    // On success the info field holds the TAC produced by the write, not a message
                    // text.
                    serviceStatus.setServiceInfo(result.creditGetTac());
                }
                else
                {
                    serviceStatus.setServiceCode(-1);
                    if(isDisconnected() == true)
                        serviceStatus.setServiceInfo("断开连接");
                    else
                        serviceStatus.setServiceInfo("圈存写卡失败");
                }
            }
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
        return serviceStatus;
    }

    /**
     * 设备信息
     * ---------------------------------------------------------------------------------------------------
     * @return 设备的详细信息
     * ---------------------------------------------------------------------------------------------------
     * */
    public DeviceInformation getDeviceInformation()
    {
        DeviceInformation obj = null;
        // Returns null when not initialized; otherwise it returns whatever ServiceControl reports,
        // with no exception handling here.
        if(mServiceControl == null)
            return obj;

        obj = mServiceControl.getDeviceInformation();
        return obj;
    }

    /**
     * 读取终端交易记录
     * ---------------------------------------------------------------------------------------------------
     * @param card_no  卡号
     * @param count  个数
     * @param trans_records 存放终端交易记录的列表
     * @return 终端交易记录信息
     * ---------------------------------------------------------------------------------------------------
     * */
    public ServiceStatus readCardTransactionRecord(String card_no, int count, List<CardTransactionRecord> trans_records)
    {
        ServiceStatus serviceStatus = new ServiceStatus();
        try
        {
            if(mServiceControl != null)
            {
                // trans_records is filled by ServiceControl; card_no and count pass through with
                // no bounds check in this method.
                boolean success = mServiceControl.readCardTransactionRecord(card_no, count, trans_records);
                if(success == true)
                {
                    serviceStatus.setServiceCode(0);
                    serviceStatus.setServiceInfo("读取终端交易记录文件成功");
                }
                else
                {
                    serviceStatus.setServiceCode(-1);
                    if(isDisconnected() == true)
                        serviceStatus.setServiceInfo("断开连接");
                    else
                        serviceStatus.setServiceInfo("读取终端交易记录文件失败");
                }
            }
            else
            {
                serviceStatus.setServiceCode(-1);
                serviceStatus.setServiceInfo("");
            }
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
        return serviceStatus;
    }

    /**
     * 读取消费记录
     * ---------------------------------------------------------------------------------------------------
     * @param count  个数
     * @param cons_records 存放消费记录的列表
     * @return 消费记录
     * ---------------------------------------------------------------------------------------------------
     * */
    public ServiceStatus readCardConsumeRecord( int count, List<CardConsumeRecord> cons_records )
    {
        ServiceStatus serviceStatus = new ServiceStatus();
        try
        {
            if(mServiceControl != null)
            {
                // Same pattern as the transaction-record read: cons_records is filled by the
                // service, and the status reports success, a dropped link or failure.
                boolean success = mServiceControl.readCardConsumeRecord(count, cons_records);
                if(success == true)
                {
                    serviceStatus.setServiceCode(0);
                    serviceStatus.setServiceInfo("读取消费记录文件成功");
                }
                else
                {
                    serviceStatus.setServiceCode(-1);
                    if(isDisconnected() == true)
                        serviceStatus.setServiceInfo("断开连接");
                    else
                        serviceStatus.setServiceInfo("读取消费记录文件失败");
                }
            }
            else
            {
                serviceStatus.setServiceCode(-1);
                serviceStatus.setServiceInfo("");
            }
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
        return serviceStatus;

    }

    /**
     * 读取卡片基本信息
     * ---------------------------------------------------------------------------------------------------
     * @param card_no  卡号
     * @param card_owner 卡片基本信息
     * @return 卡片基本信息
     * ---------------------------------------------------------------------------------------------------
     * */
    public ServiceStatus readCardOwnerRecord( String card_no, CardOwner card_owner )
    {
        ServiceStatus serviceStatus = new ServiceStatus();
        try
        {
            if(mServiceControl != null)
            {
                // card_owner is filled by ServiceControl; the status only distinguishes success, a
                // dropped link and a failed read.
                boolean success = mServiceControl.readCardOwnerRecord(card_no, card_owner);
                if(success == true)
                {
                    serviceStatus.setServiceCode(0);
                    serviceStatus.setServiceInfo("读取卡片基本信息成功");
                }
                else
                {
                    serviceStatus.setServiceCode(-1);
                    if(isDisconnected() == true)
                        serviceStatus.setServiceInfo("断开连接");
                    else
                        serviceStatus.setServiceInfo("读取卡片基本信息失败");
                }
            }
            else
            {
                serviceStatus.setServiceCode(-1);
                serviceStatus.setServiceInfo("");
            }
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
        return serviceStatus;
    }

    /**
     * 透传命令
     * ---------------------------------------------------------------------------------------------------
     * @param is_card 是否为卡片命令
     * @param cls     命令cls
     * @param send_data  待发送数据
     * @param  send_da_l 待发送数据长度
     * @param recv_data  响应数据
     * @return 操作状态
     * ---------------------------------------------------------------------------------------------------
     * */
    public ServiceStatus transCommand( boolean is_card, byte cls, byte[] send_data, int send_da_l, byte[] recv_data )
    {
        ServiceStatus serviceStatus = new ServiceStatus();
        try
        {
            // Any non-negative returned length counts as success, so a zero-length response still
            // yields code 0. recv_data is filled by ServiceControl, and the length itself is not
            // passed back to the caller.
            int len =  mServiceControl.transCommand(is_card, cls, send_data, send_da_l, recv_data);
            if( len >= 0)
            {
                serviceStatus.setServiceCode(0);
                serviceStatus.setServiceInfo("");
            }
            else
            {
                serviceStatus.setServiceCode(-1);
                if(isDisconnected() == true)
                    serviceStatus.setServiceInfo("断开连接");
                else
                    serviceStatus.setServiceInfo("透传操作失败");
            }
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
        return serviceStatus;
    }

    /**
     * Sends a command string to the card (true as first argument) and returns the raw response
     * string, or null when not initialized.
     */
    public String cardCommand(String inputc)
    {
        String outputc = null;
        if(mServiceControl == null)
            return outputc;
        outputc = mServiceControl.cosCommand(true, inputc);
        return outputc;
    }

    /**
     * Differs from cardCommand only by passing false, which directs the command to the ESAM side
     * instead of the card.
     */
    public String esamCommand(String inputc)
    {
        String outputc = null;
        if(mServiceControl == null)
            return outputc;
        outputc = mServiceControl.cosCommand(false, inputc);
        return outputc;
    }


    /**
     * 关闭服务
     * ---------------------------------------------------------------------------------------------------
     * ---------------------------------------------------------------------------------------------------
     * */
    public void releaseLocalContext()
    {
        try
        {
            // The reference is kept after closing, so later calls still reach the closed
            // ServiceControl; calling initialize again replaces it with a new instance.
            if(mServiceControl != null)
                mServiceControl.closeService();
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }

    }

    public ConnectStatus getConnectStatus()
    {
        // CONNECT_IDLE is the answer both before initialize and when the status query throws.
        ConnectStatus constatus = ConnectStatus.CONNECT_IDLE;
        try
        {
            if(mServiceControl != null)
                constatus = mServiceControl.getConnectStatus();
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
        return constatus;
    }

    public void setTimeOutSecond(int second)
    {
        try
        {
            // Ignored silently when not initialized, and a timeout set on one ServiceControl does
            // not carry over to the new one that a later initialize creates.
            if(mServiceControl != null)
                mServiceControl.setTimeOutSecond(second);
        }catch(Exception exp)
        {
            exp.printStackTrace();
        }
    }

    public ServiceStatus doShakeHands( byte pkdic_index )
    {
        ServiceStatus serviceStatus = new ServiceStatus() ;
        try
        {
            if(mServiceControl != null)
            {
                // pkdic_index passes through unchanged; failure is split into disconnect and
                // handshake-failed messages the same way as the card operations.
                boolean success = mServiceControl.doShakeHands(pkdic_index);
                if(success == true)
                {
                    serviceStatus.setServiceCode(0);
                    serviceStatus.setServiceInfo("握手成功");
                }
                else
                {
                    serviceStatus.setServiceCode(-1);
                    if(isDisconnected() == true)
                        serviceStatus.setServiceInfo("断开连接");
                    else
                        serviceStatus.setServiceInfo("握手失败");
                }
            }
            else
            {
                serviceStatus.setServiceCode(-1);
                serviceStatus.setServiceInfo("");
            }
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
        return serviceStatus;
    }

    public ServiceStatus getScanResult( List<Device> scan_res, long second )
    {
        ServiceStatus serviceStatus = new ServiceStatus() ;
        try
        {
            if(mServiceControl != null)
            {
                // scan_res is filled by ServiceControl for the given duration. Failure is not
                // checked against the connection state, so it always reads as no device found.
                boolean success = mServiceControl.getScanResult(scan_res, second);
                if(success == true)
                {
                    serviceStatus.setServiceCode(0);
                    serviceStatus.setServiceInfo("搜索到设备");
                }
                else
                {
                    serviceStatus.setServiceCode(-1);
                    serviceStatus.setServiceInfo("未搜索到设备");
                }
            }
            else
            {
                serviceStatus.setServiceCode(-1);
                serviceStatus.setServiceInfo("");
            }
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
        return serviceStatus;
    }

    public String SdkVersion(){
        // A fixed string that needs no service and works before initialize.
        return "Ble-TongYong-SDK-V1.3.17";
    }
}
