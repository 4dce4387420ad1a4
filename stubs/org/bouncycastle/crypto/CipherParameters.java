// Replacement of Bouncy Castle's CipherParameters (the marker type of cipher parameters), beside the project's own
// BlockCipher and CryptoException: bcprov-jdk18on is not used, as it carries second copies of those two.
package org.bouncycastle.crypto;

public interface CipherParameters {
}
