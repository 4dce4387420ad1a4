package com.alnero.etc.activity.quancun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.acs.audiojack.AudioJackReader;
import com.alnero.etc.AppHost;
import com.alnero.etc.NFC.EtcCard;
import com.alnero.etc.R;
import com.alnero.etc.activity.quancun.ACR35.QuanCunACR35Activity;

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
public class QuanCunTypeActivityTest {

	@After
	public void takeOutCard() {
		EtcCard.takeOut();
	}

	static Activity typeScreen() {
		return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), QuanCunTypeActivity.class));
	}

	@Test
	public void nfcLoadReadsTheCardUntilTheEmptiedReadBinary() {
		Activity type = typeScreen();
		EtcCard.phoneWithNfc(type);
		type.findViewById(R.id.quancuntype_nfcLayout).performClick();
		Activity nfc = AppHost.next(type);
		assertTrue(String.valueOf(nfc), nfc instanceof QuanCunNFCActivity);
		EtcCard card = new EtcCard();
		EtcCard.tap(nfc, card);
		// SELECTs go out whole; READ BINARY of 0015 is an emptied command, which the card refuses (6700): no screen follows
		assertEquals(Arrays.asList("00A4000002023F00", "00A4000002100100", ""), card.received);
		assertNull(AppHost.next(nfc));
	}

	@Test
	public void acr35LoadStopsAtTheEmptiedReadBinary() {
		Activity type = typeScreen();
		type.findViewById(R.id.quancuntype_ACR_35_Layout).performClick();
		Activity acr35 = AppHost.next(type);
		assertTrue(String.valueOf(acr35), acr35 instanceof QuanCunACR35Activity);
		acr35.findViewById(R.id.acr35_btn).performClick();
		assertEquals("请插上音频读卡器，重新连接", ShadowToast.getTextOfLatestToast());

		EtcCard card = new EtcCard();
		AudioJackReader.card = card;
		EtcCard.plugInAcr35(acr35);
		acr35.findViewById(R.id.acr35_btn).performClick();
		AppHost.waitFor(() -> "卡信息读取失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("00A4000002023F00", "00A4000002100100", ""), card.received);
		assertNull(AppHost.next(acr35));
	}

	@Test
	public void gempBluetoothLoadPassesTheTimeCheckAndFindsNoObu() throws InterruptedException {
		AppHost.startServer();
		EtcCard.obuServiceBindable();
		Activity type = typeScreen();
		type.findViewById(R.id.quancuntype_lyLayout).performClick();
		Activity bt = AppHost.next(type);
		assertTrue(String.valueOf(bt), bt instanceof QuanCunActivity);
		bt.findViewById(R.id.btnConnect).performClick();
		assertEquals("请检查蓝牙是否打开", ShadowToast.getTextOfLatestToast());

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Thread.sleep(1000); // a second tap within a second counts as a double click
		bt.findViewById(R.id.btnConnect).performClick();
		AppHost.waitFor(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(bt.findViewById(R.id.btnConnect).isEnabled());
	}
}
