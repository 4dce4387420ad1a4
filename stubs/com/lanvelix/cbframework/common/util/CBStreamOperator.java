// Replacement of the payment SDK's CBStreamOperator: closes a stream quietly.
package com.lanvelix.cbframework.common.util;

import java.io.IOException;
import java.io.OutputStream;

public class CBStreamOperator {

	public static void close(OutputStream out) {
		if (out == null) {
			return;
		}
		try {
			out.close();
		} catch (IOException e) {
		}
	}
}
