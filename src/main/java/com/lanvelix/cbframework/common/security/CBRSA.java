/*
 * Wraps JCA RSA operations: modulus-sized block encryption and decryption, key pair generation,
 * rebuilding keys from modulus and exponent or from Base64 PKCS#8 and X.509 bytes, and signing or
 * verifying byte arrays and streams. A static block tries to put BouncyCastle first in the
 * provider list so later getInstance calls prefer it. Failures inside the try blocks become
 * CBException with code MPCM033, except in the verify methods, which return false.
 */
package com.lanvelix.cbframework.common.security;

import com.lanvelix.cbframework.common.exception.CBException;
import com.lanvelix.cbframework.common.util.CBBase64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class CBRSA {

	/** 加密、解密算法/加密模式/填充方式 **/
	public static final String RSA = "RSA/ECB/NoPadding";

	/** 签名、验签算法 **/
	public static final String MD5withRSA = "MD5withRSA";

	/** 签名、验签算法 **/
	public static final String SHA1withRSA = "SHA1withRSA";

	static {
		// Loaded by name through reflection, so no compile-time dependency is needed; any failure
		// is swallowed and the existing provider order stays.
		try {
			// 新的安全处理类添加到安全策略列表的第一位
			Security.insertProviderAt((Provider) Class.forName(
					"org.bouncycastle.jce.provider.BouncyCastleProvider")
					.newInstance(), 1);
		} catch (Exception e) {
			// 加载失败时忽略
		}
	}

	public static byte[] decrypt(RSAKey rsaKey, byte[] message)
			throws CBException {
		try {
			Cipher cipher = Cipher.getInstance(RSA);
			cipher.init(Cipher.DECRYPT_MODE, (Key) rsaKey);

			// Block size is the modulus length in bytes: a 1024-bit key gives 128, so a 256-byte
			// message is decrypted as two 128-byte blocks whose outputs are concatenated, and
			// anything shorter than one block goes to doFinal whole.
			int bitCount = rsaKey.getModulus().bitLength();
			if ((message.length / (bitCount / 8)) > 0) {
				ByteArrayOutputStream blockBufferOutputStream = new ByteArrayOutputStream();
				for (int i = 0; i < (message.length / (bitCount / 8)); i++) {
					byte[] doFinal = cipher.doFinal(message, i * (bitCount / 8), bitCount / 8);

					blockBufferOutputStream.write(doFinal);
				}
				message = blockBufferOutputStream.toByteArray();
			} else {
				message = cipher.doFinal(message);
			}
			return message;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CBException(e, "MPCM033");
		}
	}

	public static byte[] encrypt(RSAKey rsaKey, byte[] message)
			throws CBException {
		try {
			Cipher cipher = Cipher.getInstance(RSA);
			cipher.init(Cipher.ENCRYPT_MODE, (Key) rsaKey);

			int bitCount = rsaKey.getModulus().bitLength();

			// Same block size as decrypt; with NoPadding each doFinal output is one modulus-length
			// block.
			if ((message.length / (bitCount / 8)) > 0) {
				ByteArrayOutputStream blockBufferOutputStream = new ByteArrayOutputStream();
				for (int i = 0; i < (message.length / (bitCount / 8)); i++) {
					blockBufferOutputStream.write(cipher.doFinal(message, i
							* (bitCount / 8), bitCount / 8));
				}
				// A 300-byte message with 128-byte blocks is encrypted at offsets 0 and 128, then
				// the last 44 bytes from offset 256 as a third block.
				if ((message.length % (bitCount / 8)) != 0) {
					blockBufferOutputStream.write(cipher.doFinal(message,
							message.length - message.length
									% (bitCount / 8), message.length
									% (bitCount / 8)));
				}
				message = blockBufferOutputStream.toByteArray();
			} else {
				message = cipher.doFinal(message);
			}
			return message;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CBException(e, "MPCM033");
		}
	}

	public static KeyPair generateKeyPair(int keyLength) throws CBException {
		try {
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
			// keyLength is the modulus size in bits; a fresh SecureRandom drives generation.
			keyPairGenerator.initialize(keyLength, new SecureRandom());
			KeyPair generateKeyPair = keyPairGenerator.generateKeyPair();
			return generateKeyPair;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CBException(e, "MPCM033");
		}
	}

	public static RSAPrivateKey generateRSAPrivateKey(BigInteger modulus,
			BigInteger privateExponent) throws CBException {
		try {
			RSAPrivateKeySpec rsaPrivateKeySpec = new RSAPrivateKeySpec(
					modulus, privateExponent);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return (RSAPrivateKey) keyFactory
					.generatePrivate(rsaPrivateKeySpec);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CBException(e, "MPCM033");
		}
	}

	public static RSAPublicKey generateRSAPublicKey(BigInteger modulus,
			BigInteger publicExponent) throws CBException {
		try {
			RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus,
					publicExponent);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return (RSAPublicKey) keyFactory
					.generatePublic(rsaPublicKeySpec);
		} catch (Exception e) {
			throw new CBException(e, "MPCM033");
		}
	}

	public static RSAPrivateKey getRSAPrivateKey(String privateKeyBase64String)
			throws CBException {
		try {

			// Input is Base64 text of a PKCS#8 DER encoding, turned into bytes with the platform
			// default charset before decoding.
			PKCS8EncodedKeySpec KeySpec = new PKCS8EncodedKeySpec(
					CBBase64.decode(privateKeyBase64String.getBytes()));
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return (RSAPrivateKey) keyFactory.generatePrivate(KeySpec);
		} catch (Exception e) {
			throw new CBException(e, "MPCM033");
		}
	}

	public static RSAPublicKey getRSAPublicKey(String publicKeyBase64String)
			throws CBException {
		try {
			// Expects Base64 of an X.509 SubjectPublicKeyInfo encoding, the usual exported public
			// key format.
			X509EncodedKeySpec bobPubKeySpec = new X509EncodedKeySpec(
					CBBase64.decode(publicKeyBase64String.getBytes()));
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return (RSAPublicKey) keyFactory.generatePublic(bobPubKeySpec);
		} catch (Exception e) {
			throw new CBException(e, "MPCM033");
		}
	}

	/**
	 * 获取公钥
	 * 
	 * @param privateKey
	 *            CRT形式的RSA私钥
	 * @return RSAPublicKey 公钥
	 * @throws CBException
	 */
	public static RSAPublicKey getRSAPublicKey(RSAPrivateKey privateKey)
			throws CBException {
		// Needs a CRT private key, since only RSAPrivateCrtKey exposes the public exponent; the
		// cast is outside any try, so another key type raises ClassCastException rather than
		// CBException. Each BigInteger is rebuilt from its two's-complement bytes, giving an equal
		// value.
		return generateRSAPublicKey(new BigInteger(privateKey.getModulus()
				.toByteArray()), new BigInteger(((RSAPrivateCrtKey) privateKey)
				.getPublicExponent().toByteArray()));
	}

	public static byte[] signature(String signatureAlgorithm, byte[] message,
			PrivateKey privateKey) throws CBException {
		try {
			// signatureAlgorithm is a JCA name such as the MD5withRSA or SHA1withRSA constants
			// above.
			Signature signature = Signature.getInstance(signatureAlgorithm);
			signature.initSign(privateKey);
			signature.update(message);
			return signature.sign();
		} catch (Exception e) {
			throw new CBException(e, "MPCM033");
		}
	}

	public static byte[] signatureIs(String signatureAlgorithm,
			InputStream messageInputStream, PrivateKey privateKey)
			throws CBException {
		try {
			Signature signature = Signature.getInstance(signatureAlgorithm);
			signature.initSign(privateKey);

			// Reads 1024-byte chunks until read returns -1, feeding only the bytes actually read;
			// the stream is left open for the caller.
			byte[] buffer = new byte[1024];
			int length;
			while ((length = messageInputStream.read(buffer)) != -1) {
				signature.update(buffer, 0, length);
			}
			return signature.sign();
		} catch (Exception e) {
			throw new CBException(e, "MPCM033");
		}
	}

	public static boolean verify(String signatureAlgorithm, byte[] message,
			byte[] sigBytes, PublicKey publicKey) {
		try {
			Signature signature = Signature.getInstance(signatureAlgorithm);
			signature.initVerify(publicKey);
			signature.update(message);
			// Any exception, such as a wrong key type or malformed signature, yields false, so
			// callers cannot tell an error from a mismatch.
			return signature.verify(sigBytes);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean verifyIs(String signatureAlgorithm,
			InputStream messageInputStream, byte[] sigBytes, PublicKey publicKey) {
		try {
			Signature signature = Signature.getInstance(signatureAlgorithm);
			signature.initVerify(publicKey);

			byte[] buffer = new byte[1024];
			int length;
			// Same chunked reading as signatureIs, so the whole stream is hashed before the check.
			while ((length = messageInputStream.read(buffer)) != -1) {
				signature.update(buffer, 0, length);
			}
			return signature.verify(sigBytes);
		} catch (Exception e) {
			return false;
		}
	}

}
