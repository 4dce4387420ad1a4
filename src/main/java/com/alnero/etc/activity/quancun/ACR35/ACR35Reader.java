/*
 * Wraps an audio-jack contactless reader so callers can reset it, power a card on or off and send
 * APDUs, each answered through one OnACR35CallListener. Each public call first needs the music
 * stream at maximum volume; below that it shows a dialog and returns. Power and transmit work runs
 * on a new thread, which queues the reader request and then blocks on mResponseEvent. It stays
 * blocked until one of the reader's callback listeners sets a ready flag and notifies, or until 10
 * seconds pass. A timeout reissues the same request up to five times through the shared
 * retryCount, while reader results and queue errors go to the handler as text.
 */
package com.alnero.etc.activity.quancun.ACR35;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import com.acs.audiojack.AudioJackReader;
import com.acs.audiojack.Result;

public class ACR35Reader {
    private AudioJackReader mReader;

    /**
     * Last Result delivered by the reader's result callback; read only while mResultReady is set.
     */
    private Result mResult;

    /**
     * The ready flags below are set by reader callbacks under mResponseEvent and cleared by worker
     * threads before each request and after each wait.
     */
    private boolean mResultReady;
    /**
     * Replaced on every reset, power-on and transmit call, so the most recent caller receives all
     * later results, including those raised from the result callback.
     */
    private OnACR35CallListener callListener;

    private boolean mPiccAtrReady;
    private byte[] mPiccAtr;
    private boolean mPiccResponseApduReady;
    private byte[] mPiccResponseApdu;
    /**
     * Monitor that guards every ready flag and response buffer; worker threads wait on it and the
     * reader callbacks notify it.
     */
    private Object mResponseEvent = new Object();

    private int mPiccTimeout = 3;

    private int mPiccCardType;
    private Context mContext;

    private AudioManager mAudioManager;
    private Handler handler = null;

    public ACR35Reader(final AudioManager audioManager,
                       final AudioJackReader audioJackReader,
                       final Context context, Handler handler) {
        super();
        this.mAudioManager = audioManager;
        this.mReader = audioJackReader;
        this.mContext = context;
        this.handler = handler;
        // Listeners must be registered before any request, because responses reach this class only
        // through them.
        init();
    }

    public void init() {
        byte[] bs_PiccCardType = new byte[1];
        toByteArray("", bs_PiccCardType);
        // Masking with 0xff keeps the byte unsigned, e.g. 0x8F becomes 143 instead of -113.
        mPiccCardType = bs_PiccCardType[0] & 0xff;

        mReader.setOnPiccAtrAvailableListener(new OnPiccAtrAvailableListener());
        mReader.setOnPiccResponseApduAvailableListener(new OnPiccResponseApduAvailableListener());
        mReader.setOnResultAvailableListener(new OnResultAvailableListener());

    }

    public void piccReset(OnACR35CallListener callListener) {
        this.callListener = callListener;
        // The type code picks what the volume dialog's button redoes: 1 reset, 3 transmit; 2 and 4
        // only dismiss it.
        if (!checkResetVolume(1)) {
            return;
        }
        // Reset has no worker thread or wait; OnResetCompleteListener is its only completion
        // signal.
        mReader.reset(new OnResetCompleteListener());
    }

    public void piccPowerOn(OnACR35CallListener callListener) {
        this.callListener = callListener;
        if (!checkResetVolume(2)) {
            return;
        }
        new Thread(new PowerOn()).start();
    }

    /**
     * Shared by power-on, power-off and transmit retries and set back to 0 only when the
     * five-retry limit is hit, so a count left by one operation carries into the next.
     */
    int retryCount;

    public void piccPowerOff() {
        if (!checkResetVolume(4)) {
            return;
        }
        new Thread(new PowerOff()).start();
    }

    /**
     * Last APDU given to transmit, kept so a timeout or the volume dialog can send it again.
     */
    byte[] cmd;

    public void transmit(byte[] apdu, OnACR35CallListener callListener) {
        this.callListener = callListener;
        // Stored before the volume check so the dialog's retry has a command to resend.
        this.cmd = apdu;
        if (!checkResetVolume(3)) {
            return;
        }
        new Thread(new Transmit(apdu)).start();
    }

    private class PowerOn implements Runnable {

        @Override
        public void run() {
            // Flags are cleared before the request so only a callback arriving after this point
            // can end the wait.
            mPiccAtrReady = false;
            mResultReady = false;

            // A false return skips the wait entirely and reports through showRequestQueueError.
            if (!mReader.piccPowerOn(mPiccTimeout, mPiccCardType)) {
                showRequestQueueError();
            } else {
                handlePiccAtr();
            }
            // Sent after success, failure or a retry alike, as what=1 with no obj.
            handler.sendEmptyMessage(1);

        }

    }

