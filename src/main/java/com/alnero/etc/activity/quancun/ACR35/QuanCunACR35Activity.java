/*
 * Reads an ETC card through an ACR35 reader plugged into the audio jack and routes the user to the
 * next loading screen. A button click, accepted only after a headset-plug broadcast reported a
 * device, resets the contactless interface and then powers the card on. On success it reads the
 * card info, then the counter, then a record, each in a callback that starts the next step. The
 * record goes to a ReadcardThread, whose WriteCard result reaches handleWriteCard through
 * mHandler. The reader runs from onStart/onResume to onPause/onStop, and a failed step closes the
 * wait dialog and shows a toast.
 */
package com.alnero.etc.activity.quancun.ACR35;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.acs.audiojack.AudioJackReader;
import com.alnero.etc.NFC.Cardinfo;
import com.alnero.etc.NFC.Record18;
import com.alnero.etc.R;
import com.alnero.etc.activity.quancun.QuanCunHelper;
import com.alnero.etc.activity.quancun.QuancunContext;
import com.alnero.etc.activity.quancun.ReadcardHanlder;
import com.alnero.etc.activity.quancun.ReadcardThread;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.webbean.WriteCard;
import com.alnero.support.utils.ToastHelper;

import java.io.IOException;

/**
 * @file : QuanCunACR35Activity.java
 * @Description : 用于ACR35读卡器 圈存
 */
public class QuanCunACR35Activity extends BaseGestureActivty {

    /**
     * Holds an empty Cardinfo until getCardInfo replaces it; its NO field is passed to
     * ReadcardThread and the whole object to the next screen as an extra.
     */
    Cardinfo cardinfo = new Cardinfo();
    ACR35Reader acrHelper;
    QuanCunACR35Handler handler;

