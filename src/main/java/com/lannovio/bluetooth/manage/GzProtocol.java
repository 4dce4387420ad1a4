/*
 * Splits a command payload into checksummed frames, writes each frame to a BLE characteristic, and
 * waits for a write acknowledgment before sending the next one. It then rebuilds the device's
 * multi-frame reply from bytes pushed into a shared ring buffer. Each command method puts a
 * command byte and its arguments into a buffer, calls buildBleFrame and then recvFrame, and
 * accepts the reply only if its first byte is the matching response code and its second byte is 0.
 * All state is static and shared: the GATT handle, the ring, the package serial, the timeouts and
 * the write flag. setHandle must run before any send, and received bytes must go through
 * ringWrite. updateBin sends a file through doUpdate as a header followed by numbered 88-byte
 * chunks.
 */
package com.lannovio.bluetooth.manage;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

/**
 * 消息分包
 * 
 * [起始标识 1B][包流水号 1B][包序号 1B][帧数据长度 1B][帧数据][校验和 1B]
 */
public class GzProtocol {

	/**
	 * Cleared by bleSendData before each write and set through SendDataSuccess. It is volatile so
	 * that a write made on another thread is seen by the polling loop.
	 */
	private static volatile boolean bSendDataSucc;

	/**
	 * Deadline in milliseconds for the first reply frame. After a frame arrives, recvBleFrame
	 * switches to a 1000 ms gap between frames.
	 */
	private static int mBleRecvTimeout = 5000;
	/**
	 * setParameter keeps this value within 30–80.
	 */
	private static int mBleTimeOut = 30;

	/**
	 * A message can be at most 1140 bytes, which needs 82 frames of 14 bytes. That count still
	 * fits in the 7-bit sequence field.
	 */
	private static int maxDataLen = 1140;
	private static int maxFrameDataLen = 14;
	/**
	 * A sent frame is at most 4 + 14 + 1 = 19 bytes. On receive, frames with up to maxFrameLen - 5
	 * = 15 data bytes are accepted.
	 */
	private static int maxFrameLen = 20;

	private static RingBuf ring = new RingBuf();;

	/**
	 * buildBleFrame increments this before use, so it cycles 1..15 and then 0. A reply must carry
	 * the same value.
	 */
	private static int mPackageSn = 0;
	private static BluetoothGatt mBluetoothGatt;

	/**
	 * Holds -1 while a receive is in progress, and the reply's status byte once it completes.
	 */
	public static byte mAckStatus = 0x00;

	static String sKey = "";

	/**
	 * Clearing the ring here keeps bytes from a previous connection from being parsed as a reply.
	 */
	public static void setHandle(BluetoothGatt bt) {
		mBluetoothGatt = bt;
		initRing();
	}

	/**
	 * Needs at least two elements. An out-of-range receive timeout falls back to 2000, not to the
	 * 5000 default.
	 */
	public static void setParameter(int[] sParam) {
		if (sParam[0] < 1000 || sParam[0] > 10000) {
			mBleRecvTimeout = 2000;
		} else {
			mBleRecvTimeout = sParam[0];
		}

		if (sParam[1] < 30 || sParam[1] > 80) {
			mBleTimeOut = 30;
		} else {
			mBleTimeOut = sParam[1];
		}
	}

	public static void setKey(String key) {
		if (key == null) {
			sKey = "";
		} else {
			sKey = key;
		}
	}

	public static void initRing() {
		ring.initRing();
	}

	/**
	 * Passes its arguments to the shared ring. This is the only writer in this class, so reply
	 * bytes must arrive here for recvBleFrame to see them.
	 */
	public static void ringWrite(byte[] buf, int len, int datasize) {
		ring.ringWrite(buf, len, datasize);
	}

	private static int ringSize() {
		return ring.ringSize();
	}

	private static int ringRead(byte[] buf, int len, int datasize) {
		return ring.ringRead(buf, len, datasize);
	}

