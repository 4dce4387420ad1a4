/*
 * Shows a full-screen loading popup and keeps at most one through the static field, dismissing the
 * old one before creating a new one. create is shared with LoadingWindowUtil, which passes
 * WRAP_CONTENT, and it inflates popup_loading with the message. If parentView has no window token
 * yet, the popup is posted to show later, but only if it is still the current window of either
 * class, so a dismiss in between cancels it.
 */
package com.alnero.support.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnero.support.R;

/**
 * 铺满屏幕的加载提示框，显示期间挡住下面的界面，同一时间只显示一个
 */
public class LoadingWindowMatchUtil {
	private static PopupWindow mPopupWindow;

	public static PopupWindow show(Context context, View parentView, boolean isOutside, String msg) {
		dismiss();
		mPopupWindow = create(context, parentView, isOutside, msg, ViewGroup.LayoutParams.MATCH_PARENT);
		return mPopupWindow;
	}

	public static void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	/**
	 * 界面尚未显示（parentView还没有窗口）时，等它显示后再弹出，期间已dismiss的不再弹出
	 */
	static PopupWindow create(Context context, final View parentView, boolean isOutside, String msg, int size) {
		View layout = LayoutInflater.from(context).inflate(R.layout.popup_loading, null);
		((TextView) layout.findViewById(R.id.tv_loading_msg)).setText(msg);
		final PopupWindow window = new PopupWindow(layout, size, size);
		// A transparent background, so only the inflated layout is seen.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(isOutside);
		if (parentView.getWindowToken() != null) {
			window.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		} else {
			parentView.post(new Runnable() {
				@Override
				public void run() {
					if (window == mPopupWindow || window == LoadingWindowUtil.mPopupWindow) {
						window.showAtLocation(parentView, Gravity.CENTER, 0, 0);
					}
				}
			});
		}
		return window;
	}
}
