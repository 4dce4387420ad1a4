/*
 * Runs a framed protobuf protocol over one GATT characteristic. Incoming chunks are joined into
 * frames with an 8-byte big-endian header, each payload is handled by its command id, and replies
 * are framed and written back in 20-byte pieces. recvProtoProcess drives the receive side through
 * recvProtoFrame: it answers auth (10001) and init (10003) requests through buildProtoFrame and
 * passes data requests (10002) on to GdProtocol, while buildDataFrame sends outgoing data as
 * command 30001. All state is static and shared, including the reassembly buffer, one head object
 * reused for both parsing and building, and flags that callers poll. setHandle must supply a
 * BluetoothGatt before anything can be sent, and SendDataSuccess sets the flag that bleSendData
 * waits on for 30001 chunks.
 */
package com.lannovio.bluetooth.manage;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.protobufBle.protobuf.BleProbuf;

import java.util.Date;
import java.util.UUID;

public class ProtoBufProtocol {
    /**
     * Set by setHandle; while it is null, bleSendData refuses to send.
     */
    static BluetoothGatt mBluetoothGatt;

    private static int maxDataLen = 200;
    /**
     * Reassembly buffer for one incoming frame. mProtoBufDataLen counts the bytes gathered so far,
     * and the 200-byte size also caps the header length that is accepted.
     */
    private static byte[] bProtoBufData = new byte[200]; //单条命令的最大长度
    private static int mProtoBufDataLen = 0;

    /**
     * Holds a copy of the latest payload given to buildProtoFrame, with mLastFrameDataLen as its
     * length.
     */
    private static byte[] bLastFrameData = new byte[200];
    private static int mLastFrameDataLen = 0;

    /**
     * Each flag is set once the matching request has been handled. setHandle clears them, and
     * callers read them through hasRecvAuthReq, hasRecvInitReq, hasRecvDataReq and canSendData.
     */
    private static boolean bRecvECIAuthReq = false;
    private static boolean bRecvECIInitReq = false;
    private static boolean bRecvECIDataReq = false;


    /**
     * One header is shared by the receive and send paths. recvProtoFrame overwrites it with each
     * incoming header, and a reply reuses its magic number, version and sequence, changing only
     * the command id and length.
     */
    private static BpFixHead head = new BpFixHead();
    private static long mLastSendTime = 0;

    private static boolean bLinkThreadExit = true;

    /**
     * Declared volatile so the polling loop in bleSendData sees a change made by SendDataSuccess
     * on another thread.
     */
    private static volatile boolean bSendDataSucc = false;

    //jsapi属性
    public static boolean bJsapi = false;


    //系统初始化完成，设置蓝牙接口
    public static void setHandle(BluetoothGatt gatt) {
        // Resets the request flags and drops any partly reassembled frame, so a new connection
        // starts with no leftover state.
        mBluetoothGatt = gatt;
        bRecvECIAuthReq = false;
        bRecvECIInitReq = false;
        bRecvECIDataReq = false;
        mProtoBufDataLen = 0;
    }

    //查询是否收到鉴权请求
    public static boolean hasRecvAuthReq() {
        return bRecvECIAuthReq;
    }

    //查询是否收到初始化请求
    public static boolean hasRecvInitReq() {
        return bRecvECIInitReq;
    }

    public static boolean hasRecvDataReq() {
        return bRecvECIDataReq;
    }


    //查询是否可以发送数据
    public static boolean canSendData() {
        // bLinkThreadExit starts true and is not changed in this class, so the result follows
        // bRecvECIInitReq.
        return bRecvECIInitReq && bLinkThreadExit;
    }

