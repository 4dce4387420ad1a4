package org.bouncycastle.crypto;

/**
 * Has only a message constructor, so every instance is built with a message.
 */
public class l
        extends f_2
{
    public l(String msg)
    {
        super(msg);
    }
}
