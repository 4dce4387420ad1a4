package com.alnero.etc.activity.personalcenter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alnero.etc.AppHost;
import com.alnero.etc.R;

import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;

/** Test steps a user takes: log in from the personal tab, open a row, read the screen. */
public final class Logins {
	static final int[][] FIELDS = {{R.id.login_RegaccountEt, R.id.login_RegpwdEt}, {R.id.login_UseraccountEt, R.id.login_UserpwdEt},
			{R.id.login_CardaccountEt, R.id.login_CardpwdEt}, {R.id.login_plateEt, R.id.login_platepwdEt}};

	private Logins() {
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** Opens the personal tab of the main screen again, which builds it afresh. */
	public static void personalTab(Activity main) {
		main.findViewById(R.id.etcAccount_layout).performClick();
		idle();
		main.findViewById(R.id.personalCenter_layout).performClick();
		idle();
	}

	/** The login screen as the personal tab's login button opens it, with the type chosen in its popup. */
	public static LoginActivity loginScreen(Activity main, int type) {
		personalTab(main);
		main.findViewById(R.id.personal_unLoginBtn).performClick();
		LoginActivity login = (LoginActivity) AppHost.next(main);
		login.findViewById(R.id.login_selLogintypeTv).performClick();
		idle();
		login.mListView2.performItemClick(null, type - 1, type - 1);
		return login;
	}

	public static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Launches the app and logs in as a user does; returns the main screen showing the personal tab. */
	public static Activity login(int type, String account, String pwd) {
		Activity main = AppHost.launch();
		LoginActivity login = loginScreen(main, type);
		fill(login, FIELDS[type - 1][0], account);
		fill(login, FIELDS[type - 1][1], pwd);
		login.findViewById(R.id.login_logBtn).performClick();
		AppHost.waitFor(login::isFinishing);
		personalTab(main);
		return main;
	}

	/** Clicks the view and opens the screen that it starts. */
	public static Activity open(Activity from, int id) {
		from.findViewById(id).performClick();
		idle();
		Activity next = AppHost.next(from);
		assertTrue("nothing started from " + from, next != null);
		return next;
	}

	/** Taps the date field and sets the date (month from 0, as DatePicker counts) in the picker that it opens. */
	public static void pickDate(Activity a, int id, int year, int month, int day) {
		a.findViewById(id).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of the visible TextViews under v, in order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
