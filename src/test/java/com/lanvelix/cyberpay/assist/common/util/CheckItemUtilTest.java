/*
 * Checks CheckItemUtil's input checks: each returns true on good input, or shows a warning dialog
 * and returns false on bad input. warning asserts the failure, reads the message from the newest
 * dialog and dismisses it, so the next check can open its own. The last test shows that while a
 * warning is open, a second failing check still returns false but opens nothing new.
 */
package com.lanvelix.cyberpay.assist.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.lanvelix.cbframework.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CheckItemUtilTest {

	private final Activity context = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * DialogCreater keeps its dialog in a static field that outlives a test, so the dialog is
	 * closed after each one.
	 */
	@After
	public void closeDialog() {
		if (DialogCreater.dialog != null) {
			DialogCreater.dialog.dismiss();
		}
	}

	/** The check failed and showed its warning: returns the warning and closes it. */
	private static String warning(boolean passed) {
		assertFalse(passed);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String text = ((TextView) dialog.findViewById(R.id.id_common_dialog_msg)).getText().toString();
		dialog.dismiss();
		return text;
	}

	@Test
	public void mobileNeedsElevenDigitsStartingWithOne() {
		assertEquals("请输入手机号码", warning(CheckItemUtil.checkMobile(context, "")));
		assertEquals("手机号码格式不正确", warning(CheckItemUtil.checkMobile(context, "23800138000")));
		assertEquals("手机号码格式不正确", warning(CheckItemUtil.checkMobile(context, "1380013800")));
		assertTrue(CheckItemUtil.checkMobile(context, "13800138000"));
	}

	@Test
	public void passwordVerificationCodeAndCvn2() {
		assertEquals("请输入银行卡交易密码！", warning(CheckItemUtil.checkPassword(context, "", "")));
		// With the first argument non-empty, a five-character password is refused and a
		// six-character one passes.
		assertEquals("银行卡交易密码有误，请重新输入！", warning(CheckItemUtil.checkPassword(context, "x", "12345")));
		assertTrue(CheckItemUtil.checkPassword(context, "x", "123456"));
		assertEquals("请先获取验证码！", warning(CheckItemUtil.checkVecode(context, "123456")));
		assertEquals("请按提示输入信用卡背面签名栏后三位数字！", warning(CheckItemUtil.checkCVN2(context, "", "")));
		assertEquals("CVN2错误，请重新输入！", warning(CheckItemUtil.checkCVN2(context, "x", "12")));
		assertEquals("CVN2错误，请重新输入！", warning(CheckItemUtil.checkCVN2(context, "x", "12a")));
		assertTrue(CheckItemUtil.checkCVN2(context, "x", "123"));
	}

	@Test
	public void validDateIsMonthThenYear() {
		// The bad dates cover a wrong length, month 00 or 13, a letter, and the years 00 and 11,
		// which the check refuses; 0828 passes.
		for (String bad : new String[] { "", "125", "1325", "0025", "1200", "1211", "12a5" }) {
			assertEquals(bad, "请按提示输入信用卡有效期！", warning(CheckItemUtil.checkValidDate(context, bad)));
		}
		assertTrue(CheckItemUtil.checkValidDate(context, "0828"));
	}

	@Test
	public void aSecondWarningIsDroppedWhileOneIsOpen() {
		assertFalse(CheckItemUtil.checkMobile(context, ""));
		Dialog first = ShadowDialog.getLatestDialog();
		assertFalse(CheckItemUtil.checkMobile(context, "2"));
		assertEquals(first, ShadowDialog.getLatestDialog());
		assertEquals("请输入手机号码", ((TextView) first.findViewById(R.id.id_common_dialog_msg)).getText().toString());
	}
}