    ACR35Helper helper35;
    /**
     * Set only by mHeadsetPlugReceiver; ACTION_HEADSET_PLUG is a sticky broadcast, so registering
     * in onCreate delivers the current plug state right away.
     */
    boolean isACR35Conn;
    private ReadcardThread mReadcardThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quan_cun_acr35, "圈存");

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mReader = new AudioJackReader(mAudioManager, true);
        handler = new QuanCunACR35Handler();
        // acrHelper and helper35 share the same AudioJackReader, so the reset and power calls and
        // the higher-level reads all talk to one device.
        acrHelper = new ACR35Reader(mAudioManager,mReader,CTX,handler);
        helper35 = new ACR35Helper(acrHelper);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mHeadsetPlugReceiver, filter);
        findViewById(R.id.acr35_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isACR35Conn){
                    showWaitDialog("正在连接ACR35读卡器");
                    // The reset callback ignores its response code and always continues to
                    // powerOn, so a failed reset only shows up as a power-on failure.
                    acrHelper.piccReset(new ACR35Reader.OnACR35CallListener() {
                        @Override
                        public void onResult(int response, byte[] recvByte) {
                            // Like every UI call inside a reader callback, the dialog update goes
                            // through the main-thread variant.
                            setWaitDialogMsgOnMainThread("开始获取卡片信息");
                            powerOn();
                        }
                    });
                }else {
                    ToastHelper.showToast(CTX,"请插上音频读卡器，重新连接",0);
                }
            }
        });
    }

    public void powerOn(){
        acrHelper.piccPowerOn(new ACR35Reader.OnACR35CallListener() {
            @Override
            public void onResult(int response, byte[] recvByte) {
                // Only 0 counts as success; any other code stops the chain and asks the user to
                // put the card back on the reader.
                if(response == 0){
                    Log.d("response","piccPowerOn=="+QuanCunHelper.toHexString(recvByte));
                    // 获取基本信息
                    setWaitDialogMsgOnMainThread("正在读取卡信息，请勿拿开ETC卡");
                    getCardInfo();
                }else {
                    cancleWaitDialogOnMainThread();
                    toastOnMainThread("卡片信息获取失败，请把卡片放到读卡器上重试");
                }
            }
        });
    }

    public void getCardInfo(){
        try {
            helper35.getCardinfo(new ACR35Helper.OnACR37CallListener() {
                @Override
                public void onResult(Cardinfo cardinfo)  {
                    // A null result ends the chain here, and getCounter is never called.
                    if(cardinfo!=null){
                        QuanCunACR35Activity.this.cardinfo = cardinfo;
                        getCounter();
                    }else{
                        // 没有返回正确开卡信息
                        cancleWaitDialogOnMainThread();
                        toastOnMainThread("卡信息读取失败，请重试");
                    }
                }
            });
        } catch (Exception e) {
            // This catches only exceptions thrown while starting the read, not failures reported
            // later through the callback.
            cancleWaitDialogOnMainThread();
            toastOnMainThread("卡信息读取失败，请重试");
        }
    }

    public void getCounter(){
        // 获取计数器
        try {
            helper35.getCounter(new ACR35Helper.OnReadCounterCallListener() {
                @Override
                public void onResult(int counter) {
                    Log.d("TAG","counter=="+counter);
                    // -1 is the failure value; any other counter, including 0, is stored in
                    // QuancunContext for the later loading steps.
                    if(counter==-1){
                        // 读取计数器失败
                        cancleWaitDialogOnMainThread();
                        toastOnMainThread("卡信息读取失败，请重试");
                    }else {
                        QuancunContext.setCounter(counter);

                        // 下一步
                        getRecord18CM();
                    }

                }
            });
        } catch (IOException e) {
            // 返回错误
            cancleWaitDialogOnMainThread();
            toastOnMainThread("卡信息读取失败，请重试");
        }
    }

    public void getRecord18CM(){
        try {
            helper35.getRecord18CM(new ACR35Helper.OnRecord18CMCallListener() {
                @Override
                public void onResult(Record18 bean) {
                    // The dialog is closed before the null check, so it closes on both the success
                    // and the failure path.
                    cancleWaitDialogOnMainThread();
                    Log.d("TAG","bean=="+bean);
                    if(bean!=null){
                        Log.d("response","Record18=="+bean.getDate());
                        cancleWaitDialog();
                        // The thread gets the record, the card number and mHandler, and its
                        // outcome comes back through onFinish or onError.
                        mReadcardThread = new ReadcardThread(QuanCunACR35Activity.this, mHandler,bean,cardinfo.NO);
                        mReadcardThread.start();
                    }else {
                        // 返回错误
                        cancleWaitDialogOnMainThread();
                        toastOnMainThread("卡信息读取失败，请重试");
                    }

                }
            });

        } catch (Exception e) {
            // 返回错误
            cancleWaitDialogOnMainThread();
            toastOnMainThread("卡信息读取失败，请重试");
        }
    }


    ReadcardHanlder mHandler = new ReadcardHanlder(this) {
        @Override
        public void onFinish(WriteCard writeCard) {
            // Runs with the WriteCard that ReadcardThread produced from the record and card
            // number.
            handleWriteCard(writeCard);
        }
        @Override
        public void onError() {

        }
    };

    /**
     * 如果 type == 0 ,则不需要再写卡，
     */
    void handleWriteCard(WriteCard writeCard) {
        // -1 shows a server-error alert, 0 opens the confirm screen, 1 offers to rewrite a pending
        // amount and 2 reports an abnormal record; any other type does nothing.
        int type = writeCard.getType();
        switch (type) {
            case -1:
                new AlertDialog.Builder(CTX).setMessage("抱歉，服务器无法正常处理请求").setTitle("提醒").setPositiveButton("确定", null).create().show();
                break;
            case 0:
                Intent intent = new Intent(this, QuanCunACR35ConfirmActivity.class);
                // sIssuer is added only when the read thread was created. Cardinfo travels as an
                // intent extra, so it must be Serializable or Parcelable.
                if (mReadcardThread != null) {
                    intent.putExtra("sIssuer", mReadcardThread.getsIssuer());
                }
                intent.putExtra("cardinfo", cardinfo);
                startActivity(intent);
                ToastHelper.showToast(this,"连接成功！",0);
                // Finishing takes this screen off the back stack, so pressing back from the
                // confirm screen does not return to it.
                finish();
                break;
            case 1:
                new AlertDialog.Builder(CTX).setTitle("提示")
                        .setMessage("检测到您有一笔圈存金额未写入卡中，需要先将这笔金额写入卡中。是否写入？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent = new Intent(CTX, ACR35RewriteActivity.class);
                                if (mReadcardThread != null) {
                                    intent.putExtra("sIssuer", mReadcardThread.getsIssuer());
                                }
                                intent.putExtra("cardinfo",cardinfo);
                                startActivity(intent);
                                finish();
                            }
                        }).setNegativeButton("取消", null).setCancelable(false).create().show();
                break;
            case 2:
                new AlertDialog.Builder(CTX).setMessage("检测到您有一笔异常的交易记录无法处理，请您到线下网点处理").setTitle("提醒").setPositiveButton("确定", null).create().show();
                break;

        }
    }


    private AudioJackReader mReader;
    private AudioManager mAudioManager;

    private final BroadcastReceiver mHeadsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // Only a state extra of 1 counts as plugged. The reader is muted whenever nothing
                // is plugged in, and the same value gates the connect button.
                boolean connected = intent.getIntExtra("state", 0) == 1;
                mReader.setMute(!connected);
                isACR35Conn = connected;
            }
        }
    };

    /**
     * Built with the no-argument Handler constructor in onCreate, so it is bound to the main
     * thread's looper; the instance is handed to ACR35Reader.
     */
    public class QuanCunACR35Handler extends Handler{
        // 主线程方法
        // 提供给子线程调用
        @Override
        public void handleMessage(Message msg) {

        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mHeadsetPlugReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // start is also called in onResume, so returning to the foreground calls it twice in a
        // row.
        mReader.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mReader.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mReader.stop();
        // The card is powered off on pause, so after resuming a new read must begin again from the
        // button's reset and power-on.
        acrHelper.piccPowerOff();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stop runs here again, after the one already made in onPause.
        mReader.stop();
    }




}
