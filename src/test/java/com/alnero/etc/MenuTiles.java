package com.alnero.etc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

/** The home menu's tiles, tapped as a user does. */
public final class MenuTiles {

	private MenuTiles() {
	}

	/** Taps the tile named name on the main screen and returns the screen it opens. */
	public static Activity open(Activity main, String name) {
		View tile = find(main.getWindow().getDecorView(), name);
		View row = tile;
		while (!(row.getParent() instanceof AdapterView))
			row = (View) row.getParent();
		AdapterView<?> grid = (AdapterView<?>) row.getParent();
		int pos = grid.getPositionForView(row);
		try {
			Thread.sleep(1000); // the menu drops taps less than a second apart (ClickHelper)
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		grid.performItemClick(row, pos, grid.getItemIdAtPosition(pos));
		AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return AppHost.next(main);
	}

	/** Taps the tile, logs in on the login screen it opens (nickname and password) and taps the tile again. */
	public static Activity openLoggedIn(Activity main, String name, String nick, String pwd) {
		Activity login = open(main, name);
		((TextView) login.findViewById(R.id.login_RegaccountEt)).setText(nick);
		((TextView) login.findViewById(R.id.login_RegpwdEt)).setText(pwd);
		login.findViewById(R.id.login_logBtn).performClick();
		AppHost.waitFor(login::isFinishing);
		return open(main, name);
	}

	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}
}
