/*
 * Runs a framed request/reply protocol with a reader module over one GATT characteristic. A
 * command helper such as doCommand passes a command byte and payload to buildBleFrame.
 * buildBleFrame clears the receive ring, advances the shared sequence number and splits the
 * payload into frames, which bleSendData writes one at a time. Reply bytes reach the ring through
 * ringWrite from outside this class; recvFrame and recvBleFrame rebuild them into one payload and
 * leave the reply status in mFrameStatus. All state is static, so exchanges must not overlap, and
 * a type-0 doShakeHands can change the size limits every later frame uses.
 */
package com.lannovio.bluetooth.manage;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

public class TyProtocol
{
	/**
	 * GATT connection used for every write; set by setHandle, and bleSendData refuses to send
	 * while it is null.
	 */
	static BluetoothGatt mBluetoothGatt;
	/**
	 * Write-confirmation flag polled by bleSendData; volatile so a value set from another thread
	 * is seen by the polling loop.
	 */
	private static volatile boolean bSendDataSucc;

	/**
	 * Upper bound on a received frame: 5 header bytes, at most 14 data bytes and the BCC byte.
	 */
	private static int maxFrameLen = 20;		// 帧最长 20 字节
	/**
	 * Payload bytes per outgoing frame; 13 plus 6 bytes of overhead gives a 19-byte frame. A
	 * type-0 handshake replaces it with the module's value.
	 */
	private static int maxPgkDataLen = 13;		// 每帧最大数据量	
	/**
	 * Largest reassembled payload in either direction and the size of most scratch buffers; the
	 * handshake also replaces it.
	 */
	private static int maxDataLen = 1140;		// 数据块最大数据量

	private static int mBleTimeOut= 30;	//  握手时下发给模块的超时参数
	private static byte bOsFlag;			//  主机操作系统标志
	
	private static boolean mEncode;			//  请求报文是否加密

	// 接收数据相关
	private static RingBuf ring = new RingBuf();
	/**
	 * Sequence number of the current request, cycled 0..15 by buildBleFrame; reply frames must
	 * carry the same number.
	 */
	private static int mFrameNum = 0;			// 帧序号
	/**
	 * Byte 2 of the first frame of the last reply, reset to -1 when each receive starts; callers
	 * treat a non-zero low nibble as a failed command.
	 */
	public static byte  mFrameStatus = 0;				// 帧状态字
	private static int mBleRecvTimeout = 5000;	//  接收超时(ms)
	
	public static void setHandle(BluetoothGatt handle)
	{
		// The ring is cleared so bytes queued for an earlier connection are not parsed as replies.
		TyProtocol.mBluetoothGatt = handle;
		initRing();
	}

	public static void setParameter(int[] parameter)
	{
		// Out-of-range receive timeouts fall back to 2000 ms, not the field's initial 5000 ms.
		if (parameter[0] >= 1000 && parameter[0] <= 10000)
			mBleRecvTimeout = parameter[0];
		else
			mBleRecvTimeout = 2000;
		// This value is only sent to the module inside the type-0 handshake payload.
		if (parameter[1] >= 30 && parameter[1] <= 80)
			mBleTimeOut = parameter[1];
		else
			mBleTimeOut = 30;
	}

	// 初始化环形缓冲区
	public static void initRing()
	{
		ring.initRing();
	}

	// 把数据写入环形缓冲区
	public static void ringWrite(byte[] dat, int pos, int len)
	{
		ring.ringWrite(dat, pos, len);
	}
	
	// 获取环形缓冲区数据大小
	private static int ringSize()
	{
		return ring.ringSize();
	}

	// 从环形缓冲区读取数据
	private static int ringRead(byte[] dat, int pos, int len)
	{
		return ring.ringRead(dat, pos, len);
	}
		
	// 获取异或和
	private static byte GetBcc(byte[] dat, int len) {
		int i;
		byte bcc = 0;
		for (i = 0; i < len; i++)
			bcc ^= dat[i];
		return bcc;
	}


