// Stand-in for the payment SDK's CBCommunicationHelper: takes the bank-server timeout (nothing is sent).
package com.lanvelix.cbframework.communication;

public class CBCommunicationHelper {

	public static void setTimeout(int timeout) {
	}
}
