package org.bouncycastle.crypto;

/**
 * 错误的密码状态.
 */
public class RuntimeCryptoException
    extends RuntimeException
{
    /**
     * 构造器.
     */
    public RuntimeCryptoException()
    {
    }

    /**
     * 构造器与相关的信息,用于向用户提供详细的错误.
     *
     * @参数message 解释问题所在的字符串
     */
    public RuntimeCryptoException(String message)
    {
        // Unchecked, because it extends RuntimeException, and DataLengthException and
        // OutputLengthException inherit this.
        super(message);
    }
}
