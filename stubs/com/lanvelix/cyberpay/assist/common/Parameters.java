// Stand-in for the payment SDK's Parameters: the payment callback and the saved timeout.
package com.lanvelix.cyberpay.assist.common;

import com.lanvelix.cyberpay.assist.main.CyberPayListener;

public class Parameters {

	public static CyberPayListener mCyberPayListener;

	public static String timeout;
}