    //收到蓝牙帧，拼出一个protobuf的合法帧
    public static byte[] recvProtoFrame(byte[] inframe) {
        byte[] outbuf = null;
        int outlen = 0;

        //todo，此处需要设计一个缓冲tmpbuf
        if (inframe == null || inframe.length > bProtoBufData.length - mProtoBufDataLen) {
            mProtoBufDataLen = 0;
            return null;
        }
        System.arraycopy(inframe, 0, bProtoBufData, mProtoBufDataLen, inframe.length);
        mProtoBufDataLen += inframe.length;

        // Returns null until at least the 8-byte header has arrived; chunks keep accumulating
        // across calls.
        if (mProtoBufDataLen < 8) {
            return null;
        }

        //判断是不是超过了最大的消息长度
        //buffer内容大于头里的长度，认为是一个合法包
        head.bMagicNumber = bProtoBufData[0];
        head.bVer = bProtoBufData[1];
        // Header fields are 16-bit big-endian, and the masks stop a negative high byte from
        // sign-extending. Length bytes 0x00 0x1A give 26, which means 18 payload bytes.
        head.nLength = (bProtoBufData[2] << 8) & 0xff00 | bProtoBufData[3] & 0xff;
        head.nCmdId = (bProtoBufData[4] << 8) & 0xff00 | bProtoBufData[5] & 0xff;
        head.nSeq = (bProtoBufData[6] << 8) & 0xff00 | bProtoBufData[7] & 0xff;

        // A length below the header size or above the buffer size can never be completed, so the
        // buffer is reset.
        if (head.nLength < 8 || head.nLength > bProtoBufData.length) {
            mProtoBufDataLen = 0;
            return null;
        }

        // nLength counts header plus payload. Once that many bytes are in, the payload is returned
        // and the buffer reset, so any bytes past nLength from the same chunk are dropped.
        if (mProtoBufDataLen >= head.nLength) {
            outlen = head.nLength - 8;
            outbuf = new byte[outlen];

            System.arraycopy(bProtoBufData, 8, outbuf, 0, outlen);
            MyUtil.writeLog("recvProtoFrame:" + MyUtil.binToHex(bProtoBufData, 0, head.nLength));
            mProtoBufDataLen = 0;

            return outbuf;
        }

        return null;
    }

    //构建一条云端数据帧
    public static boolean buildDataFrame(byte data[]) {
        // Wraps the bytes in a RecvDataPush with an empty BasePush and type 0, then frames it as
        // command 30001 with sequence 0.
        BleProbuf.RecvDataPush.Builder builder = BleProbuf.RecvDataPush.newBuilder();
        BleProbuf.BasePush.Builder subBuilder = BleProbuf.BasePush.newBuilder();
        builder.setBasePush(subBuilder);
        builder.setData(ByteString.copyFrom(data));
        builder.setType(BleProbuf.EmDeviceDataType.valueOf(0));

        byte[] resData = builder.build().toByteArray();

        head.nCmdId = 30001;
        head.nSeq = 0;

        return buildProtoFrame(resData);
    }

