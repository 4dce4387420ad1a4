/*
 * Reaches the card information screen as a user does: the tile is first switched on through the
 * "+" tile's picker, then opened after login. From there the EtcCard test chip is read through
 * three readers. The USB ACR38 path reaches the info screen with balance, card number, plate and
 * records. The NFC and ACR35 paths stop after two selects and an empty command: NFC opens no
 * screen and ACR35 shows a read error.
 */
package com.alnero.etc.activity.cardinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.hardware.usb.UsbDevice;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.acs.audiojack.AudioJackReader;
import com.acs.smartcard.Reader;
import com.alnero.etc.AppHost;
import com.alnero.etc.MenuTiles;
import com.alnero.etc.NFC.EtcCard;
import com.alnero.etc.R;
import com.alnero.etc.activity.AddMenuActivity;
import com.alnero.etc.activity.personalcenter.Logins;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EtcCard.ShadowCardIsoDep.class)
public class TypeActivityTest {

	@After
	public void takeOutCard() {
		// The card in use sits in static fields, so clearing them after each test stops one test's
		// card from answering in the next.
		EtcCard.takeOut();
	}

	/** The 卡信息 tile, which a user first switches on through the "+" tile's menu picker, after the login it asks for. */
	static Activity typeScreen() throws InterruptedException {
		Activity main = AppHost.launch();
		// the nine seeded tiles fill page one; the "+" tile ends page two
		GridView page2 = main.findViewById(R.id.fragment2_gridview);
		int plus = page2.getChildCount() - 1;
		Thread.sleep(1000); // the menu drops taps less than a second apart
		page2.performItemClick(page2.getChildAt(plus), plus, plus);
		AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Activity picker = AppHost.next(main);
		assertTrue(String.valueOf(picker), picker instanceof AddMenuActivity);
		ListView rows = picker.findViewById(R.id.addmenu_listview);
		// Only rows laid out as children are searched. Logins.texts ends each text with "|", so
		// "卡信息|" matches the tile's label, and its select icon is tapped.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (Logins.texts(rows.getChildAt(i)).contains("卡信息|"))
				rows.getChildAt(i).findViewById(R.id.item_addmenu_selIv).performClick();
		picker.onBackPressed();
		// back on the home screen, which Android resumes
		Instrumentation back = new Instrumentation();
		back.callActivityOnPause(main);
		back.callActivityOnResume(main);
		Logins.idle();
		Activity type = MenuTiles.openLoggedIn(main, "卡信息", "zhangsan", "123456");
		assertTrue(String.valueOf(type), type instanceof TypeActivity);
		return type;
	}

	@Test
	public void acr38ReadsCardInfoAndRecords() throws InterruptedException {
		Activity type = typeScreen();
		type.findViewById(R.id.quancuntype_acr38Layout).performClick();
		final Activity acr38 = AppHost.next(type);
		UsbDevice reader = EtcCard.plugInReader(acr38);
		EtcCard card = new EtcCard();
		Reader.card = card;
		acr38.findViewById(R.id.btn_qc_acr38_connect).performClick();
		// Connecting asks for USB permission. This broadcast answers yes as the user would, and
		// only after it does the reader reach the card.
		EtcCard.grantUsbPermission(acr38, reader);
		// A one-element array lets the lambda keep the screen it found, because a lambda can only
		// capture effectively final locals.
		final Activity[] info = new Activity[1];
		AppHost.waitFor(() -> (info[0] = AppHost.next(acr38)) != null);
		assertTrue(String.valueOf(info[0]), info[0] instanceof CardinfoActivitty);
		// The chip's balance of 2000 shows as 20.00元, and the card number shows as 3301 followed
		// by NO. The two records appear as +10.00元 圈存 for the 1000 load and -3.50元 消费 for the 350
		// consume.
		assertEquals("20.00元", ((TextView) info[0].findViewById(R.id.tvBalance)).getText().toString());
		assertEquals("3301" + EtcCard.NO, ((TextView) info[0].findViewById(R.id.tvCardNo)).getText().toString());
		assertEquals("浙A12345", ((TextView) info[0].findViewById(R.id.tvCarCode)).getText().toString());
		String shown = Logins.texts(info[0].getWindow().getDecorView());
		assertTrue(shown, shown.contains("+10.00元|") && shown.contains("圈存|") && shown.contains("-3.50元|") && shown.contains("消费|"));
	}

	@Test
	public void nfcAndAcr35CardInfoStopAtTheEmptiedReadBinary() throws InterruptedException {
		Activity type = typeScreen();
		EtcCard.phoneWithNfc(type);
		type.findViewById(R.id.quancuntype_nfcLayout).performClick();
		Activity nfc = AppHost.next(type);
		assertTrue(String.valueOf(nfc), nfc instanceof ReadCardNFCActivity);
		EtcCard card = new EtcCard();
		EtcCard.tap(nfc, card);
		// card.received logs each APDU as hex: selects of 3F00 and 1001, then an empty command.
		// The card answers the empty command with 6700 because it is shorter than a header;
		// reading stops there and no info screen opens.
		assertEquals(Arrays.asList("00A4000002023F00", "00A4000002100100", ""), card.received);
		assertNull(AppHost.next(nfc));

		type.findViewById(R.id.quancuntype_acr35Layout).performClick();
		Activity acr35 = AppHost.next(type);
		assertTrue(String.valueOf(acr35), acr35 instanceof ReadCardACR35Activity);
		acr35.findViewById(R.id.acr35_btn).performClick();
		// Pressing connect with no reader plugged in only shows the toast asking for the ACR35.
		assertEquals("请插上ACR35读卡器，重新连接", ShadowToast.getTextOfLatestToast());
		card = new EtcCard();
		AudioJackReader.card = card;
		// Plugging in sets the music volume to its maximum and broadcasts the headset plug. Only
		// after that does connect reach the card, which then receives the same three commands as
		// over NFC.
		EtcCard.plugInAcr35(acr35);
		acr35.findViewById(R.id.acr35_btn).performClick();
		AppHost.waitFor(() -> "卡信息读取错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("00A4000002023F00", "00A4000002100100", ""), card.received);
	}
}
