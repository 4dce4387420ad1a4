/*
 * Wraps the JCE DES and triple-DES ciphers behind hex-string inputs and outputs. Each public
 * method decodes its hex and checks lengths, then goes through crypt. crypt picks single or triple
 * DES from the key length and expands 16-byte keys. It uses ECB when no IV is given and CBC
 * otherwise, and returns any failure as null.
 */
package com.android.recharge;

import com.lannovio.bluetooth.manage.MyUtil;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBOC 风格的 DES/3DES 运算，输入输出均为十六进制字符串；参数有误时返回 null
 */
public class DES {

	/**
	 * 用 8/16/24 字节密钥对数据做 DES/3DES 运算，数据须为 8 字节的整数倍
	 * @param mode 0: 加密，其他: 解密
	 * @param chain 0: ECB，其他: CBC（初始值全 0）
	 */
	public static String TripleDes(byte mode, byte chain, String dataHex, String keyHex) {
		byte[] data = MyUtil.hexToBin(dataHex);
		if (data == null || data.length % 8 != 0)
			return null;
		byte[] out = crypt(mode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, keyHex,
				chain == 0 ? null : new byte[8], data);
		return out == null ? null : MyUtil.binToHex(out, 0, out.length);
	}

	/**
	 * 单倍长密钥 MAC：数据补 80 00..至 8 字节整数倍，以 ivHex 为初始值做 DES-CBC，取最后一块
	 */
	public static String CalcSingleMac(String keyHex, String ivHex, String dataHex) {
		byte[] key = MyUtil.hexToBin(keyHex);
		byte[] iv = MyUtil.hexToBin(ivHex);
		// Null or empty data becomes zero bytes, which still pads to one full block, 80 00 00 00
		// 00 00 00 00.
		byte[] data = dataHex == null || dataHex.length() == 0 ? new byte[0] : MyUtil.hexToBin(dataHex);
		if (key == null || key.length != 8 || iv == null || iv.length != 8 || data == null)
			return null;
		// Always grows by at least one byte to leave room for the 0x80 marker: 5 bytes pad to 8,
		// and 8 bytes pad to 16. copyOf fills the rest with zeros.
		byte[] padded = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
		padded[data.length] = (byte) 0x80;
		byte[] out = crypt(Cipher.ENCRYPT_MODE, keyHex, iv, padded);
		// Only the final CBC block is the MAC, so the last 8 bytes of the output are returned.
		return out == null ? null : MyUtil.binToHex(out, out.length - 8, 8);
	}

	/**
	 * 密钥分散：左半 = 3DES(key, in)，右半 = 3DES(key, ~in)，in 为 8 字节
	 */
	public static String DesDiversify(String inHex, String keyHex) {
		byte[] in = MyUtil.hexToBin(inHex);
		if (in == null || in.length != 8)
			return null;
		byte[] not = new byte[8];
		for (int i = 0; i < 8; i++)
			not[i] = (byte) ~in[i];
		byte[] left = crypt(Cipher.ENCRYPT_MODE, keyHex, null, in);
		byte[] right = crypt(Cipher.ENCRYPT_MODE, keyHex, null, not);
		if (left == null || right == null)
			return null;
		return MyUtil.binToHex(left, 0, 8) + MyUtil.binToHex(right, 0, 8);
	}

	private static byte[] crypt(int opmode, String keyHex, byte[] iv, byte[] data) {
		byte[] key = MyUtil.hexToBin(keyHex);
		if (key == null || (key.length != 8 && key.length != 16 && key.length != 24))
			return null;
		try {
			String alg = key.length == 8 ? "DES" : "DESede";
			if (key.length == 16) {
				// A 16-byte key K1|K2 is stretched to K1|K2|K1, since DESede takes 24 bytes; the
				// arraycopy puts bytes 0 to 7 into 16 to 23.
				key = Arrays.copyOf(key, 24);
				System.arraycopy(key, 0, key, 16, 8);
			}
			Cipher cipher = Cipher.getInstance(alg + (iv == null ? "/ECB/NoPadding" : "/CBC/NoPadding"));
			if (iv == null)
				cipher.init(opmode, new SecretKeySpec(key, alg));
			else
				cipher.init(opmode, new SecretKeySpec(key, alg), new IvParameterSpec(iv));
			// With NoPadding, doFinal rejects data that is not a multiple of 8 bytes, and the
			// catch turns that into null.
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}
}
