/*
 * Drives an ACR38 card reader to read a vehicle card's details, its balance and records of file
 * 0x18, and to carry out a credit load whose MAC2 comes from a web service. Each card operation
 * builds a command with Command, sends it through acr38Reader.transmit with the expected reply
 * length, and then checks or slices the reply with QuanCunHelper. State is shared across calls:
 * getCardinfo fills mCardinfo, initLoad then fills mRequestBean and initLoad_Date, and
 * CreditForLoad reads all three, so the calls must run in that order. The constructor also
 * publishes itself as the static instance that getInstance returns.
 */
package com.alnero.etc.activity.quancun.ACR38;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.alnero.etc.NFC.Cardinfo;
import com.alnero.etc.NFC.Record18;
import com.alnero.etc.NFC.RequestBean;
import com.alnero.etc.activity.quancun.QuanCunHelper;
import com.alnero.etc.activity.quancun.QuancunContext;
import com.alnero.etc.tempweb.WebServiceHelper;
import com.alnero.support.utils.ConvertUtil;
import com.alnero.support.utils.ToastHelper;

import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ACR38Helper implements Serializable{

	private static final long serialVersionUID = 1L;
	private Context mContext;
	public static final byte[] TERMINAL_NO = {};
	/**
	 * Three-byte TAC passed to onSuccess when the card balance already shows the load, so no write
	 * command is sent.
	 */
	public static final byte[] DEFAULT_TAC = {(byte) 0x00, (byte) 0x00, (byte) 0x00};
	private ACR38Reader acr38Reader;
	/**
	 * Set by every constructor call, so getInstance returns the most recently created helper, or
	 * null before any is created.
	 */
	private static ACR38Helper mHelper;
	private Cardinfo mCardinfo;
	private RequestBean mRequestBean;
	private CardInfoListener lis;
	/**
	 * Date bytes captured in initLoad; they go into MAC2 and are sent again as the date part of
	 * the write command in CreditForLoad.
	 */
	private byte[] initLoad_Date;
	
	public ACR38Helper(ACR38Reader acr38Reader,Context con){
		this.acr38Reader = acr38Reader;
		mContext = con;
		mHelper = this;
	}
	
	public static interface CardInfoListener{
		void result(Cardinfo c);
	}

	public static ACR38Helper getInstance(){
		return mHelper;
	}
	
	public ACR38Reader getAcr38Reader() {
		return acr38Reader;
	}

	/**
	 * 获取卡号、车牌、车牌颜色和余额
	 */
	public Cardinfo getCardinfo() throws Exception {
		mCardinfo = new Cardinfo();
		selectByID(new byte[] {(byte) 0x02, (byte) 0x3F}, 300);
		selectByID(new byte[] {}, 61);

		// Exceptions from the two selects above reach the caller, but errors from here on are only
		// logged, so a caller may get a Cardinfo with only some fields set.
		try {
			// Expects a 45-byte (0x2d) reply; the slices below take the car code from bytes 28-39
			// and the card number from bytes 12-19.
			byte[] bytesInfo = readBinary(0x15, 0x2b, 0x2d);
			byte[] CarCodeB = Arrays.copyOfRange(bytesInfo, 28, 40);
			String CarCode = QuanCunHelper.toCarCode(QuanCunHelper.toHexString(CarCodeB));
			mCardinfo.carCode = CarCode;
			byte[] ct = Arrays.copyOfRange(bytesInfo, 9, 10);
			// The high nibble of byte 9 decides where the colour byte is: 0x41 >> 4 = 4 selects
			// byte 41, and any other value selects byte 42. The shift is signed, so a byte of 0x80
			// or more gives a negative value and falls to byte 42.
			int cts = ct[0] >> 4;
			String CarType = "";
			if (cts == 4) {
				CarType = QuanCunHelper.toHexString(Arrays.copyOfRange(bytesInfo, 41, 42));
			} else {
				CarType = QuanCunHelper.toHexString(Arrays.copyOfRange(bytesInfo, 42, 43));
			}
			mCardinfo.carColor = CarType;
			byte[] noB = Arrays.copyOfRange(bytesInfo, 12, 20);

			byte[] data = readBalance();
			data = QuanCunHelper.cutData(data);
			Log.i("TAG", "balance:" + QuanCunHelper.toHexString(data));
			String balanceStr = QuanCunHelper.toHexString(data);
			// The trimmed balance bytes are read as one hex number, so 000003E8 gives 1000.
			int balance = Integer.parseInt(balanceStr, 16);

			mCardinfo.NO = QuanCunHelper.toHexString(noB);
			mCardinfo.balance = balance;

		} catch (Exception e) {
			Log.e("TAG", "异常：getCardinfo--->" + e.getMessage());
		}

		return mCardinfo;
	}

	/**
	 * 获取18文件，读出单个
	 * 
	 * @return
	 * @throws Exception
	 */
	public Record18 getRecord18(int index) throws Exception {
		// The PIN must verify before file 0x18 is read; a refused PIN gives null, and so does an
		// unsuccessful record read.
		if (!verifyPIN()) {
			return null;
		}
		byte[] datas = readRecord18(index);
		if (!QuanCunHelper.isSuccess(datas)) {
			return null;
		}
		Record18 mRecord18 = Record18.getBean(datas);
		return mRecord18;
	}

	/**
	 * 获取18文件,读出多条记录
	 * 
	 * @return
	 */
	public ArrayList<Record18> getAllRecord18() {
		ArrayList<Record18> record18Array = new ArrayList<Record18>();
		List<byte[]> alist = new ArrayList<byte[]>();
		try {
			if (!verifyPIN()) {
				return record18Array;
			}
			byte[] respond = null;
			int i = 1;
			while (true) {
				// Each pass first decides on the previous reply: a reply whose first byte is 0xFF
				// (-1) ends the scan and is dropped, and any other reply is kept. The next record
				// is then read, and a failed read also ends the scan without keeping that reply.
				if ((respond == null) || (respond[0] != -1)) {
					if (respond != null) {
						alist.add(respond);
					}
				} else {
					break;
				}
				respond = readRecord18(i);
				if (!QuanCunHelper.isSuccess(respond)) {
					break;
				}
				i++;
			}

			for (byte[] datas : alist) {
				Record18 mRecord18 = Record18.getBean(datas);
				record18Array.add(mRecord18);
				Log.i("TAG", mRecord18.toString());
			}
			return record18Array;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, so callers get null on a card error but an empty list
		// when the PIN is refused.
		return null;
	}

	/**
	 * 获取当前圈存计数
	 * 
	 * @return
	 * @throws Exception
	 */
	public int getCounter() throws Exception {
		// Uses record 1's number; a failed PIN or read also gives 0, so 0 cannot be told apart
		// from a counter of 0.
		Record18 bean = getRecord18(1);

		if (bean == null) {
			return 0;
		}
		return bean.getNumber();

	}
	
	/**
	 * 获取上次圈存时 写入 存金额
	 * @return
	 */
	public Record18 getRecord18CM() throws Exception {
		String termNo = QuanCunHelper.toHexString(TERMINAL_NO);

		if (!verifyPIN()) {
			return null;
		}
		byte[] respond = null;
		// Scans records 1, 2, 3 and on with no upper bound; it ends only on a match or on the
		// first failed read, which returns null. A match needs bytes 10-15 to equal the terminal
		// number, byte 9 to equal 2 and the amount in bytes 5-8 to be above zero.
		for (int i = 1; ; i++) {
			respond = readRecord18(i);
			if (!QuanCunHelper.isSuccess(respond)) {
				return null;
			}
			String termNo0 = QuanCunHelper.toHexString(Arrays.copyOfRange(respond, 10, 16));
			String lx = QuanCunHelper.toHexString(Arrays.copyOfRange(respond, 9, 10));
			String je = QuanCunHelper.toHexString(Arrays.copyOfRange(respond, 5, 9));
			int lxType = Integer.parseInt(lx, 16);
			int cmPrice = Integer.parseInt(je, 16);

			if (termNo.equals(termNo0) && lxType == 2 && cmPrice > 0) {
				return Record18.getBean(respond);
			}
		}
	}

	/**
	 * 初始化圈存并生成请求数据
	 * 
	 * @param price
	 * @return 是否成功
	 * @throws Exception
	 */

	public boolean initLoad(int price) throws Exception {
		if (!verifyPIN()) {
			ToastHelper.showToast(mContext, "", Toast.LENGTH_SHORT);
			return false;
		}
		byte[] priceb = QuanCunHelper.toByteArray(price, 4);
	
		byte[] initLoadCmd = getInitLoadCmd(priceb);
		// The first reply is expected to be 0x12 bytes; the full init data is then fetched with a
		// response command whose length Command.getLe61 derives from that reply.
		byte[] respond = acr38Reader.transmit(initLoadCmd, 0x12);
		respond = readResponse(Command.getLe61(respond));
		// Reply layout used here: bytes 0-3 hold the balance before the load, bytes 4-5 the
		// transaction number (JYH, also stored in QuancunContext), bytes 8-11 go into the MAC1
		// data, and bytes 12-15 are MAC1.
		byte[] mEndBalance = Arrays.copyOfRange(respond, 0, 4);
		byte[] JYH = Arrays.copyOfRange(respond, 4, 6);
		QuancunContext.setJYH(QuanCunHelper.toHexString(JYH));
		Log.i("TAG", "" + QuancunContext.getJYH());
		byte[] t = Arrays.copyOfRange(respond, 8, 12);

		byte[] mac1Data = ByteBuffer.allocate(8).put(t).put(JYH).put(new byte[]{}).array();
		byte[] mac1 = Arrays.copyOfRange(respond, 12, 16);

		byte[] mac2Data = ByteBuffer.allocate(15).put(mEndBalance).put(priceb).put((byte) 0x02).put(TERMINAL_NO).array();
		// Kept in a field because CreditForLoad must send the same date that went into MAC2.
		initLoad_Date = QuanCunHelper.getDate();
		byte[] mac2 = ByteBuffer.allocate(18).put(priceb).put((byte) 0x02).put(TERMINAL_NO).put(initLoad_Date).array();
		
		// Reads mCardinfo, so getCardinfo must have run first or this line throws; the card number
		// fills two fields of the request.
		mRequestBean= new RequestBean("317", "1", mCardinfo.NO, QuanCunHelper.toHexString(mac1Data), "30", QuanCunHelper.toHexString(mac2Data), QuanCunHelper.toHexString(mac1), "36", QuanCunHelper.toHexString(mac2), mCardinfo.NO, price, ""); 
	
		return true;
	}
	
	/**
	 * 初始化圈存
	 * @param price
	 * @return -1:失败
	 */
	public int initLoadForLJJYH(int price)  {
		// Repeats the init-load exchange only to learn the transaction number. A refused PIN or
		// any exception returns -1; otherwise the JYH hex is returned as an int, so 0012 gives 18.
		try {
			if (!verifyPIN()) {
				ToastHelper.showToast(mContext, "", Toast.LENGTH_SHORT);
				return -1;
			}
			byte[] priceb = QuanCunHelper.toByteArray(price, 4);
		
			byte[] initLoadCmd = getInitLoadCmd(priceb);
			byte[] respond = acr38Reader.transmit(initLoadCmd, 0x12);
			respond = readResponse(Command.getLe61(respond));
			Arrays.copyOfRange(respond, 0, 4);
			byte[] JYHB = Arrays.copyOfRange(respond, 4, 6);
			QuancunContext.setJYH(QuanCunHelper.toHexString(JYHB));
			Log.i("TAG", "" + QuancunContext.getJYH());
			
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return Integer.parseInt(QuancunContext.getJYH(), 16);
	}
	
	/**
	 * Sends init-load again and accepts the JYH only when the card's reported balance equals
	 * beforeBanla + price; for example 1000 + 500 must read back as 1500. Any mismatch, refused
	 * PIN or exception returns 0.
	 */
	public int compareBalanceForJYH(int price,int beforeBanla)  {
		try {
			if (!verifyPIN()) {
				ToastHelper.showToast(mContext, "", Toast.LENGTH_SHORT);
				return 0;
			}
			byte[] priceb = QuanCunHelper.toByteArray(price, 4);
			byte[] initLoadCmd = getInitLoadCmd(priceb);
			byte[] respond = acr38Reader.transmit(initLoadCmd, 0x12);
			respond = readResponse(Command.getLe61(respond));
			byte[] mEndBalanceB = Arrays.copyOfRange(respond, 0, 4);
			byte[] JYHB = Arrays.copyOfRange(respond, 4, 6);
			QuancunContext.setJYH(QuanCunHelper.toHexString(JYHB));
			int afterBalance = Integer.parseInt(QuanCunHelper.toHexString(mEndBalanceB), 16);
			Log.i("TAG", "" + QuancunContext.getJYH());
			Log.i("TAG", "写卡前余额：" + beforeBanla);
			Log.i("TAG", "要圈存金额：" + price);
			Log.i("TAG", "写卡后余额：" + afterBalance);
			if((beforeBanla+price)==afterBalance){
				return Integer.parseInt(QuancunContext.getJYH(), 16);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 圈存回调
	 */
	public interface CreditForLoadCallback {
		/**
		 * @param byte[] tac
		 * @param int newBalance
		 */
		void onSuccess(byte[] tac, int newBalance, int JYH);

		void onError(byte[] small);
	}

	/**
	 * 圈存
	 */
	public void CreditForLoad(final CreditForLoadCallback callback) {
		// The web service call runs on a pool thread, while onPostExecute does all the card I/O on
		// the main thread before it calls the callback.
		new AsyncTask<Void, Void, String[]>() {
			@Override
			protected String[] doInBackground(Void... params) {
				ContentValues value = new ContentValues();
				value.put("nKeyIndex","317"); 
				value.put("ndiv_flag", "1");
				value.put("sdiv_factor", mRequestBean.sdiv_factor);
				value.put("SessionKey_Seed", mRequestBean.SessionKey_Seed);
				value.put("MAC1_Data_Len", "30");
				value.put("MAC1_Data", mRequestBean.MAC1_Data);
				
				value.put("MAC1", mRequestBean.MAC1);
				value.put("MAC2_data_len", "36");
				value.put("MAC2_Data", mRequestBean.MAC2_Data);
				value.put("", mRequestBean.sCardId);
				value.put("dMoney", mRequestBean.dMoney);
				
				value.put("sSourceCode", mRequestBean.sSourceCode);
				// QuancunContext's write card must be set before this method is called.
				value.put("scircleAcceptNo", QuancunContext.getWriteCard().getStrAcceptId());
				value.put("", ConvertUtil.toMD5(mRequestBean.MAC1+mRequestBean.MAC1_Data+"").toUpperCase());
				return WebServiceHelper.doCall("yunMAC_USCOREVerifyAndGenerate", value);
			}
			@Override
			protected void onPostExecute(String[] result) {
				if (result == null || result.length < 2 || result[1] == null) {
					callback.onError(null);
					return;
				}
				String tag;
				try {
					// The first 8 characters of result[1] are used as the MAC2 tag; a reply
					// shorter than that leaves the tag empty.
					tag = result[1].substring(0, 8);
				} catch (Exception e) {
					Log.e("TAG", "" + result[1]);
					tag = "";
				}
				byte[] ret = null;
				try {
					// 读取卡内余额，判断是否已圈存
					byte[] data = readBalance();
					data = QuanCunHelper.cutData(data);
					int balance = Integer.parseInt(QuanCunHelper.toHexString(data), 16);
				
					System.out.println("balance:" + balance);
					System.out.println("mCardinfo.balance:" + mCardinfo.balance);
					System.out.println("QuancunContext.getWriteCard().getdMoney():" + QuancunContext.getWriteCard().getdMoney());
					// If the card already shows the old balance plus the accepted amount (1000 +
					// 500 = 1500), the load counts as done and succeeds with DEFAULT_TAC instead
					// of being written again.
					if (balance == (mCardinfo.balance + QuancunContext.getWriteCard().getdMoney())) {
						callback.onSuccess(DEFAULT_TAC, balance, Integer.parseInt(QuancunContext.getJYH(), 16));
						return;
					}
					byte[] byteCMD = {};
					byte[] byteData = initLoad_Date;
					byte[] byteTag = QuanCunHelper.toByteArray(tag);
					// The write command is the header bytes, then initLoad_Date, then the tag
					// bytes; the expected length 0x02 covers the first short reply, and the full
					// reply is fetched afterwards.
					ByteBuffer bbf = ByteBuffer.allocate(byteCMD.length + byteData.length + byteTag.length);
					bbf.put(byteCMD);
					bbf.put(byteData);
					bbf.put(byteTag);
					byte[] cmd = bbf.array();
					ret = acr38Reader.transmit(cmd, 0x02);
					ret = readResponse(Command.getLe61(ret));
					Log.d("TAG", "" + QuanCunHelper.toHexString(ret));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A successful write is checked by running init-load again through
				// compareBalanceForJYH, and only a nonzero JYH leads to onSuccess with the trimmed
				// reply as the TAC. newBalance stays 0 if the balance read fails.
				if (ret != null) {
					if (QuanCunHelper.isSuccess(ret)) {
						int newBalance=0;
						try {
							byte[] cmd = Command.getReadBalanceCmd();
							byte[] cmdData = acr38Reader.transmit(cmd, 0x64);
							newBalance = Integer.parseInt(QuanCunHelper.toHexString(QuanCunHelper.cutData(cmdData)), 16);
						} catch (Exception e) {
							e.printStackTrace();
						}
						int jyh = compareBalanceForJYH(mRequestBean.dMoney,mCardinfo.balance);
						if(jyh != 0){
							callback.onSuccess(QuanCunHelper.cutData(ret), newBalance,jyh);
						}else {
							callback.onError(ret);
						}
					} else {
						callback.onError(ret);
					}
					return;
				}else {
					callback.onError(null);
					return;
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	// 初始化指令
	private byte[] getInitLoadCmd(byte[] price) {
		// Fills a 16-byte buffer with the command header, a 0x01 byte, the 4-byte amount and then
		// the terminal number.
		byte[] cmdData = ByteBuffer.allocate(16).put(new byte[] {}).put((byte) 0x01).put(price).put(TERMINAL_NO).array();
		return cmdData;
	}

	// 按ID选择文件
	private byte[] selectByID(byte[] id, int responseCmd) throws Exception {
		byte[] CmdData = Command.getselectByIDCmd(id);
		// responseCmd is the reply length that transmit expects, for example 300 for the first
		// select in getCardinfo.
		return acr38Reader.transmit(CmdData, responseCmd);
	}

	// 读二进制文件
	private byte[] readBinary(int P1, int P2, int responseLen) throws Exception {
		byte[] CmdData = Command.getBinaryCmd(P1, P2);
		return acr38Reader.transmit(CmdData, responseLen);
	}

	// 读取余额
	private byte[] readBalance() throws Exception {
		byte[] cmd = Command.getReadBalanceCmd();
		return acr38Reader.transmit(cmd, 0x64);
	}

	// 验证PIN
	private boolean verifyPIN() throws Exception {
		byte[] cmdData = Command.getverifyPINCmd();
		// Only a 2-byte status reply is expected, and isSuccess alone decides the result.
		cmdData = acr38Reader.transmit(cmdData, 0x02);
		Log.i("TAG", "PIN:" + QuanCunHelper.toHexString(cmdData));
		return QuanCunHelper.isSuccess(cmdData);
	}

	// 读取18文件
	private byte[] readRecord18(int RecodeNO) throws Exception {
		int las = 23;
		byte[] cmd = Command.getReadRecordCmd(0x18, RecodeNO, las);
		// 23 record bytes plus the 2-byte status word give the expected 0x19 (25) bytes.
		return acr38Reader.transmit(cmd, 0x18 + 1);
	}

	// 读响应
	private byte[] readResponse(int length) throws Exception {

		byte[] cmd = Command.getResponseCmd(length);
		// Adds 2 to the length for the status word that follows the requested data.
		return acr38Reader.transmit(cmd, length + 2);
	}

	/**
	 * 关闭连接
	 */
	public void close() {

		acr38Reader.close();
	}

	public boolean isOpen() {
		// Returns false instead of failing when the helper was built without a reader.
		if (acr38Reader != null) {
			return acr38Reader.isOpen();
		}
		return false;
	}

}
