/*
 * Checks the personal tab after login: a customer account's name, number, card count and balance,
 * plus the balance and card-list screens it opens. It also checks how a blacklisted card is marked
 * in the card list and its detail screen, and, after a card login, in the summary and info
 * screens. row renders one adapter item and joins its texts through Logins.texts, so the expected
 * strings carry | between neighbouring texts.
 */
package com.alnero.etc.fragment.main;

import static com.alnero.etc.activity.personalcenter.Logins.open;
import static com.alnero.etc.activity.personalcenter.Logins.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alnero.etc.AppHost;
import com.alnero.etc.R;
import com.alnero.etc.activity.personalcenter.Logins;
import com.alnero.etc.activity.personalcenter.MySingleBlackListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterFragmentTest {

	static String row(ListView list, int i) {
		return Logins.texts(list.getAdapter().getView(i, null, list));
	}

	@Test
	public void customerAccountSummaryBalanceAndCards() {
		Activity main = Logins.login(2, "3301000001", "654321");
		// the card count and the balance come from two server calls
		AppHost.waitFor(() -> "2".equals(text(main, R.id.personal_manager_myetcCountTv))
				&& "500.00".equals(text(main, R.id.personal_accountbalanceTv)));
		assertEquals("张三", text(main, R.id.personal_topNameTv));
		assertEquals("3301000001", text(main, R.id.personal_topaccountIv));

		Activity balance = open(main, R.id.personal_accountbalanceLayout);
		assertEquals("用户账户余额", text(balance, R.id.accountbalance_balanceTypeTv));
		AppHost.waitFor(() -> "500.00".equals(text(balance, R.id.accountbalance_balanceTv)));

		Activity cards = open(main, R.id.personal_manager_myetcLayout);
		ListView list = cards.findViewById(R.id.myetcCardListView);
		// The adapter is set only when the cards arrive, so the wait checks it for null before
		// counting.
		AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertTrue(row(list, 0), row(list, 0).contains("ETC通行卡卡号：33011501230000000001|车牌号：浙A12345|"));
	}

	@Test
	public void blacklistedCardIsMarkedInTheListTheSummaryAndTheInfo() {
		Activity main = Logins.login(2, "3301000002", "654321");
		AppHost.waitFor(() -> "1".equals(text(main, R.id.personal_manager_myetcCountTv)));
		Activity cards = open(main, R.id.personal_manager_myetcLayout);
		ListView list = cards.findViewById(R.id.myetcCardListView);
		AppHost.waitFor(() -> list.getAdapter() != null
				&& list.getAdapter().getView(0, null, list).findViewById(R.id.ll_blacklist_item_myetcCard).getVisibility() == View.VISIBLE);
		// Tapping that row opens the blacklist detail, which names the reason.
		list.performItemClick(null, 0, 0);
		Activity black = AppHost.next(cards);
		assertTrue(black instanceof MySingleBlackListActivity);
		assertEquals("记账卡透支", text(black, R.id.tv_reason_blacklist_item));

		// A second login, this time by card number, must show the black status flag on the summary
		// and 状态异常 for the car on the info screen.
		Activity main3 = Logins.login(3, "33011501230000000004", "888888");
		AppHost.waitFor(() -> main3.findViewById(R.id.personal_topblackstatus).getVisibility() == View.VISIBLE);
		Activity info = open(main3, R.id.personal_logisticsLayout);
		AppHost.waitFor(() -> Logins.texts(info.findViewById(R.id.personalinfo_infoLayout)).contains("车辆状态：|状态异常"));
		assertTrue(Logins.texts(info.findViewById(R.id.personalinfo_infoLayout)), Logins.texts(info.findViewById(R.id.personalinfo_infoLayout)).contains("车牌号：|浙B11111"));
	}
}
