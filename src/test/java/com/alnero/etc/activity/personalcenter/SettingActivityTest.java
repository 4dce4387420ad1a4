/*
 * Checks the settings screen without logging in. The version row reports the app as up to date,
 * and about-us shows the stored version name. The function introduction's first row opens a pager
 * with one page per recharge image. After the stored version name is set to 0.9, a newly opened
 * settings screen shows the new-version mark.
 */
package com.alnero.etc.activity.personalcenter;

import static com.alnero.etc.activity.personalcenter.Logins.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.alnero.etc.AppHost;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.entity.AppInfo;
import com.alnero.etc.utils.FuncIntroImgHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Reopens the personal tab first, so the settings row is taken from a freshly built tab.
	 */
	static Activity setting(Activity main) {
		Logins.personalTab(main);
		return open(main, R.id.personal_settingLayout);
	}

	@Test
	public void versionCheckAboutUsAndFunctionIntroduction() {
		Activity main = AppHost.launch();
		Activity setting = setting(main);
		// Lets 600 ms of main-looper work run before the version row is tapped, because that row's
		// toast is then read at once.
		Logins.idle();
		setting.findViewById(R.id.setting_versionLayout).performClick();
		assertEquals("当前应用已经是最新版本", ShadowToast.getTextOfLatestToast());

		Activity about = open(setting, R.id.setting_aboutLayout);
		assertEquals("Android版_v" + MySharedPreferences.getVersionInfo().getVersionName(), Logins.text(about, R.id.aboutus_version));

		Activity intro = open(setting, R.id.setting_functionLayout);
		ListView rows = intro.findViewById(R.id.functionIntroduce_listview);
		rows.performItemClick(null, 0, 0);
		Activity detail = AppHost.next(intro);
		assertEquals(FuncIntroImgHelper.getRechargeImg().size(), ((ViewPager) detail.findViewById(R.id.image_slide_page)).getAdapter().getCount());

		// an app older than the server's version gets the new-version mark
		AppInfo old = MySharedPreferences.getVersionInfo();
		old.setVersionName("0.9");
		MySharedPreferences.setVersionInfo(old);
		Activity again = setting(main);
		AppHost.waitFor(() -> again.findViewById(R.id.setting_versionTv).getVisibility() == View.VISIBLE);
	}
}
