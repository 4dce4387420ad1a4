package org.bouncycastle.crypto;

/**
 * 指示加密状态错误
 */
public class f_2
    extends m
{
    /**
     * 构造器.
     */
    public f_2()
    {
    }

    /**
     * 构造器，带相关的信息，用于向用户提供详细的错误.
     *
     * @参数message 解释问题所在的字符串
     */
    public f_2(String message)
    {
        // Unchecked, because m extends RuntimeException, so callers need not declare it.
        super(message);
    }
}