	/**
	 * XORs bytes 1..dataSize-1 and skips the 0x33 start byte. For example, 33 01 80 02 AA BB gives
	 * 01^80^02^AA^BB = 0x92.
	 */
	private static byte GetBcc(byte[] buf, int dataSize) {
		byte bcc = 0;

		for (int i = 1; i < dataSize; i++) {
			bcc ^= buf[i];
		}
		return bcc;
	}

	/**
	 * Calls recvBleFrame again on -3 errors until it gets a positive length, a -2 timeout, or
	 * mBleRecvTimeout runs out overall.
	 */
	public static int recvFrame(byte[] mbuf) {
		long startTime;
		int timeOut = mBleRecvTimeout;
		int ret = 0;

		// Captured after buildBleFrame has already moved the serial to the value used by the sent
		// frames.
		byte pkgsn = (byte) mPackageSn;
		startTime = System.currentTimeMillis();
		while (true) {
			ret = recvBleFrame(pkgsn, mbuf);
			if (ret > 0) {
				return ret;
			}
			if (ret == -2) {
				return ret;
			}
			if ((System.currentTimeMillis() - startTime) > timeOut) {
				return -2;
			}
		}
	}

	/**
	 * Scans the ring for 0x33, then reads the serial, sequence, length and first data byte, then
	 * the remaining bytes including the BCC. Data sits at buf[4..3+len] and the BCC at buf[4+len].
	 * The first frame has bit 7 set and its low bits count the frames still to come. Later frames
	 * count down, and a message ends at 0. A three-frame reply therefore carries 0x82, 0x01, 0x00.
	 * Returns the message length, -2 on timeout, or -3 on a bad frame.
	 */
	public static int recvBleFrame(byte pkgsn, byte[] mbuf) {
		byte[] buf = new byte[maxFrameLen];
		long startTime;
		int timeOut = mBleRecvTimeout;
		int seq = 0;
		int seqlast = 0;
		int datasize = 0;
		int sumsize = 0;
		// 0: new data frame, 1: repeated frame, 2: frame lost
		int boundary = 0;
		int headReceived = 0;

		startTime = System.currentTimeMillis();
		mAckStatus = -1;

		while (true) {
			if (ringRead(buf, 0, 1) > 0) {
				if (buf[0] == 0x33) {
					while (ringSize() < 4) {
						MyUtil.delayms(30);
						if ((System.currentTimeMillis() - startTime) > timeOut) {
							return -2;
						}
					}
					if (ringRead(buf, 1, 4) == 4) {
						sumsize = buf[3] & 0xff;
						// A frame with more than 15 data bytes would overrun buf, so it is
						// rejected.
						if (sumsize > maxFrameLen - 5) {
							return -3;
						}
						while (ringSize() < sumsize) {
							MyUtil.delayms(30);
							if ((System.currentTimeMillis() - startTime) > timeOut) {
								return -2;
							}
						}
						if (ringRead(buf, 5, sumsize) == sumsize) {
							MyUtil.writeLog("recv frame:"
									+ MyUtil.binToHex(buf, 0, sumsize + 4));
							// The BCC covers the serial, sequence, length and data bytes, which
							// matches what buildBleFrame computes.
							byte bcc = GetBcc(buf, sumsize + 4);
							if (buf[sumsize + 4] != bcc) {
								MyUtil.writeLog("receive checksum err:("
										+ bcc + "," + buf[sumsize + 4] + ")");
								return -3;
							}
						} else {
							return -3;
						}
					} else {
						return -3;
					}
					seq = buf[2] & 0x7f;
					if ((buf[2] & 0x80) == 0x80) {
						seqlast = buf[2] & 0x7f;
						datasize = 0;
						boundary = 0;
						headReceived = 1;
					} else {
						// The next expected frame is one lower than the last. An equal sequence
						// marks a repeat, which is skipped without copying. Any other value means
						// a frame was lost.
						if (seqlast != 0) {
							if (seqlast == seq) {
								boundary = 1;
							} else {
								if (seqlast == seq + 1) {
									boundary = 0;
								} else {
									boundary = 2;
								}
							}
						}
						seqlast = seq;
					}
					if (boundary == 0) {
						if ((datasize + sumsize) > maxDataLen) {
							return -3;
						}
						System.arraycopy(buf, 4, mbuf, datasize, sumsize);
						datasize = datasize + sumsize;

					} else if (boundary == 2) {
						MyUtil.writeLog("lost packet!");
						return -3;
					}

					// Each valid frame restarts the deadline, with 1000 ms allowed until the next
					// frame.
					timeOut = 1000;

					startTime = System.currentTimeMillis();
					// A final frame counts only if the head frame was seen and its serial matches
					// the one that was sent.
					if (seq == 0) {
						if (headReceived == 0) {
							return -3;
						}
						if (pkgsn != buf[1]) {
							return -3;
						}
						// Command methods test the same byte as data[1] == 0.
						mAckStatus = mbuf[1];
						MyUtil.writeLog("recv data:"
								+ MyUtil.binToHex(mbuf, 0, datasize));
						return datasize;
					}
				}
			} else {
				// Waits 100 ms when the ring is empty before checking the deadline again.
				MyUtil.delayms(100);
			}

			if ((System.currentTimeMillis() - startTime) > timeOut) {
				return -2;
			}
		}
	}

