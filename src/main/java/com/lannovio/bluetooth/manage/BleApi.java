/*
 * Static facade over three OBU link protocols, chosen by the public mAreaFlag: 0 goes to
 * TyProtocol, 1 to GzProtocol, and other values to GdProtocol, while setHandle, ringWrite and
 * SendDataSuccess send those other values to ProtoBufProtocol. Card commands travel as hex
 * strings, and on the non-zero path composeTLV packs one or more APDUs into a frame tagged 0x80.
 * The protocol layer answers with a frame tagged 0x81, and decomposeTLV writes each reply back
 * into the same String array. The status word of the last reply is kept in the shared mSWStatus,
 * which proCommand, samCommand and judgeResp set and many card routines return as their error
 * code. Higher-level routines run in a fixed order: IccReset, then APDUs, then for loads and
 * purchases DES MAC creation and checking.
 */
package com.lannovio.bluetooth.manage;

import android.bluetooth.BluetoothGatt;

import com.android.recharge.DES;

import etc.obu.data.CardConsumeRecord;
import etc.obu.data.CardOwner;
import etc.obu.data.CardTransactionRecord;

import java.util.List;

public class BleApi {
    /**
     * Selects the protocol for every dispatch method below. It defaults to 0 (TyProtocol) and must
     * be set before setHandle or any command, because each call reads it again and does not cache
     * a choice.
     */
    public static byte mAreaFlag;
    /**
     * Status word of the most recent card reply, such as 0x9000. It is set to 1 before a command,
     * so a value of 1 afterwards means no response, or a response too short to hold a status word.
     */
    private static int mSWStatus = 0;

    /**
     * Hands the Bluetooth GATT handle to the protocol for the current area; values other than 0
     * and 1 go to ProtoBufProtocol here, not GdProtocol.
     */
    public static void setHandle(BluetoothGatt pHandle) {
        if (mAreaFlag == 0)
            TyProtocol.setHandle(pHandle);
        else if (mAreaFlag == 1)
            GzProtocol.setHandle(pHandle);
        else
            ProtoBufProtocol.setHandle(pHandle);
    }

    /**
     * Feeds received bytes into the active protocol's receive path: a ring buffer for areas 0 and
     * 1, a protobuf decoder for the rest.
     */
    public static void ringWrite(byte[] b) {
        if (mAreaFlag == 0)
            TyProtocol.ringWrite(b, 0, b.length);
        else if (mAreaFlag == 1)
            GzProtocol.ringWrite(b, 0, b.length);
        else
            ProtoBufProtocol.recvProtoProcess(b);
    }

    /**
     * Notifies the active protocol that the last BLE write completed, so it can send its next
     * chunk or frame.
     */
    public static void SendDataSuccess() {
        if (mAreaFlag == 0)
            TyProtocol.SendDataSuccess();
        else if (mAreaFlag == 1)
            GzProtocol.SendDataSuccess();
        else
            ProtoBufProtocol.SendDataSuccess();
    }

    /**
     * Area 0 exposes a frame status rather than an ack status. Both GdProtocol and
     * ProtoBufProtocol areas read GdProtocol.mAckStatus.
     */
    public static byte getAckStatus() {
        return mAreaFlag == 0 ? TyProtocol.mFrameStatus : mAreaFlag == 1 ? GzProtocol.mAckStatus : GdProtocol.mAckStatus;
    }


    /**
     * Returns the device version string, or null if the link could not be set up. A non-null
     * result triggers writeMac, and its boolean is discarded.
     */
    public static String ObuConnect() {
        String userTag = null;
        if (mAreaFlag == 0) {
            boolean bResult = false;
            // Area 0 needs a handshake first and gets two attempts; other areas skip straight to
            // the version read.
            for (int i = 0; i < 2; i++) {
                bResult = TyProtocol.doShakeHands((byte) 0);
                if (bResult)
                    break;
            }

            if (!bResult)
                return userTag = null;
        }


        userTag = BleApi.readVersion();
        // On non-zero areas a failed version read gets one more try. An ack status of 0x91
        // switches that retry to readVerId instead of readVersion.
        if (userTag == null && mAreaFlag != 0) {
            if (getAckStatus() == (byte) 0x91) {
                userTag = BleApi.readVerId();
            } else
                userTag = BleApi.readVersion();
        }


        if (userTag != null)
            BleApi.writeMac();

        return userTag;
    }

    //鉴权接口
    public static byte[] doAuthenticate(int cosId, byte[] cosData) {
        // Stays null for area 0, so callers get null both for an unsupported area and for a failed
        // exchange.
        byte[] cosRsp = null;
        if (mAreaFlag == 0) {
            //此区域不支持，返回 null
        } else if (mAreaFlag == 1) {
            cosRsp = GzProtocol.doAuthenticate(cosId, cosData);
        } else {
            cosRsp = GdProtocol.doAuthenticate(cosId, cosData);
        }
        return cosRsp;
    }

    /**
     * Returns the protocol's power-off result; false means the command was not confirmed.
     */
    public static boolean ObuDisconnect() {
        boolean result = false;
        if (mAreaFlag == 0)
            result = TyProtocol.powerOff();
        else if (mAreaFlag == 1)
            result = GzProtocol.powerOff();
        else
            result = GdProtocol.powerOff();
        return result;
    }

    public static boolean readerPowerOff() {
        boolean result = false;
        if (mAreaFlag == 0)
            result = TyProtocol.readerPowerOff();
        else if (mAreaFlag == 1)
            result = GzProtocol.readerPowerOff();
        else
            result = GdProtocol.readerPowerOff();
        return result;
    }

    public static int doTestCommand(byte[] data) {
        return mAreaFlag == 0 ? TyProtocol.doTestCommand(data) : mAreaFlag == 1 ? GzProtocol.doTestCommand(data) : GdProtocol.doTestCommand(data);
    }

    public static int getSwStatus() {
        return BleApi.mSWStatus;
    }

    public static String readVerId() {
        return mAreaFlag == 0 ? TyProtocol.doReadVerId() : mAreaFlag == 1 ? GzProtocol.readVerId() : GdProtocol.readVerId();
    }

