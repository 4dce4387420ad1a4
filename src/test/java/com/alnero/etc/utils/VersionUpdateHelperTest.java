package com.alnero.etc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.TextView;

import com.alnero.etc.AppHost;
import com.alnero.etc.R;
import com.alnero.support.widget.VersionUpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateHelperTest {

	@Test
	public void anOlderInstallIsOfferedTheServersVersion() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		AppHost.launch();
		AppHost.waitFor(() -> VersionUpdateDialog.longinDialog != null && VersionUpdateDialog.longinDialog.isShowing());
		AlertDialog dialog = VersionUpdateDialog.longinDialog;
		assertEquals("1.0版本发布", ((TextView) dialog.findViewById(R.id.versiondatedialog_version)).getText().toString());
		assertEquals("当前已是最新版本", ((TextView) dialog.findViewById(R.id.versiondatedialog_remark)).getText().toString().trim());
		// the download notification's tap target: Android 12+ refuses one without a mutability flag
		PendingIntent tap = PendingIntent.getService(app, 0, new Intent(app, VersionDownloadService.class),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		assertTrue(tap != null && shadowOf(tap).isImmutable());

		dialog.findViewById(R.id.versiondatedialog_updateBtn).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void versionsCompareSegmentBySegmentAsNumbers() {
		VersionUpdateHelper helper = new VersionUpdateHelper();
		assertTrue(helper.isUpdateForVersion("1.10", "1.9"));
		assertTrue(helper.isUpdateForVersion("1.2.1", "1.2"));
		assertFalse(helper.isUpdateForVersion("1.0", "1.0"));
		assertFalse(helper.isUpdateForVersion("1.2", "1.2.1"));
		assertFalse(helper.isUpdateForVersion("null", "1.0"));
	}
}