	/**
	 * Clears the ring first so leftover bytes are not taken as the reply. Sends ceil(dataSize/14)
	 * frames: 30 bytes becomes frames of 14, 14 and 2 with sequence bytes 0x82, 0x01 and 0x00.
	 * Returns false for 0 or more than 1140 bytes, or when any write is not acknowledged.
	 */
	private static boolean buildBleFrame(byte[] mbuf, int dataSize) {
		byte[] buf;
		int count = 0;
		int frameLen = 0;
		int temp = 1;
		int dataOffset = 0;

		initRing();

		if (dataSize == 0) {
			return false;
		}

		if (dataSize > maxDataLen) {
			return false;
		}

		count = dataSize / (maxFrameDataLen);
		if ((dataSize % (maxFrameDataLen)) != 0) {
			count += 1;
		}

		mPackageSn += 1;
		if (mPackageSn > 0x0f) {
			mPackageSn = 0;
		}

		if (dataSize > (maxFrameDataLen)) {
			frameLen = (maxFrameDataLen);
		} else {
			frameLen = dataSize;
		}
		do {
			buf = new byte[5 + frameLen];
			buf[0] = (byte) 0x33;
			buf[1] = (byte) mPackageSn;
			if (temp == 1) {
				// Only the head frame sets bit 7. Its low bits equal the number of frames that
				// follow.
				buf[2] = (byte) ((count - temp) & 0x7f | 0x80);
			} else {
				buf[2] = (byte) ((count - temp) & 0x7f);
			}
			buf[3] = (byte) (frameLen & 0xff);
			System.arraycopy(mbuf, dataOffset, buf, 4, frameLen);
			dataOffset += frameLen;
			dataSize -= frameLen;
			buf[4 + frameLen] = GetBcc(buf, 4 + frameLen);

			MyUtil.writeLog("send frame:" + MyUtil.binToHex(buf, 0, buf.length));

			if (bleSendData(buf) == false) {
				return false;
			}
			temp++;
			if (dataSize > 0) {
				if (dataSize > maxFrameDataLen) {
					frameLen = maxFrameDataLen;
				} else {
					frameLen = dataSize;
				}
			} else {
				break;
			}
		} while (true);

		return true;
	}

	/**
	 * Call this when the characteristic write completes, so the waiting send can go on.
	 */
	public static void SendDataSuccess() {
		bSendDataSucc = true;
	}