    public static String readVersion() {
        return mAreaFlag == 0 ? TyProtocol.doReadVersion() : mAreaFlag == 1 ? GzProtocol.readVersion() : GdProtocol.readVersion();
    }

    /**
     * Returns 0 when the reading fails, which callers cannot tell apart from a real zero level.
     * Area 0 fills a 2-byte buffer and uses only its first byte.
     */
    public static byte getElectricity() {
        byte Power = 0;
        if (mAreaFlag == 0) {
            byte[] result = new byte[2];
            if (TyProtocol.getElectricity(result)) {
                Power = result[0];
            }
        } else
            Power = mAreaFlag == 1 ? GzProtocol.getElectricity() : GdProtocol.getElectricity();

        return Power;
    }

    public static String readSn() {
        return mAreaFlag == 0 ? TyProtocol.doReadDeviceId() : mAreaFlag == 1 ? GzProtocol.readDeviceId() : GdProtocol.readDeviceId();
    }


    public static boolean writeSn(String id) {
        return mAreaFlag == 0 ? TyProtocol.doWriteDeviceId(id) : mAreaFlag == 1 ? GzProtocol.writeDeviceId(id) : GdProtocol.writeDeviceId(id);
    }

    public static String readMac() {
        return mAreaFlag == 0 ? TyProtocol.doReadMac() : mAreaFlag == 1 ? GzProtocol.readMac() : GdProtocol.readMac();
    }

    /**
     * Writes the locally stored MAC to the device only when the MAC the device reports is not
     * already a bonded device in ConfigFile. It returns true when already bonded or when the write
     * succeeded.
     */
    public static boolean writeMac() {
        boolean result = ConfigFile.findBondDevice(readMac());
        if (!result) {
            byte[] mac = ConfigFile.getMacAddr();
            result = mAreaFlag == 0 ? TyProtocol.doWriteMac(mac) : mAreaFlag == 1 ? GzProtocol.writeMac(mac) : GdProtocol.writeMac(mac);
        }

        return result;
    }

    public static boolean setMMI(byte beepDuration, byte beepCnt, byte ledCtl, byte waitTime) {
        return mAreaFlag == 0 ? TyProtocol.doMMI(beepDuration, beepCnt, ledCtl, waitTime) : mAreaFlag == 1 ? GzProtocol.doMMI(beepDuration, beepCnt, ledCtl, waitTime) : GdProtocol.doMMI(beepDuration, beepCnt, ledCtl, waitTime);
    }

    public static void setParameter(int[] param) {
        if (mAreaFlag == 0)
            TyProtocol.setParameter(param);
        else if (mAreaFlag == 1)
            GzProtocol.setParameter(param);
        else
            GdProtocol.setParameter(param);
    }


    /**
     * Checks the first cnt responses in order and stops at the first that is not 0x9000, leaving
     * that status in mSWStatus and returning it. The status word is the last four hex characters.
     * For example "6A829000" ends in "9000", giving (0x90<<8)|0x00 = 0x9000. A null or
     * shorter-than-4 entry returns 1.
     */
    public static int judgeResp(int cnt, String[] strResp) {
        int i, SWCode, len;

        for (i = 0; i < cnt; i++) {
            mSWStatus = 1;
            if (strResp[i] == null)
                return mSWStatus;
            len = strResp[i].length();
            if (len < 4)
                return mSWStatus;
            byte[] temp = MyUtil.hexToBin(strResp[i].substring(len - 4, len));
            // Masking after the shift drops the sign extension of a negative byte such as 0x90,
            // keeping SWCode in 0..0xFFFF.
            SWCode = temp[0] << 8 & 0xff00;
            SWCode |= temp[1] & 0xff;
            mSWStatus = SWCode;
            if (mSWStatus != 0x9000)
                return mSWStatus;
        }
        return mSWStatus;
    }

    /**
     * Parses a response frame tagged 0x81 into cnt hex strings stored in strResult, returning
     * false on any malformed or truncated input. The outer length is skipped, not checked, against
     * the buffer. For example bytes 81 04 01 02 90 00 give strResult[0] = "9000". Entries after
     * the last item in the buffer stay null.
     */
    public static boolean decomposeTLV(String strReq, int cnt, String[] strResult) {
        byte[] buff;
        int i, j, DataLen, len, offset;
        // Resp holds the decoded length of each item.
        int[] Resp = new int[cnt];

        if (cnt == 0 || strReq == null)
            return false;

        buff = MyUtil.hexToBin(strReq);
        if (buff == null || buff.length < 2)
            return false;
        DataLen = buff.length;

        if (buff[0] != ((byte) 0x81))
            return false;
        // Length byte up to 128 is the length itself; 0x81 means one length byte follows; any
        // other value is taken as two following length bytes.
        if ((buff[1] & 0xFF) <= 128) {
            offset = 2;
        } else if ((buff[1] & 0xFF) == 0x81) {
            if (DataLen < 3)
                return false;
            i = buff[2];
            offset = 3;
        } else {
            if (DataLen < 4)
                return false;
            len = buff[2];
            len <<= 8;
            len &= 0xff00;
            len += buff[3];
            i = (len & 0xffff);
            offset = 4;
        }
        // Cleared first, so a false return can leave some entries null and others already filled.
        for (i = 0; i < cnt; i++)
            strResult[i] = null;

        for (i = 0; i < cnt; i++) {
            // skip the tag byte
            offset++;
            if (offset >= DataLen)
                return false;
            j = buff[offset];
            Resp[i] = j & 0xff;
            offset++;
            if (Resp[i] <= 128) {
                // single-byte length
            } else if (Resp[i] == 0x81) {
                if (offset >= DataLen)
                    return false;
                byte temp = buff[offset];
                Resp[i] = temp & 0xff;
                offset++;
            } else {
                // Two length bytes are needed, so offset+1 must still be inside the buffer.
                if (offset + 1 >= DataLen)
                    return false;
                byte temp = buff[offset];
                Resp[i] = (temp & 0xff);
                Resp[i] <<= 8;
                Resp[i] &= 0xff00;
                offset++;
                temp = buff[offset];
                Resp[i] += temp & 0xff;
                offset++;
            }

            // Guards against a stated length running past the end of the buffer before the hex
            // conversion reads it.
            if (Resp[i] > DataLen - offset)
                return false;
            strResult[i] = MyUtil.binToHex(buff, offset, Resp[i]);
            offset += Resp[i];
            // Reaching the end ends parsing early, even if fewer than cnt items were found, and
            // still returns true.
            if (offset >= buff.length)
                break;
        }

        return true;
    }