    //构建一条合法的protobuf数据帧
    public static boolean buildProtoFrame(byte data[]) {
        if (data == null) {
            return false;
        }

        mLastFrameDataLen = data.length;
        // bLastFrameData grows when a payload is longer than it.
        if (mLastFrameDataLen > bLastFrameData.length) {
            bLastFrameData = new byte[mLastFrameDataLen];
        }
        System.arraycopy(data, 0, bLastFrameData, 0, mLastFrameDataLen);

        // nLength includes the 8 header bytes, so a 37-byte payload gives 45.
        head.nLength = data.length + 8;
        byte validData[] = new byte[head.nLength];

        //构建头8个字节
        validData[0] = head.bMagicNumber;
        validData[1] = head.bVer;
        validData[2] = (byte) ((head.nLength >> 8) & 0xff);
        validData[3] = (byte) (head.nLength & 0xff);
        validData[4] = (byte) ((head.nCmdId >> 8) & 0xff);
        validData[5] = (byte) (head.nCmdId & 0xff);
        validData[6] = (byte) ((head.nSeq >> 8) & 0xff);
        validData[7] = (byte) (head.nSeq & 0xff);

        System.arraycopy(data, 0, validData, 8, data.length);

        //这部分内容是用于发送数据帧的，frame-->bufgroup
        int pgknum = head.nLength / 20;
        if ((head.nLength % 20) != 0) {
            ++pgknum;
        }
        System.out.println("pgk_len = " + head.nLength);
        System.out.println("pgknum = " + pgknum);

        mLastSendTime = new Date().getTime();
        //按每包最多20字节分包发送
        int first = 0;
        int last = -1;
        int last_l = head.nLength;
        // Sends validData in 20-byte slices with a shorter final slice, so 45 bytes go out as 20,
        // 20 and 5. The first slice that bleSendData rejects stops the frame and returns false,
        // and later slices are not sent.
        while (true) {
            if (last_l >= 20)//如果剩余长度大于某帧所能容纳的最大长度，则提出该最大长度
            {
                last = first + 20;
            } else//如果小于，提出剩余长度
            {
                last = first + last_l;
            }

            byte[] byte_buffer = new byte[last - first];
            System.arraycopy(validData, first, byte_buffer, 0, last - first);

            last_l -= (last - first);
            first = last;

            if (!bleSendData(byte_buffer, head.nCmdId)) {
                return false;
            }

            if (last_l <= 0) {
                break;
            }
        }

        return true;
    }


    //处理收到的数据帧
    public static void recvProtoProcess(byte[] frame) {
        //判断收到的帧序列是否包含完整的data
        byte recvData[] = recvProtoFrame(frame);
        // null means the frame is still incomplete or was discarded; nothing is answered until a
        // whole frame arrives.
        if (recvData == null) {
            return;
        }


        System.out.println("recvProtoProcess: nCmdId = " + head.nCmdId);

        //处理command
        switch (head.nCmdId) {
            case 10001:                    //鉴权请求
                bRecvECIAuthReq = false;    //清除鉴权标志
                try {
                    // The parsed request is not used, and a parse failure is only printed, so the
                    // reply below is sent either way.
                    BleProbuf.AuthRequest.parseFrom(recvData);
                } catch (InvalidProtocolBufferException e1) {
                    e1.printStackTrace();
                }
                BleProbuf.AuthResponse.Builder builder = BleProbuf.AuthResponse.newBuilder();
                BleProbuf.BaseResponse.Builder subBuilder = BleProbuf.BaseResponse.newBuilder();
                subBuilder.setErrCode(0);
                subBuilder.setErrMsg("OK");
                // The reply carries an empty session key and error code 0.
                builder.setAesSessionKey(ByteString.copyFrom("".getBytes()));
                builder.setBaseResponse(subBuilder);
                byte[] restData = builder.build().toByteArray();
                // Only the command id changes, so the reply echoes the sequence number left in
                // head by the request.
                head.nCmdId = 20001;

                buildProtoFrame(restData);

                // Set after buildProtoFrame whatever it returns, so the flag records that a
                // request was answered, not that the write was confirmed.
                bRecvECIAuthReq = true;
                //设置鉴权已收到的标志
                MyUtil.writeLog("receive auth req");
                break;
            case 10002://解析收到的数据帧,各种云端下载的数据
                bRecvECIDataReq = true;
                try {
                    // bRecvECIDataReq is set even when parsing fails; on success, the payload
                    // bytes are queued through GdProtocol.ringWrite.
                    BleProbuf.SendDataRequest datareq = BleProbuf.SendDataRequest.parseFrom(recvData);
                    // bJsapi is true only when the request has a type whose number is 10001; an
                    // absent type clears it.
                    if (datareq.hasType()) {
                        if (datareq.getType().getNumber() == 10001)
                            bJsapi = true;
                        else
                            bJsapi = false;
                    } else
                        bJsapi = false;
                    //在这里读取命令--->放入绑定的设备
                    byte[] aucData = datareq.getData().toByteArray();
                    //RingBuf
                    GdProtocol.ringWrite(aucData, 0, aucData.length);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }

                break;
            case 10003:                    //初始化请求
                bRecvECIInitReq = false;    //清除初始化标志
                try {
                    BleProbuf.InitRequest.parseFrom(recvData);
                } catch (InvalidProtocolBufferException e1) {
                    e1.printStackTrace();
                }
                BleProbuf.InitResponse.Builder iBuilder = BleProbuf.InitResponse.newBuilder();
                BleProbuf.BaseResponse.Builder isubBuilder = BleProbuf.BaseResponse.newBuilder();
                isubBuilder.setErrCode(0);
                isubBuilder.setErrMsg("OK");
                iBuilder.setBaseResponse(isubBuilder);
                // The init reply sets user id and challenge answer to 0 and is framed as command
                // 20003.
                iBuilder.setUserIdHigh(0);
                iBuilder.setUserIdLow(0);
                iBuilder.setChalleangeAnswer(0);
                byte[] irestData = iBuilder.build().toByteArray();
                head.nCmdId = 20003;
                buildProtoFrame(irestData);
                // Set after the reply is attempted; from here canSendData returns true until
                // setHandle clears the flag.
                bRecvECIInitReq = true;
                //设置初始化已收到的标志
                MyUtil.writeLog("receive init req");
                break;

            default:
                //未预期的包不处理
                break;
        }
    }