	/**
	 * Makes up to two write attempts. After each one it polls every 25 ms for up to 12 checks,
	 * about 300 ms. A success on the first check is logged as "wait 25".
	 */
	private static boolean bleSendData(byte[] data) {
		if (data == null) {
			return false;
		}

		if (mBluetoothGatt == null) {
			MyUtil.writeLog("Ble Disconnected");
			return false;
		}

		System.out.println("data.len=" + data.length);

		// Cleared before writing so that an acknowledgment from an earlier frame is not counted.
		bSendDataSucc = false;

		BluetoothGattCharacteristic characteristic = null;
		{
			UUID serviceUuid = UUID.fromString("");
			UUID characterUuid = UUID.fromString("");

			characteristic = mBluetoothGatt.getService(serviceUuid)
					.getCharacteristic(characterUuid);
		}

		characteristic.setValue(data);

		for (int i = 0; i < 2; i++) {

			mBluetoothGatt.writeCharacteristic(characteristic);

			MyUtil.writeLog("send frame:" + MyUtil.binToHex(data, 0, data.length));
			int timeCount = 0;
			while (true) {
				MyUtil.delayms(25);
				if (bSendDataSucc) {
					break;
				}
				if (timeCount++ > 10) {
					break;
				}
			}
			if (bSendDataSucc) {
				MyUtil.writeLog("wait " + (timeCount + 1) * 25 + "");
				return true;
			}
			MyUtil.writeLog("resend data");
		}
		return false;
	}

	/**
	 * Sends a single caller-built frame after checking its size is 5..19, its start byte, its
	 * length byte and its BCC. Returns -1, -4 or -3 for these errors. It takes over the frame's
	 * serial so the reply check matches. It waits for a reply only when the sequence byte is 0,
	 * returning -2 if none comes, and returns 0 otherwise.
	 */
	public static int doTestCommand(byte[] data) {
		byte[] recvData = new byte[maxDataLen];
		int ret;
		int dataSize = data.length;
		if ((dataSize >= maxFrameLen) || (dataSize < 5)) {
			return -1;
		}
		if (data[0] != 0x33) {
			return -4;
		}
		if (data[3] != (dataSize - 5)) {
			return -1;
		}

		if (data[dataSize - 1] != GetBcc(data, dataSize - 1)) {
			return -3;
		}

		mPackageSn = data[1] & 0x0f;
		bleSendData(data);
		if (data[2] == 0) {
			ret = recvFrame(recvData);
			if (ret <= 0) {
				return -2;
			}
		}

		return 0;
	}

	/**
	 * The payload must be shorter than 1140 bytes, and retData must hold the whole reply. Returns
	 * the reply length, recvFrame's negative code, or -1.
	 */
	public static int doCommand(byte[] data, int dataSize, byte[] retData) {
		byte[] recvData = new byte[maxDataLen];
		int ret;
		if (data.length < dataSize) {
			return -1;
		}

		if (dataSize >= maxDataLen) {
			return -1;
		}

		if (buildBleFrame(data, dataSize) == false) {
			return -1;
		}

		ret = recvFrame(recvData);
		if (ret <= 0) {
			return ret;
		}

		if (retData.length < ret) {
			return -1;
		}

		System.arraycopy(recvData, 0, retData, 0, ret);
		return ret;
	}

	/**
	 * Returns the whole 1140-byte buffer, with the reply at its start, not trimmed to the reply
	 * length.
	 */
	public static byte[] doIccReset() {
		byte[] data = new byte[maxDataLen];
		int ret;
		data[0] = (byte) 0xa2;

		if (buildBleFrame(data, 1) == false) {
			return null;
		}

		ret = recvFrame(data);
		if (ret <= 0) {
			return null;
		}

		if (data[0] != (byte) 0xb2) {
			return null;
		}

		if (data[1] != 0) {
			return null;
		}

		return data;
	}

	public static byte[] doPiccReset() {
		byte[] data = new byte[maxDataLen];
		int ret;

		data[0] = (byte) 0xa9;
		data[1] = (byte) 0;
		if (buildBleFrame(data, 2) == false) {
			return null;
		}

		ret = recvFrame(data);
		if (ret <= 0) {
			return null;
		}
		if (data[0] != (byte) 0xb9) {
			return null;
		}

		if (data[1] != 0) {
			return null;
		}

		return data;
	}

