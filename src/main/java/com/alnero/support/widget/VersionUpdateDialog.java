/*
 * Shows a centred version-update prompt inflated from dialog_versionupdate, filled with the
 * version text and a styled remark. One showLogDialog overload takes a callback: its cancel icon
 * reports false and its update button reports true, and each then dismisses the dialog. The other
 * overload hides the cancel icon, relabels the button and makes the dialog non-cancelable. Both
 * overloads store the dialog in the static longinDialog, which cancelLogDialog dismisses.
 */
package com.alnero.support.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnero.support.R;

public class VersionUpdateDialog {

	/**
	 * Each call to either overload replaces this reference, so cancelLogDialog reaches only the
	 * most recently shown dialog.
	 */
	public static AlertDialog longinDialog;

	public static void showLogDialog(Context context,String version,Spanned remark, final VersionUpdateDialogCallback callback) {
		View DialogView = LayoutInflater.from(context).inflate(R.layout.dialog_versionupdate,
				null);
		TextView versiontv = (TextView) DialogView
				.findViewById(R.id.versiondatedialog_version);
		TextView remarktv = (TextView) DialogView
				.findViewById(R.id.versiondatedialog_remark);
		versiontv.setText(version);
		remarktv.setText(remark);
		ImageView cancelIv = (ImageView) DialogView
				.findViewById(R.id.versiondatedialog_cancelIv);
		Button dialogupdateBtn = (Button) DialogView
				.findViewById(R.id.versiondatedialog_updateBtn);
		cancelIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback runs before the dialog is dismissed, so it sees the dialog still
				// showing.
				callback.Callback(false);
				cancelLogDialog();
			}
		});
		dialogupdateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.Callback(true);
				cancelLogDialog();
			}
		});
		longinDialog = new AlertDialog.Builder(context).setView(
				DialogView).create();
		Window dialogWindow = longinDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// An alpha of 1.0f keeps the dialog window fully opaque.
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);		
		// A tap outside the dialog does not close it, and keylistener takes the first back-key
		// event.
		longinDialog.setCanceledOnTouchOutside(false);
		longinDialog.setOnKeyListener(keylistener);
		longinDialog.show();
	}
	
	public static void cancelLogDialog(){
		if (longinDialog != null && longinDialog.isShowing())
			longinDialog.dismiss();
	}
	
	static DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// This returns true only for the first, non-repeated back-key event, so the dialog
			// does not act on it. Every other key event returns false and gets the default
			// handling.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};
	
	public interface VersionUpdateDialogCallback{
		public void Callback(boolean isok);
	}

	public static void showLogDialog(Context context,String version,Spanned remark) {
		View DialogView = LayoutInflater.from(context).inflate(R.layout.dialog_versionupdate,
				null);
		TextView versiontv = (TextView) DialogView
				.findViewById(R.id.versiondatedialog_version);
		TextView remarktv = (TextView) DialogView
				.findViewById(R.id.versiondatedialog_remark);
		versiontv.setText(version);
		remarktv.setText(remark);
		ImageView cancelIv = (ImageView) DialogView
				.findViewById(R.id.versiondatedialog_cancelIv);
		Button dialogupdateBtn = (Button) DialogView
				.findViewById(R.id.versiondatedialog_updateBtn);
		// Without the cancel icon, this variant gives the user no on-screen way to close the
		// dialog. The button receives no click listener here.
		cancelIv.setVisibility(View.GONE);
		dialogupdateBtn.setText("现在升级...");
		longinDialog = new AlertDialog.Builder(context).setView(
				DialogView).create();
		Window dialogWindow = longinDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);		
		longinDialog.setCanceledOnTouchOutside(false);
		// Because the dialog is not cancelable, the back key cannot close it even though
		// keylistener2 consumes nothing. Only cancelLogDialog can dismiss it.
		longinDialog.setCancelable(false);
		longinDialog.setOnKeyListener(keylistener2);
		longinDialog.show();
	}
	
	/**
	 * This listener returns false for every key, leaving all key handling to the dialog's
	 * defaults.
	 */
	static DialogInterface.OnKeyListener keylistener2 = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			return false;
		}
	};
}
