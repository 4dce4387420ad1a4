/*
 * Builds a protobuf SendDataRequest around one reader frame, puts an 8-byte header in front of it
 * and feeds the message to ProtoBufProtocol in 20-byte pieces. The test then checks that the data
 * of the reassembled frame comes out of GdProtocol.recvBleFrame.
 */
package com.lannovio.bluetooth.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.protobufBle.protobuf.BleProbuf;

import java.util.Arrays;

import org.junit.Test;

public class ProtoBufProtocolTest {

	@Test
	public void dataRequestSplitOverPacketsReachesTheFrameReader() {
		// one reader frame: 0x33 | sn | first, none to follow | length | data | XOR from byte 1
		byte[] gd = MyUtil.hexToBin("33078003" + "9000AB" + "00");
		// The last byte starts as 00 and is XORed with every byte from index 1 up to the one
		// before it.
		for (int i = 1; i < gd.length - 1; i++)
			gd[gd.length - 1] ^= gd[i];
		byte[] body = BleProbuf.SendDataRequest.newBuilder().setData(ByteString.copyFrom(gd))
				.setType(BleProbuf.EmDeviceDataType.valueOf(10001)).build().toByteArray();
		// header: magic, version, length, command 10002, sequence
		byte[] msg = new byte[8 + body.length];
		msg[0] = (byte) 0xFE;
		msg[1] = 1;
		// The length byte counts the whole message, header included.
		msg[3] = (byte) msg.length;
		// Bytes 4 and 5 hold the command high byte first: 0x2712 is 10002.
		msg[4] = 0x27;
		msg[5] = 0x12;
		System.arraycopy(body, 0, msg, 8, body.length);

		ProtoBufProtocol.setHandle(null);
		GdProtocol.initRing();
		for (int i = 0; i < msg.length; i += 20)
			ProtoBufProtocol.recvProtoProcess(Arrays.copyOfRange(msg, i, Math.min(i + 20, msg.length)));

		assertTrue(ProtoBufProtocol.hasRecvDataReq());
		assertTrue(ProtoBufProtocol.bJsapi);
		byte[] out = new byte[16];
		assertEquals(3, GdProtocol.recvBleFrame((byte) 7, out));
		assertEquals("9000AB", MyUtil.binToHex(out, 0, 3));
	}
}
