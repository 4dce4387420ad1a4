/*
 * Submits a suggestion as a customer-account user through the cloud-service screen and then finds
 * it in the suggestion list. A first submit with empty text is refused. After a filled submit the
 * screen finishes with a success toast, and the list's first row opens a detail that shows the
 * text and no reply yet.
 */
package com.alnero.etc.activity.personalcenter;

import static com.alnero.etc.activity.personalcenter.Logins.fill;
import static com.alnero.etc.activity.personalcenter.Logins.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.alnero.etc.AppHost;
import com.alnero.etc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComplainAdviceActivityTest {

	/** Clicks a row that opens its screen through UserPremissionCheck's thread. */
	static Activity openChecked(Activity from, int id) {
		from.findViewById(id).performClick();
		// peekNextStartedActivity looks at the started intent without taking it, which leaves it
		// in place for AppHost.next to open.
		AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return AppHost.next(from);
	}

	@Test
	public void submitAdviceFromTheCloudServiceThenFindItInTheList() {
		Activity main = Logins.login(2, "3301000001", "654321");
		Activity cloud = openChecked(main, R.id.personal_complainAdviceLayout);
		Activity advice = openChecked(cloud, R.id.cloudservice_adviceLayout);
		// The name field is filled from the logged-in account. Waiting for it means the screen's
		// load is past before the empty submit is tried.
		AppHost.waitFor(() -> "张三".equals(text(advice, R.id.complainadvice_yournameEt)));
		advice.findViewById(R.id.complainadvice_commitBtn).performClick();
		assertEquals("请填写您对我们的建议", ShadowToast.getTextOfLatestToast());
		fill(advice, R.id.complainadvice_editView, "德清收费站ETC车道抬杆慢");
		advice.findViewById(R.id.complainadvice_commitBtn).performClick();
		AppHost.waitFor(advice::isFinishing);
		assertEquals("您的咨询已提交成功，请等待我们的回复", ShadowToast.getTextOfLatestToast());

		Activity list = Logins.open(advice, R.id.head_rightTv);
		ListView rows = list.findViewById(R.id.complain_advice_list_ListView);
		AppHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 2);
		// Row 0 is the newly submitted suggestion, as the detail's text checked below shows.
		rows.performItemClick(null, 0, 0);
		Activity detail = AppHost.next(list);
		assertTrue(detail instanceof MyComplainAdviceActivity);
		assertEquals("德清收费站ETC车道抬杆慢", text(detail, R.id.mycomplainadvice_contentTv));
		assertEquals("暂无回复", text(detail, R.id.mycomplainadvice_responseTv));
	}
}
