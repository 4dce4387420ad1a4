/*
 * Base activity that gives subclasses three shared services: a right swipe that calls gestureRight
 * (which finishes the activity), a modal wait dialog that also blocks key presses while shown, and
 * shortcuts for toasts, the header's right image button and login data held by BaseContext. Touch
 * events pass through dispatchTouchEvent, which feeds the GestureDetector. onDown arms the isRight
 * flag, onScroll sums rightward movement into mCountDisX, and the finger lift decides whether the
 * swipe went far enough. The swipe only works after setEnableGesture(true), and the detector
 * exists only once onCreate has run.
 */
package com.alnero.etc.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnero.etc.R;
import com.alnero.support.utils.ConvertUtil;
import com.alnero.support.utils.ToastHelper;

import java.util.List;

import org.litepal.crud.DataSupport;

public class BaseGestureActivty extends BaseActivity implements GestureDetector.OnGestureListener {

    /**
     * Running sum of horizontal scroll steps for the current touch; rightward movement makes it
     * more negative, and a finger lift that does not end in a swipe resets it to 0.
     */
    private float mCountDisX;
    /**
     * Negative swipe threshold for mCountDisX, shared by all instances and computed in the first
     * onCreate; half its absolute value is also the vertical drift that cancels a swipe.
     */
    private static int rightDisLength;

    private GestureDetector detector;
    /**
     * True while the current touch still counts as a right swipe; set by onDown, cleared by a
     * leftward scroll, by too much vertical drift or by gestureRight.
     */
    private boolean isRight;
    boolean enableGesture = false;
    float mDownY;
    ProgressDialog pd;
    /**
     * Caller's cancel listener for the current wait dialog; mCancelLis forwards to it, and it is
     * cleared whenever the dialog goes away.
     */
    private DialogInterface.OnClickListener tempLis;
    /**
     * Wraps the caller's listener so that pressing cancel also drops the dialog reference and
     * re-enables keys, the same cleanup cancleWaitDialog does.
     */
    private DialogInterface.OnClickListener mCancelLis = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (tempLis != null) {
                tempLis.onClick(dialog, which);
            }
            pd = null;
            setBackKeyEnable(true);
            tempLis = null;
        }
    };

    /**
     * Shows the header's right image and makes a tap open cls with no extras; the current layout
     * must contain head_rightIv.
     */
    public void setHeadIvRight(int resId, final Class<?> cls) {
        ImageView iv = (ImageView) findViewById(R.id.head_rightIv);
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(resId);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CTX, cls));
            }
        });
    }

    /**
     * Same as the overload above, but the tap passes imgs under the key funcImg through
     * skipToNextActivityExtra.
     */
    public void setHeadIvRight(int resId, final Class<?> cls, final List<Integer> imgs) {
        ImageView iv = (ImageView) findViewById(R.id.head_rightIv);
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(resId);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToNextActivityExtra(cls, false, "funcImg", imgs);
            }
        });
    }

    public void setEnableGesture(boolean enableGesture){
        this.enableGesture = enableGesture;
    }

    public final void toast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * Posts the toast to the UI thread so it can be called from a worker thread.
     */
    public final void toastOnMainThread(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast(msg);
            }
        });
    }

    public final void toast(String msg, int duretion) {
        ToastHelper.showToast(this, msg, duretion);
    }

    public int getLoginType() {
        return BaseContext.getLoginType();
    }

    public DataSupport getLoginAccount() {
        return BaseContext.getLoginAccount();
    }

    public String getUserAccountId() {
        return BaseContext.getUserAccountId();
    }

    public String getCardAccountId() {
        return BaseContext.getCardAccountId();
    }

    public void setContentView(int layoutResID, String headText) {
        setContentView(layoutResID);
        setHeadText(headText);
        enabledBackBtn();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detector = new GestureDetector(this, this);
        // Example: if dip2px returns 360 for 120, the threshold becomes -360, and vertical drift
        // beyond 180 cancels a swipe.
        if (rightDisLength == 0) {
            rightDisLength = 0 - ConvertUtil.dip2px(this, 120);
        }
    }

    protected void gestureRight() {
        finish();
        isRight = false;
    }

    public void showWaitDialog() {
        showWaitDialog("请稍候...");
    }

    /**
     * If no dialog is showing, pd is null, and the resulting exception is printed and swallowed,
     * so the call has no effect.
     */
    public void setWaitDialogMsg(String msg) {
        try {
            pd.setMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setWaitDialogMsgOnMainThread(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    pd.setMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showWaitDialog(String msg, DialogInterface.OnClickListener lis, String cancelText) {
        // Closes any earlier dialog first, so pd holds at most one dialog.
        cancleWaitDialog();
        pd = new ProgressDialog(this);
        tempLis = lis;
        // Without a listener the dialog gets no button and, being non-cancelable, stays up until
        // cancleWaitDialog is called.
        if (lis != null) {
            pd.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, mCancelLis);
        }
        pd.setMessage(msg);
        pd.setCancelable(false);
        // Blocks key presses, back included, until cancleWaitDialog or the cancel button
        // re-enables them.
        setBackKeyEnable(false);
        pd.show();
    }

    public void showWaitDialog(String msg, DialogInterface.OnClickListener lis) {
        showWaitDialog(msg, lis, "取消");
    }

    public void showWaitDialog(String msg) {
        showWaitDialog(msg, null);
    }

    public void showWaitDialogOnMainThread(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWaitDialog(msg);
            }
        });
    }

    public void showWaitDialogOnMainThread(final String msg, final DialogInterface.OnClickListener lis) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWaitDialog(msg, lis);
            }
        });
    }

    public void cancleWaitDialog() {
        if (pd == null) {
            return;
        }
        pd.cancel();
        pd = null;
        setBackKeyEnable(true);
        tempLis = null;
    }

    /**
     * Same cleanup as cancleWaitDialog, run on the UI thread for callers on background threads.
     */
    public void cancleWaitDialogOnMainThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pd == null) {
                    return;
                }
                pd.cancel();
                pd = null;
                setBackKeyEnable(true);
                tempLis = null;
            }
        });
    }

    private boolean mBackKeyEnable = true;

    protected void setBackKeyEnable(boolean enable) {
        mBackKeyEnable = enable;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows every key, not only back, while keys are disabled, for example while a wait
        // dialog is shown.
        if (!mBackKeyEnable) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return super.dispatchTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getRawY();
        }
        // A move that drifts vertically more than half the threshold from the down point stops the
        // touch from counting as a swipe.
        if (isRight && event.getAction() == MotionEvent.ACTION_MOVE) {
            if (Math.abs(event.getRawY() - mDownY) > Math.abs(rightDisLength / 2f)) {
                isRight = false;
            }
        }
        //手抬起的时候需要进行一次检测，以便滑动判断
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Fires only when mCountDisX is below the negative threshold: with -360, a sum of -400
            // finishes the activity and -300 does not. The lift is consumed and not dispatched
            // further.
            if (isRight && mCountDisX < rightDisLength) {
                gestureRight();
                return true;
            }
            mCountDisX = 0;
        }
        // The detector sees each event after the checks above, so onDown re-arms isRight at every
        // new touch.
        detector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        isRight = true;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!isRight) {
            return false;
        }

        // GestureDetector reports distanceX as previous minus current X, so a non-positive value
        // means the finger moved right; any leftward step cancels the swipe.
        if (distanceX <= 0) {
            mCountDisX = mCountDisX + distanceX;
            //右滑
        } else {
            isRight = false;
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
