// Stand-in for the ACS ACR35 audio jack reader: no reader is ever attached, so reset, power-on and transmit are answered at once by a failed Result
// (a code outside the reader's own, "Error communicating with reader"), and power-off is refused.
package com.acs.audiojack;

import android.media.AudioManager;

public class AudioJackReader {
	private static final int ERROR_NO_READER = 1;

	private OnResultAvailableListener resultListener;

	public AudioJackReader(AudioManager audioManager, boolean autoStart) {
	}

	public void start() {
	}

	public void stop() {
	}

	public void setMute(boolean mute) {
	}

	public void reset(OnResetCompleteListener listener) {
		noReader();
	}

	public boolean piccPowerOn(int timeout, int cardType) {
		noReader();
		return true;
	}

	public boolean piccPowerOff() {
		return false;
	}

	public boolean piccTransmit(int timeout, byte[] commandApdu) {
		noReader();
		return true;
	}

	private void noReader() {
		if (resultListener != null)
			resultListener.onResultAvailable(this, new Result(ERROR_NO_READER));
	}

	// no reader: no ATR or response APDU ever arrives
	public void setOnPiccAtrAvailableListener(OnPiccAtrAvailableListener listener) {
	}

	public void setOnPiccResponseApduAvailableListener(OnPiccResponseApduAvailableListener listener) {
	}

	public void setOnResultAvailableListener(OnResultAvailableListener listener) {
		resultListener = listener;
	}

	public interface OnResetCompleteListener {
		void onResetComplete(AudioJackReader reader);
	}

	public interface OnPiccAtrAvailableListener {
		void onPiccAtrAvailable(AudioJackReader reader, byte[] atr);
	}

	public interface OnPiccResponseApduAvailableListener {
		void onPiccResponseApduAvailable(AudioJackReader reader, byte[] responseApdu);
	}

	public interface OnResultAvailableListener {
		void onResultAvailable(AudioJackReader reader, Result result);
	}
}