	// 接收蓝牙数据包
	public static int recvFrame(byte[] dat)
	{
		// Captured once, so every retry matches the sequence number of the request just sent.
		byte syncRecvFrameNum = (byte)mFrameNum;
		long cur_time = System.currentTimeMillis();
		int timeout = mBleRecvTimeout;

		while (true) 
		{
			// 接收一帧
			int ret = recvBleFrame(syncRecvFrameNum, dat);
			if (ret >= 0)
				return ret;
			// A timeout inside recvBleFrame (-2) ends the wait; a bad or unmatched frame (-3)
			// loops on to parse the next bytes in the ring until the overall timeout.
			if (ret == -2)
				return ret;
			if (System.currentTimeMillis() - cur_time > timeout)
				return -2;
		}
	}

	// 接收蓝牙一帧
	public static int recvBleFrame(byte syncRecvFrameNum, byte[] dat)
	{		
		int ret;
		// Frame layout: 0x33, sequence byte (bit 7 marks a reply's first frame), command or
		// status, count of frames still to come, data length, data, then the XOR of all preceding
		// bytes.
		byte[] bt = new byte[maxFrameLen];
		int loop_count = 0;
		int frameq;
		int lastframeq = 0;
		int datalen = 0;
		int pkg_status_f = 0;
		int timeout = mBleRecvTimeout;

		long cur_time = System.currentTimeMillis();

		mFrameStatus = -1;

		while (true) {
			
			ret = ringRead(bt, 0, 1);
			if (ret > 0) {
				// 有数据可读，不是帧头(0x33)则丢弃
				if (bt[0] != 51) {
					// Bytes before a 0x33 header are dropped one at a time with no delay between
					// them.
					if (System.currentTimeMillis() - cur_time > timeout)
						return -2;
					continue;
				}
			} else {
				// 无数据可读
				MyUtil.delayms(30);
				// 是否超时
				if (System.currentTimeMillis() - cur_time > timeout)
					return -2;
				continue;
			}

			// 判断数据长度
			while (ringSize() < 5) {
				MyUtil.delayms(10);
				if (System.currentTimeMillis() - cur_time > timeout)
					return -2;
			}
			
			// 读取帧头
			ret = ringRead(bt, 1, 5);
			// Six bytes are now in bt: the header plus bt[5], which is the first data byte or, for
			// an empty frame, the BCC. Reading bt[4] more bytes into bt[6] therefore completes a
			// frame of bt[4]+6 bytes.
			if (ret != 5)
				return -3;

			// 数据长度不能超出帧缓冲区
			if (bt[4] < 0 || bt[4] + 6 > maxFrameLen)
				return -3;

			// 判断数据长度
			while (true) 
			{
				// A zero length needs no further bytes, since its BCC is already in bt[5].
				if (bt[4] <= 0)
					break;
				if (ringSize() >= bt[4])
					break;
				MyUtil.delayms(10);
				if (System.currentTimeMillis() - cur_time > timeout)
					return -2;
			}
			
			// 读取数据
			if (bt[4] > 0) 
			{
				ret = ringRead(bt, 6, bt[4]);
				if (ret != bt[4])
					return -3;
			}

			MyUtil.writeLog("recv frame:" + MyUtil.binToHex(bt, 0, bt[4]+6));
			
			// 帧序号是否一致
			if ((bt[1] & 0x7f) != syncRecvFrameNum)
				return -3;
			
			// bcc 校验		
			byte bcc = GetBcc(bt, bt[4]+5);
			// Example: header 33 81 00 00 01 with data 05 must end in 33^81^00^00^01^05 = B6.
			if (bt[bt[4]+5] != bcc)
			{	
				// bcc校验错误
				System.out.println("receive frame checksum err:(" + bcc + "," + bt[bt[4]+5] + ")");
				return -3;
			}
			
			// Frames-remaining counter: a three-frame reply carries 2, 1 and 0, and the frame with
			// 0 ends the reply.
			frameq = bt[3] & 0x7f;

			if ((bt[1] & 0x80) == 0x80) 
			{
				// 第一包, 保留相关信息
				lastframeq = bt[3] & 0x7f;
				mFrameStatus = bt[2];
				loop_count = 0;
				datalen = 0;
				pkg_status_f = 1;
			} 
			else 
			{
				// 中间帧判断是否丢包
				if ((lastframeq != 0)) 
				{
					// A count equal to the previous frame's marks a repeated frame, skipped
					// without error; one less is the expected next frame; anything else is a gap.
					// The check is skipped while lastframeq is 0.
					if (lastframeq == frameq)
						loop_count = 1;
					else if (lastframeq == frameq + 1)
						loop_count = 0;
					else
						loop_count = 2;
				}

				lastframeq = frameq;
			}

			// 存储数据
			if (loop_count == 0) 
			{
				// Stored data must fit both the negotiated block limit and the caller's buffer.
				if (datalen+bt[4] > maxDataLen || datalen + bt[4] > dat.length)
					return -3;
				System.arraycopy(bt, 5, dat, datalen, bt[4]);
				datalen += bt[4];
			}
			else if (loop_count == 2)
			{
				MyUtil.writeLog("lost packet!");
				return -3;
			}

			// After the first accepted frame, each later frame must arrive within 1000 ms of the
			// previous one, whatever the configured timeout.
			timeout = 1000;

			// 未结束循环
			cur_time = System.currentTimeMillis();
			
			// 一帧已接收完成
			if (frameq == 0) 
			{
				// 第一包没收到就报错
				if (pkg_status_f == 0)	
					return -3;

				MyUtil.writeLog("recv frame:" + MyUtil.binToHex(dat, 0, datalen));
				System.out.println("recvBleFrame: len = " + datalen);

				return datalen;
			}
		}
	}
	
