package com.alnero.etc.NFC;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Looper;

import com.acs.audiojack.AudioJackReader;
import com.acs.smartcard.Reader;
import com.lannovio.bluetooth.manage.BlueToothService;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test card model: the seeded card 3301 1501230000000001 (浙A12345, 20.00 yuan on the chip) as an ETC chip card (file 0015 with card no and plate, purse balance, PIN 888888, load/consume
 * records in 0018). It answers the APDUs it knows; a command shorter than a header gets 6700, an unknown one 6D00.
 */
public class EtcCard implements Reader.Card, AudioJackReader.Card {
	public static final String NO = "1501230000000001";
	public static EtcCard inField;

	public int balance = 2000;
	public final List<byte[]> records = new ArrayList<byte[]>();
	public final List<String> received = new ArrayList<String>();
	private boolean pinOk;

	public EtcCard() {
		records.add(record(2, 1000, 2, "112233445566", "20261201", "101010"));
		records.add(record(1, 350, 1, "AABBCCDDEEFF", "20261115", "080000"));
	}

	static byte[] record(int no, int money, int type, String term, String date, String time) {
		return ByteBuffer.allocate(23).putShort((short) no).put(new byte[3]).putInt(money).put((byte) type)
				.put(hex(term)).put(hex(date)).put(hex(time)).array();
	}

	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private static byte[] ok(byte[] data) {
		return ByteBuffer.allocate(data.length + 2).put(data).put((byte) 0x90).put((byte) 0).array();
	}

	public byte[] getAtr() {
		return hex("3B6900FF");
	}

	public byte[] transmit(byte[] apdu) {
		StringBuilder sb = new StringBuilder();
		for (byte b : apdu)
			sb.append(String.format("%02X", b));
		received.add(sb.toString());
		if (apdu.length < 4)
			return hex("6700");
		int ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
		if (ins == 0xA4)
			return hex("9000");
		if (ins == 0x20) {
			pinOk = apdu.length >= 8 && sb.substring(10, 16).equals("888888");
			return hex(pinOk ? "9000" : "63C2");
		}
		if (ins == 0x5C)
			return ok(ByteBuffer.allocate(4).putInt(balance).array());
		if (ins == 0xB0 && p1 == 0x95) {
			byte[] ef = new byte[43];
			ef[9] = 0x40;
			System.arraycopy(hex(NO), 0, ef, 12, 8);
			byte[] plate = "浙A12345".getBytes(Charset.forName("GBK"));
			System.arraycopy(plate, 0, ef, 28, plate.length);
			return ok(ef);
		}
		if (ins == 0xB2 && p2 == (0x18 << 3 | 4)) {
			if (!pinOk)
				return hex("6982");
			return p1 >= 1 && p1 <= records.size() ? ok(records.get(p1 - 1)) : hex("6A83");
		}
		return hex("6D00");
	}

	/** The phone has NFC and it is switched on. */
	public static void phoneWithNfc(Activity a) {
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(a)).setEnabled(true);
	}

	/** The card is held to the phone while the screen has foreground dispatch: Android hands the screen the tag. */
	public static void tap(Activity screen, EtcCard card) {
		inField = card;
		Intent found = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag());
		new Instrumentation().callActivityOnNewIntent(screen, found);
	}

	/** The ACR35 goes into the audio jack (Android reports the plug) with the music volume at its maximum. */
	public static void plugInAcr35(Context ctx) {
		AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		ctx.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plugs an ACS USB reader into the phone (the user grants the USB permission when asked). */
	public static UsbDevice plugInReader(Context ctx) {
		UsbDevice reader = Shadow.newInstanceOf(UsbDevice.class);
		ReflectionHelpers.setField(reader, "mName", "/dev/bus/usb/001/002");
		ReflectionHelpers.setField(reader, "mVendorId", 0x072F);
		shadowOf((UsbManager) ctx.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(reader, true);
		return reader;
	}

	public static void grantUsbPermission(Context ctx, UsbDevice reader) {
		ctx.sendBroadcast(new Intent("com.alnero.etc.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, reader)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
	}

	/** Android binds the app's Bluetooth service when a screen asks for it. */
	public static void obuServiceBindable() {
		BlueToothService service = Robolectric.setupService(BlueToothService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), BlueToothService.class), service.onBind(null));
	}

	public static void takeOut() {
		inField = null;
		Reader.card = null;
		AudioJackReader.card = null;
	}

	/** A card tag as Android hands it over (IsoDep technology); transceive goes to {@link #inField}. */
	public static Tag tag() {
		return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
				ClassParameter.from(byte[].class, hex("04A1B2C3")),
				ClassParameter.from(int[].class, new int[] { 3 }),
				ClassParameter.from(Bundle[].class, new Bundle[] { new Bundle() }),
				ClassParameter.from(long.class, 0L));
	}

	@Implements(IsoDep.class)
	public static class ShadowCardIsoDep extends ShadowIsoDep {
		@Implementation
		protected byte[] transceive(byte[] data) {
			return inField.transmit(data);
		}
	}
}
