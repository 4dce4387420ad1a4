// Stand-in for the ACS ACR35 audio jack reader. Without a card on it (AudioJackReader.card, none unless one is put there) no reader is attached:
// reset, power-on and transmit are answered at once by a failed Result (a code outside the reader's own, "Error communicating with reader").
// With a card, reset completes, power-on gives the card's ATR and transmit its response APDU. Power-off is refused.
package com.acs.audiojack;

import android.media.AudioManager;

public class AudioJackReader {
	private static final int ERROR_NO_READER = 1;

	/** A contactless card: its ATR, and the response APDU (data + SW1 SW2) to each command APDU. */
	public interface Card {
		byte[] getAtr();

		byte[] transmit(byte[] apdu);
	}

	/** The card on the reader, or null: no reader attached. */
	public static Card card;

	private OnResultAvailableListener resultListener;
	private OnPiccAtrAvailableListener atrListener;
	private OnPiccResponseApduAvailableListener responseListener;

	public AudioJackReader(AudioManager audioManager, boolean autoStart) {
	}

	public void start() {
	}

	public void stop() {
	}

	public void setMute(boolean mute) {
	}

	public void reset(OnResetCompleteListener listener) {
		if (card != null)
			listener.onResetComplete(this);
		else
			noReader();
	}

	public boolean piccPowerOn(int timeout, int cardType) {
		if (card != null && atrListener != null)
			atrListener.onPiccAtrAvailable(this, card.getAtr());
		else
			noReader();
		return true;
	}

	public boolean piccPowerOff() {
		return false;
	}

	public boolean piccTransmit(int timeout, byte[] commandApdu) {
		if (card != null && responseListener != null)
			responseListener.onPiccResponseApduAvailable(this, card.transmit(commandApdu));
		else
			noReader();
		return true;
	}

	private void noReader() {
		if (resultListener != null)
			resultListener.onResultAvailable(this, new Result(ERROR_NO_READER));
	}

	public void setOnPiccAtrAvailableListener(OnPiccAtrAvailableListener listener) {
		atrListener = listener;
	}

	public void setOnPiccResponseApduAvailableListener(OnPiccResponseApduAvailableListener listener) {
		responseListener = listener;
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
