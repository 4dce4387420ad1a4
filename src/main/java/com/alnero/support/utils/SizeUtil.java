/*
 * Formats a byte count as text in B, Kb, M or G, stepping by 1024 and showing one decimal digit
 * for the larger units.
 */
package com.alnero.support.utils;

import java.text.DecimalFormat;

/**
 * 获取磁盘大小的显示格式
 */
public class SizeUtil {

	/**
	 * 获取文件的大小 并显示成K M G单位
	 */
	public static String getSizeWithKMG(float imagesize) {
		DecimalFormat df = new DecimalFormat(".0");
		float kb = imagesize / 1024;
		float M = imagesize / (1024 * 1024);
		float G = imagesize / (1024 * 1024 * 1024);

		// For example, 1536 gives kb = 1.5 and "1.5Kb", while 500 gives "500.0B" because the float
		// is joined to the text as it is.
		if (imagesize < 1024)
			return imagesize + "B";
		else if (kb >= 1 && kb < 1024)
			return df.format(kb) + "Kb";
		else if (M >= 1 && M < 1024)
			return df.format(M) + "M";
		else if (G >= 1)
			return df.format(G) + "G";
		return "";
	}
}
