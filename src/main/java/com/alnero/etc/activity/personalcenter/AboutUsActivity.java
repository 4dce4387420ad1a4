/*
 * Displays an about page whose version label joins a fixed prefix to the version name read from
 * MySharedPreferences. initPopup2 can build a full-screen popup over a half-transparent black
 * background and then sets isInitPopup. onDestroy dismisses that popup if it exists and is still
 * showing.
 */
package com.alnero.etc.activity.personalcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.base.BaseActivity;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

	TextView infoTv;
	PopupWindow mPopup2;
	boolean isInitPopup = false;
	TextView Tv_versioninfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		init();
	}

	public void init() {
		setHeadText("关于我们");
		enabledBackBtn();

		// The lookup runs after setContentView in onCreate, so the view exists. For example,
		// version name 1.2 gives "Android版_v1.2".
		Tv_versioninfo = (TextView) findViewById(R.id.aboutus_version);
		Tv_versioninfo.setText("Android版_v"
				+ MySharedPreferences.getVersionInfo().getVersionName());

	}

	private void initPopup2() {
		View view = LayoutInflater.from(CTX).inflate(
				R.layout.layout_imagepopup, null);
		// The final true makes the popup focusable, so it takes touch and key input until it is
		// dismissed.
		mPopup2 = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopup2.setBackgroundDrawable(getResources().getDrawable(
				R.color.transparent_half_black));
		mPopup2.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
		isInitPopup = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPopup2 != null && mPopup2.isShowing()) {
			mPopup2.dismiss();
		}
	}
}
