/*
 * Builds ISO 7816 command APDUs as byte arrays, each a CLA, INS, P1, P2 header followed by a
 * length byte and any data.
 */
package com.alnero.etc.activity.quancun.ACR38;

import java.nio.ByteBuffer;

public class Command {

    public static byte[] getselectByIDCmd(byte... id) {
        ByteBuffer buffer = ByteBuffer.allocate(id.length + 5);
        buffer.put((byte) 0).put((byte) 0xA4).put((byte) 0x00).put((byte) 0x00).put((byte) id.length)
                .put(id);
        return buffer.array();
    }

    public static byte[] getReadBalanceCmd() {
        return new byte[] { (byte) 0x80, (byte) 0x5C, 0x00, (byte) 0x02, (byte) 0x04 };
    }

    private static final byte[] PIN = new byte[] { (byte) 0x88, (byte) 0x88, (byte) 0x88 };

    public static byte[] getverifyPINCmd() {
        ByteBuffer buffer = ByteBuffer.allocate(PIN.length + 5);
        buffer.put(new byte[] { 0x00, 0x20, 0x00, 0x00, (byte) PIN.length })
                .put(PIN);
        return buffer.array();
    }

    /**
     * Returns the second status byte; after a 61xx status it gives the byte count for GET
     * RESPONSE, e.g. 0x61 0x1E gives 30.
     */
    public static int getLe61(byte[] i) {
        return i[1];
    }

    public static byte[] getBinaryCmd(int shortFileIdentifier, int le) {
        // P1 with its top bit set carries a short file identifier in the low five bits, e.g.
        // identifier 0x15 gives 0x95.
        byte m = (byte) ((shortFileIdentifier & 0x1F) | 0x80);
        return new byte[] {0x00, (byte) 0xB0, m, 0x00, (byte) le};
    }

    public static byte[] getReadRecordCmd(int shortFileIdentifier, int recordNumber, int le) {
        // P2 holds the identifier in bits 8 to 4, and 0x04 marks P1 as a record number, e.g.
        // identifier 3 gives 0x1C.
        byte p2 = (byte) ((shortFileIdentifier << 3) | 0x04);
        return new byte[] {0x00, (byte) 0xB2, (byte) recordNumber, p2, (byte) le};
    }

    public static byte[] getResponseCmd(int Le) {
        return new byte[] { 0x00, (byte) 0xC0, 0x00, 0x00, (byte) Le };
    }
}