    private class PowerOff implements Runnable {

        @Override
        public void run() {
            // Power-off is answered only by a Result, so that is the only flag reset here.
            mResultReady = false;

            if (!mReader.piccPowerOff()) {
                showRequestQueueError();
            } else {
                showResult();
            }
            handler.sendEmptyMessage(1);
        }

    }

    private class Transmit implements Runnable {

        byte[] commandApdu;

        public Transmit(byte[] commandApdu) {
            this.commandApdu = commandApdu;
        }

        @Override
        public void run() {
            mPiccResponseApduReady = false;
            mResultReady = false;
            if (!mReader.piccTransmit(mPiccTimeout, commandApdu)) {
                showRequestQueueError();
            } else {
                showPiccResponseApdu();
            }

            handler.sendEmptyMessage(1);

        }
    }

    // Convert a string containing a hexadecimal number to a byte array
    private int toByteArray(String hexString, byte[] byteArray) {
        char ch;
        int index, value;
        boolean high = true;

        index = 0;

        for (int i = 0; i < hexString.length(); i++) {
            // Get a character
            ch = hexString.charAt(i);

            if ((ch >= '0') && (ch <= '9')) {
                value = ch - '0';
            } else if ((ch >= 'A') && (ch <= 'F')) {
                value = ch - 'A' + 10;
            } else if ((ch >= 'a') && (ch <= 'f')) {
                value = ch - 'a' + 10;
            } else {
                value = -1;
            }

            if (value >= 0) {
                if (high) {
                    byteArray[index] = (byte) (value << 4);
                } else {
                    // OR-ing in the low nibble completes the byte started by the previous digit,
                    // and only then does index advance.
                    byteArray[index] |= (byte) value;

                    index += 1;
                }

                high = !high;
            }

            if (index >= byteArray.length) {
                break;
            }
        }

        return index;
    }

    /**
     * Waits for an ATR or a Result and routes it: ATR goes to the listener with status 0, a Result
     * goes to the handler as error text, and a timeout calls piccPowerOn again until retryCount
     * reaches 5, after which status 5 with null is reported.
     */
    private void handlePiccAtr() {
        synchronized (mResponseEvent) {
            // A callback may fire before this thread takes the lock; checking first avoids waiting
            // 10 s for a notify that already happened.
            if (!mPiccAtrReady && !mResultReady) {
                try {
                    // wait releases the monitor so callbacks can set the flags; it returns on
                    // notifyAll or after 10000 ms, and an interrupt is treated like a timeout.
                    mResponseEvent.wait(10000);
                } catch (InterruptedException e) {

                }
            }

            if (mPiccAtrReady) {
                callListener.onResult(0, mPiccAtr);
            } else if (mResultReady) {
                sendHandler(toErrorCodeString(mResult.getErrorCode()));
            } else {
                if (retryCount < 5) {
                    // This starts a fresh worker thread after another volume check; the current
                    // thread still clears the flags and ends.
                    piccPowerOn(callListener);
                    retryCount++;
                } else {
                    retryCount = 0;
                    callListener.onResult(5, null);
                }
            }

            mPiccAtrReady = false;
            mResultReady = false;
        }

    }

    /**
     * Same wait-and-route pattern as handlePiccAtr, but for a response APDU; on timeout it resends
     * cmd through transmit.
     */
    private void showPiccResponseApdu() {
        synchronized (mResponseEvent) {
            if (!mPiccResponseApduReady && !mResultReady) {
                try {
                    mResponseEvent.wait(10000);
                } catch (InterruptedException e) {
                }
            }
            if (mPiccResponseApduReady) {
                callListener.onResult(0, mPiccResponseApdu);
            } else if (mResultReady) {
                sendHandler(toErrorCodeString(mResult.getErrorCode()));
            } else {
                if (retryCount < 5) {
                    transmit(cmd, callListener);
                    retryCount++;
                } else {
                    retryCount = 0;
                    callListener.onResult(5, null);
                }

            }
            mPiccResponseApduReady = false;
            mResultReady = false;
        }
    }

