/*
 * Shows a splash screen that fades in over one second, then either offers a lotto entry point or
 * moves on to the main screen. When the fade starts, a network query refreshes the stored
 * lotto-open flag. When it ends, that stored flag decides whether the lotto layout replaces the
 * start image, and a further one-second delay calls skipToMain unless a tap has already chosen a
 * path. userPickedAction is the guard shared by that delayed runnable and the click handler
 * startLotto, so the screen is navigated away from only once. Every path that navigates also
 * finishes this activity.
 */
package com.alnero.etc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;

import com.alnero.etc.MyApplication;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.activity.lotto.LottoImmActivity;
import com.alnero.etc.activity.lotto.LottoImmResultActivity;
import com.alnero.etc.activity.lotto.LottoOverActivity;
import com.alnero.etc.activity.personalcenter.LoginActivity;
import com.alnero.etc.activity.personalcenter.setting.gusturelock.GestureVerifyActivity;
import com.alnero.etc.webservice.BaseWebServiceHelper;
import com.alnero.support.utils.ToastHelper;

public class StartActivity extends InstrumentedActivity {

	Context context;

	ImageView startIv;
	ImageView startLottoIv;
	RelativeLayout layout;
	/**
	 * Read once in onCreate, so a lock state changed later in this launch is not seen. It routes
	 * both skipToMain and the negative CanLotto branch through gesture verification.
	 */
	boolean gustureLockIsOpen;
	/**
	 * Set by either tap in startLotto so the delayed auto-skip posted in onAnimationEnd does
	 * nothing and the screen does not navigate twice.
	 */
	boolean userPickedAction;
	MyApplication mapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final View view = View.inflate(this, R.layout.activity_start, null);
		setContentView(view);

		context = this;

		layout = (RelativeLayout) findViewById(R.id.layout_start_lotto);
		startIv = (ImageView) findViewById(R.id.iv_start);
		startLottoIv = (ImageView) findViewById(R.id.iv_start_lotto);

		gustureLockIsOpen = MySharedPreferences.getGustureLockState();
		// Resets the remembered main-tab selection and sets the server-tab selection to 0, so each
		// start of this screen opens on those values.
		MySharedPreferences.clearMainTabSel();
		MyApplication.setServerTabSel(0);

		mapp = (MyApplication) getApplication();

		AlphaAnimation anim = new AlphaAnimation(0.3f, 1.0f);
		anim.setDuration(1000);
		view.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Reads the stored flag. It holds this launch's query result only if IsOpenLotto
				// answered within the one-second fade; otherwise it is the value saved on an
				// earlier launch.
				if (MySharedPreferences.getIsOpenLotto()) {
					startIv.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
				}
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (!userPickedAction)
							skipToMain();
					}
				}, 1000);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				// Without a connection the flag is not refreshed, and the previously stored value
				// decides the layout at animation end.
				if (mapp.isNetworkConnected()) {
					BaseWebServiceHelper
							.IsOpenLotto(new BaseWebServiceHelper.IsOpenLottoCallback() {

								@Override
								public void Callback(boolean result) {
									MySharedPreferences.setIsOpenLotto(result);
								}
							});
				}
			}
		});
	}

	public void skipToMain() {
		// With the lock on, the lock screen is told through NextToMain true to continue to the
		// main screen afterwards, and it receives the launchCommand extra, which may be null.
		if (gustureLockIsOpen) {
			Intent intent = new Intent(this, GestureVerifyActivity.class);
			intent.putExtra("NextToMain", true);
			intent.putExtra("launchCommand", getIntent().getStringExtra("launchCommand"));
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			if (getIntent() != null) {
				String launchCommand = getIntent().getStringExtra(
						"launchCommand");
				if (launchCommand != null)
					intent.putExtra("launchCommand", launchCommand);
			}
			startActivity(intent);
		}
		// Finishing on both routes keeps the splash off the back stack.
		finish();
	}

	/**
	 * Click handler for the splash buttons, told apart by view id; any other id does nothing.
	 */
	public void startLotto(View view) {
		if (R.id.iv_start_lotto == view.getId()) {
			userPickedAction = true;
			// Login type 0 sends the user to login first with istomain set, without asking the
			// server.
			if (MySharedPreferences.getLoginType() == 0) {
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("istomain", true);
				context.startActivity(intent);
				finish();
			} else {
				BaseWebServiceHelper.CanLotto(new BaseWebServiceHelper.CanLottoCallback() {

					@Override
					public void Callback(boolean result, String name,
							String phone, String plate) {
						if (result) {
							// A positive reply without a name opens the lotto draw. A positive
							// reply with a name only shows a network-error toast and leaves this
							// screen open.
							if (name == null) {
								Intent intent = new Intent(context,
										LottoImmActivity.class);
								intent.putExtra("isToMain", true);
								context.startActivity(intent);
								finish();
							} else {
								ToastHelper.showToast(context, "请检查您的网络后重试",
										Toast.LENGTH_SHORT);
							}
						} else {
							// On a negative reply the gesture lock takes precedence over showing
							// any lotto outcome, and every branch here finishes the splash
							// afterwards.
							if (gustureLockIsOpen) {
								Intent intent = new Intent(StartActivity.this,
										GestureVerifyActivity.class);
								intent.putExtra("NextToMain", false);
								startActivity(intent);
							} else if (name == null) {
								// With no name, phone carries a status text: the event-over marker
								// opens the ended screen, and anything else shows a non-winning
								// result.
								if ("活动结束".equals(phone)) {
									Intent intent = new Intent(context,
											LottoOverActivity.class);
									intent.putExtra("isToMain", true);
									context.startActivity(intent);
								} else {
									Bundle lottoResult = new Bundle();
									lottoResult.putBoolean("isToMain", true);
									lottoResult.putBoolean("isWin", false);
									Intent intent = new Intent(context,
											LottoImmResultActivity.class);
									intent.putExtra("lottoresult", lottoResult);
									context.startActivity(intent);
								}
							} else {
								// A name means a prize was won; name, phone and plate are passed
								// to the result screen inside the lottoresult bundle.
								Bundle lottoResult = new Bundle();
								lottoResult.putBoolean("isToMain", true);
								lottoResult.putBoolean("isWin", true);
								lottoResult.putString("name", name);
								lottoResult.putString("phone", phone);
								lottoResult.putString("plate", plate);
								Intent intent = new Intent(context,
										LottoImmResultActivity.class);
								intent.putExtra("lottoresult", lottoResult);
								context.startActivity(intent);
							}
							finish();
						}
					}
				});
			}
		} else if (R.id.btn_start_skip == view.getId()) {
			userPickedAction = true;
			skipToMain();
		}
	}
}
