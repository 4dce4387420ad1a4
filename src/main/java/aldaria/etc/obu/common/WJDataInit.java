/*
 * Splits outgoing messages into numbered BLE packets and puts incoming packets back together into
 * one message, with an XOR checksum on each packet. Ble_Tx_Data first clears the receive state
 * through sendPreSetNull, then writes each packet through WJVariables.mService. Ble_recv passes
 * each received packet to DecodeBleData, which files it in WJVariables.TempLenData by packet
 * number. Once all packets have arrived, it copies them in order into RxBuffer, sets RxLen and
 * raises gBleRecFlag. Ble_Service_Rx_resData then reads the frame type, error code, length and
 * content from RxBuffer into gble_rec_valid_data. All of this shares static state in WJVariables,
 * so only one message can be assembled at a time.
 */
package aldaria.etc.obu.common;

import android.os.Build;

import aldaria.etc.obu.service.WJVariables;
import aldaria.etc.obu.utility.ActionUtil;

/**
 * 名称：WJDataInit
 * 描述：ble数据分包收发及解析
 */
public class WJDataInit {

    //////////////////////////////////////////////////
    /**
     * 描述：ble数据输入
     */
    public static void Ble_recv(byte[] buf, int len) {
        // The flag is raised only when the last missing packet completes the message; partial,
        // duplicate and rejected packets leave it unchanged.
        if (DecodeBleData(buf, len) == 0) {
            WJVariables.gBleRecFlag = true;
        }
    }

    /**
     * 描述：ble数据解析并放在自定义数组中
     * 返回：0 全部分包已收齐，1 等待后续分包，-1 校验或帧头错误
     */
    public static int DecodeBleData(byte[] dat, int len) {
        int PackNumber = 0;
        int i = 0;

        byte cCRC = 0;
        byte[] data = new byte[512];

        // Bounds are checked before copying, so the fixed 512-byte work buffer can never overflow.
        if (dat == null || len <= 0 || len > data.length || len > dat.length) {
            return (-1);
        }

        System.arraycopy(dat, 0, data, 0, len);
        // The checksum is the XOR of every byte except the last, which must match that last byte.
        for (i = 0; i < len - 1; i++) {
            cCRC = (byte) (cCRC ^ data[i]);
        }

        if (cCRC != data[len - 1]) {
            return (-1);
        }

        if (data[0] != ((byte) 0x50)) {
            return (-1);
        } else {
            // Each packet has 4 header bytes, the payload and 1 checksum byte. A payload length of
            // 15 therefore needs a frame of at least 20 bytes.
            if (data[3] < 0 || data[3] > WJVariables.BleDataLen || data[3] + 5 > len) {
                return (-1);
            }
            // 首包最高位置1，后续字节为总包数；其余包为包序号
            if ((data[1] & 0x80) == 0x80) {
                // On the first packet, the 15 low bits of bytes 1–2 hold the total number of
                // packets in the message.
                int count = ((data[1] & 0x7f) << 8) + data[2];
                // Each packet needs its own TempLenData row, and the reassembled bytes must fit in
                // RxBuffer at BleDataLen bytes per packet.
                if (count > WJVariables.TempLenData.length
                        || count * WJVariables.BleDataLen > WJVariables.RxBuffer.length) {
                    return (-1);
                }
                WJVariables.BleCount = count;
                // A repeated first packet is ignored. RxCount is added to, so packets that arrived
                // before the first one still count.
                if (WJVariables.PackIndex[1] == 1) {
                    return 1;
                } else {
                    WJVariables.PackIndex[1] = 1;
                    WJVariables.TempLenData[0][1] = data[3];
                    for (i = 0; i < data[3]; i++) {
                        WJVariables.TempLenData[0][i + 2] = data[i + 4];
                    }
                    WJVariables.RxCount += 1;
                }
            } else {
                // Later packets carry their own number, starting at 2. Packet N is stored in row
                // N−1, and row 0 belongs to the first packet.
                PackNumber = ((data[1] & 0x7f) << 8) + data[2];
                if (PackNumber < 1 || PackNumber >= WJVariables.PackIndex.length
                        || PackNumber > WJVariables.TempLenData.length) {
                    return (-1);
                }
                // Once a packet has been seen, PackIndex holds its number, so a repeat of it is
                // dropped without counting twice.
                if (WJVariables.PackIndex[PackNumber] == PackNumber) {
                    return 1;
                } else {
                    WJVariables.PackIndex[PackNumber] = PackNumber;
                    WJVariables.TempLenData[PackNumber - 1][1] = data[3];
                    for (i = 0; i < data[3]; i++) {
                        WJVariables.TempLenData[PackNumber - 1][i + 2] = data[i + 4];
                    }
                    WJVariables.RxCount += 1;
                }
            }

            // A nonzero BleCount means the first packet has set the expected total. Until then,
            // completion cannot be detected.
            if (WJVariables.RxCount == WJVariables.BleCount && WJVariables.BleCount != 0) {
                WJVariables.RxLen = 0;
                // Row i is copied to offset i·BleDataLen, so the output is contiguous only if
                // every packet but the last is full. The sender builds packets that way: 40 bytes
                // become 15, 15 and 10, giving RxLen 40.
                for (i = 0; i < WJVariables.RxCount; i++) {
                    WJVariables.RxLen += WJVariables.TempLenData[i][1];
                    for (byte j = 0; j < WJVariables.TempLenData[i][1]; j++) {
                        WJVariables.RxBuffer[i * WJVariables.BleDataLen + j] = WJVariables.TempLenData[i][j + 2];
                    }
                }
                // Only the packet-tracking state is cleared here. RxBuffer and RxLen keep the
                // finished message for Ble_Service_Rx_resData.
                sendPreSetNull();
                return 0;
            }
        }
        return 1;
    }

