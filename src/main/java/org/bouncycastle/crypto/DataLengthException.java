package org.bouncycastle.crypto;

/**
 * 指示加密状态错误
 */
public class DataLengthException
    extends RuntimeCryptoException
{
    /**
     * 构造器.
     */
    public DataLengthException()
    {
    }

    /**
     * 构造器，带相关的信息，用于向用户提供详细的错误.
     *
     * @参数message 解释问题所在的字符串
     */
    public DataLengthException(String message)
    {
        // Unchecked, because RuntimeCryptoException extends RuntimeException, so callers need not
        // declare it.
        super(message);
    }
}
