/*
 * Drives the in-app update flow end to end under Robolectric and checks the numeric version
 * comparison. The first test lowers the installed versionName so the activity launched by AppHost
 * offers the server's version in VersionUpdateDialog. It then taps update, grants the storage
 * permission request and waits for the download, whose apk is refused with a toast and deleted
 * while the progress notification stays posted. The second test calls isUpdateForVersion directly
 * with pairs of version strings.
 */
package com.alnero.etc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.alnero.etc.AppHost;
import com.alnero.etc.Contants;
import com.alnero.etc.R;
import com.alnero.support.widget.VersionUpdateDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateHelperTest {

	/**
	 * The action of the intent Android starts for a runtime permission request, used to pick that
	 * request out of any other activities the screen starts.
	 */
	private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

	@Test
	public void anOlderInstallIsOfferedTheServersVersionAndDownloadsIt() {
		Application app = RuntimeEnvironment.getApplication();
		// A versionName below the server's makes the launched app see that an update is available.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		Activity main = AppHost.launch();
		AppHost.waitFor(() -> VersionUpdateDialog.longinDialog != null && VersionUpdateDialog.longinDialog.isShowing());
		AlertDialog dialog = VersionUpdateDialog.longinDialog;
		assertEquals("1.0版本发布", ((TextView) dialog.findViewById(R.id.versiondatedialog_version)).getText().toString());
		assertEquals("当前已是最新版本", ((TextView) dialog.findViewById(R.id.versiondatedialog_remark)).getText().toString().trim());
		// the download notification's tap target: Android 12+ refuses one without a mutability flag
		PendingIntent tap = PendingIntent.getService(app, 0, new Intent(app, VersionDownloadService.class),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		// FLAG_NO_CREATE makes getService return a PendingIntent only if one already exists, so a
		// non-null value shows that the app registered one for VersionDownloadService before the
		// update was tapped.
		assertTrue(tap != null && shadowOf(tap).isImmutable());

		dialog.findViewById(R.id.versiondatedialog_updateBtn).performClick();
		assertFalse(dialog.isShowing());

		// the storage permission dialog: the user allows both
		Intent ask;
		// Other activities may be started first, so started intents are drained until the
		// permission request turns up.
		do {
			AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
			ask = shadowOf(main).getNextStartedActivityForResult().intent;
		} while (!PERMISSIONS.equals(ask.getAction()));
		String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		// Two permission names are requested and both are granted, matching the two results of 0,
		// PERMISSION_GRANTED, sent back below.
		assertEquals(2, names.length);
		shadowOf(app).grantPermissions(names);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {0, 0}));

		// the file comes down under a progress notification; the unsigned resource apk is refused and deleted
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for both the error toast and the progress notification; the notification's tag and
		// id are the ones the download posts under.
		AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& shadowOf(nm).getNotification("xinzongversionupdate", 0) != null);
		assertEquals("apk文件错误,请重试", ShadowToast.getTextOfLatestToast());
		Notification progress = shadowOf(nm).getNotification("xinzongversionupdate", 0);
		assertTrue(progress != null && shadowOf(progress.contentIntent).isServiceIntent());
		assertFalse(new File(Contants.APK_PATH, "etc.apk").exists());
	}

	@Test
	public void versionsCompareSegmentBySegmentAsNumbers() {
		VersionUpdateHelper helper = new VersionUpdateHelper();
		// Segments compare as numbers, so 10 beats 9, and a version with an extra segment beats
		// its prefix. Equal versions, and a non-numeric first argument, give false.
		assertTrue(helper.isUpdateForVersion("1.10", "1.9"));
		assertTrue(helper.isUpdateForVersion("1.2.1", "1.2"));
		assertFalse(helper.isUpdateForVersion("1.0", "1.0"));
		assertFalse(helper.isUpdateForVersion("1.2", "1.2.1"));
		assertFalse(helper.isUpdateForVersion("null", "1.0"));
	}
}
