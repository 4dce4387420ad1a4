/*
 * Checked exception for cryptographic failures. getCause is overridden to return this class's own
 * cause field instead of the cause Throwable keeps.
 */
package org.bouncycastle.crypto;

/**
 * 以表明一种密码错误条件的状态
 */
public class CryptoException
    extends Exception
{
    private Throwable   cause;

    /**
     * 构造器.
     */
    public CryptoException()
    {
    }

    /**
     * 构造器，带相关的信息，用于向用户提供详细的错误.
     *
     * @参数message 解释问题所在的字符串
     */
    public CryptoException(String message)
    {
        super(message);
    }

    /**
     * 返回原始的异常错误
     *
     * @导致一个异常
     */
    @Override
    public Throwable getCause()
    {
        return cause;
    }
}