	/**
	 * Sends [0xaa][mode][len lo][len hi][data1] and expects a reply of 0xba and status 0. The
	 * reply's little-endian length at bytes 3–4 must be non-zero and no larger than ret - 5. Those
	 * bytes are returned as hex starting at offset 5.
	 */
	public static String doMF1Command(boolean mod, byte[] data1) {
		byte[] data = new byte[maxDataLen];
		int ret = 0;

		data[0] = (byte) 0xaa;
		if (mod) {
			data[1] = 1;
		} else {
			data[1] = 0;
		}
		data[2] = (byte) (data1.length & 0xff);
		data[3] = (byte) ((data1.length >> 8) & 0xff);

		System.arraycopy(data1, 0, data, 4, data1.length);

		if (buildBleFrame(data, 4 + data1.length) != true) {
			return null;
		}

		if ((ret = recvFrame(data)) <= 0) {
			return null;
		}

		if (data[0] != (byte) 0xba) {
			return null;
		}

		if (data[1] != 0) {
			return null;
		}

		// Shift binds tighter than the mask, so the high byte is shifted and then masked, which
		// drops the sign bits. For example, 0x10 0x00 gives 16.
		int len = data[3] & 0xff | data[4] << 8 & 0xff00;
		if (len == 0 || len > ret - 5) {
			return null;
		}

		return MyUtil.binToHex(data, 5, len);
	}

	public static String doIccCommand(boolean mod, byte[] data1) {
		byte[] data = new byte[maxDataLen];
		int ret = 0;
		// Only a -2 timeout leads to one more full send. Other results end the loop.
		for (int i = 0; i < 2; i++) {
			data[0] = (byte) 0xa3;
			if (mod) {
				data[1] = 1;
			} else {
				data[1] = 0;
			}
			data[2] = (byte) (data1.length & 0xff);
			data[3] = (byte) ((data1.length >> 8) & 0xff);

			System.arraycopy(data1, 0, data, 4, data1.length);
			if (buildBleFrame(data, 4 + data1.length) != true) {
				return null;
			}
			ret = recvFrame(data);
			if (ret != -2) {
				break;
			}
			System.out.println("");
		}
		if (ret <= 0) {
			return null;
		}
		if (data[0] != (byte) 0xb3) {
			return null;
		}
		if (data[1] != 0) {
			return null;
		}
		int len = data[3] & 0xff | data[4] << 8 & 0xff00;
		if (len == 0 || len > ret - 5) {
			return null;
		}
		return MyUtil.binToHex(data, 5, len);
	}

	/**
	 * Same layout and checks as doIccCommand, using command 0xa4 and reply 0xb4.
	 */
	public static String doEsamCommand(boolean mod, byte[] data1) {
		byte[] data = new byte[maxDataLen];
		int ret = 0;
		for (int i = 0; i < 2; i++) {

			data[0] = (byte) 0xa4;
			if (mod) {
				data[1] = 1;
			} else {
				data[1] = 0;
			}
			data[2] = (byte) (data1.length & 0xff);
			data[3] = (byte) ((data1.length >> 8) & 0xff);

			System.arraycopy(data1, 0, data, 4, data1.length);

			if (buildBleFrame(data, 4 + data1.length) != true) {
				return null;
			}

			ret = recvFrame(data);
			if (ret != -2) {
				break;
			}
			System.out.println("");
		}

		if (ret <= 0) {
			return null;
		}
		if (data[0] != (byte) 0xb4) {
			return null;
		}
		if (data[1] != 0) {
			return null;
		}
		int len = data[3] & 0xff | data[4] << 8 & 0xff00;
		if (len == 0 || len > ret - 5) {
			return null;
		}
		return MyUtil.binToHex(data, 5, len);
	}

	/**
	 * data1[0] is the count of bytes that follow it, so data1[0] + 1 bytes are copied after 0xa5.
	 * With data1[0] = 3, 4 bytes are copied and 5 are sent.
	 */
	public static byte[] doObuCommand(byte[] data1) {
		byte[] data = new byte[maxDataLen];
		int ret;
		data[0] = (byte) 0xa5;

		ret = (data1[0] & 0xff) + 1;
		System.arraycopy(data1, 0, data, 1, ret);

		if (buildBleFrame(data, ret + 1) == false) {
			return null;
		}

		ret = recvFrame(data);
		if (ret <= 0) {
			return null;
		}
		if (data[0] != (byte) 0xb5) {
			return null;
		}
		if (data[1] != 0) {
			return null;
		}
		return data;
	}