    /**
     * Builds a request frame: tag 0x80, total length, then for each command a tag numbered from 1,
     * its length and its bytes. For example one 7-byte command costs 7+2 = 9 data bytes, giving 11
     * bytes in all: 80 09 01 07 and then the 7 bytes. Returns null when the frame would exceed 384
     * bytes; a null entry in psamReq throws NullPointerException.
     */
    public static byte[] composeTLV(int cnt, String[] psamReq) {
        byte[] TlvReq, data;
        int i, len, DataLen, offset;
        int mlen[] = new int[cnt];

        DataLen = 0;
        for (i = 0; i < cnt; i++) {
            mlen[i] = psamReq[i].length();

            // Hex strings hold two characters per byte, so halving gives the byte count.
            mlen[i] >>= 1;

            // Per-item overhead matches changeLen: tag plus one length byte up to 128, plus 0x81
            // and one byte below 256, plus 0x82 and two bytes above.
            if (mlen[i] <= 128) {
                DataLen += mlen[i] + 2;
            } else if (mlen[i] < 256) {
                DataLen += mlen[i] + 3;
            } else {
                DataLen += mlen[i] + 4;
            }
        }

        if (DataLen <= 128) {
            len = DataLen + 2;
        } else if (DataLen < 256) {
            len = DataLen + 3;
        } else {
            len = DataLen + 4;
        }

        // The 384-byte cap also bounds DataLen and every mlen, so the later changeLen calls cannot
        // hit their null return.
        if (len > 384) {
            return null;
        }

        TlvReq = new byte[len];

        offset = 0;
        data = changeLen(DataLen);
        TlvReq[offset] = (byte) 0x80;
        offset++;
        System.arraycopy(data, 0, TlvReq, offset, data.length);
        offset += data.length;
        for (i = 0; i < cnt; i++) {
            TlvReq[offset] = (byte) (i + 1);
            offset++;
            data = changeLen(mlen[i]);
            System.arraycopy(data, 0, TlvReq, offset, data.length);
            offset += data.length;
            data = MyUtil.hexToBin(psamReq[i]);
            System.arraycopy(data, 0, TlvReq, offset, data.length);
            offset += data.length;
        }

        return TlvReq;
    }

    /**
     * Sends the cnt commands in strResult as one TLV frame to the ESAM (bSAM true) or the card,
     * then overwrites strResult with the replies. Returns 0 on success, -1 if the frame is too
     * large, and -2 for no reply or an unparseable reply. Area 1 uses GzProtocol; every other
     * flag, including 0, uses GdProtocol.
     */
    public static int cosCommand(boolean bSAM, int cnt, String[] strResult) {
        int rtr;
        // Reset so that a caller reading mSWStatus after a failure sees 1 rather than a stale
        // status from an earlier command.
        mSWStatus = 1;
        String cmdReq = null;
        byte[] psamReq = composeTLV(cnt, strResult);
        if (psamReq == null)
            return -1;

        if (mAreaFlag == 1) {
            if (bSAM) {
                cmdReq = GzProtocol.doEsamCommand(false, psamReq);
            } else {
                cmdReq = GzProtocol.doIccCommand(false, psamReq);
            }
        } else {
            if (bSAM) {
                cmdReq = GdProtocol.doEsamCommand(false, psamReq);
            } else {
                cmdReq = GdProtocol.doIccCommand(false, psamReq);
            }
        }
        if (cmdReq == null)
            return -2;

        // The replies' status words are not checked here; callers that need 0x9000 follow up with
        // judgeResp.
        rtr = decomposeTLV(cmdReq, cnt, strResult)?0:-2;

        return rtr;
    }

    public static int proCommand(int cnt, String[] strResult) {
        return cosCommand(false, cnt, strResult);
    }

    public static int samCommand(int cnt, String[] strResult) {
        return cosCommand(true, cnt, strResult);
    }


    /**
     * Same frame flow as cosCommand, but for MF1 commands, and without resetting mSWStatus.
     */
    public static int mf1Command(int cnt, String[] strResult) {
        boolean result;
        String cmdReq = null;
        byte[] psamReq = composeTLV(cnt, strResult);
        if (psamReq == null)
            return -1;

        if (mAreaFlag == 1)
            cmdReq = GzProtocol.doMF1Command(false, psamReq);
        else
            cmdReq = GdProtocol.doMF1Command(false, psamReq);

        if (cmdReq == null)
            return -2;
        result = decomposeTLV(cmdReq, cnt, strResult);
        if (result == false)
            return -2;

        return 0;
    }

    /**
     * Single-command wrapper that returns the full reply, status word included, only when that
     * status is 0x9000. Otherwise it returns null with the status left in mSWStatus.
     */
    public static String Gd_proCommand(String strCommand) {
        String str[] = new String[1];
        str[0] = strCommand;

        if (cosCommand(false, 1, str) != 0)
            return null;
        if (judgeResp(1, str) != 0x9000)
            return null;

        return str[0];
    }

    public static String Gd_samCommand(String strCommand) {
        String str[] = new String[1];
        str[0] = strCommand;

        if (cosCommand(true, 1, str) != 0)
            return null;
        if (judgeResp(1, str) != 0x9000)
            return null;

        return str[0];
    }

    /**
     * Sends through TyProtocol and demands status 0x9000. A null reply passes through as null with
     * mSWStatus left at 1.
     */
    public static String Ty_proCommand(String strCommand) {
        mSWStatus = 1;
        String str = TyProtocol.proCommand(strCommand);
        if (str != null) {
            int rtr = str.length();
            if (rtr < 4)
                return null;
            byte SW[] = MyUtil.hexToBin(str.substring(rtr - 4, rtr));
            mSWStatus = SW[0] << 8 & 0xff00;
            mSWStatus |= (SW[1] & 0xff);
            if (mSWStatus != 0x9000)
                return null;
        }

        return str;
    }

