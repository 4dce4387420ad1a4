/*
 * Generates random key bytes. init must run first, because generateKey reads the random source and
 * byte length that init stores.
 */
package org.bouncycastle.crypto;

import java.security.SecureRandom;

/**
 * 通用密钥生成器.所有必要的关键是由这个类生成
 */
public class CipherKeyGenerator
{
    protected SecureRandom  random;
    // 密钥的字节长度（由位数向上取整换算）
    protected int           strength;
    
    /**
     *参数param：生成密码参数，密钥生成参数
     */
    public void init(
        KeyGenerationParameters param)
    {
        this.random = param.getRandom();
        // For example, a strength of 128 bits gives 135 / 8 = 16 bytes, and 129 bits gives 17.
        this.strength = (param.getStrength() + 7) / 8;
    }

    /**
     *返回值：返回密钥密钥字节
     */
    public byte[] generateKey()
    {
        byte[] tmp = new byte[strength];

        random.nextBytes(tmp);

        return tmp;
    }
}
