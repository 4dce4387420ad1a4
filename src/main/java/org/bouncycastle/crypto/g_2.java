package org.bouncycastle.crypto;

/**
 * 对数据进行累积计算并输出结果的接口
 */
public interface g_2
{
    /**
     * 返回算法名称
     */
    public String getAlgorithmName();

    /**
     * 返回输出结果的长度 (以字节为单位).
     */
    public int b();

    /**
     * 重置实现类
     */
    public void reset();
    
    /**
     * @方法 添加一个字节数组.
     *
      * @参数in 输入一个字节数组.
     */
    public void update(
        byte[]        in,
        int           inOff,
        int           len);

    /**
     * Compute the final stage, writing the output to the out
     * parameter.
     *
     * @param out 结果将输出的字节数组.
     * @param outOff 在字节数组中的偏移量.
     * @返回值：返回输出数组的长度
     */
    public int doFinal(
        byte[]  out,
        int     outOff);
    
}
