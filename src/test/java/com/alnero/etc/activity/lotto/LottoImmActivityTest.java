package com.alnero.etc.activity.lotto;

import static com.alnero.etc.activity.personalcenter.Logins.fill;
import static com.alnero.etc.activity.personalcenter.Logins.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.alnero.etc.AppHost;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.activity.personalcenter.Logins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LottoImmActivityTest {

	@Test
	public void drawsEndOnTheResultScreenWithTheReplacementsAnswer() throws Exception {
		AppHost.startServer();
		openTheLottery();
		Activity main = Logins.login(2, "3301000001", "654321");
		// the replacement lets every third draw win, and a winner no more
		assertEquals("抽奖结果|很遗憾，您未中奖|", draw(main));
		assertEquals("抽奖结果|很遗憾，您未中奖|", draw(main));
		assertEquals("抽奖结果|恭喜您中奖了！|姓名：张三|联系方式：13800000001|车牌号：浙A12345|", draw(main));
		Activity again = fillIn(main);
		AppHost.waitFor(() -> "您的车牌号已经中过奖了，不能参与此次抽奖".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void theStartOffersTheLotteryTheReplacementServesOpen() throws Exception {
		AppHost.startServer();
		openTheLottery();
		AppHost.launch();
		AppHost.waitFor(MySharedPreferences::getIsOpenLotto);
		// the next start's splash shows the lottery in place of its image
		Application app = RuntimeEnvironment.getApplication();
		Activity start = AppHost.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		AppHost.waitFor(() -> start.findViewById(R.id.layout_start_lotto).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, start.findViewById(R.id.iv_start).getVisibility());
	}

	/** Opens the draw form and submits the user's details. */
	private static Activity fillIn(Activity main) {
		Activity lotto = AppHost.open(new Intent(main, LottoImmActivity.class));
		fill(lotto, R.id.et_lotto_name, "张三");
		fill(lotto, R.id.et_lotto_phone, "13800000001");
		fill(lotto, R.id.et_lotto_plate, "浙A12345");
		lotto.findViewById(R.id.btn_lotto_submit).performClick();
		return lotto;
	}

	/** One draw: the texts of the result screen that the form goes on to (it closes itself). */
	private static String draw(Activity main) {
		Activity lotto = fillIn(main);
		AppHost.waitFor(lotto::isFinishing);
		Activity result = AppHost.next(lotto);
		assertTrue(String.valueOf(result), result instanceof LottoImmResultActivity);
		return texts(result.findViewById(android.R.id.content));
	}

	/** Reseeds the replacement from a copy of its data with the lottery open. */
	private static void openTheLottery() throws Exception {
		AppHost.reseedWith(data -> data.getAsJsonObject("lottery").addProperty("open", "1"));
	}
}
