/*
 * Generates a 1024-bit RSA pair, reloads both keys from Base64 text, and checks that CBRSA
 * encrypts a 256-byte message in blocks and decrypts it back.
 */
package com.lanvelix.cbframework.common.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Under Robolectric, as on a phone, the platform providers serve RSA; bcprov stays the last provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CBRSATest {

	@Test
	public void keysFromBase64EncryptAndDecryptBlockByBlock() throws Exception {
		KeyPair pair = CBRSA.generateKeyPair(1024);
		// The public key goes through the MIME encoder, which breaks lines, so getRSAPublicKey has
		// to accept wrapped Base64.
		RSAPublicKey publicKey = CBRSA.getRSAPublicKey(Base64.getMimeEncoder().encodeToString(pair.getPublic().getEncoded()));
		RSAPrivateKey privateKey = CBRSA.getRSAPrivateKey(Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
		byte[] message = new byte[256];
		Arrays.fill(message, (byte) 0x31);

		byte[] encrypted = CBRSA.encrypt(publicKey, message);

		// With a 1024-bit key each encrypted block is 128 bytes, so 256 bytes of output means two
		// blocks.
		assertEquals(256, encrypted.length);
		assertFalse(Arrays.equals(Arrays.copyOf(message, 128), Arrays.copyOf(encrypted, 128)));
		assertArrayEquals(message, CBRSA.decrypt(privateKey, encrypted));
	}
}