	// 构造一帧
	private static boolean buildBleFrame(byte cmd, byte[] ioFirstDat, int firstLen)
	{
		int szFramenum;
		int framenum;
		int i;	
		int len;
		int offset;

		System.out.println("buildBleFrame: cmd = " + cmd + ",len = " + firstLen);

		//  清空接收缓冲区
		initRing();
		
		// Clearing the ring just above means only this request's reply is parsed. Oversized
		// payloads are refused before the sequence number changes.
		if (firstLen > maxDataLen)
			return false;

		// 是否大余单帧数据最大值
		if (firstLen == 0)
			framenum = 1;
		else {
			// Example with 13 data bytes per frame: 30 bytes need two full frames plus one of 4,
			// so 3 frames; an empty payload still sends one empty frame.
			framenum = firstLen / maxPgkDataLen;

			if ((firstLen % maxPgkDataLen) != 0)
				framenum++;
		}

		// Incremented before sending, so recvFrame, called afterwards, expects the number this
		// request carries; it wraps from 15 to 0.
		mFrameNum++;
		if (mFrameNum > 15)
			mFrameNum = 0;
		
		offset = 0;
		for (i = 1; i <= framenum; i++) 
		{
			if (i < framenum)
				len = maxPgkDataLen; 
			else {
				// For 26 bytes the remainder is 0, so the last frame is filled to 13 bytes; for an
				// empty payload len stays 0.
				len = firstLen % maxPgkDataLen;
				if (len == 0 && firstLen > 0)
					len = maxPgkDataLen;
			}

			byte[] data = new byte[len+6];
			// 头节
			data[0] = 51;
			if (i == 1) 
				data[1] = (byte)(mFrameNum | 0x80);
			else
				data[1] = (byte)mFrameNum;
			// Bit 6 of the sequence byte marks an encrypted request; doCommand sets mEncode.
			if (mEncode)	//  主机发送的数据是否加密
				data[1] |= 0x40;
			data[2] = cmd;
			
			// Frames still to follow: three frames carry 2, 1 and 0.
			szFramenum = framenum - i;
			data[3] = (byte)(szFramenum & 0x7f);
			data[4] = (byte)len;

			// 写入数据
			if (len > 0)
				System.arraycopy(ioFirstDat, offset, data, 5, len);

			offset += len;
			
			// 写入校验
			data[5 + len] = GetBcc(data, 5 + len);

			// 发送数据
			boolean b = bleSendData(data);
			// Each frame waits for its write confirmation, and a failed frame stops the rest from
			// being sent.
			if (b == false)
				return false;
		}
		
		return true;
	}

