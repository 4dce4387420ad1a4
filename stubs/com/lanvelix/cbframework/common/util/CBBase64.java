// Replacement of the payment SDK's CBBase64: Base64 decoding (line breaks and spaces allowed).
package com.lanvelix.cbframework.common.util;

import android.util.Base64;

public class CBBase64 {

	public static byte[] decode(byte[] data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