    // 文字提示框
    private void showMessageDialog(final int type, final String title, final String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        alertDialogBuilder.setMessage(message).setTitle(title).setPositiveButton("", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (type) {
                    case 1:
                        // The reset waits 5 s on the handler's thread, not inside the click.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                piccReset(callListener);
                            }
                        }, 5000);
                        break;
                    case 3:
                        transmit(cmd, callListener);
                        break;
                }

            }
        });

        // Retries reach here from reader threads, so the dialog is shown on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                alertDialogBuilder.show();
            }
        });
    }

    // 检查是够调整到最大音量
    private boolean checkResetVolume(int type) {
        boolean bool = true;

        int currentVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if (currentVol < maxVol) {
            showMessageDialog(type, "", "请将音量调到最大音量");
            bool = false;
        }
        return bool;
    }

    private void showRequestQueueError() {
        sendHandler("");
    }


    /**
     * Waits only for a Result; on a timeout it reissues piccPowerOff until retryCount reaches 5,
     * after which it resets the counter and reports nothing. Returns whether a Result arrived.
     */
    private boolean showResult() {

        boolean bool = true;

        synchronized (mResponseEvent) {
            if (!mResultReady) {
                try {
                    mResponseEvent.wait(10000);
                } catch (InterruptedException e) {

                }
            }

            bool = mResultReady;

            if (mResultReady) {
                sendHandler(toErrorCodeString(mResult.getErrorCode()));
            } else if (retryCount < 5) {
                piccPowerOff();
                retryCount++;
            } else {
                retryCount = 0;
            }

            mResultReady = false;
            return bool;
        }
    }

    // Convert an error code to an error code string
    private String toErrorCodeString(int errorCode) {
        String errorCodeString;

        switch (errorCode) {
            case 0:
                errorCodeString = "The operation completed successfully.";
                break;

            case 255:
                errorCodeString = "The command is invalid.";
                break;

            case 254:
                errorCodeString = "The parameter is invalid.";
                break;

            case 253:
                errorCodeString = "The checksum is invalid.";
                break;

            case 252:
                errorCodeString = "The start byte is invalid.";
                break;

            case 251:
                errorCodeString = "The error is unknown.";
                break;

            case 246:
                errorCodeString = "No card in PICC slot.";
                break;

            case 247:
                errorCodeString = "The verification is failed.";
                break;

            case 249:
                errorCodeString = "The DUKPT data is corrupted.";
                break;

            case 250:
                errorCodeString = "The DUKPT operation is ceased.";
                break;

            case 248:
                errorCodeString = "The flash data is corrupted.";
                break;

            default:
                errorCodeString = "Error communicating with reader.";
                break;
        }

        return errorCodeString;
    }

    // AudioJackReader callback classes

    private class OnResetCompleteListener implements
            AudioJackReader.OnResetCompleteListener {

        @Override
        public void onResetComplete(AudioJackReader audioJackReader) {
            callListener.onResult(0, null);
        }

    }

    private class OnPiccAtrAvailableListener implements
            AudioJackReader.OnPiccAtrAvailableListener {

        @Override
        public void onPiccAtrAvailable(AudioJackReader audioJackReader,
                                       byte[] piccAtr) {
            synchronized (mResponseEvent) {
                // The ATR is copied into a new array before the flag is set, so the waiting thread
                // reads this copy.
                mPiccAtr = new byte[piccAtr.length];

                System.arraycopy(piccAtr, 0, mPiccAtr, 0, piccAtr.length);

                mPiccAtrReady = true;
                mResponseEvent.notifyAll();
            }
        }
    }

    private class OnPiccResponseApduAvailableListener implements
            AudioJackReader.OnPiccResponseApduAvailableListener {

        @Override
        public void onPiccResponseApduAvailable(AudioJackReader audioJackReader,
                                                byte[] piccResponseApdu) {
            synchronized (mResponseEvent) {
                mPiccResponseApdu = new byte[piccResponseApdu.length];

                System.arraycopy(piccResponseApdu, 0, mPiccResponseApdu, 0,
                        piccResponseApdu.length);

                mPiccResponseApduReady = true;
                mResponseEvent.notifyAll();
            }
        }
    }

    private class OnResultAvailableListener implements
            AudioJackReader.OnResultAvailableListener {

        @Override
        public void onResultAvailable(AudioJackReader audioJackReader,
                                      Result result) {
            synchronized (mResponseEvent) {
                mResult = result;
                // A nonzero error code reaches the listener as status 5 at once, on the callback
                // thread, before the waiting worker also sends the error text to the handler.
                if (callListener != null && result.getErrorCode() != 0) {
                    callListener.onResult(5, null);
                }
                // Flag and notifyAll are both inside the lock, so a woken worker always sees the
                // flag set.
                mResultReady = true;
                mResponseEvent.notifyAll();
            }
        }

    }

    /**
     * Uses what=1 like the worker completion messages, but these carry the text as obj.
     */
    public void sendHandler(String msg) {
        Message message = new Message();
        message.what = 1;
        message.obj = msg;
        handler.sendMessage(message);
    }

    /**
     * Status 0 comes with the ATR, a response APDU, or null after reset; status 5 comes with null
     * after five timeouts or a nonzero reader result.
     */
    public interface OnACR35CallListener {
        void onResult(int status, byte[] response);
    }

}
