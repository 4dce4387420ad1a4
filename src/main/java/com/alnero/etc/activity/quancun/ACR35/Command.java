/*
 * Builds command APDU byte arrays for the card, such as select by file identifier, PIN
 * verification, load initialization and credit, each assembled in a ByteBuffer.
 */
package com.alnero.etc.activity.quancun.ACR35;

import com.alnero.etc.activity.quancun.QuanCunHelper;

import java.nio.ByteBuffer;

public class Command {
    // PIN field for the verify command
    public static final byte[] PIN = { (byte) 0x88, (byte) 0x88, (byte) 0x88 };

    /**
     * 获取 取ID卡指令
     *
     * @param file_name
     * @return
     */
    public static byte[] getselectByIDCmd(byte... file_name) {
        // Size is five header bytes, the identifier and one trailing byte; e.g. a two-byte
        // identifier gives 8 bytes: 00 A4 00 00 02 id1 id2 00.
        ByteBuffer bb = ByteBuffer.allocate(file_name.length + 6);
        return bb.put((byte) 0x00).put((byte) 0xA4).put((byte) 0x00)
                .put((byte) 0x00).put((byte) file_name.length).put(file_name)
                .put((byte) 0x00).array();
    }

    /**
     * 获取 读取余额的指令
     *
     * @return
     */
    public static byte[] getReadBalanceCmd() {
        return new byte[] {};
    }

    /**
     * 获取 验证用户PIN的指令
     *
     * @return
     */
    public static byte[] getverifyPINCmd() {
        // array() returns the whole 8-byte backing array, so positions never written stay 0.
        ByteBuffer bb = ByteBuffer.allocate(PIN.length + 5);
        return bb.put(new byte[] {}).put(PIN).array();
    }

    /**
     * 获取初始化 圈存 过程
     *
     * @param DI
     * @param amount
     * @return
     */
    public static byte[] getCmd(byte[] DI, byte[] amount) {
        // Always returns all 17 allocated bytes, whatever the lengths of DI and amount.
        ByteBuffer bb = ByteBuffer.allocate(17);
        return bb.put(new byte[] {})
                .put((byte) 0x01).put(DI).put(amount).put((byte) 0x10).array();
    }

    /**
     * 电子现金圈存
     *
     * @param DI
     * @return
     */
    public static byte[] getWriteCardCmd(byte[] DI, String t9F21) {
        byte[] prefix = new byte[] {};
        byte[] _t9F21 = QuanCunHelper.toByteArray(t9F21);
        // Sized exactly for prefix, DI, the bytes parsed from the hex text t9F21 and the 0x08
        // trailer.
        ByteBuffer bb = ByteBuffer.allocate(prefix.length + DI.length
                + _t9F21.length + 1);
        bb.put(prefix).put(DI).put(_t9F21).put((byte) 0x08);
        return bb.array();
    }

    /**
     * 获取 读取二进制数据的 指令
     *
     * @param index
     * @return
     */
    public static byte[] getBinaryCmd(int index) {
        return new byte[] {};
    }

    /**
     * 获取 读取记录的指令
     *
     * @return
     */
    public static byte[] getReadRecordCmd(int n, int index) {
        return new byte[] {};
    }
}
