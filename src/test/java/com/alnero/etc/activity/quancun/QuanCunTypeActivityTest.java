package com.alnero.etc.activity.quancun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alnero.etc.AppHost;
import com.alnero.etc.NFC.EtcCard;
import com.alnero.etc.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EtcCard.ShadowCardIsoDep.class)
public class QuanCunTypeActivityTest {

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
}
