/*
 * Provides a progress-dialog wait indicator for the reader screens by overriding the base
 * activity's wait-dialog methods. The one ProgressDialog in pd is built in onCreate and reused;
 * only the three-argument overload replaces it. When a caller passes a listener, the negative
 * button is wired to mCancelLis, which forwards the click through tempLis and then closes the
 * dialog. cancleWaitDialog closes it from code, re-enables the back key and drops the stored
 * listener.
 */
package com.alnero.etc.activity.quancun.ACR38;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alnero.etc.base.BaseGestureActivty;

public class BaseActivity extends BaseGestureActivty {
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
    }

    @Override
    public void showWaitDialog() {
        showWaitDialog("请稍候...");
    }

    @Override
    public void showWaitDialog(String msg, DialogInterface.OnClickListener lis) {
        // The button calls mCancelLis rather than lis, so the stored listener is the one
        // forwarded, and it can be dropped once the dialog closes.
        tempLis = lis;
        if (lis != null) {
            pd.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", mCancelLis);
        }
        pd.setMessage(msg);
        pd.setCancelable(false);
        pd.show();
    }

    public void showWaitDialog(String msg, String buttonString, DialogInterface.OnClickListener lis) {
        // Replaces the shared dialog with a default-themed one and keeps the back key off until
        // cancleWaitDialog runs.
        pd = new ProgressDialog(this);
        tempLis = lis;
        if (lis != null) {
            pd.setButton(DialogInterface.BUTTON_NEGATIVE, buttonString, mCancelLis);
        }
        pd.setMessage(msg);
        pd.setCancelable(false);
        setBackKeyEnable(false);
        pd.show();
    }

    @Override
    public void showWaitDialog(String msg) {
        // hide the button bar left over from a previous cancelable dialog
        if (pd.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
            ((LinearLayout) pd.getButton(DialogInterface.BUTTON_NEGATIVE).getParent().getParent()).setVisibility(View.GONE);
        }
        showWaitDialog(msg, (DialogInterface.OnClickListener) null);
    }

    @Override
    public void showWaitDialogOnMainThread(final String msg) {
        // Dialogs must be shown on the UI thread, so callers on other threads go through this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWaitDialog(msg);
            }
        });
    }

    @Override
    public void cancleWaitDialog() {
        if (pd != null) {
            pd.dismiss();
            pd.cancel();
            setBackKeyEnable(true);
            tempLis = null;
        }
    }

    private DialogInterface.OnClickListener tempLis;

    private DialogInterface.OnClickListener mCancelLis = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (tempLis != null) {
                tempLis.onClick(dialog, which);
            }
            pd.dismiss();
            pd.cancel();
            tempLis = null;
        }
    };
}
