// Stand-in for the payment SDK's CyberInputEncryptor: the keyboard input encryptor (no keyboard here).
package com.lanvelix.cyberpay.assist.ui.custom;

public enum CyberInputEncryptor {

	INSTANCE
}