	// 测试()
	public static int doTestCommand(byte[] dat)
	{
		int len;
		int ret;

		byte[] dat_recv = new byte[maxDataLen];		

		len = dat.length;
		// Accepts a prebuilt frame of 5 to 19 bytes, checking its header byte, its length byte
		// against the frame size and its trailing BCC, which return -4, -1 or -3.
		if(len < maxFrameLen && len > 4)
		{
			if(dat[0] != 51)
				return -4;
			if(dat[4] != (byte)(len - 6))
				return -1;			
			if(dat[len - 1] != GetBcc(dat, len - 1))
				return -3;

			// Adopts the frame's sequence number so recvFrame accepts the module's reply.
			mFrameNum = dat[1] & 0x0f; 
			// 发送数据	
			bleSendData(dat);
						
			// Only the last frame of a request (frames-remaining 0) waits for a reply and returns
			// its status byte, or -2 if none came; earlier frames return 0 after sending.
			if (dat[3] == 0) 
			{
				// 接收返回数据
				if (recvFrame(dat_recv) < 0)
					return -2;		
				// 状态解析
				ret = mFrameStatus;

				return ret;
			}
		}
		else
			return -1;

		return 0;
	}

	public static void SendDataSuccess()
	{
		// Whatever handles the write-completed event must call this; bleSendData clears the flag
		// before each write and polls it.
		bSendDataSucc = true;
	}

	private static boolean bleSendData(byte[] data)
	{
		if (data == null)
			return false;
		
		if(mBluetoothGatt == null)
		{
			MyUtil.writeLog("Ble Disconnected");
			return false;
		}
		
		System.out.println("data.len=" + data.length);
		
		// Cleared before writing so only a confirmation that arrives after this point ends the
		// wait.
		bSendDataSucc=false;
   	
       	UUID uuid_model = UUID.fromString("0000FF12-0000-1000-8000-00805F9B34FB");
       	UUID uuid_characteristic = UUID.fromString("0000FF01-0000-1000-8000-00805F9B34FB");
	
       	BluetoothGattService service = mBluetoothGatt.getService(uuid_model);
       	BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid_characteristic);
       	// The value is set once, so a second attempt resends the same bytes.
       	characteristic.setValue(data);
       	
