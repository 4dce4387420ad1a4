/*
 * Declares one method accepting a byte array, a start offset and a length.
 */
package org.bouncycastle.crypto;

/**
 * 接收字节数组数据的接口.
 */
public interface k
{

    void a(
        byte[]        in,
        int           inOff,
        int           len);
}
