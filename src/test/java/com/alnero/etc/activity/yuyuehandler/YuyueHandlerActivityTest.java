/*
 * Books an appointment twice from the home tile, first as a person and then as a company, each
 * through an agreement screen whose checkbox must be ticked first. Each form is submitted once
 * without a required part to check its toast. It then gets a car from the add-car screen and is
 * submitted again. The result text must then start with a numeric booking number and hold the
 * entered details.
 */
package com.alnero.etc.activity.yuyuehandler;

import static com.alnero.etc.activity.personalcenter.Logins.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alnero.etc.AppHost;
import com.alnero.etc.MenuTiles;
import com.alnero.etc.R;
import com.alnero.etc.activity.personalcenter.Logins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YuyueHandlerActivityTest {

	/** Taps the home menu tile with the given name. */
	static void addCar(Activity form, String plate) {
		// Opens the add-car screen from the form's add-car row, fills in the plate, vehicle code
		// and seat count, and submits. That screen must finish, and its result code and intent are
		// then passed back to the form through its shadow, because finishing alone does not
		// deliver them under Robolectric.
		Intent addCarIntent = Logins.open(form, R.id.llAddCar).getIntent();
		Activity addCar = AppHost.open(addCarIntent);
		fill(addCar, R.id.etCarId, plate);
		fill(addCar, R.id.etCode, "LSVAA4180E2123456");
		fill(addCar, R.id.etSeatCount, "5");
		addCar.findViewById(R.id.btn).performClick();
		assertTrue(addCar.isFinishing());
		shadowOf(form).receiveResult(addCarIntent, shadowOf(addCar).getResultCode(), shadowOf(addCar).getResultIntent());
		Logins.idle();
	}

	static Activity agreement(Activity main) {
		// Both bookings start from the same main screen, so each one returns to the account tab
		// before the tile is opened.
		main.findViewById(R.id.etcAccount_layout).performClick();
		Logins.idle();
		return MenuTiles.open(main, "预约办理");
	}

	@Test
	public void bookAsAPersonAndAsACompanyWithACarFromTheHomeTile() {
		Activity main = Logins.login(2, "3301000001", "654321");
		Activity agree = agreement(main);
		agree.findViewById(R.id.btnGR).performClick();
		// Before the checkbox is ticked, the personal button shows the agree-first toast.
		assertEquals("请先同意预约提醒", ShadowToast.getTextOfLatestToast());
		agree.findViewById(R.id.cb).performClick();
		Activity gr = Logins.open(agree, R.id.btnGR);
		assertTrue(gr instanceof YuyueHandlerGRActivity);

		fill(gr, R.id.etName, "张三");
		fill(gr, R.id.etIdcard, "33010619900101123X");
		fill(gr, R.id.etAddress, "杭州市西湖区文三路1号");
		fill(gr, R.id.etThePhone, "13800000001");
		gr.findViewById(R.id.btn).performClick();
		// The personal form refuses a submit while no car has been added.
		assertEquals("最少需要一辆车辆", ShadowToast.getTextOfLatestToast());

		addCar(gr, "浙A88888");

		gr.findViewById(R.id.btn).performClick();
		AppHost.waitFor(gr::isFinishing);
		Activity result = AppHost.next(gr);
		assertTrue(String.valueOf(result), result instanceof YuyueHandlerResultActivity);
		String shown = Logins.text(result, R.id.tvResult);
		// (?s) lets .* cross line breaks, so the pattern fixes only the first line: a booking
		// number followed by a newline.
		assertTrue(shown, shown.matches("(?s)预约编号：\\d+\n.*") && shown.contains("手机号码：13800000001\n\n办理车辆数：1辆"));

		agree = agreement(main);
		agree.findViewById(R.id.cb).performClick();
		Activity qy = Logins.open(agree, R.id.btnQY);
		fill(qy, R.id.etName, "杭州快运物流有限公司");
		fill(qy, R.id.etIdcard, "MA2XXXXX0");
		fill(qy, R.id.etThePhone, "13800000004");
		fill(qy, R.id.etAddress, "杭州市萧山区物流路8号");
		qy.findViewById(R.id.btn).performClick();
		// The contact-person check comes before the car check, since this refusal appears while no
		// car has been added yet.
		assertEquals("请输入经办人", ShadowToast.getTextOfLatestToast());
		fill(qy, R.id.etContactPeople, "赵六");
		addCar(qy, "浙B11111");
		qy.findViewById(R.id.btn).performClick();
		AppHost.waitFor(qy::isFinishing);
		shown = Logins.text(AppHost.next(qy), R.id.tvResult);
		assertTrue(shown, shown.matches("(?s)预约编号：\\d+\n.*") && shown.contains("预约单位：杭州快运物流有限公司"));
	}
}
