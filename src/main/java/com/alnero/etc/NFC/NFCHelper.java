/*
 * Drives an ISO-DEP contactless card from an Activity: it reads vehicle data, card number and
 * balance, walks the card's record files, and runs a two-phase load. In that load, the card's
 * answer to an initialization command is sent to a web service and the service's reply is written
 * back to the card. Call order matters: init() in onCreate builds the foreground-dispatch setup,
 * enable() in onResume registers it, and connect() opens dep from the tag intent. getCardinfo() or
 * setCardinfo() must then supply mCardinfo before initLoad(), which fills mRequestBean and
 * initLoad_Date for CreditForLoad(). Every card command shares the single dep connection, and
 * close() clears all of this state.
 */
package com.alnero.etc.NFC;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.AsyncTask;
import android.util.Log;

import com.alnero.etc.activity.quancun.QuanCunHelper;
import com.alnero.etc.activity.quancun.QuancunContext;
import com.alnero.etc.tempweb.WebServiceHelper;
import com.alnero.support.utils.ConvertUtil;
import com.alnero.support.utils.ToastHelper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NFCHelper {
	
	private static final String TAG = "NFC";
		
	public static final byte[] PIN = new byte[] { (byte) 0x88, (byte) 0x88, (byte) 0x88 };
	public static final byte[] TERMINAL_NO = new byte[]{};
	/**
	 * Passed to onSuccess by CreditForLoad when the card balance already includes the credit and
	 * no confirmation is sent.
	 */
	public static final byte[] DEFAULT_TAC = new byte[]{0x00,0x00,0x00};
	
	private PendingIntent pendingIntent;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;
	
	private IsoDep dep;
	private Cardinfo mCardinfo;
	private Activity mContext;
	/**
	 * Date captured in initLoad and reused in CreditForLoad's confirmation command, so both phases
	 * carry the same date.
	 */
	private byte[] initLoad_Date;
	/**
	 * Built by initLoad and read by CreditForLoad's background task, so a successful initLoad must
	 * come first.
	 */
	private RequestBean mRequestBean;
	
	NfcAdapter mAdapter;	
	
	private boolean enable;
	
	public NFCHelper(Activity context) {
		mContext = context;
		mAdapter = NfcAdapter.getDefaultAdapter(context);
		// Captured once at construction; isEnable() does not reflect NFC being switched on or off
		// later.
		enable = mAdapter != null && mAdapter.isEnabled();
	}
	
	public boolean isEnable() {
		return enable;
	}
	
	/**
	 * oncreate
	 */
	public void init() {
		// FLAG_ACTIVITY_SINGLE_TOP delivers tag intents to the running activity instance instead
		// of starting a new one.
		pendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(
				mContext, mContext.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		tech.addCategory("*/*");
		mFilters = new IntentFilter[] { tech }; // 过滤器
		// Each inner array is a set of techs that must all be present, and the outer arrays are
		// alternatives, so a tag with either MifareClassic or NfcA matches.
		mTechLists = new String[][] { { MifareClassic.class.getName() }, { NfcA.class.getName() } }; // 允许扫描的标签类型
	}

	/**
	 * onResume
	 */
	public void enable() {
		// Does nothing until init() has created the pending intent.
		if (null != pendingIntent) {
			mAdapter.enableForegroundDispatch(mContext, pendingIntent,
					mFilters, mTechLists);
		}
	}
	
	public void disable() {
		mAdapter.disableForegroundDispatch(mContext);
	}
	
	/**
	 * onDestroy
	 */
	public void close() {
		mAdapter.disableForegroundDispatch(mContext);
		pendingIntent = null;
		mFilters = null;
		mTechLists = null;
		dep = null;
		mCardinfo = null;
		mRequestBean = null;
		initLoad_Date = null;
	}
	
	public boolean connect(Intent intent) {
		// If the tag has no IsoDep support, IsoDep.get returns null; connect() then throws, and
		// the catch turns that into false.
		dep = IsoDep.get((Tag) intent
				.getParcelableExtra(NfcAdapter.EXTRA_TAG));
		try {
			dep.connect();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void setCardinfo(Cardinfo mCardinfo) {
		this.mCardinfo = mCardinfo;
	}
	
	/**
	 * 获取当前圈存交易序号
	 * @return
	 * @throws IOException 
	 */
	public int getCounter() throws IOException {
		// Reads record 1, the most recent one; returns 0 when the PIN or the read fails.
		Record18 bean = getRecord18(1);
		if (bean == null) return 0;
		return bean.getNumber();
	}
	
	/**
	 * 获取自己CM卡交易记录
	 * @return
	 * @throws IOException 
	 */
	public Record18 getRecord18CM() throws IOException {
		int i = 1;
		String terminalNo = QuanCunHelper.toHexString(TERMINAL_NO);
		byte[] data;
		Record18 bean =  null;
		if (verifyPIN()) {
			// Reads records 1, 2, … until a read fails. It stops at the first record whose bytes
			// 10–15 match TERMINAL_NO, whose byte 9 equals 2 and whose bytes 5–8, read as a
			// big-endian amount, are positive.
			while (QuanCunHelper.isSuccess(data = readRecord(0x18, i ++))) {
				String no = QuanCunHelper.toHexString(Arrays.copyOfRange(data, 10, 16));
				int type = Integer.parseInt(QuanCunHelper.toHexString(Arrays.copyOfRange(data, 9, 10)), 16);
				int money = Integer.parseInt(QuanCunHelper.toHexString(Arrays.copyOfRange(data, 5, 9)), 16);
				if (terminalNo.equals(no) && type == 2 && money > 0) {
					bean = Record18.getBean(data);
					break;
				}
			}
		}
		return bean;
	}
	
	/**
	 * 获取序号的下一个序号的交易记录
	 * @param scircleNo
	 * @return
	 * @throws IOException 
	 */
	public Record18 getRecord18ByNumber(int scircleNo) throws IOException {
		Record18 bean =  getRecord18(1);
		if (bean == null) return null;
		// If record 1 carries number 12 and scircleNo is 11, the difference is 1 and record 1 is
		// returned. A scircleNo of 9 gives 3, so record 3 is read. A difference of 0, a negative
		// one or one above 50 returns null.
		int recordNum = bean.getNumber() - scircleNo;
		if (recordNum == 1) {
			//最后一次
		} else if (recordNum > 1 && recordNum <= 50){
			//新的记录
			bean = getRecord18(recordNum);
		} else {
			//超出范围
			bean = null;
		}
		return bean;
	}
	
	/**
	 * 获取指定交易序号的交易记录
	 * @param number
	 * @return
	 * @throws IOException 
	 */
	public Record18 getRecord18(int number) throws IOException {
		byte[] data;
		Record18 bean =  null;
		if (verifyPIN()) {
			// Returns null when either the PIN check or the read is unsuccessful.
			if (QuanCunHelper.isSuccess(data = readRecord(0x18, number))) {
				bean = Record18.getBean(data);
			}
		}
		return bean;
	}
	
	/**
	 * 获取所有圈存记录
	 */
	public ArrayList<Record18> getAllRecord18() {
		byte[] data = null;
		ArrayList<Record18> record18s = new ArrayList<Record18>();
		List<byte[]> list = new ArrayList<byte[]>();
		try {
			if (verifyPIN()) {
				int i = 1;
				
				// Each pass first stores the record read on the previous pass, unless its first
				// byte is 0xFF, which ends the walk. It then reads the next record and stops on
				// the first unsuccessful read.
				while (true) {
					if (data != null) {
						if (data[0] == (byte) 0xFF) break;
						list.add(data);
					}
					
					data = readRecord(0x18, i++); 
					if (!QuanCunHelper.isSuccess(data)) break;
				}
				
				for (byte[] bs : list) {
					Record18 bean = Record18.getBean(bs);
					record18s.add(bean);
					Log.i(TAG, bean.toString());
				}
				
				return record18s;
			}
			// An empty list means the PIN was rejected, whereas null below means an exception
			// occurred.
			return record18s;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 获取所有圈提记录
	 */
	public void getAllRecord19() {
		int i = 1;
		// Reads records until the first unsuccessful response or IOException, and only logs what
		// it reads.
		while (true) {
			try {
				byte[] record = readRecord(0x19, i++);
				QuanCunHelper.log("bytes-->" + QuanCunHelper.toHexString(record));
				if (QuanCunHelper.isSuccess(record)) continue;
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	/**
	 * 读取交易记录
	 * @param sfi 文件标识符
	 * @param number 交易序号
	 * @return
	 * @throws IOException
	 */
	public byte[] readRecord(int sfi, int number) throws IOException {
		byte[] bytes = new byte[] {};
		// Returns the card's raw response; callers judge it with QuanCunHelper.isSuccess before
		// parsing.
		return dep.transceive(bytes);
	}

	/**
	 * 钱包余额
	 * @return
	 * @throws IOException
	 */
	private byte[] readBalance() throws IOException {
		byte[] bytes = new byte[] {};
		// Callers pass this response through cutData before parsing the remaining bytes as a hex
		// number.
		return dep.transceive(bytes);
	}

	/**
	 * 获取车辆信息和卡号
	 * @return
	 * @throws IOException 
	 */
	public Cardinfo getCardinfo() throws IOException {
		
		// Replaces any Cardinfo supplied earlier through setCardinfo.
		mCardinfo = new Cardinfo();
		// The two selects must run in this order before readBinary, because the read applies to
		// the file selected last.
		selectByID((byte) 0x02, (byte) 0x3f);
		selectByID((byte) 0x10, (byte) 0x01);
		byte[] bytes = readBinary(0x15);
		System.out.println("NFC:" + QuanCunHelper.toHexString(bytes));
		// The plate comes from bytes 28–39 and the colour from byte 41; the card number is taken
		// below from bytes 12–19, which gives 16 hex characters.
		mCardinfo.carCode = QuanCunHelper.toCarCode(QuanCunHelper.toHexString(Arrays
				.copyOfRange(bytes, 28, 40)));
		mCardinfo.carColor = QuanCunHelper.toHexString(Arrays.copyOfRange(bytes, 41, 42));
		byte[] bytesNo16 = Arrays.copyOfRange(bytes, 12, 20);
		byte[] balance = QuanCunHelper.cutData(readBalance());
		QuanCunHelper.log("balance:" + QuanCunHelper.toHexString(balance));
		// The balance is parsed as hex, so a response of 00 00 03 E8 gives 1000.
		int integer = Integer.parseInt(QuanCunHelper.toHexString(balance), 16);
		mCardinfo.NO = QuanCunHelper.toHexString(bytesNo16);
		mCardinfo.balance = integer;
			
		return mCardinfo;
	}
	
	/**
	 * 充值(圈存)申请初始化
	 * @throws IOException
	 */
	public boolean initLoad(int money) throws IOException {
		
		// The PIN is verified first; if it fails, no initialization command is sent and no request
		// is built.
		if (!verifyPIN()) {
			ToastHelper.showToast(mContext, "", 0);
			return false;
		}
		
		// The amount is encoded in 4 bytes and reused in MAC1Data and MAC2Data, so all three carry
		// the same value.
		byte[] money_data = QuanCunHelper.toByteArray(money, 4);
		byte[] data_1 = ByteBuffer.allocate(1 + 4 + TERMINAL_NO.length)
				.put(new byte[] { 0x01 })
				.put(money_data)
				.put(TERMINAL_NO)
				.array();
		byte[] bs = ByteBuffer.allocate(17)
				.put(new byte[]{})
				.put(data_1)
				.put((byte) 16)
				.array();
		byte[] receive = dep.transceive(bs);
		
		// 联机交易序号
		byte[] id = Arrays.copyOfRange(receive, 0, 4);
		// 交易验证索引号
		byte[] jyh = Arrays.copyOfRange(receive, 4, 6);
		QuancunContext.setJYH(QuanCunHelper.toHexString(jyh));
		Log.i(TAG, "" + QuancunContext.getJYH());
		// Bytes 8–11 of the response and the two index bytes make up the session-key seed sent to
		// the service.
		byte[] seed = Arrays.copyOfRange(receive, 8, 12);
		byte[] SessionKey_Seed = ByteBuffer.allocate(8)
				.put(seed)
				.put(jyh)
				.put(new byte[] {})
				.array();
		byte[] MAC1 = Arrays.copyOfRange(receive, 12, 16);
		// MAC1data = 通讯序号 + 充值金额 + 交易标识 + 终端机编号
		byte[] MAC1Data = ByteBuffer.allocate(15)
				.put(id)
				.put(money_data)
				.put((byte) 0x02)
				.put(TERMINAL_NO)
				.array();
		// The date is stored in the field because the confirmation in CreditForLoad must repeat
		// it.
		initLoad_Date = QuanCunHelper.getDate();
		byte[] MAC2Data = ByteBuffer.allocate(18)
				.put(money_data)
				.put((byte) 0x02)
				.put(TERMINAL_NO)
				.put(initLoad_Date)
				.array();
		// mCardinfo.NO is read here, so getCardinfo() or setCardinfo() must have run beforehand.
		mRequestBean = new RequestBean("317", "1", mCardinfo.NO, 
				QuanCunHelper.toHexString(SessionKey_Seed), "30",
				QuanCunHelper.toHexString(MAC1Data), QuanCunHelper.toHexString(MAC1),
				"36", QuanCunHelper.toHexString(MAC2Data), mCardinfo.NO, money, "");
		
		return true;
	}
	
	public interface CreditForLoadCallback {
		void onSuccess(byte[] tac, int balance);
		void onError(byte[] error/* WebService返回的错误信息 */);
	}
	
	/**
	 * 圈存验证
	 * 向服务器端发送圈存申请数据
	 */
	public void CreditForLoad(final CreditForLoadCallback callback) {
		// The web call runs on the thread pool; onPostExecute then does the card I/O and the
		// callbacks on the main thread.
		new AsyncTask<Void, Void, String[]>() {

			@Override
			protected String[] doInBackground(Void... params) {
				String sMethodName = "yunMAC_USCOREVerifyAndGenerate";
				ContentValues cv = new ContentValues();
				cv.put("nKeyIndex", "317");
				cv.put("ndiv_flag", "1");
				cv.put("sdiv_factor", mRequestBean.sdiv_factor);
				cv.put("SessionKey_Seed", mRequestBean.SessionKey_Seed);
				cv.put("MAC1_Data_Len", "30");
				cv.put("MAC1_Data", mRequestBean.MAC1_Data);
				cv.put("MAC1", mRequestBean.MAC1);
				cv.put("MAC2_data_len", "36");
				cv.put("MAC2_Data", mRequestBean.MAC2_Data);
				cv.put("", mRequestBean.sCardId);
				cv.put("dMoney", mRequestBean.dMoney);
				cv.put("sSourceCode", mRequestBean.sSourceCode);
				cv.put("scircleAcceptNo", QuancunContext.getWriteCard().getStrAcceptId());
				cv.put("", ConvertUtil.toMD5(mRequestBean.MAC1 + mRequestBean.MAC1_Data + "").toUpperCase());
				String[] seRes = WebServiceHelper.doCall(sMethodName, cv);
				return seRes;
			}
			
			@Override
			protected void onPostExecute(String[] result) {
				// A missing or short result, or a null second element, is reported as
				// onError(null) without touching the card.
				if (result == null || result.length < 2 || result[1] == null){
					callback.onError(null);
					return;
				}
				
				int balance = 0;
				byte[] bytes = null;
				try {
					balance = Integer.parseInt(QuanCunHelper.toHexString(QuanCunHelper.cutData(readBalance())), 16);
					System.out.println("balance:" + balance);
					System.out.println("mCardinfo.balance:" + mCardinfo.balance);
					System.out.println("QuancunContext.getWriteCard().getdMoney():" + QuancunContext.getWriteCard().getdMoney());
					
					// With a stored balance of 1000 and dMoney of 500, a card reading 1500 already
					// holds the credit, so success is reported and no confirmation is sent again.
					if (balance == mCardinfo.balance + QuancunContext.getWriteCard().getdMoney()) {		
						// 余额已增加充值金额，直接视为成功
						callback.onSuccess(DEFAULT_TAC, balance);
						return;
					}
					byte[] scircleAcceptNo = new byte[]{};
					byte[] dataTime = initLoad_Date;
					// The second element of the service reply is converted to bytes and placed in
					// the confirmation command after the load date.
					byte[] tac = QuanCunHelper.toByteArray(result[1]);
					ByteBuffer byteBuffer = ByteBuffer.allocate(
									scircleAcceptNo.length + 
									dataTime.length + 
									tac.length +
									1)
							.put(scircleAcceptNo)
							.put(dataTime)
							.put(tac)
							.put((byte)0x08);
					byte[] data = byteBuffer.array();
					// 圈存确认
					bytes = dep.transceive(data);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// bytes stays null when any exception occurs before or during the confirmation,
				// and that case is reported as onError(null).
				if (bytes == null) {
					callback.onError(null);
					return;
				}
				if (QuanCunHelper.isSuccess(bytes)) {
					// After a successful confirmation the balance is read again; if that read
					// throws, the reported balance is 0.
					balance = 0;
					try {
						balance = Integer.parseInt(QuanCunHelper.toHexString(QuanCunHelper.cutData(readBalance())), 16);
					} catch (IOException e) {
						e.printStackTrace();
					}
					callback.onSuccess(QuanCunHelper.cutData(bytes), balance);
				} else {
					callback.onError(bytes);
				}
			}
			
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * 校验PIN码
	 * @return
	 * @throws IOException 
	 */
	private boolean verifyPIN() throws IOException {
		
		ByteBuffer allocate = ByteBuffer.allocate(5+PIN.length);
		allocate.put(new byte[]{});
		allocate.put(PIN);
		byte[] array = allocate.array();
		// Every record read and initLoad call this first, and only the card's success status
		// decides the result.
		byte[] receive = dep.transceive(array);
		Log.i(TAG, "PIN:" + QuanCunHelper.toHexString(receive));
		return QuanCunHelper.isSuccess(receive);
	}
	
	/**
	 * 选择指定文件
	 * @param sfi
	 * @return
	 * @throws IOException
	 */
	private byte[] selectByID(byte... sfi) throws IOException {
		// Builds a SELECT command: class 00, instruction A4, P1 and P2 00, a length byte, the ID
		// bytes, then Le 00; selectByID(0x10, 0x01) sends 00 A4 00 00 02 10 01 00.
		byte[] bytes = ByteBuffer.allocate(6 + sfi.length)
				.put((byte)0x00)
				.put((byte)0xA4)
				.put((byte)0x00)
				.put((byte)0x00)
				.put((byte)sfi.length)
				.put(sfi)
				.put((byte)0x00)
				.array();
		return dep.transceive(bytes);
	}
	
	/**
	 * 读取二进制文件
	 * @param length
	 * @return
	 * @throws IOException
	 */
	private byte[] readBinary(int length) throws IOException {
		byte[] bytes = new byte[] {};
		// Returns the card's raw response; getCardinfo slices fixed offsets out of it.
		return dep.transceive(bytes);
	}
}
