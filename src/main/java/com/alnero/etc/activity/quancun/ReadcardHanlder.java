/*
 * Moves progress, toast and completion callbacks from a worker thread onto the thread whose Looper
 * this Handler was created on, and forwards the dialog and toast work to the owning activity.
 * Every public method only posts a Runnable, so the calls run later, one at a time, in the order
 * they were posted. Subclasses override onError and onFinish to react to the result of the read.
 */
package com.alnero.etc.activity.quancun;

import android.os.Handler;

import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.webbean.WriteCard;

public abstract class ReadcardHanlder extends Handler {

    /**
     * Activity that receives the posted dialog and toast calls; it is held for the whole life of
     * the handler.
     */
    private BaseGestureActivty mContext;

    public void error() {
        post(new Runnable() {

            @Override
            public void run() {
                onError();
            }
        });
    }

    /**
     * The final WriteCard is captured so the posted Runnable hands that same object to onFinish.
     */
    public void finish(final WriteCard writeCard) {
        post(new Runnable() {

            @Override
            public void run() {
                onFinish(writeCard);
            }
        });
    }

    /**
     * The implicit Handler super constructor binds to the calling thread's Looper, so this must be
     * constructed on a thread that has one, normally the main thread.
     */
    public ReadcardHanlder(BaseGestureActivty mContext) {
        this.mContext = mContext;
    }

    public void showWaitDialog(final String msg) {
        post(new Runnable() {

            @Override
            public void run() {
                mContext.showWaitDialog(msg);
            }
        });
    }

    public void setDialogMsg(final String msg) {
        post(new Runnable() {

            @Override
            public void run() {
                mContext.setWaitDialogMsg(msg);
            }
        });
    }

    public void cancelDialog() {
        post(new Runnable() {

            @Override
            public void run() {
                mContext.cancleWaitDialog();
            }
        });
    }

    public void showToast(final String msg) {
        post(new Runnable() {

            @Override
            public void run() {
                mContext.toast(msg);
            }
        });
    }

    /**
     * 在{@link Handler}中执行
     */
    public void onError() {
    }

    /**
     * 在{@link Handler}中执行
     */
    public void onFinish(WriteCard writeCard) {
    }
}
