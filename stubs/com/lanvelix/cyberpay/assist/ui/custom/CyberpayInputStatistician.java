// Stand-in for the payment SDK's CyberpayInputStatistician: the keyboard input statistics (no keyboard here).
package com.lanvelix.cyberpay.assist.ui.custom;

public class CyberpayInputStatistician {
}