	/**
	 * Sends [0xa6][len lo][len hi] followed by the first len bytes of data1. data1 must hold at
	 * least len bytes.
	 */
	public static byte[] doAuthenticate(int len, byte[] data1) {
		byte[] data = new byte[maxDataLen];
		int ret;

		data[0] = (byte) 0xa6;
		data[1] = (byte) (len & 0xff);
		data[2] = (byte) ((len >> 8) & 0xff);

		System.arraycopy(data1, 0, data, 3, len);

		if (buildBleFrame(data, len + 3) == false) {
			return null;
		}

		ret = recvFrame(data);
		if (ret <= 0) {
			return null;
		}

		if (data[0] != (byte) 0xb6) {
			return null;
		}

		if (data[1] != 0) {
			return null;
		}

		return data;
	}

	/**
	 * Same layout as doAuthenticate, using command 0xa7 and reply 0xb7.
	 */
	public static byte[] updateCert(int len, byte[] data1) {
		byte[] data = new byte[maxDataLen];
		int ret;

		data[0] = (byte) 0xa7;
		data[1] = (byte) (len & 0xff);
		data[2] = (byte) ((len >> 8) & 0xff);

		System.arraycopy(data1, 0, data, 3, len);

		if (buildBleFrame(data, len + 3) == false) {
			return null;
		}

		ret = recvFrame(data);
		if (ret <= 0) {
			return null;
		}
		if (data[0] != (byte) 0xb7) {
			return null;
		}

		if (data[1] != 0) {
			return null;
		}

		return data;
	}

	public static byte[] doEsamReset() {
		byte[] data = new byte[maxDataLen];
		int ret;
		data[0] = (byte) 0xa8;

		if (buildBleFrame(data, 1) == false) {
			return null;
		}

		ret = recvFrame(data);
		if (ret <= 0) {
			return null;
		}

		if (data[0] != (byte) 0xb8) {
			return null;
		}

		if (data[1] != 0) {
			return null;
		}

		return data;
	}

	/**
	 * Uses the same length-prefixed input as doObuCommand, with command 0xae and reply 0xbe.
	 */
	public static byte[] doManuCommand(byte[] data1) {
		byte[] data = new byte[maxDataLen];
		int ret;
		data[0] = (byte) 0xae;

		ret = (data1[0] & 0xff) + 1;
		System.arraycopy(data1, 0, data, 1, ret);

		if (buildBleFrame(data, ret + 1) == false) {
			return null;
		}

		ret = recvFrame(data);
		if (ret <= 0) {
			return null;
		}
		if (data[0] != (byte) 0xbe) {
			return null;
		}
		if (data[1] != 0) {
			return null;
		}

		return data;
	}

	/**
	 * Sends [0xaf][len lo][len hi][data] and resends once if the reply times out. Returns true
	 * only for reply 0xbf with status 0.
	 */
	private static boolean doUpdate(int len, byte[] data1) {
		byte[] data = new byte[maxDataLen];
		int ret = 0;
		for (int i = 0; i < 2; i++) {
			data[0] = (byte) 0xaf;
			data[1] = (byte) (len & 0xff);
			data[2] = (byte) ((len >> 8) & 0xff);

			System.arraycopy(data1, 0, data, 3, len);

			if (buildBleFrame(data, 3 + len) == false) {
				return false;
			}

			ret = recvFrame(data);
			if (ret != -2) {
				break;
			}
			System.out.println("");
		}
		if (ret <= 0) {
			return false;
		}
		if (data[0] != (byte) 0xbf) {
			return false;
		}

		if (data[1] != 0) {
			return false;
		}
		return true;
	}

