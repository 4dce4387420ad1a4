package com.alnero.etc.activity.quancun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.hardware.usb.UsbDevice;
import android.view.View;
import android.widget.TextView;

import com.acs.audiojack.AudioJackReader;
import com.acs.smartcard.Reader;
import com.alnero.etc.AppHost;
import com.alnero.etc.MenuTiles;
import com.alnero.etc.NFC.EtcCard;
import com.alnero.etc.R;
import com.alnero.etc.activity.quancun.ACR35.QuanCunACR35Activity;
import com.alnero.etc.activity.quancun.ACR38.QuanCunACR38Activity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EtcCard.ShadowCardIsoDep.class)
public class QuanCunTypeActivityTest {

	@After
	public void takeOutCard() {
		EtcCard.takeOut();
	}

	/** The 圈存 tile of the home menu, after the login it asks for. */
	static Activity typeScreen() {
		Activity type = MenuTiles.openLoggedIn(AppHost.launch(), "圈存", "zhangsan", "123456");
		assertTrue(String.valueOf(type), type instanceof QuanCunTypeActivity);
		return type;
	}

	@Test
	public void nfcAndAcr35LoadsReadTheCardUntilTheEmptiedReadBinary() {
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

		type.findViewById(R.id.quancuntype_ACR_35_Layout).performClick();
		Activity acr35 = AppHost.next(type);
		assertTrue(String.valueOf(acr35), acr35 instanceof QuanCunACR35Activity);
		acr35.findViewById(R.id.acr35_btn).performClick();
		assertEquals("请插上音频读卡器，重新连接", ShadowToast.getTextOfLatestToast());
		card = new EtcCard();
		AudioJackReader.card = card;
		EtcCard.plugInAcr35(acr35);
		acr35.findViewById(R.id.acr35_btn).performClick();
		AppHost.waitFor(() -> "卡信息读取失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("00A4000002023F00", "00A4000002100100", ""), card.received);
		assertNull(AppHost.next(acr35));
	}

	@Test
	public void acr38LoadPassesTheTimeCheckAndStopsAtTheEmptiedInitializeForLoad() throws InterruptedException {
		Activity type = typeScreen();
		type.findViewById(R.id.quancuntype_ACR_38_Layout).performClick();
		Activity acr38 = AppHost.next(type);
		assertTrue(String.valueOf(acr38), acr38 instanceof QuanCunACR38Activity);
		UsbDevice reader = EtcCard.plugInReader(acr38);
		EtcCard card = new EtcCard();
		Reader.card = card;
		Thread.sleep(1000); // taps less than a second apart count as one
		View connect = acr38.findViewById(R.id.btn_qc_acr38_connect);
		connect.performClick();
		// the time check passes: the button turns blue and the reader asks for the USB permission
		AppHost.waitFor(() -> shadowOf(connect.getBackground()).getCreatedFromResId() == R.drawable.sel_blue_btn_bg);
		EtcCard.grantUsbPermission(acr38, reader);
		// card no, balance and PIN go out whole; INITIALIZE FOR LOAD lacks its emptied header, the card refuses it and the
		// load ends there: the wait dialog closes, no server check starts and the screen stays as it was
		AppHost.waitFor(() -> card.received.size() == 7);
		assertEquals(Arrays.asList("00B095002B", "805C000204", "0020000003888888", "01000000010000000000000000000000"),
				card.received.subList(2, 6));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("连接", ((TextView) connect).getText().toString());
		assertNull(AppHost.next(acr38));
	}

	@Test
	public void gempBluetoothLoadPassesTheTimeCheckAndFindsNoObu() throws InterruptedException {
		EtcCard.obuServiceBindable();
		Activity type = typeScreen();
		type.findViewById(R.id.quancuntype_lyLayout).performClick();
		Activity bt = AppHost.next(type);
		assertTrue(String.valueOf(bt), bt instanceof QuanCunActivity);
		Thread.sleep(1000); // taps less than a second apart count as one
		bt.findViewById(R.id.btnConnect).performClick();
		assertEquals("请检查蓝牙是否打开", ShadowToast.getTextOfLatestToast());

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Thread.sleep(1000);
		bt.findViewById(R.id.btnConnect).performClick();
		AppHost.waitFor(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(bt.findViewById(R.id.btnConnect).isEnabled());
	}
}