    public static String Ty_samCommand(String strCommand) {
        mSWStatus = 1;
        String str = TyProtocol.samCommand(strCommand);
        if (str != null) {
            int rtr = str.length();
            if (rtr < 4)
                return null;
            byte SW[] = MyUtil.hexToBin(str.substring(rtr - 4, rtr));
            mSWStatus = SW[0] << 8 & 0xff00;
            mSWStatus |= (SW[1] & 0xff);
            if (mSWStatus != 0x9000)
                return null;
        }

        return str;
    }

    /**
     * Unlike proCommand, returns the raw reply with no status-word check, so a non-0x9000 answer
     * still comes back as a string.
     */
    public static String proCommand1(String strCommand) {
        String str = null;
        if (mAreaFlag == 0)
            str = TyProtocol.proCommand(strCommand);
        else {
            String[] cmd = new String[1];
            cmd[0] = strCommand;
            if (cosCommand(false, 1, cmd) != 0)
                return null;
            str = cmd[0];
        }

        return str;
    }

    public static String samCommand1(String strCommand) {
        String str = null;

        if (mAreaFlag == 0)
            str = TyProtocol.samCommand(strCommand);
        else {
            String[] cmd = new String[1];
            cmd[0] = strCommand;
            if (cosCommand(true, 1, cmd) != 0)
                return null;
            str = cmd[0];
        }

        return str;
    }


    /**
     * Area 0 sends the raw bytes with command code 0x12 into a 384-byte buffer and hex-encodes the
     * reply length that TyProtocol reports. A length of 0 or less gives null. An empty or null
     * request returns null before any area check.
     */
    public static String doEsamCommand(boolean contactLess, byte[] cmdReq) {
        String cmdRsp = "";

        if (cmdReq == null || cmdReq.length == 0)
            return null;

        if (mAreaFlag == 0) {
            byte[] res = new byte[384];
            int resLen;

            resLen = TyProtocol.doCommand(contactLess, (byte) 0x12, cmdReq, cmdReq.length, res);
            if (resLen <= 0)
                return null;
            cmdRsp = MyUtil.binToHex(res, 0, resLen);
        } else if (mAreaFlag == 1)
            cmdRsp = GzProtocol.doEsamCommand(contactLess, cmdReq);
        else
            cmdRsp = GdProtocol.doEsamCommand(contactLess, cmdReq);

        return cmdRsp;
    }

    public static String doIccCommand(boolean contactLess, byte[] cmdReq) {
        String cmdRsp = "";

        if (cmdReq == null || cmdReq.length == 0)
            return null;

        if (mAreaFlag == 0) {
            byte[] res = new byte[384];
            // Same as doEsamCommand except for command code 0x13.
            int resLen = TyProtocol.doCommand(contactLess, (byte) 0x13, cmdReq, cmdReq.length, res);
            if (resLen <= 0)
                return null;
            cmdRsp = MyUtil.binToHex(res, 0, resLen);
        } else if (mAreaFlag == 1)
            cmdRsp = GzProtocol.doIccCommand(contactLess, cmdReq);
        else
            cmdRsp = GdProtocol.doIccCommand(contactLess, cmdReq);

        return cmdRsp;
    }

    /**
     * Area 0 uses TyProtocol directly; every other area goes through the TLV path in
     * Gd_proCommand, which itself picks Gz or Gd.
     */
    public static String proCommand(String strCommand) {
        return mAreaFlag == 0 ? Ty_proCommand(strCommand) : Gd_proCommand(strCommand);
    }

    public static String samCommand(String strCommand) {
        return mAreaFlag == 0 ? Ty_samCommand(strCommand) : Gd_samCommand(strCommand);
    }

    /**
     * Returns 0 when the ESAM answers with 0x9000, otherwise the status in mSWStatus, which is 1
     * when no usable reply came back.
     */
    public static int seTest() {
        String cmdRsp = null;

        cmdRsp = samCommand("00A40000023F00");
        if (cmdRsp == null)
            return mSWStatus;
        return 0;
    }

    /**
     * Area 0 treats the cardControl result as success; other areas count any non-null reset reply
     * as success without inspecting it.
     */
    public static boolean IccReset() {
        boolean result = false;

        if (mAreaFlag == 0)
            result = TyProtocol.cardControl((byte) 2, (byte) 0);
        else {
            byte[] str = mAreaFlag == 1 ? GzProtocol.doIccReset() : GdProtocol.doIccReset();
            if (str != null)
                result = true;
        }

        return result;
    }


    /**
     * Resets the contactless card and fills CpuCard from the reply; init() runs first so stale
     * values never survive a failure. Area 0 returns false. Byte 6 selects the case: if masking
     * with 0x24 gives 0x20 it is a CPU card, if bit 0x04 is clear it is not; if bit 0x04 is set,
     * true is returned with only the init() values. The UID is result[7] bytes starting at index
     * 8.
     */
    public static boolean PiccReset(CpuCardInfo CpuCard) {
        CpuCard.init();

        if (mAreaFlag == 0)
            return false;
        byte[] result = mAreaFlag == 1 ? GzProtocol.doPiccReset() : GdProtocol.doPiccReset();
        if (result == null)
            return false;
        if ((result[6] & 0x24) == 0x20) {
            CpuCard.CpuCard = true;
            CpuCard.Uid = MyUtil.binToHex(result, 8, result[7]);
        } else if ((result[6] & 0x04) == 0) {
            CpuCard.CpuCard = false;
            CpuCard.Uid = MyUtil.binToHex(result, 8, result[7]);
        }

        return true;
    }

