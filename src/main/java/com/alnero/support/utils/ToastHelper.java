/*
 * Shows messages through one shared Toast. The first call creates it, and later calls reuse it by
 * replacing its text and duration, so a new message takes the place of the one on screen.
 */
package com.alnero.support.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastHelper {
    public static Toast mToast;

    public static void showToast(Context ctx, String msg, int length) {
        if (ctx != null) {
            if (mToast == null) {
                mToast = Toast.makeText(ctx, msg, length);
            } else {
                mToast.setText(msg);
                mToast.setDuration(length);
            }
            mToast.show();
        }
    }

    /**
     * ctx is used without a null check, so it must be non-null while no toast exists yet. The
     * gravity stays set on the shared toast for later calls to the other overload too.
     */
    public static void showToast(Context ctx, String msg, int length, int gravity) {
        if (mToast == null) {
            mToast = Toast.makeText(ctx, msg, length);
        } else {
            mToast.setText(msg);
            mToast.setDuration(length);
        }
        mToast.setGravity(gravity, 0, 0);
        mToast.show();
    }

    public static void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }
}
