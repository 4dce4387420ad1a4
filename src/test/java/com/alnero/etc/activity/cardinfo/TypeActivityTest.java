package com.alnero.etc.activity.cardinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.acs.audiojack.AudioJackReader;
import com.acs.smartcard.Reader;
import com.alnero.etc.AppHost;
import com.alnero.etc.NFC.EtcCard;
import com.alnero.etc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
		EtcCard.takeOut();
	}

	static Activity typeScreen() {
		return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), TypeActivity.class));
	}

	static void collect(View v, List<String> out) {
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void acr38ReadsCardInfoAndRecords() {
		Activity type = typeScreen();
		type.findViewById(R.id.quancuntype_acr38Layout).performClick();
		final Activity acr38 = AppHost.next(type);
		UsbDevice reader = EtcCard.plugInReader(acr38);
		EtcCard card = new EtcCard();
		Reader.card = card;
		acr38.findViewById(R.id.btn_qc_acr38_connect).performClick();
		EtcCard.grantUsbPermission(acr38, reader);
		final Activity[] info = new Activity[1];
		AppHost.waitFor(() -> (info[0] = AppHost.next(acr38)) != null);
		assertTrue(String.valueOf(info[0]), info[0] instanceof CardinfoActivitty);
		assertEquals("20.00元", ((TextView) info[0].findViewById(R.id.tvBalance)).getText().toString());
		assertEquals("3301" + EtcCard.NO, ((TextView) info[0].findViewById(R.id.tvCardNo)).getText().toString());
		assertEquals("浙A12345", ((TextView) info[0].findViewById(R.id.tvCarCode)).getText().toString());
		List<String> shown = new ArrayList<String>();
		collect(info[0].getWindow().getDecorView(), shown);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("+10.00元", "圈存", "-3.50元", "消费")));
	}

	@Test
	public void nfcCardInfoStopsAtTheEmptiedReadBinary() {
		Activity type = typeScreen();
		EtcCard.phoneWithNfc(type);
		type.findViewById(R.id.quancuntype_nfcLayout).performClick();
		Activity nfc = AppHost.next(type);
		assertTrue(String.valueOf(nfc), nfc instanceof ReadCardNFCActivity);
		EtcCard card = new EtcCard();
		EtcCard.tap(nfc, card);
		assertEquals(Arrays.asList("00A4000002023F00", "00A4000002100100", ""), card.received);
		assertNull(AppHost.next(nfc));
	}

	@Test
	public void acr35CardInfoStopsAtTheEmptiedReadBinary() {
		Activity type = typeScreen();
		type.findViewById(R.id.quancuntype_acr35Layout).performClick();
		Activity acr35 = AppHost.next(type);
		assertTrue(String.valueOf(acr35), acr35 instanceof ReadCardACR35Activity);
		acr35.findViewById(R.id.acr35_btn).performClick();
		assertEquals("请插上ACR35读卡器，重新连接", ShadowToast.getTextOfLatestToast());

		EtcCard card = new EtcCard();
		AudioJackReader.card = card;
		EtcCard.plugInAcr35(acr35);
		acr35.findViewById(R.id.acr35_btn).performClick();
		AppHost.waitFor(() -> "卡信息读取错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("00A4000002023F00", "00A4000002100100", ""), card.received);
	}
}