       	// At most two writes, each waiting up to twelve 25 ms polls, about 300 ms, for
       	// SendDataSuccess.
       	for(int i =0;i<2;i++)
       	{
			mBluetoothGatt.writeCharacteristic(characteristic);		
			MyUtil.writeLog("send frame:" + MyUtil.binToHex(data, 0, data.length));
			byte num=0;
						
			while(true)
			{
				MyUtil.delayms(25);
				if(bSendDataSucc) break;
				if(num++ > 10)	break;
			}
			
			if(bSendDataSucc)
			{
				MyUtil.writeLog("wait " + (num+1)*25 +"ms");
				break;
			}
			else
				MyUtil.writeLog("resend data");
		}			
		return bSendDataSucc;
	}

	// 发送命令并接收返回数据
	public static int doCommand(boolean encrypt, byte cmd, byte[] dat, int len,
			byte[] dat_out) 
	{
		// Returns -1 for bad arguments or a failed send, -2 or -3 from recvFrame, -4 for a
		// non-zero status, else the reply length copied into dat_out.
		if (len > 0 && dat.length < len)
			return -1;

		// Unlike buildBleFrame, a payload exactly maxDataLen long is refused here.
		if (len >= maxDataLen)
			return -1;

		// Only commands 0x02, 0x03, 0x12 and 0x13 may carry the encryption flag; any other command
		// clears the static flag so a previous setting does not carry over.
		if(cmd==0x02 || cmd == 0x03) // 只有这些命令支持加密请求
			mEncode = encrypt;
		else if(cmd==0x12 || cmd == 0x13) // 只有这些命令支持加密请求
			mEncode = encrypt;
		else
			mEncode =false;

		// 发送
		if (buildBleFrame(cmd, dat, len) == false)	// 构造并发送数据
			return -1;

		// 接收
		int ret;
		int ret_len;
		byte[] data = new byte[maxDataLen];
		ret_len = recvFrame(data);
		if (ret_len < 0) 
			return ret_len;
		
		// 状态解析
		if ((mFrameStatus & 0x0f) != 0)
			return -4;
		// 拷贝数据
		if (dat_out.length < ret_len)
			return -1;
		System.arraycopy(data, 0, dat_out, 0, ret_len);
		ret = ret_len;

		return ret;
	}

	public static boolean doShakeHands(byte bOpType)
	{
		byte[] dat = new byte[maxDataLen];
		byte datalen;

		dat[0] = bOpType;
		// Type 0 sends the host limits little-endian: bytes 1-2 frame payload size, 3-4 block
		// size, then the module timeout and the OS flag; other types send only the type byte.
		if(bOpType == 0)	// 读取模块通信参数
		{
			datalen = 7; 
			dat[1] = (byte)(maxPgkDataLen & 0x00ff);
			dat[2] = (byte)((maxPgkDataLen & 0xff00) >> 8);
			dat[3] = (byte)(maxDataLen & 0x00ff);
			dat[4] = (byte)((maxDataLen & 0xff00) >> 8);
			dat[5] = (byte)(mBleTimeOut & 0xff);
			dat[6] = bOsFlag;
		}
		else
		{
			datalen = 1;
		}

		if (buildBleFrame((byte)1, dat, datalen) == false)	// 构造并发送数据
			return false;

		// 接收返回数据
		int ret_len = recvFrame(dat);
		if (ret_len < 0) 
			return false;

		// 状态解析
		if ((mFrameStatus & 0x0f) != 0)
			return false;

		// The reply is read as little-endian frame payload size, block size and timeout: bytes 0D
		// 00 74 04 1E give 13, 1140 and 30. A zero in either size rejects the reply and leaves the
		// limits unchanged.
		if(bOpType == 0 && ret_len >= 5)
		{
			int pgkDataLen = ((dat[0] & 0xff) | (dat[1] << 8 & 0xff00));
			int dataLen = ((dat[2] & 0xff) | (dat[3] << 8 & 0xff00));
			if (pgkDataLen <= 0 || dataLen <= 0)
				return false;
			maxPgkDataLen = pgkDataLen;
			maxDataLen = dataLen;
			mBleTimeOut = (dat[4] & 0xff);
		}

		return true;
	}

	// IC卡操作
	public static byte[] doIccCommand(byte mode, byte []apdu)
	{
		int len;
		byte[] dat = new byte[maxDataLen];
		
		dat[0] = mode;// 执行次数
		
		len = 0;
		// apdu holds mode length-prefixed commands back to back: for mode 2 with lengths 5 then 3,
		// len becomes 6 then 10, and those 10 bytes follow the mode byte.
		for(int i = 0; i < mode; ++i) // 累加各条指令长度（长度字节+数据）
			len +=(1 + (apdu[len] & 0xff));
		
		System.arraycopy(apdu, 0, dat, 1, len); // 把数据拷贝到缓冲区中去
		
		// 发送
		if (buildBleFrame((byte)3, dat, 1 + len) == false)
			return null;
		
		// 接收返回数据
		int ret_len = recvFrame(dat);
		// A reply with no data counts as failure. The whole buffer is returned, and callers parse
		// it: proCommand reads the response length at byte 1 and the response from byte 2.
		if (ret_len <= 0)
			return null;
		// 状态解析
		if ((mFrameStatus & 0x0f) != 0)
			return null;
		
		return dat;
	}

	// esam卡操作
	public static byte[] doEsamCommand(byte mode, byte []apdu)
	{
		int len;
		byte[] dat = new byte[maxDataLen];
		
		dat[0] = mode;// 执行次数
		
		len = 0;
		for(int i = 0; i < mode; ++i) // 累加各条指令长度（长度字节+数据）
			len +=(1 + (apdu[len] & 0xff));
		
		System.arraycopy(apdu, 0, dat, 1, len); // 把数据拷贝到缓冲区中去

		// Command 2 goes to the ESAM, with the same request layout as command 3 in doIccCommand.
		if (buildBleFrame((byte)2, dat, 1 + len) == false)
			return null;

		// 接收返回数据
		int ret_len = recvFrame(dat);
		if (ret_len <= 0)
			return null;
		// 状态解析
		if ((mFrameStatus & 0x0f) != 0)
			return null;

		return dat;
	}

	// 关机
	public static boolean readerPowerOff()
	{
		byte[] dat = new byte[maxDataLen];
		
		// 发送
		if (buildBleFrame((byte)0x15, dat, 0) == false)
			return false;

		// 接收返回数据
		if (recvFrame(dat) < 0)
			return false;

		// Any reply counts as success; its status is not examined.
		return true;
	}	
	
	// 挂起
	public static boolean powerOff()
	{
		// Handshake type 1 sends only its type byte and leaves the size limits unchanged.
		return doShakeHands((byte)1);
	}
	
	// 写设备SN
	public static boolean doWriteDeviceId(String id)
	{
		if(ConfigFile.judgeDeviceSn(id) == false) 
			return false;
		
		byte[] b_id = MyUtil.stringToByte(id);
		byte[] dat = new byte[maxDataLen];
		
		// Exactly 16 bytes are copied, so the converted id must be at least 16 bytes long.
		System.arraycopy(b_id, 0, dat, 0, 16);

		// 发送并接收返回数据
		if (buildBleFrame((byte)22, dat, 16) == false)
			return false;

		// 接收返回数据
		int ret_len = recvFrame(dat);
		if (ret_len < 0)
			return false;
		// 状态解析
		if ((mFrameStatus & 0x0f) != 0)
			return false;
		
		return true;
	}

	// 读设备id
	public static String doReadDeviceId()
	{		
		byte[] dat = new byte[maxDataLen];
		
		// Command 22 with an empty payload reads the id that doWriteDeviceId writes with a 16-byte
		// payload.
		if (buildBleFrame((byte)22, dat, 0) == false)
			return null;

		// 接收返回数据
		int ret_len = recvFrame(dat);
		if (ret_len <= 0)
			return null;
		// 状态解析
		if ((mFrameStatus & 0x0f) != 0)
			return null;

		return MyUtil.byteToString(dat, 0, 16);
	}

	// 读取MAC地址
	public static String doReadMac()
	{
		byte[] dat = new byte[maxDataLen];

		if (buildBleFrame((byte) 23, dat, 0) == false)
			return null;

		// 接收返回数据
		int ret_len = recvFrame(dat);
		if (ret_len <= 0)
			return null;
		// 状态解析
		if ((mFrameStatus & 0x0f) != 0)
			return null;

		// The substring offsets expect two hex characters per byte, 12 in all, giving
		// XX:XX:XX:XX:XX:XX.
		String mac = MyUtil.binToHex(dat, 0, 6);
		mac = mac.substring(0, 2) + ":" + mac.substring(2, 4) + ":"
				+ mac.substring(4, 6) + ":" + mac.substring(6, 8) + ":"
				+ mac.substring(8, 10) + ":" + mac.substring(10);

		return mac;
	}
	
	// 设置MAC地址
	public static boolean doWriteMac(byte[] macID)
	{
		byte[] dat = new byte[maxDataLen];

		System.arraycopy(macID, 0, dat, 0, 6);
		// Same command 23 as doReadMac, but here the request carries a 6-byte payload.
		if (buildBleFrame((byte) 23, dat, 6) == false)
			return false;

		// 接收返回数据
		int ret_len = recvFrame(dat);
		if (ret_len < 0)
			return false;
		// 状态解析
		if ((mFrameStatus & 0x0f) != 0)
			return false;

		return true;
	}

	// 读模块版本号
	public static String doReadVerId()
	{
		byte[] dat = new byte[maxDataLen];

		if (buildBleFrame((byte)4, dat, 0) == false)
			return null;

		// 接收返回数据
		int ret_len = recvFrame(dat);
		if (ret_len <= 0)
			return null;
		// 状态解析
		if ((mFrameStatus & 0x0f) != 0)
			return null;

		// Only the two bytes at reply offset 12 are returned, as hex.
		return MyUtil.binToHex(dat, 12, 2);
	}

	// 读模块名称和版本
	public static String doReadVersion() 
	{
		byte[] dat = new byte[maxDataLen];

		if (buildBleFrame((byte)20, dat, 0) == false)
			return null;

		// 接收返回数据
		int ret_len = recvFrame(dat);
		if (ret_len <= 0)
			return null;

		// 状态解析
		if ((mFrameStatus & 0x0f) != 0)
			return null;

		// The string is taken from the first 100 bytes of the buffer, whatever the reply length.
		return MyUtil.byteToString(dat, 0, 100);
	}

	// 设置关机延时
	public static boolean setShutDownDelay(short wDelay)
	{
		byte[] dat = new byte[maxDataLen];

		// Sent little-endian: a delay of 300 (0x012C) goes out as 2C 01.
		dat[0] = (byte)(wDelay & 0x00ff);
		dat[1] = (byte)((wDelay >> 8) & 0x00ff);

		if (buildBleFrame((byte)24, dat, 2) == false)
			return false;

		// 接收返回数据
		int ret_len = recvFrame(dat);
		if (ret_len < 0)
			return false;
		// 状态解析
		if ((mFrameStatus & 0x0f) != 0)
			return false;

		return true;
	}

	//  控制模块外接设备
	//	param:iopin: I/O引脚编号，4位有效。
	//	param:iomode：设置I/O工作模式，4位有效。
	//	param:iodir：设置I/O数据方向，4位有效。
	//	param:iodata：设置I/O输出数据。4位有效。
	public static boolean doMMI(byte iopin, byte iomode, byte iodir, byte iodata)
	{
		byte[] dat = new byte[maxDataLen];
		// Two fields share each byte, high nibble first: iopin 3 with iomode 1 gives 0x31.
		dat[0] = (byte)((iopin << 4) & 0xf0 | iomode & 0x0f);
		dat[1] = (byte)((iodir << 4) & 0xf0 | (iodata & 0x0f));

		if (buildBleFrame((byte)5, dat, 2) == false)
			return false;

		// 接收返回数据
		int ret_len = recvFrame(dat);
		if (ret_len < 0)
			return false;
		// 状态解析
		if ((mFrameStatus & 0x0f) != 0)
			return false;

		return true;
	}

	// 设置操作系统标志
	public static void setOsFlag(byte bOs)
	{
		if(bOs == 0 || bOs == 1)
			bOsFlag = bOs;
	}

	// 获取模块电量
	public static boolean getElectricity(byte[] electricity) 
	{
		byte[] dat = new byte[maxDataLen];

		if (buildBleFrame((byte) 6, dat, 0) == false)
			return false;

		// 接收返回数据
		int ret_len = recvFrame(dat);
		if (ret_len < 0)
			return false;
		// 状态解析
		if ((mFrameStatus & 0x0f) != 0)
			return false;

		// A shorter reply leaves electricity unchanged but still returns true.
		if(ret_len >= 2)
		{
			electricity[0] = dat[0];
			electricity[1] = dat[1];
		}			
		return true;
	}

	public static boolean cardControl(byte arg0, byte arg1) 
	{
		byte[] dat = new byte[maxDataLen];

		dat[0] = arg0;
		dat[1] = arg1;

		if (buildBleFrame((byte)7, dat, 2) == false)
			return false;

		// 接收返回数据
		int ret_len = recvFrame(dat);
		if (ret_len < 0)
			return false;
		// 状态解析
		if ((mFrameStatus & 0x0f) != 0)
			return false;

		return true;
	}

	public static byte[] readManufacturer() 
	{
		byte[] dat = new byte[maxDataLen];

		if (buildBleFrame((byte)8, dat, 0) == false)
			return null;

		// 接收返回数据
		int ret_len = recvFrame(dat);
		if (ret_len <= 0)
			return null;
		// 状态解析
		if ((mFrameStatus & 0x0f) != 0)
			return null;

		return dat;
	}

	// 执行代码更新
	private static boolean doUpdate1(int offset, int len, int checksum)
	{
		byte [] indat = new byte[maxDataLen];
		// Payload of 12 bytes: start offset, total length and checksum, four bytes each from
		// MyUtil.intToBytes.
		System.arraycopy(MyUtil.intToBytes(offset), 0, indat, 0, 4);
		System.arraycopy(MyUtil.intToBytes(len), 0, indat, 4, 4);
		System.arraycopy(MyUtil.intToBytes(checksum), 0, indat, 8, 4);

		if(buildBleFrame((byte)32, indat, 12)== false)
			return false;
		
		// 接收返回数据
		int ret_len = recvFrame(indat);
		if (ret_len < 0)
			return false;

		// 状态解析
		if ((mFrameStatus & 0x0f) != 0)
			return false;

		return true;
	}
	
	private static boolean doUpdate2(byte index, byte [] inbuf, int offset, int len)
	{
		byte [] indat = new byte[maxDataLen];
		
		indat[0] = index;
		// Payload is the chunk index followed by len image bytes; command 33 carries chunks after
		// command 32 has announced the update.
		System.arraycopy(inbuf, offset, indat, 1, len);
		
		if(buildBleFrame((byte)33, indat, len + 1) == false)
			return false;
		
		// 接收返回数据
		int ret_len = recvFrame(indat);
		if (ret_len < 0)
			return false;

		// 状态解析
		if ((mFrameStatus & 0x0f) != 0)
			return false;

		return true;
	}

	//专门处理CPU指令，接收APDU并返回APDU
	public static String proCommand(String cAPDU)
	{
		if(cAPDU == null)
			return null;
		
		byte[] b_buf_apdu = MyUtil.hexToBin(cAPDU);
		byte[] buf_apdu = new byte[b_buf_apdu.length + 1];
		
		// The one-byte length prefix is what doIccCommand's length walk reads.
		buf_apdu[0] = (byte)b_buf_apdu.length;
		System.arraycopy(b_buf_apdu, 0, buf_apdu, 1, b_buf_apdu.length);
		
		byte[] rAPDU = TyProtocol.doIccCommand((byte)1, buf_apdu);
		if(rAPDU == null)
			return null;
		
		byte apdulen = rAPDU[1];
		System.out.println("proCommand:apdulen = " + apdulen);
		// Rejects a length byte that is negative or runs past the reply buffer.
		if (apdulen < 0 || apdulen + 2 > rAPDU.length)
			return null;
		
		return MyUtil.binToHex(rAPDU, 2, apdulen);
	}
	
	//专门处理ESAM指令，接收APDU并返回APDU
	public static String samCommand(String cAPDU)
	{
		if(cAPDU == null)
			return null;
		
		byte[] b_buf_apdu = MyUtil.hexToBin(cAPDU);
		byte[] buf_apdu = new byte[b_buf_apdu.length + 1];
		
		buf_apdu[0] = (byte)b_buf_apdu.length;
		System.arraycopy(b_buf_apdu, 0, buf_apdu, 1, b_buf_apdu.length);
		
		byte[] rAPDU = TyProtocol.doEsamCommand((byte)1, buf_apdu);
		if(rAPDU == null)
			return null;
		
		byte apdulen = rAPDU[1];
		System.out.println("samCommand:apdulen = " + apdulen);
		if (apdulen < 0 || apdulen + 2 > rAPDU.length)
			return null;
		
		return MyUtil.binToHex(rAPDU, 2, apdulen);
	}

	// 获取校验和
	private static int GetCheckSum(byte[] dat, int len)
	{
		int i, checksum = 0;
		for (i = 0; i < len; i++)
			checksum += (dat[i] & 0x00ff);
		// Sum of unsigned bytes, then bitwise NOT: bytes 01 02 sum to 3 and give ~3 = 0xFFFFFFFC.
		checksum = (~checksum);
		return checksum;
	}
	
	// 文件读取
	private static byte[] readFile(String path) 
	{
		byte[] dat = null;
		int len;
		File file = new File(path);

		if (file.exists() == false)
			return dat;

		FileInputStream fis;
		try {
			fis = new FileInputStream(path);
			try {
				
				// available() is taken as the file length; a short read, an I/O error or a missing
				// file yields null.
				len = fis.available();
				dat = new byte[len];
				if (fis.read(dat) != len)
					dat = null;
				fis.close();
			} catch (IOException e) {
				dat = null;
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return dat;
	}
	
	// 更新固件
	public static int updateBin(String path)
	{
		byte[] dat = readFile(path);
		// Returns 1 when the file cannot be read, 2 when a protocol step fails, 0 on success.
		if(dat == null)
			return 1;

		int file_len, checksum;
		int len;
		int offset, index;

		file_len = dat.length;
		checksum = GetCheckSum(dat, file_len);
		
		// 执行代码更新
		if (doUpdate1(0x2000, file_len, checksum) == false) 
		{
			// 第一次失败重试一次
			MyUtil.delayms(1000);
			// The start command is retried once after a one-second pause.
			if (doUpdate1(0x2000, file_len, checksum) == false) 
			{
				return 2;
			}
		}
		
		offset = 0;
		index = 0;
		// Example: a 500-byte image goes out as chunks of 224, 224 and 52 bytes with indices 0, 1
		// and 2; a failed chunk stops the update without a retry.
		while (file_len > 0)
		{
			// 写入flash，每次最多 224 字节
			if (file_len > 224)
				len = 224;
			else
				len = file_len;
			
			if (doUpdate2((byte)index, dat, offset, len) == false) 
			{
				return 2;
			}

			index++;
			offset += len;
			file_len -= len;
		}		

		return 0;
	}
	
}
