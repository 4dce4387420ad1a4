/*
 * Reads a transit card through a reader and loads money onto it, by chaining asynchronous commands
 * so that each callback sends the next command. Card info runs through two selects, a binary read
 * and a balance read. Record scans unlock the card with the PIN and then read records of id 0x18.
 * A load runs initLoad, then commandJE (builds mRequestBean), then CreditForLoad (calls the web
 * service), then a balance re-read and, if needed, writeCard. The instance holds one listener per
 * operation plus mCardinfo, mRequestBean and initLoad_Date, so getCardinfo must finish before
 * initLoad, and initLoad must report success before CreditForLoad.
 */
package com.alnero.etc.activity.quancun.ACR35;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import com.alnero.etc.NFC.Cardinfo;
import com.alnero.etc.NFC.Record18;
import com.alnero.etc.NFC.RequestBean;
import com.alnero.etc.activity.quancun.ACR35.ACR35Reader.OnACR35CallListener;
import com.alnero.etc.activity.quancun.QuanCunHelper;
import com.alnero.etc.activity.quancun.QuancunContext;
import com.alnero.etc.tempweb.WebServiceHelper;
import com.alnero.support.utils.ConvertUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import static com.alnero.etc.activity.quancun.QuanCunHelper.cutData;
import static com.alnero.etc.activity.quancun.QuanCunHelper.getDate;
import static com.alnero.etc.activity.quancun.QuanCunHelper.isSuccess;
import static com.alnero.etc.activity.quancun.QuanCunHelper.log;
import static com.alnero.etc.activity.quancun.QuanCunHelper.toByteArray;
import static com.alnero.etc.activity.quancun.QuanCunHelper.toCarCode;
import static com.alnero.etc.activity.quancun.QuanCunHelper.toHexString;

/**
 * Holds per-operation state in plain fields, so one instance should run one chain of commands at a
 * time.
 */
public class ACR35Helper {
    private static final String TAG = "NFC";
    /**
     * Goes into the load command and the MAC1/MAC2 data, and readxhRecord matches it against the
     * terminal field of each record.
     */
    public static final byte[] TERMINAL_NO = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
    /**
     * Reported as the TAC when the re-read balance shows the load already reached the card and no
     * write is sent.
     */
    public static final byte[] DEFAULT_TAC = {0x00,0x00,0x00};
    /**
     * Filled by getCardinfo; its NO and balance are later read by commandJE and readBalance(step
     * 1), so both fail with a NullPointerException if getCardinfo never ran.
     */
    Cardinfo mCardinfo;
    Record18 bean = null;
    /**
     * Built by commandJE from the card's reply; CreditForLoad reads its fields, so it stays null
     * until initLoad has reported true.
     */
    private RequestBean mRequestBean;
    ACR35Reader acrHelper;
    public ACR35Helper(ACR35Reader acrHelper) {
        this.acrHelper = acrHelper;
    }

    /**
     * Each start method overwrites its listener field and callbacks read the field when they fire,
     * so a second call of the same kind sends the earlier chain's results to the newer listener.
     */
    OnACR37CallListener lis;
    OnReadCounterCallListener rcLis;
    OnRecord18CMCallListener rcmLis;
    OnAllRecord18CallListener allr18Lis;
    OnInitQuanCunCallListener initqcLis;

    public interface OnACR37CallListener {
        void onResult(Cardinfo mCardinfo);
    }

    public interface OnReadCounterCallListener {
        void onResult(int counter);
    }

    public interface OnRecord18CMCallListener {
        void onResult(Record18 record18);
    }

    public interface OnAllRecord18CallListener {
        void onResult(int recordNo, byte[] data);
    }

    public interface OnInitQuanCunCallListener {
        void onResult(boolean is_success);
    }