    /**
     * Builds an authentication frame: 0xC1, KeyIndex, the last four UID bytes, Block, then key
     * bytes. Success needs a reply echoing 0xC1 with 0 in its second byte. The UID must hold at
     * least four bytes and the key enough bytes, or arraycopy throws.
     */
    public static boolean MF1Auth(byte KeyIndex, String Uid, int Block, String key) {
        String[] cmd = new String[1];

        if (mAreaFlag == 0)
            return false;
        byte[] temp = new byte[13];
        temp[0] = (byte) 0xc1;
        temp[1] = KeyIndex;
        byte[] uid = MyUtil.hexToBin(Uid);
        if (uid == null)
            return false;
        System.arraycopy(uid, uid.length - 4, temp, 2, 4);
        temp[6] = (byte) Block;
        byte[] keyData = MyUtil.hexToBin(key);
        if (keyData == null)
            return false;
        // High bit of KeyIndex set means a single key byte is sent, giving an 8-byte frame;
        // otherwise six, giving 13.
        int cnt = (KeyIndex & 0x80) != 0 ? 1 : 6;
        System.arraycopy(keyData, 0, temp, 7, cnt);
        cnt += 7;

        cmd[0] = MyUtil.binToHex(temp, 0, cnt);
        if (mf1Command(1, cmd) != 0)
            return false;

        temp = MyUtil.hexToBin(cmd[0]);
        if (temp == null || temp.length < 2)
            return false;
        if (temp[0] != (byte) 0xc1)
            return false;
        if (temp[1] != 0)
            return false;

        return true;
    }

    /**
     * Reads from the absolute block found by MF1getBlockNo and returns the reply hex after its
     * first two bytes. It returns null for area 0, a bad sector or block, or a reply not starting
     * with C2 00.
     */
    public static String MF1ReadData(int SecNo, int BlkNo, int Len) {
        String rtr = null;
        String[] cmd = new String[1];

        if (mAreaFlag == 0)
            return null;

        byte[] temp = new byte[3];
        BlkNo = MF1getBlockNo(SecNo, BlkNo);
        if (BlkNo < 0)
            return null;
        temp[0] = (byte) 0xc2;
        temp[1] = (byte) BlkNo;
        temp[2] = (byte) Len;

        cmd[0] = MyUtil.binToHex(temp, 0, 3);
        if (mf1Command(1, cmd) != 0)
            return null;

        temp = MyUtil.hexToBin(cmd[0]);
        if (temp == null || temp.length < 2)
            return null;
        if (temp[0] != (byte) 0xc2)
            return null;
        if (temp[1] != 0)
            return null;
        // Skipping four hex characters drops the echoed command byte and the result byte.
        rtr = cmd[0].substring(4);

        return rtr;
    }

    /**
     * Writes strData's bytes after 0xC3 and the absolute block number; any length is passed
     * through unchecked, and success needs a reply of C3 00.
     */
    public static boolean MF1WriteData(int SecNo, int BlkNo, String strData) {
        String[] cmd = new String[1];

        if (mAreaFlag == 0)
            return false;
        BlkNo = MF1getBlockNo(SecNo, BlkNo);
        if (BlkNo < 0)
            return false;
        byte[] temp = MyUtil.hexToBin(strData);
        if (temp == null)
            return false;

        byte[] data = new byte[temp.length + 2];
        data[0] = (byte) 0xc3;
        data[1] = (byte) BlkNo;
        System.arraycopy(temp, 0, data, 2, temp.length);

        cmd[0] = MyUtil.binToHex(data, 0, data.length);
        if (mf1Command(1, cmd) != 0)
            return false;

        data = MyUtil.hexToBin(cmd[0]);
        if (data == null || data.length < 2)
            return false;
        if (data[0] != (byte) 0xc3)
            return false;
        if (data[1] != 0)
            return false;

        return true;
    }

    /**
     * Both source and destination blocks are converted to absolute numbers within the same sector.
     * The 4-byte value comes from MyUtil.intToBytes, so its byte order is whatever that helper
     * produces.
     */
    public static boolean MF1ValueOperate(byte Oper, int SecNo, int SrcBlock, int DesBlock, int Len) {
        String[] cmd = new String[1];

        if (mAreaFlag == 0)
            return false;
        byte[] temp = new byte[8];
        int BlkNo = MF1getBlockNo(SecNo, SrcBlock);
        if (BlkNo < 0)
            return false;
        DesBlock = MF1getBlockNo(SecNo, DesBlock);
        if (DesBlock < 0)
            return false;

        temp[0] = (byte) 0xc4;
        temp[1] = Oper;
        temp[2] = (byte) BlkNo;
        System.arraycopy(MyUtil.intToBytes(Len), 0, temp, 3, 4);
        temp[7] = (byte) DesBlock;

        cmd[0] = MyUtil.binToHex(temp, 0, temp.length);
        if (mf1Command(1, cmd) != 0)
            return false;

        temp = MyUtil.hexToBin(cmd[0]);
        if (temp == null || temp.length < 2)
            return false;
        if (temp[0] != (byte) 0xc4)
            return false;
        if (temp[1] != 0)
            return false;

        return true;
    }

    /**
     * Block is sent as given, without the MF1getBlockNo conversion the other MF1 routines use. The
     * key must hold at least six bytes or arraycopy throws.
     */
    public static boolean MF1WriteKey(byte KeyIndex, int Block, String key) {
        String[] cmd = new String[1];

        if (mAreaFlag == 0)
            return false;
        byte[] temp = new byte[9];
        temp[0] = (byte) 0xc5;
        temp[1] = KeyIndex;
        temp[2] = (byte) Block;
        byte[] keyData = MyUtil.hexToBin(key);
        if (keyData == null)
            return false;
        System.arraycopy(keyData, 0, temp, 3, 6);

        cmd[0] = MyUtil.binToHex(temp, 0, temp.length);
        if (mf1Command(1, cmd) != 0)
            return false;

        temp = MyUtil.hexToBin(cmd[0]);
        if (temp == null || temp.length < 2)
            return false;
        if (temp[0] != (byte) 0xc5)
            return false;
        if (temp[1] != 0)
            return false;


        return true;
    }