    //发送数据帧成功
    public static void SendDataSuccess() {
        // Sets the flag that bleSendData polls while waiting on a 30001 chunk; bleSendData clears
        // it again before each write.
        bSendDataSucc = true;
    }


    /**
     * Returns false for a null buffer, no connection, or 0x7531 without a write confirmation; 0x7531
     * is written up to twice, other commands once.
     */
    private static boolean bleSendData(byte[] buffer, int cmdid) {

        if (buffer == null) {
            return false;
        }

        if (mBluetoothGatt == null) {
            MyUtil.writeLog("Ble Disconnected");
            return false;
        }

        byte[] aucBuffer = buffer;
        System.out.println("data.len=" + buffer.length);
        // Cleared before writing so that an earlier confirmation cannot count for this chunk.
        bSendDataSucc = false;

        UUID serviceUuid = UUID.fromString("0000FEE7-0000-1000-8000-00805F9B34FB");
        UUID charUuid = UUID.fromString("0000FEC7-0000-1000-8000-00805F9B34FB");

        // Every chunk goes to this one characteristic of this one service.
        BluetoothGattCharacteristic uartChar = mBluetoothGatt.getService(serviceUuid).getCharacteristic(charUuid);

        uartChar.setValue(aucBuffer);

        MyUtil.writeLog("send frame:" + MyUtil.binToHex(aucBuffer, 0, aucBuffer.length));
        MyUtil.writeLog("now = " + System.currentTimeMillis());

        // Writes at most twice. For 0x7531, which equals the 30001 set by buildDataFrame, each
        // write is followed by up to seven 25 ms polls of bSendDataSucc, about 175 ms; any other
        // command gets one write and a fixed 30 ms pause with no confirmation check.
        for (int i = 0; i < 2; ++i) {
            mBluetoothGatt.writeCharacteristic(uartChar);
            int tryCount = 0;
            if (cmdid == 0x7531) {
                while (true) {

                    MyUtil.delayms(25);//延时25ms
                    if (bSendDataSucc) {
                        break;
                    }
                    if (tryCount++ > 5) {
                        break;
                    }
                }

                if (bSendDataSucc) {
                    // tryCount counts the polls before the one that succeeded, so success on the
                    // third poll logs 75 ms.
                    MyUtil.writeLog("wait " + 25 * (tryCount + 1) + "ms");
                    return true;
                }
                //重发数据
                MyUtil.writeLog("resend data");
            } else {
                MyUtil.delayms(30);//延时30ms
                return true;
            }
        }

        // Reached only for 0x7531 when neither write was confirmed.
        return false;
    }
}
