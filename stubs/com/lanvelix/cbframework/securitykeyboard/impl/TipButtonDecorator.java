// Stand-in for the payment SDK's TipButtonDecorator: holds the key tip popup.
package com.lanvelix.cbframework.securitykeyboard.impl;

import android.widget.PopupWindow;

class TipButtonDecorator {

	PopupWindow popup;
}