    /**
     * Fills CpuCardInfoRecord from a file read and a balance read. Returns 0 on success, 1 if
     * IccReset fails, or the failing command's status in mSWStatus.
     */
    public static int ReadCpuCard(CpuCardInfo CpuCardInfoRecord) {
        if(true != IccReset())
            return 1;

        String str=BleApi.proCommand("00A40000021001");
        if(str==null)
            return mSWStatus;

        str=BleApi.proCommand("00B095002B");
        if(str==null)
            return mSWStatus;
        byte[] temp=MyUtil.hexToBin(str);
        // Byte offsets map to hex offsets times two, so substring(16,18) is byte 8. The reply must
        // hold at least 86 hex characters, or the substrings throw.
        CpuCardInfoRecord.Provider=MyUtil.byteToString(temp,0,8);
        CpuCardInfoRecord.LicencePlateNumber=MyUtil.byteToString(temp,28,12);
        CpuCardInfoRecord.CardType=str.substring(16,18);
        CpuCardInfoRecord.CardVersion=str.substring(18,20);
        CpuCardInfoRecord.CardID=str.substring(20,40);
        CpuCardInfoRecord.SignedDate=str.substring(40,48);
        CpuCardInfoRecord.ExpiredDate=str.substring(48,56);
        CpuCardInfoRecord.UserType=str.substring(80,82);
        // Bit 0x40 of byte 9 chooses the layout: set means plate colour at byte 41 and model at
        // byte 42; clear means colour at byte 42 and model fixed at "00".
        if((temp[9]&0x40)==0x40) {
            CpuCardInfoRecord.PlateColor = str.substring(82, 84);
            CpuCardInfoRecord.VehicleModel = str.substring(84, 86);
        }
        else {
            CpuCardInfoRecord.PlateColor = str.substring(84, 86);
            CpuCardInfoRecord.VehicleModel = "00";
        }

        str=BleApi.proCommand("805C000204");
        if(str==null)
            return mSWStatus;

        temp=MyUtil.hexToBin(str);
        // Balance is the first four bytes of the reply decoded by MyUtil.bigBytesToInt; the
        // trailing status word is ignored.
        CpuCardInfoRecord.Money=MyUtil.bigBytesToInt(temp,4);
        CpuCardInfoRecord.Balance=""+CpuCardInfoRecord.Money;
        CpuCardInfoRecord.CpuCard=true;

        return 0;
    }


    //圈存获取Mac1
    public static String loadCreditGetMac1(int amount, String strDate, String password, String psseq, String keyIndex) {
        MyUtil.writeLog("loadCreditGetMac1 start");
        String strResponse = "";
        if (true != IccReset()) {
            logErr("creditGetResponse: IccReset != true");
            return strResponse;
        }

        String str = BleApi.proCommand("00A40000021001");
        if (str == null) {
            logErr("readCardTransactionRecord: command=" + "00A40000021001" + ", mSWStatus=" + mSWStatus);
            return strResponse;
        }

        // Amount is encoded as 4 bytes, 8 hex characters, by MyUtil.bigIntToBytes.
        byte[] bytes = MyUtil.bigIntToBytes(amount);
        String hexAmount = MyUtil.binToHex(bytes, 0, 4);

        // The length byte is "0" plus a decimal byte count, so it stays two characters only for
        // PINs of at most 9 bytes. For example "123456" gives "03".
        str = "0" + (password.length() / 2);
        String cmd = "00200000" + str + password;//密码
        str = BleApi.proCommand(cmd);
        if (str == null) {
            logErr("creditGetResponse: pin command=" + cmd);
            return strResponse;
        }

        String cmd1 = "805000" + psseq + "0B" + keyIndex + hexAmount + strDate + "10";
        str = BleApi.proCommand(cmd1);
        if (str == null) {
            return strResponse;
        }
        strResponse = str;
        MyUtil.writeLog("loadCreditGetMac1 end");

        return strResponse;
    }

    //圈存写卡
    public static String loadCreditWriteCard(String mac2) {
        MyUtil.writeLog("loadCreditWriteCard start");
        String cmd = "805200000B" + mac2;
        String str = BleApi.proCommand(cmd);
        if (str == null) {
            logErr("creditExecuteWrite: command=" + cmd);
            return "";
        }
        String sTAC = str.substring(0, 8);

        System.out.println("creditExecuteWrite: sTAC=" + sTAC);
        MyUtil.writeLog("loadCreditWriteCard end");
        System.out.println("圈存成功");

        return sTAC;
    }

    /**
     * Clears the list, then reads records from number 1 upward after reset, select and PIN check.
     * It returns -3 for a missing PIN, -1 for a reset failure, and mSWStatus for a select or PIN
     * failure.
     */
    public static int readCardTransactionRecord(String password, int maxCount, List<CardTransactionRecord> CardTransactionRecordList) {
        String str = "";
        byte[] bytes = null;
        CardTransactionRecordList.clear();
        if (password == null || password.length() == 0) {
            logErr("readCardTransactionRecord: input pinCode is null");
            return -3;
        }

        if (true != IccReset()) {
            logErr("readCardTransactionRecord: IccReset != true");
            return -1;
        }

        str = BleApi.proCommand("00A40000021001");
        if (str == null) {
            logErr("readCardTransactionRecord: command=" + "00A40000021001" + ", mSWStatus=" + mSWStatus);
            return mSWStatus;
        }


        str = "0" + (password.length() / 2);
        String cmd = "00200000" + str + password;//密码
        str = BleApi.proCommand(cmd);
        if (str == null) {
            logErr("readCardTransactionRecord: pin command=" + cmd + ", mSWStatus=" + mSWStatus);
            return mSWStatus;
        }

        boolean blResult = false;
        int r = 0;
        // Stops on the first unparseable record, or after maxCount records; maxCount of 0 or less
        // still reads one. A failed read also ends the loop but returns 0, keeping the records
        // already collected.
        do {
            r++;
            bytes = MyUtil.intToBytes(r);
            // The record number comes from the first byte MyUtil.intToBytes produces for r.
            cmd = "00B2" + MyUtil.binToHex(bytes, 0, 1) + "C400";
            str = BleApi.proCommand(cmd);
            if (str == null) {
                logErr("readCardTransactionRecord: command=" + cmd + ", mSWStatus=" + mSWStatus);
                return 0;
            }
            CardTransactionRecord record = new CardTransactionRecord();
            blResult = record.parseFromString(str);
            if (blResult)
                CardTransactionRecordList.add(record);
            if (!blResult || maxCount <= 0 || r >= maxCount)
                break;
        } while (true);

        return 0;

    }