    /**
     * 描述：ble数据发送
     * 每包格式：0x50 | 包号/总包数(2字节) | 长度 | 数据 | 异或校验
     */
    public static int Ble_Tx_Data(byte[] dat, int len) {
        int m = 0;
        int l = len;
        int i = 0;
        int k = 0;
        int Result;
        int TotalPack = 0;
        byte iCRC = 0;
        byte[] data = new byte[1024];
        // Receive tracking is reset before sending, so packets of the reply are never mixed with
        // leftovers from an earlier message.
        sendPreSetNull();

        // Ceiling division. With a packet size of 15, 40 bytes give 3 packets and 30 bytes give 2.
        // A length of 0 gives 0 packets, so nothing is sent and 0 is returned.
        if (l % WJVariables.BleDataLen != 0) {
            TotalPack = (l / WJVariables.BleDataLen) + 1;
        } else {
            TotalPack = l / WJVariables.BleDataLen;
        }

        m = 0;
        Result = 0;
        for (i = 1; i <= TotalPack; i++) {
            data[0] = 0x50;
            // m is 0 only on the first pass. That packet sets bit 0x80 and carries the total
            // count. Later packets carry their index i instead.
            if (m == 0) {
                data[1] = (byte) ((TotalPack >> 8) + 0x80);
                data[2] = (byte) TotalPack;
            } else {
                data[1] = (byte) (i >> 8);
                data[2] = (byte) i;
            }
            if ((m + WJVariables.BleDataLen) > l) {
                data[3] = (byte) (l - m);
            } else {
                data[3] = (byte) WJVariables.BleDataLen;
            }

            System.arraycopy(dat, m, data, 4, data[3]);

            for (k = 0; k < data[3] + 4; k++) {
                iCRC = (byte) (iCRC ^ data[k]);
            }

            data[data[3] + 4] = iCRC;

            // For the listed model strings, the pause between packets is 500 ms instead of 50 ms.
            if (checkIsSamsungNoteII()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Result = Ble_Service_Tx_reqData(data, data[3] + 5);

            // A nonzero result from the first failed write stops the loop, and the method returns
            // −1 with the remaining packets unsent.
            if (Result != 0) {
                Result = -1;
                break;
            }

            m = m + data[3];
            // The loop ends once every input byte has been sent.
            if ((len - m) > 0) {
            } else {
                break;
            }
            iCRC = 0;
        }

        return Result;
    }

    /**
     * 描述：ble发送请求数据
     */
    private static int Ble_Service_Tx_reqData(byte[] data, int dat_len) {
        int result = -1;
        // The packet is copied into an array of exactly dat_len bytes, so only the frame is
        // written and not the rest of the 1024-byte buffer. If there is no service, the method
        // returns −1.
        byte[] lenData = new byte[dat_len];
        System.arraycopy(data, 0, lenData, 0, dat_len);

        if (WJVariables.mService != null)
            result = WJVariables.mService.writeRXCharacteristic(lenData);

        return result;
    }

    /**
     * 描述：解析ble接收数据
     */
    public static int Ble_Service_Rx_resData() {
        // RxLen counts the unread bytes and is reduced as fields are consumed. After success it
        // holds any trailing bytes beyond the content.
        if (WJVariables.RxLen <= 0)
            return -1;

        WJVariables.gble_rec_valid_data.FrameType = WJVariables.RxBuffer[0];
        WJVariables.RxLen--;
        switch (WJVariables.gble_rec_valid_data.FrameType) {
            case (byte) 0x90:
            case (byte) 0x91:
            case (byte) 0x93:
            case (byte) 0x94:
            case (byte) 0x9F: {
                if (WJVariables.RxLen < 3)
                    return -1;

                WJVariables.gble_rec_valid_data.ErrorCode = WJVariables.RxBuffer[1];
                // The length is little-endian. Bytes 0x05, 0x00 at positions 2–3 give Length 5,
                // and the content starts at offset 4.
                WJVariables.gble_rec_valid_data.Length = ((WJVariables.RxBuffer[3] & 0xff) << 8) + (WJVariables.RxBuffer[2] & 0xff);
                WJVariables.RxLen -= 3;
                if (WJVariables.RxLen < WJVariables.gble_rec_valid_data.Length
                        || WJVariables.gble_rec_valid_data.Length > WJVariables.gble_rec_valid_data.Content.length)
                    return -1;
                System.arraycopy(WJVariables.RxBuffer, 4, WJVariables.gble_rec_valid_data.Content, 0, WJVariables.gble_rec_valid_data.Length);
                WJVariables.RxLen -= WJVariables.gble_rec_valid_data.Length;
                break;
            }
            case (byte) 0x92:
            case (byte) 0x95: {
                // These frame types carry an extra data-type byte at offset 2. That moves the
                // length to bytes 3–4 and the content to offset 5.
                if (WJVariables.RxLen < 4)
                    return -1;

                WJVariables.gble_rec_valid_data.ErrorCode = WJVariables.RxBuffer[1];
                WJVariables.gble_rec_valid_data.DataType = WJVariables.RxBuffer[2];
                WJVariables.gble_rec_valid_data.Length = ((WJVariables.RxBuffer[4] & 0xff) << 8) + (WJVariables.RxBuffer[3] & 0xff);
                WJVariables.RxLen -= 4;
                if (WJVariables.RxLen < WJVariables.gble_rec_valid_data.Length
                        || WJVariables.gble_rec_valid_data.Length > WJVariables.gble_rec_valid_data.Content.length)
                    return -1;
                System.arraycopy(WJVariables.RxBuffer, 5, WJVariables.gble_rec_valid_data.Content, 0, WJVariables.gble_rec_valid_data.Length);
                WJVariables.RxLen -= WJVariables.gble_rec_valid_data.Length;
                break;
            }
            default: {
                // −2 marks an unknown frame type, as distinct from −1 for a short or oversized
                // frame.
                return -2;
            }
        }
        return 0;
    }

    /**
     * 描述：判断是否samsung note
     */
    public static boolean checkIsSamsungNoteII() {
        String selfModel = Build.MODEL;
        ActionUtil.showLogI("当前设备：" + selfModel);

        return selfModel.toLowerCase().equalsIgnoreCase("GT-N7100") ||
                selfModel.toLowerCase().equalsIgnoreCase("GT-N7102") ||
                selfModel.toLowerCase().equalsIgnoreCase("GT-N7108") ||
                selfModel.toLowerCase().equalsIgnoreCase("GT-N7105") ||
                selfModel.toLowerCase().equalsIgnoreCase("GT-N719");
    }

    /**
     * Only the first 100 entries are cleared, which matches the 100 rows of TempLenData and
     * PackIndex.
     */
    public static void sendPreSetNull() {
        WJVariables.BleCount = 0;
        WJVariables.RxCount = 0;
        for (byte i = 0; i < 100; i++) {
            WJVariables.PackIndex[i] = 0;
        }

        for (byte i = 0; i < 100; i++) {
            for (byte j = 0; j < WJVariables.BleDataLen + 2; j++) {
                WJVariables.TempLenData[i][j] = 0x00;
            }
        }
    }

    /**
     * The check passes only while the connection flag is set, mState is not 21, and the service,
     * device and adapter all exist.
     */
    public static boolean getCheck() {
        /* 1.ble开启并且连接
		   2.mService
		   3.service is inside*/
        if (BleCommonConstant.conflag
                        && BleCommonConstant.mState != 21
                        && WJVariables.mService != null
                        && BleCommonConstant.mDevice != null
                        && BleCommonConstant.mBluetoothAdapter != null
                ) {
            ActionUtil.showLogI("-->WJFunction/getCheck() return true");
            return true;
        }
        ActionUtil.showLogW("-->WJFunction/getCheck() return false");
        return false;
    }
}