	public static boolean writeDeviceId(String str) {
		byte[] data;
		if (ConfigFile.judgeDeviceSn(str) == false) {
			return false;
		}
		// 0x11 = 17 is the count prefix: one subcommand byte 0xc8 plus the 16-byte id.
		data = new byte[18];
		data[0] = 0x11;
		data[1] = (byte) 0xc8;

		byte[] sn = MyUtil.stringToByte(str);
		if (sn.length != 16) {
			return false;
		}
		System.arraycopy(sn, 0, data, 2, 16);
		if (doManuCommand(data) == null) {
			return false;
		}
		return true;
	}

	public static String readDeviceId() {
		byte[] data = new byte[0];
		data = doManuCommand(data);
		if (data == null) {
			return null;
		}

		// Byte 3 of the reply must be 0xc0. The 16 bytes from offset 4 form the id.
		if (data[3] != (byte) 0xc0) {
			return null;
		}

		return MyUtil.byteToString(data, 4, 16);
	}

	public static String readMac() {
		byte[] data = new byte[0];
		data = doManuCommand(data);
		if (data == null) {
			return null;
		}

		if (data[3] != (byte) 0xc6) {
			return null;
		}

		// Six bytes are formatted as colon-separated hex pairs, for example 001122334455 becomes
		// 00:11:22:33:44:55.
		String mac = MyUtil.binToHex(data, 4, 6);
		mac = mac.substring(0, 2) + ":" + mac.substring(2, 4) + ":"
				+ mac.substring(4, 6) + ":" + mac.substring(6, 8) + ":"
				+ mac.substring(8, 10) + ":" + mac.substring(10);
		return mac;
	}

	/**
	 * The 0x07 prefix counts subcommand 0xc7 plus the six address bytes, so mac needs at least 6
	 * bytes.
	 */
	public static boolean writeMac(byte[] mac) {
		byte[] data = new byte[8];
		data[0] = 0x07;
		data[1] = (byte) 0xc7;

		System.arraycopy(mac, 0, data, 2, 6);

		if (doManuCommand(data) == null) {
			return false;
		}
		return true;
	}

	public static String readVerId() {
		byte[] data = new byte[0];
		data = doManuCommand(data);
		if (data == null) {
			return null;
		}

		if (data[3] != (byte) 0xc1) {
			return null;
		}

		// Byte 3 of the reply must be 0xc1. The two bytes that follow are returned as hex.
		return MyUtil.binToHex(data, 4, 2);
	}

	public static String readVersion() {
		byte data1[] = new byte[0];
		data1 = doManuCommand(data1);
		if (data1 == null) {
			return null;
		}

		if (data1[3] != (byte) 0xcc) {
			return null;
		}

		// Byte 3 of the reply must be 0xcc. Up to 100 bytes from offset 4 are decoded.
		return MyUtil.byteToString(data1, 4, 100);
	}

	public static byte getElectricity() {
		byte[] data = new byte[0];
		data = doManuCommand(data);
		if (data == null) {
			return 0;
		}

		if (data[3] != (byte) 0xc2) {
			return 0;
		}

		// Returns 0 on any failure, so callers cannot tell a failure from a reading of zero.
		return data[4];
	}

	public static boolean clearCounter() {
		byte[] data = new byte[0];
		if (doManuCommand(data) == null) {
			return false;
		}

		return true;
	}

