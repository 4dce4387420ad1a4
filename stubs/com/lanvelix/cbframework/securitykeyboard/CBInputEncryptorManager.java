// Stand-in for the payment SDK's CBInputEncryptorManager: takes the keyboard input encryptor (not used).
package com.lanvelix.cbframework.securitykeyboard;

import com.lanvelix.cyberpay.assist.ui.custom.CyberInputEncryptor;

public class CBInputEncryptorManager {

	public static void registEncryptor(String name, CyberInputEncryptor encryptor) {
	}
}