    //readcard
    public static int readCardConsumeRecord(int maxCount, List<CardConsumeRecord> CardConsumeRecordList) {
        String str = "";
        byte[] bytes = null;
        CardConsumeRecordList.clear();

        if (true != IccReset()) {
            logErr("readCardConsumeRecord: IccReset != true");
            return -1;
        }

        str = BleApi.proCommand("00A40000021001");
        if (str == null) {
            logErr("readCardConsumeRecord: command=" + "00A40000021001" + ", mSWStatus=" + mSWStatus);
            return -2;
        }

        boolean blResult;
        int r = 0;
        do {
            r++;
            bytes = MyUtil.intToBytes(r);
            String cmd = "00B2" + MyUtil.binToHex(bytes, 0, 1) + "CC00";
            str = BleApi.proCommand(cmd);
            if (str == null) {
                logErr("readCardConsumeRecord: command=" + cmd + ", mSWStatus=" + mSWStatus);
                return 0;
            }
            CardConsumeRecord record = new CardConsumeRecord();
            blResult = record.parseFromString(str);
            if (blResult)
                CardConsumeRecordList.add(record);
            if (!blResult || maxCount <= 0 || r >= maxCount)
                break;
        } while (true);

        return 0;

    }


    //readcard
    public static int readCardOwnerRecord(String strPwd, CardOwner CardOwnerRecord) {

        if (true != IccReset())
            return 1;

        String str = BleApi.proCommand("00A40000023F00");
        if (str == null)
            return mSWStatus;

        str = BleApi.proCommand("00B0960037");
        if (str == null)
            return mSWStatus;

        CardOwnerRecord.parseFromString(str);
        CardOwnerRecord.printData();
        return 0;
    }


    /**
     * Runs a full load locally with KeyData. Returns 0 on success, 1 if the reset fails, a status
     * word if a command fails, 19 if the session key cannot be derived, and 20 for a MAC that
     * fails or does not match.
     */
    public static int CreditForLoad(int amount, String KeyData, String psseq) {
        if (true != IccReset())
            return 1;

        String str = BleApi.proCommand("00A40000021001");
        if (str == null)
            return mSWStatus;

        byte[] bytes = MyUtil.bigIntToBytes(amount);
        String hexAmount = MyUtil.binToHex(bytes, 0, 4);

        str = BleApi.proCommand("0020000003123456");//验证密码
        if (str == null)
            return mSWStatus;

        String cmd1 = "805000020B01" + hexAmount + psseq + "10";
        str = BleApi.proCommand(cmd1);
        if (str == null)
            return mSWStatus;

        // The initialise reply is split by hex position: bytes 0-3, 4-5, 6, 7, 8-11 and 12-15. It
        // must hold at least 32 hex characters.
        String RND = str.substring(0, 8);
        String Seq = str.substring(8, 12);
        String sTAC = str.substring(12, 14);
        String sUKMark = str.substring(14, 16);

        String sMac1 = str.substring(16, 24);
        String sMac2_1 = str.substring(24, 32);

        // Session key input is bytes 8-11 and 4-5 of the reply plus "8000", encrypted with
        // KeyData.
        String sTmp = sMac1 + Seq + "8000";
        String szKey = DES.TripleDes((byte) 0x00, (byte) 0x00, sTmp, KeyData);
        if (szKey == null)
            return 19;

        String szIn = "";
        String sMac_1 = "";
        szIn = RND + hexAmount + "02" + psseq;
        // Recomputes over the random, amount, "02" and the sequence string; a mismatch with reply
        // bytes 12-15 aborts before anything is written to the card.
        sMac_1 = DES.CalcSingleMac(szKey, "0000000000000000", szIn);
        if (sMac_1 == null)
            return 20;
        if (!sMac2_1.equals(sMac_1.substring(0, 8)))
            return 20;

        String Str_Date = MyUtil.getDate();
        // The second MAC covers amount, "02", the sequence string and the current date; its first
        // 8 hex characters follow the date in the write command.
        szIn = hexAmount + "02" + psseq + Str_Date;
        String szMac = DES.CalcSingleMac(szKey, "0000000000000000", szIn);
        if (szMac == null)
            return 20;

        str = "805200000B" + Str_Date + szMac.substring(0, 8);
        str = BleApi.proCommand(str);
        if (str == null)
            return mSWStatus;

        System.out.println("圈存成功");
        return 0;
    }


    /**
     * Same return codes as CreditForLoad, for a purchase: initialise, derive a session key, send
     * the debit with a MAC, then verify the MAC the card returns.
     */
    public static int Purchase(int amount, String strKey, String psseq) {
        if (true != IccReset())
            return 1;

        String str = BleApi.proCommand("00A40000021001");
        if (str == null)
            return mSWStatus;

        byte[] bytes = MyUtil.bigIntToBytes(amount);
        String strHex = MyUtil.binToHex(bytes, 0, 4);

        str = BleApi.proCommand("0020000003123456");//验证密码
        if (str == null)
            return mSWStatus;

        str = BleApi.proCommand("805001020B01" + strHex + psseq);
        if (str == null)
            return mSWStatus;

        String RND = str.substring(0, 8);
        String Seq = str.substring(8, 12);
        String strProvider = str.substring(12, 18);
        String sTAC = str.substring(18, 20);
        String sUKMark = str.substring(20, 22);
        String sMac1 = str.substring(22, 30);
        // Prefixing "0000" and cutting four characters gives Seq back, so sTmp is sMac1 + Seq +
        // Seq. For example Seq "0012" gives sInit "00000012", whose substring(4) is "0012".
        String sInit = "0000" + Seq;
        String sTmp = sMac1 + Seq + sInit.substring(4);
        String QQQ = DES.TripleDes((byte) 0x00, (byte) 0x00, sTmp, strKey);
        if (QQQ == null)
            return 19;

        String Str_Date = MyUtil.getDate();
        String szIn = strHex + "06" + psseq + Str_Date;
        String szMac = DES.CalcSingleMac(QQQ, "0000000000000000", szIn);
        if (szMac == null)
            return 20;
        String cmd1 = "805401000F" + sInit + Str_Date + szMac.substring(0, 8) + "08";
        str = BleApi.proCommand(cmd1);
        if (str == null)
            return mSWStatus;

        // The debit reply's first 8 hex characters replace strProvider. The next 8 must equal the
        // first 8 of a MAC computed over the amount alone.
        strProvider = str.substring(0, 8);
        String pszMac1 = str.substring(8, 16);
        String sTmp1 = strHex;
        String szMac2 = DES.CalcSingleMac(QQQ, "0000000000000000", sTmp1);
        if (szMac2 == null)
            return 20;

        if (!pszMac1.equals(szMac2.substring(0, 8)))
            return 20;

        System.out.println("消费成功");
        return 0;
    }


