/*
 * Checks that the resources and a support utility work with a plain Application host. The start
 * layout must inflate with its splash image, lottery area and skip button, and MD5Util must return
 * uppercase hex digests.
 */
package com.alnero.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.alnero.support.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// MyApplication joins the build with the app core; until then a plain Application hosts the resources
@Config(application = Application.class)
public class BuildTest {

	@Test
	public void startLayoutInflatesFromTheResourceApk() {
		Application app = RuntimeEnvironment.getApplication();
		View root = LayoutInflater.from(app).inflate(R.layout.activity_start, null);
		assertNotNull(root.findViewById(R.id.iv_start));
		assertNotNull(root.findViewById(R.id.layout_start_lotto));
		assertEquals("跳过", ((Button) root.findViewById(R.id.btn_start_skip)).getText().toString());
	}

	@Test
	public void md5IsUpperCaseHexAndItsMiddleSixteen() {
		// The digest of "abc" is the standard MD5 test vector. md5For16 keeps characters 8 to 23
		// of the 32-character digest: "3CD24FB0" and then "D6963F7D".
		assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5Util.MD5("abc"));
		assertEquals("3CD24FB0D6963F7D", MD5Util.md5For16("abc"));
	}
}
