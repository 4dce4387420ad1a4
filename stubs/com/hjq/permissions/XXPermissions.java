// Replacement of XXPermissions: asks for runtime permissions through the Android API (a headless fragment receives
// the answer) and reports what was granted and denied.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class XXPermissions {

	private final Context context;
	private final ArrayList<String> permissions = new ArrayList<String>();

	private XXPermissions(Context context) {
		this.context = context;
	}

	public static XXPermissions with(Context context) {
		return new XXPermissions(context);
	}

	public XXPermissions permission(String permission) {
		permissions.add(permission);
		return this;
	}

	public void request(OnPermissionCallback callback) {
		Activity activity = activity(context);
		if (activity != null && !granted(context, permissions)) {
			RequestFragment fragment = new RequestFragment();
			fragment.permissions = permissions;
			fragment.callback = callback;
			activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
			return;
		}
		report(context, null, permissions, callback);
	}

	/** Opens the app's page in the system settings, where the user can grant what was denied for good. */
	public static void startPermissionActivity(Context context, List<String> permissions) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + context.getPackageName()));
		if (activity(context) == null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static Activity activity(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	private static boolean granted(Context context, List<String> permissions) {
		for (String p : permissions) {
			if (!isGranted(context, p)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isGranted(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	/** Sorts the permissions by their state now; fragment, when asked through one, tells the ones denied for good. */
	static void report(Context context, Fragment fragment, List<String> permissions, OnPermissionCallback callback) {
		List<String> granted = new ArrayList<String>();
		List<String> denied = new ArrayList<String>();
		boolean never = false;
		for (String p : permissions) {
			if (isGranted(context, p)) {
				granted.add(p);
			} else {
				denied.add(p);
				never |= fragment != null && !fragment.shouldShowRequestPermissionRationale(p);
			}
		}
		if (!granted.isEmpty()) {
			callback.onGranted(granted, denied.isEmpty());
		}
		if (!denied.isEmpty()) {
			callback.onDenied(denied, never);
		}
	}

	public static class RequestFragment extends Fragment {

		ArrayList<String> permissions;
		OnPermissionCallback callback;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Made again by the system after the activity was recreated, it has no one to answer.
			if (callback == null) {
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
				return;
			}
			requestPermissions(permissions.toArray(new String[0]), 1);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
			if (callback == null) {
				return;
			}
			Activity activity = getActivity();
			report(activity, this, permissions, callback);
			callback = null;
			activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
