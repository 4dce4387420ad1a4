// Replacement of the payment SDK's CBFileOperator: opens a file for reading.
package com.lanvelix.cbframework.common.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CBFileOperator {

	public static InputStream getFileStream(String path) throws IOException {
		return new FileInputStream(path);
	}
}