    /**
     * A null card ID, or the one fixed ID, returns the fixed default string. Otherwise the ID from
     * its fifth character onward is diversified with DES.DesDiversify. A non-null ID shorter than
     * 4 characters throws.
     */
    public static String genCreditKey(String strCardId) {
        String sKey = "YOUR_MASTER_KEY";
        if (strCardId == null || strCardId.equals("00001400000000000030"))
            //圈存
            return "YOUR_DEFAULT_CREDIT_KEY";
        else {
            String szin = strCardId.substring(4, strCardId.length());
            String szKey = sKey;
            String szOut = DES.DesDiversify(szin, szKey);
            return szOut;
        }
    }

    /**
     * Same as genCreditKey with a different default string, and it also prints the diversification
     * input.
     */
    public static String genPurchaseKey(String strCardId) {
        String sKey = "YOUR_MASTER_KEY";
        if (strCardId == null || strCardId.equals("00001400000000000030"))
            return "YOUR_DEFAULT_PURCHASE_KEY";
        else {
            String szin = strCardId.substring(4, strCardId.length());
            String szKey = sKey;
            String szOut = DES.DesDiversify(szin, szKey);
            System.out.println("szIn=" + szin);
            return szOut;
        }
    }


    private static String getTTI(String strCardId, String operateStr) {
        //  帐户标识(TTI):消费过程固定为 06，圈存过程固定为 02
        return operateStr.equals("CreditForLoad")? "02": operateStr.equals("Purchase")? "06":"00";
    }

    /**
     * Checks MAC1 and builds the date plus MAC2 for a load, using a session key from Random +
     * SessionNumber + "8000" under E18Key1. Returns an empty string on any failure. The result is
     * the date followed by 8 hex characters, matching what loadCreditWriteCard expects.
     */
    public static String FormDataMac2(String DateSeq,
                                      String E18Key1,
                                      String PseId,
                                      String strCardId,
                                      String sAmount,
                                      String Random,
                                      String Balance,
                                      String mac1,
                                      String SessionNumber){
        String sKey = E18Key1;

        String sInData;
        String szSingleKey;
        sInData = Random + SessionNumber + "8000";
        szSingleKey = DES.TripleDes((byte) 0x00, (byte) 0x00, sInData, sKey);
        if (szSingleKey == null) {
            logErr("CreditForLoad: sKey=" + sKey);
            logErr("CreditForLoad: sInData=" + sInData);
            logErr("CreditForLoad: szSingleKey=" + szSingleKey);
            return "";
        }

        // The card ID is not used by getTTI; passing "CreditForLoad" fixes the type to "02".
        String TransactionType = getTTI(strCardId, "CreditForLoad");
        sInData = Balance + sAmount + TransactionType + PseId;
        String szMac = DES.CalcSingleMac(szSingleKey, "0000000000000000", sInData);
        if (szMac == null) {
            logErr("CreditForLoad: mac1 error, sInData=" + sInData);
            return "";
        }

        // MAC1 covers balance, amount, type and terminal ID; only its first 8 hex characters are
        // compared with mac1.
        if (!mac1.equals(szMac.substring(0, 8))) {
            logErr("CreditForLoad: mac1 error");
            logErr("CreditForLoad: sMac1=" + mac1);
            logErr("CreditForLoad: sMac=" + szMac);
            return "";
        }

        String Str_Date = MyUtil.getDate();
        sInData = sAmount + TransactionType + PseId + Str_Date;
        szMac = DES.CalcSingleMac(szSingleKey, "0000000000000000", sInData);
        if (szMac == null) {
            logErr("CreditForLoad: mac2 error, sInData=" + sInData);
            return "";
        }
        return Str_Date+szMac.substring(0, 8);

    }

    /**
     * The body is empty, so every logErr call in this class produces no output.
     */
    private static void logErr(String str){
        
    }
    private static void logOut(String str){
        
    }

    /**
     * Maps a sector and block to an absolute block number. Sectors 0-31 have 4 blocks and sectors
     * 32-39 have 16 starting at block 128. For example sector 5 block 2 gives 22, and sector 33
     * block 3 gives 16+128+3 = 147. Out-of-range input returns -1.
     */
    private static int MF1getBlockNo(int Sec, int Block) {
        int rtr;
        if (Sec < 0 || Block < 0)
            return -1;
        if (Sec < 32) {
            if (Block >= 4)
                return -1;
            rtr = Sec * 4 + Block;
        } else if (Sec < 40) {
            if (Block >= 16)
                return -1;
            rtr = (Sec - 32) * 16 + 128 + Block;
        } else
            return -1;

        return rtr;
    }

    /**
     * Encodes a TLV length the way composeTLV counts it: one byte up to 128, 0x81 plus one byte
     * below 256, 0x82 plus two big-endian bytes above. For example 300 gives 82 01 2C. It returns
     * null above 384.
     */
    private static byte[] changeLen(int DataLen) {
        byte[] len;
        if (DataLen > 384)
            return null;

        if (DataLen <= 128) {
            len = new byte[1];
            len[0] = ((byte) DataLen);
        } else if (DataLen < 256) {
            len = new byte[2];
            len[0] = ((byte) 0x81);
            len[1] = ((byte) DataLen);
        } else {
            len = new byte[3];
            len[0] = ((byte) 0x82);
            len[1] = ((byte) ((DataLen >> 8) & 0xff));
            len[2] = ((byte) (DataLen & 0xff));
        }

        return len;
    }
}
