package org.bouncycastle.crypto;

/**
 *从块密码的实现类.可以是普通，或基于反馈模式。
 */
public interface BlockCipher
{
    /**
     * 初始化加密类.
     *
     * @param forEncryption true,如果是用于加密操作,false,否则.
     * @param params 用到的必要的（key，初始向量等参数）.
     */
    public void init(
        boolean             forEncryption,
        CipherParameters    params);

    /**
     * 返回密码块大小.
     *
     * @返回值：块密码的大小（in bytes).
     */
    public int getBlockSize();

    /**
     * 加/解密 一个单独的块.
     *
     * @param in 含输入的字节数组.
     * @param inOff 开始输入的数据偏移.
     * @param out 容纳输出的数组.
     * @param outOff 输出数据的开始偏移.
     *
     *其返回值：如果没有错误作用返回加密或者解密结果的长度。
     */
    public int processBlock(
        byte[] in,
        int  inOff,
        byte[] out,
        int  outOff);

    /**
     * 重置这个加密类，以一个适合的状态准备下一次加密或解密数据使用.
     *
     */
    public void reset();
}