    /**
     * 获取基本信息，包括车牌号，卡号等
     */
    public void getCardinfo(OnACR37CallListener lis) throws Exception {
        this.lis = lis;
        // A fresh Cardinfo per call, so fields from an earlier card never leak into this result.
        mCardinfo = new Cardinfo();
        try {
            // Exceptions thrown while sending are only printed, and the listener then gets no
            // callback.
            selectByID(1, (byte) 0x02, (byte) 0x3f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Step 1 selects the first id and, from its callback, calls step 2 with the fixed second id;
     * step 2 then starts readBinary. Apart from code 5, any reply moves on with no status check.
     */
    private void selectByID(final int step, final byte... id) throws Exception {
        if (step == 1) {
            acrHelper.transmit(Command.getselectByIDCmd(id), new OnACR35CallListener() {

                @Override
                public void onResult(int code, byte[] mResultBuff) {
                    // Callback code 5 ends the chain with a null result.
                    if (code == 5) {
                        lis.onResult(null);
                        return;
                    }
                    try {
                        selectByID(2, (byte) 0x10, (byte) 0x01);
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    }
                }
            });
        } else {
            acrHelper.transmit(Command.getselectByIDCmd(id), new OnACR35CallListener() {
                @Override
                public void onResult(int code, byte[] mResultBuff) {
                    if (code == 5) {
                        lis.onResult(null);
                        return;
                    }
                    try {
                        // Requests 0x15 bytes, which readBinary then slices at offsets up to byte
                        // 41.
                        readBinary(0x15);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void readBinary(int data_len) throws Exception {
        acrHelper.transmit(Command.getBinaryCmd(data_len), new OnACR35CallListener() {

            @Override
            public void onResult(int code, byte[] mResultBuff) {

                if (code == 5) {
                    lis.onResult(null);
                    return;
                }
                try {
                    // The plate is bytes 28–39 (12 bytes), hex-encoded and then converted by
                    // toCarCode; byte 41 is the colour and bytes 12–19 the card number. A short
                    // reply is padded with zeros by copyOfRange, or throws if shorter than 28,
                    // which the catch turns into a null result.
                    mCardinfo.carCode = toCarCode(toHexString(Arrays.copyOfRange(mResultBuff, 28, 28 + 12)));
                    mCardinfo.carColor = toHexString(Arrays.copyOfRange(mResultBuff, 41, 42));
                    byte[] NO = Arrays.copyOfRange(mResultBuff, 12, 12 + 8);
                    mCardinfo.NO = toHexString(NO);
                    readBalance();
                } catch (Exception e) {
                    lis.onResult(null);
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The last step of getCardinfo; it is the only place the card-info listener gets a filled
     * Cardinfo.
     */
    private void readBalance() throws Exception {

        acrHelper.transmit(Command.getReadBalanceCmd(), new OnACR35CallListener() {
            @Override
            public void onResult(int code, byte mResultBuff[]) {
                if (code == 5) {
                    lis.onResult(null);
                    return;
                }
                int balance = 0;
                try {
                    byte[] b = cutData(mResultBuff);
                    log("balance:" + toHexString(b));
                    // cutData's bytes are read as one hex number, e.g. 00 00 27 10 gives
                    // "00002710" and 10000. A value above 0x7FFFFFFF throws NumberFormatException,
                    // which yields a null result.
                    balance = Integer.parseInt(toHexString(b), 16);
                    mCardinfo.balance = balance;
                    lis.onResult(mCardinfo);
                } catch (NumberFormatException e1) {
                    lis.onResult(null);
                    e1.printStackTrace();
                }
            }

        });
    }

    public void getCounter(OnReadCounterCallListener rcLis) throws IOException {
        this.rcLis = rcLis;
        // Reads record 1 of id 0x18 after PIN verification; the listener gets that record's
        // getNumber() or -1.
        getRecord18(1);
    }

    public void getRecord18(final int recNo) throws IOException {
        verifyPIN("getRecord18", recNo);
    }

    /**
     * Any failure (code 5, a bad status, or a record getBean cannot parse) is reported to rcLis as
     * -1.
     */
    public void readRecord(final int recordId, final int recordNo) throws IOException {
        acrHelper.transmit(Command.getReadRecordCmd(recordId, recordNo), new OnACR35CallListener() {

            @Override
            public void onResult(int code, byte[] mResultBuff) {
                if (code == 5) {
                    rcLis.onResult(-1);
                    return;
                }

                if (isSuccess(mResultBuff)) {
                    bean = Record18.getBean(mResultBuff);
                    if (bean == null) {
                        rcLis.onResult(-1);
                        return;
                    }
                    rcLis.onResult(bean.getNumber());
                } else {
                    rcLis.onResult(-1);
                }
            }

        });
    }


    /**
     * 首先获取PIN，登陆。成功登陆后再获取充值记录。
     * @throws Exception
     */
    public void getRecord18CM(OnRecord18CMCallListener rcmLis) throws Exception {
        this.rcmLis = rcmLis;
        // Resets the scan so it starts again from record 1 on each call.
        readFlag = true;
        recordIndex = 1;
        try {
            verifyPIN("getRecord18CM", 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the same PIN command for each type and picks the follow-up by the type string; an
     * unknown type sends nothing and calls no listener. arg is a record number for "getRecord18"
     * and an amount for "initLoad".
     */
    private void verifyPIN(final String type, final int arg) throws IOException {

        if ("getRecord18".equals(type)) {
            acrHelper.transmit(Command.getverifyPINCmd(), new OnACR35CallListener() {
                @Override
                public void onResult(int code, byte[] mResultBuff) {
                    if (code == 5) {
                        rcLis.onResult(-1);
                        return;
                    }

                    if (isSuccess(mResultBuff)) {
                        try {
                            readRecord(0x18, arg);
                        } catch (IOException e) {
                            rcLis.onResult(-1);
                        }
                    } else {
                        rcLis.onResult(-1);
                    }
                }
            });
        } else if ("initLoad".equals(type)) {

            acrHelper.transmit(Command.getverifyPINCmd(), new OnACR35CallListener() {

                @Override
                public void onResult(int code, byte[] mResultBuff) {
                    if (code == 5) {
                        initqcLis.onResult(false);
                        return;
                    }
                    if (isSuccess(mResultBuff)) {
                        Log.d(TAG, "initLoad verifyPIN " + toHexString(mResultBuff));
                        // The amount goes into the load command as 4 bytes; commandJE's buffer
                        // sizes depend on that width.
                        byte[] JE = toByteArray(arg, 4);
                        try {
                            commandJE(arg, JE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        initqcLis.onResult(false);
                    }
                }
            });
        } else if ("getRecord18CM".equals(type)) {

            acrHelper.transmit(Command.getverifyPINCmd(), new OnACR35CallListener() {

                @Override
                public void onResult(int code, byte[] mResultBuff) {
                    if (code == 5) {
                        rcmLis.onResult(null);
                        return;
                    }
                    if (isSuccess(mResultBuff)) {
                        try {
                            readxhRecord(0x18, 1);
                        } catch (IOException e) {
                            rcmLis.onResult(null);
                        }
                    } else {
                        rcmLis.onResult(null);
                    }
                }
            });
        } else if ("getAllRecord18".equals(type)) {
            acrHelper.transmit(Command.getverifyPINCmd(), new OnACR35CallListener() {


                @Override
                public void onResult(int code, byte[] mResultBuff) {
                // The all-records scan treats code 5 and a bad PIN status the same way:
                // allRecordsOk becomes false and (-1, null) ends the stream.
                if (code != 5 && isSuccess(mResultBuff)) {
                    try {
                        readcardRecord(0x18, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    allRecordsOk = false;
                    allr18Lis.onResult(-1, null);
                }
                }

            });
        }

    }

    /**
     * The record currently being read in readxhRecord; it is shared across its recursive calls and
     * reset by getRecord18CM.
     */
    int recordIndex = 1;
    /**
     * Walks records 1, 2, 3… until a record matches and is returned, or the card gives a
     * non-success status, which yields null.
     */
    public void readxhRecord(final int recordId, final int recordNo) throws IOException {
        acrHelper.transmit(Command.getReadRecordCmd(recordId, recordNo), new OnACR35CallListener() {

            @Override
            public void onResult(int code, byte[] mResultBuff) {
                if (code == 5) {
                    rcmLis.onResult(null);
                    return;
                }
                try {
                    if (isSuccess(mResultBuff)) {
                        // A record matches when bytes 10–15 equal TERMINAL_NO, byte 9 is 0x02 and
                        // bytes 5–8 read as hex are positive. For example, 00 00 13 88 is 5000.
                        // Amounts of 0x80000000 and above throw NumberFormatException, which
                        // yields null.
                        String terminalNo = toHexString(Arrays.copyOfRange(mResultBuff, 10, 10 + 6));
                        int transType = Integer.parseInt(toHexString(Arrays.copyOfRange(mResultBuff, 9, 9 + 1)), 16);
                        int money = Integer.parseInt(toHexString(Arrays.copyOfRange(mResultBuff, 5, 5 + 4)), 16);
                        if (toHexString(TERMINAL_NO).equals(terminalNo) && transType == 0x02 && money > 0) {
                            bean = Record18.getBean(mResultBuff);
                            rcmLis.onResult(bean);
                            readFlag = false;
                        } else {
                            try {
                                // The pre-increment moves to the next record; recursion continues
                                // until the card rejects an index.
                                readxhRecord(0x18, ++recordIndex);
                            } catch (IOException e) {
                                rcmLis.onResult(null);
                            }
                        }

                    } else {
                        readFlag = false;
                        rcmLis.onResult(null);
                    }
                } catch (NumberFormatException e1) {
                    rcmLis.onResult(null);
                }

            }
        });
    }

    /**
     * Amount in the card's unit, passed on unchanged as the dMoney of mRequestBean.
     */
    public void initLoad(final int JE, OnInitQuanCunCallListener initqcLis) throws IOException {
        this.initqcLis = initqcLis;
        verifyPIN("initLoad", JE);
    }

    /**
     * Sends the load-initialise command. From the reply, bytes 0–3 are head, 4–5 the online
     * transaction number, 8–11 seq and 12–15 MAC1, and all four go into the server request.
     */
    public void commandJE(final int JE, final byte[] je) {
        acrHelper.transmit(Command.getCmd(je, TERMINAL_NO), new OnACR35CallListener() {

            @Override
            public void onResult(int code, byte[] mResultBuff) {
                if (code == 5 || mResultBuff == null) {
                    initqcLis.onResult(false);
                    return;
                }
                Log.d(TAG, "initLoad commandJE " + toHexString(mResultBuff));
                byte[] head = Arrays.copyOfRange(mResultBuff, 0, 0 + 4);
                byte[] jyh = Arrays.copyOfRange(mResultBuff, 4, 4 + 2);
                // Stored globally, since later parts of the load flow read it through
                // QuancunContext.
                QuancunContext.setJYH(toHexString(jyh));
                Log.i(TAG, "联机交易号：" + QuancunContext.getJYH());
                byte[] seq = Arrays.copyOfRange(mResultBuff, 8, 8 + 4);

                // The 8-byte seed is seq (4) + transaction number (2) + 0x80 0x00, which fills the
                // buffer exactly.
                byte[] sessionSeed = ByteBuffer.allocate(8)
                        .put(seq)
                        .put(jyh)
                        .put(new byte[]{(byte) 0x80, 0x00})
                        .array();
                byte[] mac1 = Arrays.copyOfRange(mResultBuff, 12, 12 + 4);

                // head 4 + amount 4 + type byte 1 + terminal 6 = 15 bytes, which is 30 hex
                // characters, the "30" length sent with it.
                byte mac1Data[] = ByteBuffer.allocate(15)
                        .put(head)
                        .put(je)
                        .put((byte)0x02)
                        .put(TERMINAL_NO)
                        .array();
                // Kept in a field because writeCard must send the same date that went into
                // MAC2Data.
                initLoad_Date = getDate();

                // amount 4 + type 1 + terminal 6 leaves 7 bytes for the date. A longer date throws
                // BufferOverflowException and a shorter one leaves trailing zeros. The 18 bytes
                // give the "36" hex length.
                byte[] MAC2Data = ByteBuffer.allocate(18)
                        .put(je)
                        .put((byte)0x02)
                        .put(TERMINAL_NO)
                        .put(initLoad_Date)
                        .array();

                mRequestBean = new RequestBean("317","1",mCardinfo.NO,toHexString(sessionSeed),"30",toHexString(mac1Data),toHexString(mac1),"36",toHexString(MAC2Data),mCardinfo.NO,JE,"10001321");
                // True only means the request is ready; nothing has been written to the card yet.
                initqcLis.onResult(true);

            }
        });
    }
    private byte[] initLoad_Date;
    ACR35CreditForLoadCallback callback;
    public void CreditForLoad(ACR35CreditForLoadCallback callback){
        this.callback = callback;
        // The web call runs on the thread pool, and onPostExecute continues on the main thread,
        // where the reader commands are sent.
        new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... voids) {
                ContentValues values = new ContentValues();
                values.put("nKeyIndex", "317");// 密钥索引（写死）
                values.put("ndiv_flag", "1"); // 分散因子标记（写死）
                values.put("sdiv_factor", mRequestBean.sdiv_factor);
                values.put("SessionKey_Seed", mRequestBean.SessionKey_Seed);
                values.put("MAC1_Data_Len", "30");
                values.put("MAC1_Data", mRequestBean.MAC1_Data);
                values.put("MAC1", mRequestBean.MAC1);
                values.put("MAC2_data_len", "36");
                values.put("MAC2_Data", mRequestBean.MAC2_Data);
                values.put("sCardId", mRequestBean.sCardId);
                values.put("dMoney",mRequestBean.dMoney);
                values.put("sSourceCode", mRequestBean.sSourceCode);
                // Also needs QuancunContext's write-card object, which readBalance(step 1) reads
                // again for the expected amount.
                values.put("scircleAcceptNo", QuancunContext.getWriteCard().getStrAcceptId());
                // The signature is the upper-case MD5 of MAC1, then MAC1_Data, then a fixed
                // suffix, in that order.
                values.put("strSky", ConvertUtil.toMD5(mRequestBean.MAC1+mRequestBean.MAC1_Data + "SIGN_SALT_PLACEHOLDER").toUpperCase());
                return WebServiceHelper.doCall("yunMAC_USCOREVerifyAndGenerate", values);
            }

            @Override
            protected void onPostExecute(String[] result) {
                // Only result[1] is used; it becomes the server data passed to writeCard. A null
                // or short result ends in onError(null).
                if(result!=null && result.length>=2 && result[1]!=null){
                    try {
                        readBalance(1, result[1], null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    callback.onError(null);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }





    /**
     * 写卡后再读一次余额(step=1)，最后校验。如果校验通过，则获取TAC码，否则重写。
     * 重写成功后把重写的结果返回调用者(step=2).
     * @param step
     * @throws IOException
     */
    private void readBalance(int step, final String acr8583, final byte[] writeCardResult) throws IOException {
        // Step 1 re-reads the balance before writing, so a load that already reached the card is
        // not applied twice. Step 2 runs after a successful write and returns the final balance.
        if(step == 1){
            acrHelper.transmit(Command.getReadBalanceCmd(), new OnACR35CallListener() {
                @Override
                public void onResult(int mark, byte[] data) {
                    if(mark == 5){
                        callback.onError(null);
                    }else{
                        byte[] b = QuanCunHelper.cutData(data);
                        int balance = Integer.parseInt(QuanCunHelper.toHexString(b), 16);
                        System.out.println("balance:"+balance);
                        System.out.println("mCardinfo.balance:"+mCardinfo.balance);
                        System.out.println("QuancunContext.getWriteCard().getdMoney():"+QuancunContext.getWriteCard().getdMoney());
                        // For example, with a start balance of 10000 and dMoney 5000, a reading of
                        // 15000 means the credit is already on the card and DEFAULT_TAC is
                        // returned. Any other reading sends the write.
                        if(balance == mCardinfo.balance + QuancunContext.getWriteCard().getdMoney()){
                            callback.onSuccess(DEFAULT_TAC, balance);
                        }else{
                            writeCard(acr8583);
                        }
                    }
                }
            });
        }else{
            acrHelper.transmit(Command.getReadBalanceCmd(), new OnACR35CallListener() {
                @Override
                public void onResult(int mark, byte[] data) {
                    if(mark == 5){
                        callback.onError(null);
                        return;
                    }
                    byte[] b = QuanCunHelper.cutData(data);
                    int balance = Integer.parseInt(QuanCunHelper.toHexString(b), 16);
                    // The write reply, passed through cutData, is handed back as the TAC.
                    callback.onSuccess(QuanCunHelper.cutData(writeCardResult), balance);
                }
            });
        }
    }
    /**
     * 写卡
     * @param acr8583
     */
    public void writeCard(String acr8583){
        // Builds the write command from initLoad_Date and the server string. A failure while
        // building it, code 5, or a null reply gives onError(null). A reply with a failing status
        // is passed raw to onError.
        try {
            byte[] cmd = Command.getWriteCardCmd(initLoad_Date, acr8583);
            acrHelper.transmit(cmd, new OnACR35CallListener() {
                @Override
                public void onResult(int mark, byte[] data) {
                    if(mark == 5){
                        callback.onError(null);
                    }else{
                        if(data != null){
                            if(QuanCunHelper.isSuccess(data)){
                                try {
                                    // Step 2 ignores acr8583, so an empty string is enough here.
                                    readBalance(2, "", data);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    callback.onError(null);
                                }
                            }else{
                                callback.onError(data);
                            }
                        }else{
                            callback.onError(null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.d("TAG", "mac2Exception");
            e.printStackTrace();
            callback.onError(null);
        }
    }




    /**
     * Exactly one of these methods is called per chain, except where an exception is only printed.
     */
    public interface ACR35CreditForLoadCallback{
        void onError(byte[] data);
        void onSuccess(byte[] tac,int balance);
    }
    boolean readFlag;
    /**
     * Starts true and is set false by a failed PIN or record read; a success never sets it back.
     */
    boolean allRecordsOk = true;//是否成功读取所有记录

    public void getAllRecord18(OnAllRecord18CallListener allr18Lis) {
        this.allr18Lis = allr18Lis;
        try {
            verifyPIN("getAllRecord18", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reports each record with its number and then reads the next one. The (-1, null) end marker
     * is sent after record 50 or at the first failure, so at most 50 records are delivered.
     */
    public void readcardRecord(final int recordId, final int recordNo) throws IOException {
        acrHelper.transmit(Command.getReadRecordCmd(recordId, recordNo), new OnACR35CallListener() {

            @Override
            public void onResult(int code, byte[] mResultBuff) {
                if (code != 5 && isSuccess(mResultBuff)) {
                    allr18Lis.onResult(recordNo, mResultBuff);
                    // Record 50 is delivered before the end marker, so the listener gets records
                    // 1–50 followed by (-1, null).
                    if(recordNo == 50){
                        allr18Lis.onResult(-1, null);
                        return;
                    }
                    try {
                        readcardRecord(0x18, recordNo +1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    allRecordsOk = false;
                    allr18Lis.onResult(-1, null);
                }

            }
        });
    }

}
