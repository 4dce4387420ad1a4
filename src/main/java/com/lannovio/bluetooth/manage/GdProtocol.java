/*
 * Runs a request/response protocol over a byte stream. buildBleFrame splits a command payload of
 * up to 1200 bytes into frames of at most 95 data bytes. Each frame has a 0x33 header, a package
 * number, a countdown of remaining frames, a length byte and a trailing XOR check byte, and is
 * handed to ProtoBufProtocol.buildDataFrame. Incoming bytes reach a shared ring through ringWrite;
 * recvBleFrame scans, verifies and reassembles them, and recvFrame retries it until a full reply
 * for the current package number arrives or the timeout passes. All state is static, so exchanges
 * must not overlap: building a request clears the ring and advances mPackageSn, which the next
 * receive checks. Most command wrappers accept a reply only when its first byte is the request
 * code with 0xA_ turned into 0xB_ and its second byte, the status, is zero.
 */
package com.lannovio.bluetooth.manage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GdProtocol {
	/**
	 * Receive timeout in milliseconds for recvFrame and recvBleFrame.
	 */
	private static int mBleRecvTimeout = 5 * 1000;
	public static int mBleTimeOut = 30;
	/**
	 * Limit on a whole payload in either direction, and the size of every reply buffer allocated
	 * below.
	 */
	private static int maxDataLen = 1200;
	private static int maxFrameDataLen = 95;
	/**
	 * 95 data bytes plus header, package number, counter, length and check byte, giving 100.
	 */
	private static int maxFrameLen = maxFrameDataLen + 5;
	/**
	 * Written from outside through ringWrite and drained only by recvBleFrame.
	 */
	private static RingBuf ring = new RingBuf();
	/**
	 * Cycles 1..15 then 0; recvFrame expects the reply to carry the current value.
	 */
	private static int mPackageSn = 0x00;
	/**
	 * Set to 0xff when each receive attempt starts, so it stays 0xff unless a complete reply was
	 * taken.
	 */
	public static byte mAckStatus = 0x00;

	/**
	 * Needs at least two elements: [0] is the receive timeout, [1] is mBleTimeOut. Out-of-range
	 * values are replaced by defaults rather than rejected; {500, 90} yields 2000 and 30.
	 */
	public static void setParameter(int[] paramters) {
		if (paramters[0] >= 1000 && paramters[0] <= 10000) {
			mBleRecvTimeout = paramters[0];
		} else {
			mBleRecvTimeout = 2 * 1000;
		}
		if (paramters[1] >= 30 && paramters[1] <= 80) {
			mBleTimeOut = paramters[1];
		} else {
			mBleTimeOut = 30;
		}
	}

	/**
	 * Discards buffered bytes; buildBleFrame calls this before sending so a stale reply cannot be
	 * matched to the new request.
	 */
	public static void initRing() {
		ring.initRing();
	}

	public static void ringWrite(byte[] b, int offset, int len) {
		ring.ringWrite(b, offset, len);
	}

	private static int ringSize() {
		return ring.ringSize();
	}

	private static int ringRead(byte[] b, int offset, int len) {
		return ring.ringRead(b, offset, len);
	}

	/**
	 * XORs data[1]..data[len-1], skipping the 0x33 header. For the doIccReset frame 33 05 80 01 A2
	 * the result is 05^80=85, ^01=84, ^A2=26, so the check byte is 0x26.
	 */
	private static byte GetBcc(byte[] data, int len) {
		int i;
		byte bcc = 0;
		for (i = 1; i < len; i++)
			bcc ^= data[i];
		return bcc;
	}

	/**
	 * Returns the payload length when positive, -2 on timeout; frame errors (-3) and an empty
	 * reply (0) are retried until mBleRecvTimeout has elapsed overall.
	 */
	public static int recvFrame(byte[] RecvData) {
		int ReceiveTimeOut = mBleRecvTimeout;
		int val;
		// Read once, so the reply must carry the package number of the last request built.
		byte seq = (byte) mPackageSn;
		long start = System.currentTimeMillis();
		while (true) {
			val = recvBleFrame(seq, RecvData);
			if (val > 0) {
				break;
			}
			if (val == (-2))
				break;
			if (((System.currentTimeMillis() - start) > ReceiveTimeOut)) {
				return (-2);
			}
		}
		return val;
	}

	/**
	 * Returns the reassembled payload length, -2 when the current deadline passes, or -3 for an
	 * oversize length, bad check byte, sequence gap, missing first frame or wrong package number.
	 */
	public static int recvBleFrame(byte send_seq, byte[] RecvData) {
		byte[] data = new byte[maxFrameLen];
		int length;
		int recv_len;
		int recv_seq = 0;
		int ReceiveTimeOut = mBleRecvTimeout;
		long start = System.currentTimeMillis();
		mAckStatus = (byte) 0xff;

		length = 0;
		int ret;
		int oldseq = 0x00;
		int seq;
		// Records whether a frame with the first-frame flag was seen during this call.
		int First = 0x00;
		while (true) {
			// Bytes are taken one at a time and anything other than 0x33 is dropped, which
			// resynchronises the stream after noise.
			ret = ringRead(data, 0, 1);
			if (ret > 0) {
				if (data[0] == 0x33) {
					while (ringSize() < 4) {
						MyUtil.delayms(30);
						if ((System.currentTimeMillis() - start) > ReceiveTimeOut) {
							return (-2);
						}
					}
					// data[1..4] holds package number, counter, length and one more byte; the rest
					// follows from data[5], so the check byte ends at data[recv_len+4].
					ret = ringRead(data, 1, 4);
					if (ret != 4) {
						return (-3);
					}
					recv_len = data[3] & 0xff;
					// A length above 95 cannot fit the 100-byte frame buffer.
					if (recv_len + 5 > data.length) {
						return (-3);
					}
					while (ringSize() < recv_len) {
						MyUtil.delayms(30);
						if ((System.currentTimeMillis() - start) > ReceiveTimeOut) {
							return (-2);
						}
					}
					ret = ringRead(data, 5, recv_len);
					if (ret != recv_len) {
						return (-3);
					}

					// Logs header and data without the check byte.
					MyUtil.writeLog("recv frame:" + MyUtil.binToHex(data, 0, recv_len + 4));
					byte bcc = GetBcc(data, recv_len + 4);
					if (data[recv_len + 4] != bcc) {
						String errStr = "receive checksum err:(" + bcc + ","
								+ data[recv_len + 4] + ")";
						MyUtil.writeLog(errStr);
						return (-3);
					}
					seq = data[2] & 0x7f;
					// The first-frame flag restarts reassembly, discarding any partial payload.
					if ((data[2] & 0x80) == 0x80) {
						oldseq = (data[2] & 0x7f);
						recv_seq = 0;
						length = 0;
						First = 0x01;
					} else {
						// The counter counts down: after 2, a 1 is in order, another 2 is a
						// duplicate and is not appended, and 0 is a gap. With no counter held yet,
						// the previous decision stands, which is 0 at first, so the frame is
						// appended.
						if (oldseq != 0) {
							if (oldseq == seq) {
								// The frame is repeated
								recv_seq = 1;
							} else if (oldseq == (seq + 1)) {
								recv_seq = 0;
							} else {
								recv_seq = 2;
							}
						}
						oldseq = seq;
					}
					if (recv_seq == 0) {
						// Keeps the reassembled payload within 1200 bytes.
						if ((length + recv_len) > maxDataLen) {
							return (-3);
						}
						System.arraycopy(data, 4, RecvData, length, recv_len);
						length += recv_len;
					} else if (recv_seq == 2) {
						MyUtil.writeLog("lost packet!");
						return (-3);
					}
					// After any valid frame, the next one must follow within one second rather
					// than the full timeout.
					ReceiveTimeOut = 1000;
					start = System.currentTimeMillis();
					// Counter 0 marks the last frame. It is rejected if no first frame was seen in
					// this call or its package number differs from the request's.
					if (seq == 0) {
						if (First == 0x00) {
							return (-3);
						}
						if (send_seq != data[1]) {
							System.out.println("receive Package SN err");
							return (-3);
						}
						// The reply's second payload byte is its status.
						mAckStatus = RecvData[1];
						MyUtil.writeLog("recv data:" + MyUtil.binToHex(RecvData, 0, length));
						System.out.println("recvBleFrame: len = " + length);
						return length;
					}
				}
			} else {
				// Ring empty; polls every 100 ms until the deadline.
				MyUtil.delayms(100);
			}
			if ((System.currentTimeMillis() - start) > ReceiveTimeOut) {
				return (-2);
			}
		}
	}

	/**
	 * Sends TotalLen bytes as ceil(TotalLen/95) frames. For 200 bytes: three frames of 95, 95 and
	 * 10 bytes with counter bytes 0x82, 0x01 and 0x00. Returns false for 0 or more than 1200
	 * bytes, after the ring has already been cleared.
	 */
	private static boolean buildBleFrame(byte[] input_data, int TotalLen) {
		int j, k, m;
		initRing();

		if (TotalLen == 0 || TotalLen > maxDataLen)
			return false;
		j = TotalLen / maxFrameDataLen;
		if (TotalLen % maxFrameDataLen != 0)
			j++;

		mPackageSn++;
		// 15 wraps to 0, so numbers run 1..15, 0, 1.
		if (mPackageSn > 0xF) {
			mPackageSn = 0x00;
		}
		byte send_buff[];
		int index = 0;
		for (k = 1; k <= j; k++) {
			// Only the last frame takes the remainder.
			m = (TotalLen > maxFrameDataLen) ? maxFrameDataLen : TotalLen;

			send_buff = new byte[m + 5];
			send_buff[0] = 0x33;
			send_buff[1] = (byte) mPackageSn;
			// The counter holds the number of frames still to follow; 0x80 flags the first.
			if (k == 1) {
				send_buff[2] = (byte) (((j - k) & 0x07F) | 0x80);
			} else {
				send_buff[2] = (byte) ((j - k) & 0x07F);
			}
			send_buff[3] = (byte) (m & 0xff);

			System.arraycopy(input_data, index, send_buff, 4, m);

			index += m;
			
			TotalLen -= m;

			// m+4 is the check byte's index; the check covers package number, counter, length and
			// data.
			m += 4;
			send_buff[m] = GetBcc(send_buff, m);
			MyUtil.writeLog("send frame:" + MyUtil.binToHex(send_buff, 0, send_buff.length));
			ProtoBufProtocol.buildDataFrame(send_buff);
		}
		return true;
	}

	/**
	 * Sends one caller-built frame unchanged: 5 to 99 bytes, header 0x33, length byte equal to
	 * total minus 5, valid check byte. Returns -1, -4 or -3 for these faults, -2 if an awaited
	 * reply is missing, else 0.
	 */
	public static int doTestCommand(byte[] TestCommand) {
		int recv_len;
		byte[] buff = new byte[maxDataLen];
		int len = TestCommand.length;

		if (len >= maxFrameLen || len < 5) {
			return (-1);
		}
		if (TestCommand[0] != 0x33) {
			return (-4);
		} else {
			if (TestCommand[3] != (byte) (len - 5))
				return (-1);
			if (TestCommand[len - 1] != GetBcc(TestCommand, len - 1))
				return (-3);
		}
		// Adopts the frame's package number so the following receive matches it.
		mPackageSn = (TestCommand[1] & 0x0f);
		ProtoBufProtocol.buildDataFrame(TestCommand);
		/* wait for a reply only after the last frame */
		if (TestCommand[2] == (byte) 0) {
			// A reply is awaited only when the counter byte is exactly 0, so a single frame
			// flagged 0x80 returns at once. The reply content is discarded.
			if ((recv_len = recvFrame(buff)) <= 0)
				return (-2);
		}
		return 0;
	}

	/**
	 * Sends cmd_len bytes of cmd and copies the reply into output_data. Returns its length, -1 for
	 * bad sizes, or the receive error as is.
	 */
	public static int doCommand(byte[] cmd, int cmd_len, byte[] output_data) {

		if (cmd.length < cmd_len) {
			return (-1);
		}
		if (cmd_len >= maxDataLen) {
			return (-1);
		}
		if (buildBleFrame(cmd, cmd_len) == false) {
			return (-1);
		}

		// recv
		byte[] RecvData = new byte[maxDataLen];
		int recvLen;

		if ((recvLen = recvFrame(RecvData)) <= 0) {
			return (recvLen);
		}
		if (output_data.length < recvLen) {
			return (-1);
		}
		System.arraycopy(RecvData, 0, output_data, 0, recvLen);

		return recvLen;
	}

	/**
	 * Sends the single byte 0xA2 and expects 0xB2 with status 0.
	 */
	public static byte[] doIccReset() {
		byte[] cmdData;
		byte[] resData = new byte[maxDataLen];
		int index;
		int len;

		// The request is built in the buffer the reply later overwrites, which works because it is
		// fully framed and sent first.
		cmdData = resData;
		cmdData[0] = (byte) 0xA2;
		len = 1;
		if (buildBleFrame(cmdData, len) == false) {
			return null;
		}

		if ((index = recvFrame(resData)) <= 0) {
			return null;
		}

		if (resData[0] != (byte) 0xB2)
			return null;
		if (resData[1] != 0)
			return null;
		// The whole 1200-byte buffer is returned; the reply length is not passed back.
		return resData;
	}

	/**
	 * Sends 0xA9 0x00 and expects 0xB9 with status 0.
	 */
	public static byte[] doPiccReset() {
		byte[] cmdData;
		byte[] resData = new byte[maxDataLen];
		int index;
		int len;

		cmdData = resData;
		cmdData[0] = (byte) 0xA9;
		cmdData[1] = (byte) 0x00;
		len = 2;
		if (buildBleFrame(cmdData, len) == false) {
			return null;
		}

		if ((index = recvFrame(resData)) <= 0) {
			return null;
		}

		if (resData[0] != (byte) 0xB9)
			return null;
		if (resData[1] != 0)
			return null;
		return resData;
	}

	/**
	 * Request: 0xAA, a send flag of 1 or 0, cmdData length as two little-endian bytes, then
	 * cmdData. Returns the reply data as hex, or null on any failure.
	 */
	public static String doMF1Command(boolean isSend, byte[] cmdData) {
		byte[] resData = new byte[maxDataLen];
		int index;
		int temp;
		int len;

		resData[0] = (byte) 0xAA;
		if (isSend == true) {
			resData[1] = (byte) 0x01;
		} else {
			resData[1] = (byte) 0x00;
		}
		resData[2] = (byte) (cmdData.length & 0xff);
		resData[3] = (byte) ((cmdData.length >> 8) & 0xff);
		System.arraycopy(cmdData, 0, resData, 4, cmdData.length);
		index = 4 + cmdData.length;

		len = index;
		if (buildBleFrame(resData, len) == false)
			return null;

		if ((index = recvFrame(resData)) <= 0)
			return null;

		if (resData[0] != (byte) 0xBA)
			return null;
		if (resData[1] != 0x0)
			return null;

		// Reply bytes 3-4 are a little-endian data length and the data starts at byte 5. A 9-byte
		// reply with length 4 passes, since 4 <= 9-5.
		temp = (resData[3] & 0x00ff) | (resData[4] << 8 & 0xff00);
		if (temp == 0)
			return null;
		if (temp > index - 5)
			return null;

		return MyUtil.binToHex(resData, 5, temp);
	}

	/**
	 * Same layout as doMF1Command with 0xA3/0xB3. The request is sent at most twice, and only a
	 * receive timeout causes the second attempt.
	 */
	public static String doIccCommand(boolean isSend, byte[] cmdData) {
		byte[] resData = new byte[maxDataLen];
		int index = 0;
		int temp;
		int len;

		for (int i = 0; i < 2; i++) {
			resData[0] = (byte) 0xA3;
			if (isSend == true) {
				resData[1] = (byte) 0x01;
			} else {
				resData[1] = (byte) 0x00;
			}
			resData[2] = (byte) (cmdData.length & 0xff);
			resData[3] = (byte) ((cmdData.length >> 8) & 0xff);
			System.arraycopy(cmdData, 0, resData, 4, cmdData.length);
			index = 4 + cmdData.length;

			len = index;
			if (buildBleFrame(resData, len) == false)
				return null;

			// Any result other than -2 ends the loop, and the checks below handle it; two timeouts
			// leave -2 and yield null.
			if ((index = recvFrame(resData)) != -2)
				break;

			System.out.println("");
		}
		if (index <= 0)
			return null;

		if (resData[0] != (byte) 0xB3)
			return null;
		if (resData[1] != 0x0)
			return null;

		temp = (resData[3] & 0x00ff) | (resData[4] << 8 & 0xff00);
		if (temp == 0)
			return null;
		if (temp > index - 5)
			return null;

		return MyUtil.binToHex(resData, 5, temp);
	}

	/**
	 * Same as doIccCommand with codes 0xA4/0xB4.
	 */
	public static String doEsamCommand(boolean isSend, byte[] cmdData) {
		byte[] resData = new byte[maxDataLen];
		int index = 0;
		int temp;
		int len;

		for (int i = 0; i < 2; i++) {
			resData[0] = (byte) 0xA4;
			if (isSend == true) {
				resData[1] = (byte) 0x01;
			} else {
				resData[1] = (byte) 0x00;
			}
			resData[2] = (byte) (cmdData.length & 0xff);
			resData[3] = (byte) ((cmdData.length >> 8) & 0xff);
			System.arraycopy(cmdData, 0, resData, 4, cmdData.length);
			index = 4 + cmdData.length;

			len = index;
			if (buildBleFrame(resData, len) == false)
				return null;

			if ((index = recvFrame(resData)) != -2)
				break;
			System.out.println("");
		}
		if (index <= 0)
			return null;

		if (resData[0] != (byte) 0xB4)
			return null;
		if (resData[1] != 0x0)
			return null;

		temp = (resData[3] & 0x00ff) | (resData[4] << 8 & 0xff00);
		if (temp == 0)
			return null;
		if (temp > index - 5)
			return null;

		return MyUtil.binToHex(resData, 5, temp);
	}

	/**
	 * cmdData[0] counts the bytes after it, and cmdData[0]+1 bytes are copied after 0xA5. With
	 * cmdData[0]=3, four bytes are copied and five are sent.
	 */
	public static byte[] doObuCommand(byte[] cmdData) {
		byte[] resData = new byte[maxDataLen];
		int index;
		int len;

		resData[0] = (byte) 0xA5;
		len = (cmdData[0] & 0xff) + 1;
		System.arraycopy(cmdData, 0, resData, 1, len);
		index = 1 + len;

		len = index;
		if (buildBleFrame(resData, len) == false)
			return null;

		if ((index = recvFrame(resData)) <= 0)
			return null;

		if (resData[0] != (byte) 0xB5)
			return null;
		if (resData[1] != 0x0)
			return null;

		return resData;
	}

	/**
	 * Request: 0xA6, certSize as two little-endian bytes, then certSize bytes of certData. Sizes
	 * above 1197 do not fit the buffer.
	 */
	public static byte[] doAuthenticate(int certSize, byte[] certData) {
		byte[] resData = new byte[maxDataLen];
		int index;
		int len;

		resData[0] = (byte) 0xA6;
		len = certSize;
		resData[1] = (byte) (len & 0xff);
		resData[2] = (byte) ((len >> 8) & 0xff);
		index = 3;
		System.arraycopy(certData, 0, resData, index, len);
		index += len;

		len = index;
		if (buildBleFrame(resData, len) == false)
			return null;

		if ((index = recvFrame(resData)) <= 0)
			return null;

		if (resData[0] != (byte) 0xB6)
			return null;
		if (resData[1] != 0x0)
			return null;

		return resData;
	}

	/**
	 * Same layout as doAuthenticate with codes 0xA7/0xB7.
	 */
	public static byte[] updateCert(int certSize, byte[] certData) {
		byte[] resData = new byte[maxDataLen];
		int index;
		int len;

		resData[0] = (byte) 0xA7;
		len = certSize;
		resData[1] = (byte) (len & 0xff);
		resData[2] = (byte) ((len >> 8) & 0xff);
		index = 3;
		System.arraycopy(certData, 0, resData, index, len);
		index += len;

		len = index;
		if (buildBleFrame(resData, len) == false)
			return null;

		if ((index = recvFrame(resData)) <= 0)
			return null;

		if (resData[0] != (byte) 0xB7)
			return null;
		if (resData[1] != 0x0)
			return null;

		return resData;
	}

	/**
	 * Sends the single byte 0xA8 and expects 0xB8 with status 0.
	 */
	public static byte[] doEsamReset() {
		byte[] cmdData;
		byte[] resData = new byte[maxDataLen];
		int index;
		int len;

		cmdData = resData;
		cmdData[0] = (byte) 0xA8;
		len = 1;
		if (buildBleFrame(cmdData, len) == false) {
			return null;
		}

		if ((index = recvFrame(resData)) <= 0) {
			return null;
		}

		if (resData[0] != (byte) 0xB8)
			return null;
		if (resData[1] != 0x0)
			return null;
		return resData;
	}

	/**
	 * Same count-prefixed layout as doObuCommand with codes 0xAE/0xBE; replies to manufacturer
	 * sub-commands carry the sub-code in byte 3.
	 */
	public static byte[] doManuCommand(byte[] cmdData) {
		byte[] resData = new byte[maxDataLen];
		int index;
		int len;

		resData[0] = (byte) 0xAE;
		len = (cmdData[0] & 0xff) + 1;
		System.arraycopy(cmdData, 0, resData, 1, len);
		index = 1 + len;

		len = index;
		if (buildBleFrame(resData, len) == false)
			return null;

		if ((index = recvFrame(resData)) <= 0)
			return null;

		if (resData[0] != (byte) 0xBE)
			return null;
		if (resData[1] != 0x0)
			return null;

		return resData;
	}

	/**
	 * Sends 0xAF, len as two little-endian bytes, then len bytes of cmdData. Retries once on
	 * timeout and is true only for a 0xBF reply with status 0.
	 */
	private static boolean doUpdate(int len, byte[] cmdData) {
		byte[] resData = new byte[maxDataLen];
		int index = 0;

		for (int i = 0; i < 2; i++) {
			resData[0] = (byte) 0xAF;
			resData[1] = (byte) (len & 0xff);
			resData[2] = (byte) ((len >> 8) & 0xff);
			System.arraycopy(cmdData, 0, resData, 3, len);

			if (buildBleFrame(resData, 3 + len) == false)
				return false;

			if ((index = recvFrame(resData)) != -2)
				break;

			System.out.println("");
		}
		if (index <= 0)
			return false;

		if (resData[0] != (byte) 0xBF)
			return false;
		if (resData[1] != 0x0)
			return false;

		return true;
	}

	public static boolean writeDeviceId(String DeviceSN) {
		byte[] buffer;
		byte[] resBuff;

		if (ConfigFile.judgeDeviceSn(DeviceSN) == false)
			return false;

		// Layout: count 0x11, meaning 17 bytes follow (sub-code plus 16 serial bytes), then
		// sub-code 0xC8 and the serial. doManuCommand sends count+1 = 18 bytes, the whole buffer.
		buffer = new byte[2 + 16];

		// device serial code
		buffer[0] = 0x11;
		buffer[1] = (byte) 0xc8;
		resBuff = MyUtil.stringToByte(DeviceSN);
		// The serial must convert to exactly 16 bytes.
		if (resBuff.length != 16)
			return false;
		System.arraycopy(resBuff, 0, buffer, 2, 16);
		if (doManuCommand(buffer) == null)
			return false;
		return true;
	}

	public static String readDeviceId() {
		byte[] bdata = new byte[0];
		byte[] resBuff;
		if ((resBuff = doManuCommand(bdata)) == null)
			return null;
		// Accepted only when byte 3 echoes sub-code 0xC0; 16 bytes from byte 4 form the string.
		if (resBuff[3] != (byte) 0xC0)
			return null;
		return MyUtil.byteToString(resBuff, 4, 16);
	}

	public static String readMac() {
		byte[] bdata = new byte[0];
		byte[] resBuff;
		if ((resBuff = doManuCommand(bdata)) == null)
			return null;
		if (resBuff[3] != (byte) 0xc6)
			return null;
		String SMac = MyUtil.binToHex(resBuff, 4, 6);
		// Twelve hex digits become six colon-separated pairs: "001122334455" gives
		// "00:11:22:33:44:55".
		return SMac.substring(0, 2) + ":" + SMac.substring(2, 4) + ":"
				+ SMac.substring(4, 6) + ":" + SMac.substring(6, 8) + ":"
				+ SMac.substring(8, 10) + ":" + SMac.substring(10);
	}

	public static boolean writeMac(byte[] Mac) {
		// Count 0x07 covers sub-code 0xC7 plus six address bytes; Mac needs at least six bytes.
		byte[] sendData = new byte[2 + 6];
		byte[] resBuff;
		sendData[0] = 0x07;
		sendData[1] = (byte) 0xc7;
		System.arraycopy(Mac, 0, sendData, 2, 6);
		if ((resBuff = doManuCommand(sendData)) == null)
			return false;
		return true;
	}

	public static String readVerId() {
		byte[] bdata = new byte[0];
		byte[] resBuff;
		if ((resBuff = doManuCommand(bdata)) == null)
			return null;
		if (resBuff[3] != (byte) 0xC1)
			return null;
		// Two bytes after sub-code 0xC1, as four hex digits.
		return MyUtil.binToHex(resBuff, 4, 2);
	}

	public static String readVersion() {
		byte[] bdata = new byte[0];
		byte[] resBuff;
		if ((resBuff = doManuCommand(bdata)) == null)
			return null;
		if (resBuff[3] != (byte) 0xCC)
			return null;
		// 0x64 is 100 bytes of version text after sub-code 0xCC.
		return MyUtil.byteToString(resBuff, 4, 0x64);
	}

	/**
	 * Returns 0 on any failure, which a caller cannot tell apart from a reading of 0.
	 */
	public static byte getElectricity() {
		byte[] bdata = new byte[0];
		byte[] resBuff;
		if ((resBuff = doManuCommand(bdata)) == null)
			return 0;
		if (resBuff[3] != (byte) 0xc2)
			return 0;
		return resBuff[4];
	}

	public static boolean clearCounter() {
		byte[] bdata = new byte[0];
		byte[] resBuff;
		if ((resBuff = doManuCommand(bdata)) == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Builds the manufacturer request 0xAE, count 1, sub-code 0xCB by hand, the layout
	 * doManuCommand would produce. Only the arrival of a reply is checked, not its code or status.
	 */
	public static boolean readerPowerOff() {
		byte[] buffer = new byte[2 + 1];
		int len;
		buffer[0] = (byte) 0xae;
		buffer[1] = 0x01;
		buffer[2] = (byte) 0xcb;
		if (buildBleFrame(buffer, 3) == false)
			return false;
		byte[] RecvData = new byte[maxDataLen];
		if ((len = recvFrame(RecvData)) <= 0)
			return false;
		return true;
	}

	/**
	 * Same as readerPowerOff with sub-code 0xC3.
	 */
	public static boolean powerOff() {
		byte[] buffer = new byte[2 + 1];
		int len;
		buffer[0] = (byte) 0xae;
		buffer[1] = 0x01;
		buffer[2] = (byte) 0xc3;
		if (buildBleFrame(buffer, 3) == false)
			return false;
		byte[] RecvData = new byte[maxDataLen];
		if ((len = recvFrame(RecvData)) <= 0)
			return false;
		return true;
	}

	/**
	 * Same as readerPowerOff with sub-code 0xC5.
	 */
	public static boolean reset() {
		byte[] buffer = new byte[2 + 1];
		int len;
		buffer[0] = (byte) 0xae;
		buffer[1] = 0x01;
		buffer[2] = (byte) 0xc5;
		if (buildBleFrame(buffer, 3) == false)
			return false;
		byte[] RecvData = new byte[maxDataLen];
		if ((len = recvFrame(RecvData)) <= 0)
			return false;
		return true;
	}
	
	public static boolean doMMI(byte status, byte red, byte green, byte blue) {
		byte[] sendData = new byte[0];
		byte[] resBuff;
		if ((resBuff = doManuCommand(sendData)) == null) {
			return (false);
		}
		return (true);
	}

	public static boolean cardControl(byte status) {
		byte[] sendData = new byte[0];
		byte[] resBuff;
		if ((resBuff = doManuCommand(sendData)) == null) {
			return (false);
		}
		return (true);
	}

	/**
	 * Sums the bytes as unsigned values, then XOR with all ones inverts every bit. Bytes {1, 2}
	 * sum to 3 and give 0xFFFFFFFC.
	 */
	private static int GetCheckSum(byte[] data, int len) {
		int sum = 0;

		for (int i = 0; i < len; i++) {
			sum += (data[i] & 0x000000FF);
		}
		sum = sum ^ 0xFFFFFFFF;
		return sum;
	}

	/**
	 * Reads the whole file, sized by available(). Returns null if the file is missing, cannot be
	 * opened, reads short or throws.
	 */
	private static byte[] readFile(String fileName) {
		byte[] Data = null;
		File file = new File(fileName);
		if (file.exists()) {
			FileInputStream finput = null;
			try {
				finput = new FileInputStream(fileName);
				try {
					int length = finput.available();
					Data = new byte[length];
					if (finput.read(Data) != length)
						Data = null;
					finput.close();
				} catch (IOException e) {
					Data = null;
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			return null;
		}
		return Data;
	}

	/**
	 * Returns 1 if the file cannot be read, 2 if any update exchange fails, and 0 after all blocks
	 * are accepted.
	 */
	public static int updateBin(String fileName) {

		byte data[];
		int addr;
		byte sendData[] = new byte[8 + 512];
		int count;
		int CheckSum;
		int Len;
		int index;

		byte[] file = readFile(fileName);
		if (file == null)
			return 1;
		data = file;
		addr = 0x05000;
		count = data.length;

		CheckSum = GetCheckSum(data, count);
		Len = count;

		sendData[0] = (byte) 0xc0;
		System.arraycopy(MyUtil.intToBytes(addr), 0, sendData, 1, 4);
		System.arraycopy(MyUtil.intToBytes(Len), 0, sendData, 5, 4);
		// Header: 0xC0, then start address, byte count and checksum as four-byte fields, 13 bytes
		// in all.
		System.arraycopy(MyUtil.intToBytes(CheckSum), 0, sendData, 9, 4);
		// The header alone gets one more attempt after a one-second pause; a later block failure
		// ends the update.
		if (doUpdate(13, sendData) == false) {
			MyUtil.delayms(1000);
			if (doUpdate(13, sendData) == false) {
				return 2;
			}
		}

		int num = 0;
		index = 0;
		int start = 0;

		while (Len > 0) {
			sendData[0] = (byte) 0xc1;
			// The block number is little-endian, counting from 0.
			sendData[1] = (byte) (num & 0xff);
			sendData[2] = (byte) ((num >> 8) & 0xff);
			num++;
			// 88 data bytes plus the 3-byte block header plus doUpdate's 3-byte prefix make 94
			// bytes, one frame. A 200-byte file goes as blocks 0, 1 and 2 of 88, 88 and 24 bytes.
			int len = (Len > 88) ? 88 : Len;
			System.arraycopy(data, start, sendData, 3, len);
			if (doUpdate(len + 3, sendData) == false) {
				return 2;
			}

			Len -= len;
			start += len;
		}
		return 0;
	}
}
