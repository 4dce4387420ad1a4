/*
 * Shows a loading indicator with a rotating image, either as a centered PopupWindow or as a
 * Dialog. The latest popup and the latest dialog are each kept in a static field, so dismiss() can
 * close them from anywhere without a reference being passed around.
 */
package com.alnero.support.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alnero.support.R;

public class ShowLoadWindowUtil {
	public static PopupWindow mPopupWindow;
	public static Dialog dialog;

	/**
	 * 
	 * @param context
	 * @param parentView
	 * @param isOutside
	 * @return 返回的对象为了消息的显示对PopupWindow进行关闭
	 */
	public static PopupWindow show(Context context, View parentView,
			boolean isOutside) {
		// Only one popup is tracked, so the previous one is closed before the field points to the
		// new one.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		View layout = LayoutInflater.from(context).inflate(
				R.layout.mydialog, null);
		ImageView loadingImg = (ImageView) layout
				.findViewById(R.id.iv_loading_anim);

		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.loading_rotate);
		// The animation is attached to the image and then started, so the spinner turns as soon as
		// the popup appears.
		loadingImg.setAnimation(animation);
		animation.start();

		mPopupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(isOutside);
		mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);

		return mPopupWindow;
	}

	public static void showLoadDialog(float f, Context context) {
		Dialog loadingDialog = new Dialog(context,
				R.style.CustomProgressDialog);
		dialog = loadingDialog;
		// f sets how dark the screen behind the dialog gets, from 0 for no dimming to 1 for fully
		// dark.
		loadingDialog.getWindow().setDimAmount(f);
		View layout = LayoutInflater.from(context).inflate(
				R.layout.dialog_loading_first_coming, null);
		loadingDialog.setContentView(layout);
		// Touches outside the dialog do not close it, so the loading dialog stays until it is
		// dismissed in code, for example through dismiss() below.
		loadingDialog.setCanceledOnTouchOutside(false);
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.loading_rotate);
		ImageView loadingImage = (ImageView) layout
				.findViewById(R.id.iv_loading_first);
		loadingImage.setAnimation(animation);
		animation.start();
		loadingDialog.show();
	}

	/**
	 * 关闭popupWindow和dialog
	 */
	public static void dismiss() {
		// Each static reference is checked on its own, so this works when only the popup, only the
		// dialog, or neither has been shown. The fields are not cleared, so a later call acts on
		// the same objects again.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		if (dialog != null) {
			dialog.dismiss();
		}

	}
}