	/**
	 * Builds the manufacturer frame directly: count 1 and then subcommand 0xcb. Any positive reply
	 * counts as success, and its code and status are not checked.
	 */
	public static boolean readerPowerOff() {
		byte[] data = new byte[maxDataLen];
		int ret;
		data[0] = (byte) 0xae;
		data[1] = 1;
		data[2] = (byte) 0xcb;

		if (buildBleFrame(data, 3) == false) {
			return false;
		}

		ret = recvFrame(data);
		if (ret <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Same as readerPowerOff, with subcommand 0xc3.
	 */
	public static boolean powerOff() {
		byte[] data = new byte[maxDataLen];
		int ret;
		data[0] = (byte) 0xae;
		data[1] = 1;
		data[2] = (byte) 0xc3;

		if (buildBleFrame(data, 3) == false) {
			return false;
		}

		ret = recvFrame(data);
		if (ret <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Same as readerPowerOff, with subcommand 0xc5.
	 */
	public static boolean reset() {
		byte[] data = new byte[maxDataLen];
		int ret;
		data[0] = (byte) 0xae;
		data[1] = 1;
		data[2] = (byte) 0xc5;

		if (buildBleFrame(data, 3) == false) {
			return false;
		}

		ret = recvFrame(data);
		if (ret <= 0) {
			return false;
		}
		return true;
	}

	public static boolean doMMI(byte speaker, byte led, byte rgb, byte time) {
		byte[] data = new byte[0];
		data = doManuCommand(data);
		if (data == null) {
			return false;
		}

		return true;
	}

	public static boolean cardControl(byte type) {
		byte[] data = new byte[0];
		data = doManuCommand(data);
		if (data == null) {
			return false;
		}

		return true;
	}

	/**
	 * Sums the bytes as unsigned values and returns the bitwise NOT. For bytes 01 02 the sum is 3
	 * and the result is ~3 = -4.
	 */
	private static int GetCheckSum(byte[] data1, int dataSize) {
		int checksum = 0;
		for (int i = 0; i < dataSize; i++) {
			checksum += (data1[i] & 0xff);
		}
		return ~checksum;
	}

	/**
	 * Uses available() as the file length. Returns null if the file is missing, the read is short,
	 * or an IOException is thrown.
	 */
	private static byte[] readFile(String filename) {
		byte[] tmp = null;
		try {
			File f = new File(filename);

			if (!f.exists()) {
				return null;
			}

			FileInputStream fStream = new FileInputStream(filename);

			int length;
			try {
				length = fStream.available();

				tmp = new byte[length];
				if (fStream.read(tmp) != length) {
					tmp = null;
				}
				fStream.close();
			} catch (IOException e) {
				tmp = null;
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return tmp;
	}

	/**
	 * Returns 1 if the file cannot be read, 2 if the device rejects the header or any chunk, and 0
	 * when done. The 13-byte header is [0xc0][20480][file length][checksum], each written with
	 * intToBytes, and it is retried once after 1 s. A 200-byte file is then sent as chunks of 88,
	 * 88 and 24 numbered 0, 1 and 2.
	 */
	public static int updateBin(String filename) {

		final int APP_MAX_ALLOW_SIZE = 20480;
		final int MAX_FRAME_SIZE = 88;
		byte[] buf;
		int packetNum;
		int chksum;
		byte[] tmp;
		int frameLen;
		int fileOffset;

		// Large enough for the 13-byte header and for a 3-byte chunk prefix plus 88 data bytes.
		tmp = new byte[520];

		buf = readFile(filename);

		if (buf == null) {
			return 1;
		}

		packetNum = buf.length;
		fileOffset = 0;

		chksum = GetCheckSum(buf, packetNum);
		tmp[0] = (byte) 0xc0;
		System.arraycopy(MyUtil.intToBytes(APP_MAX_ALLOW_SIZE), 0, tmp, 1, 4);
		System.arraycopy(MyUtil.intToBytes(packetNum), 0, tmp, 5, 4);
		System.arraycopy(MyUtil.intToBytes(chksum), 0, tmp, 9, 4);
		if (!doUpdate(13, tmp)) {
			MyUtil.delayms(1000);
			if (!doUpdate(13, tmp)) {
				return 2;
			}
		}

		packetNum = 0;
		// Ends when every byte has been sent. An empty file sends only the header.
		while (fileOffset != buf.length) {
			tmp[0] = (byte) 0xc1;
			tmp[1] = (byte) (packetNum & 0xff);
			tmp[2] = (byte) ((packetNum >> 8) & 0xff);
			packetNum++;
			if (buf.length - fileOffset < MAX_FRAME_SIZE) {
				frameLen = buf.length - fileOffset;
			} else {
				frameLen = MAX_FRAME_SIZE;
			}
			System.arraycopy(buf, fileOffset, tmp, 3, frameLen);
			fileOffset += frameLen;
			if (false == doUpdate(3 + frameLen, tmp)) {
				return 2;
			}
		}
		return 0;
	}
}
