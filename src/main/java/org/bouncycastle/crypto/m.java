package org.bouncycastle.crypto;

/**
 * 错误的密码状态.
 */
public class m
    extends RuntimeException
{
    /**
     * 构造器.
     */
    public m()
    {
    }

    /**
     * 构造器与相关的信息,用于向用户提供详细的错误.
     *
     * @参数message 解释问题所在的字符串
     */
    public m(String message)
    {
        // Unchecked, because it extends RuntimeException, and f_2 and l inherit this.
        super(message);
    }
}
