// Stand-in for the payment SDK's CyberHandshakeDataProvider: the bank session handshake data (no session here).
package com.lanvelix.cyberpay.assist.ui.custom;

public class CyberHandshakeDataProvider {
}
