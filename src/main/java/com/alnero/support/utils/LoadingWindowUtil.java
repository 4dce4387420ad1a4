/*
 * Same show and dismiss pattern, but popups are sized to their content. mPopupWindow is
 * package-visible so the shared create can tell whether a deferred popup is still current.
 */
package com.alnero.support.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 居中的加载提示框（大小随内容），同一时间只显示一个
 */
public class LoadingWindowUtil {
	static PopupWindow mPopupWindow;

	public static PopupWindow show(Context context, View parentView, boolean isOutside, String msg) {
		dismiss();
		mPopupWindow = LoadingWindowMatchUtil.create(context, parentView, isOutside, msg,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		return mPopupWindow;
	}

	public static void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}
}
