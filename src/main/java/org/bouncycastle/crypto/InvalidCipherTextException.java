/*
 * Checked CryptoException subtype for unacceptable cipher text; both constructors simply pass
 * through to the superclass.
 */
package org.bouncycastle.crypto;

/**
 * 有关密码材料的违法信息
 */
public class InvalidCipherTextException
        extends CryptoException
{
    /**
     * 构造器.
     */
    public InvalidCipherTextException()
    {
    }
    
    /**
     * 构造器，带相关的信息，用于向用户提供详细的错误.
     *
     * @param 表示问题所在的字符串
     */
    public InvalidCipherTextException(String message)
    {
        super(message);
    }
    
}
