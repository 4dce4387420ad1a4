/*
 * Reads an ETC card through an audio-jack ACR35 reader using a chain of asynchronous callbacks.
 * The button resets the card, powerOn powers it up, and getCardInfo reads the card info.
 * getAllRecord18 then queues record bodies in bss until the -1 end code, parses them into beans,
 * and opens CardinfoActivitty with both. A headset-plug receiver decides whether the button may
 * start at all by setting isACR35Conn and the reader's mute state. The lifecycle methods start the
 * reader on start and resume, and stop it and power the card off on pause.
 */
package com.alnero.etc.activity.cardinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.acs.audiojack.AudioJackReader;
import com.alnero.etc.NFC.Cardinfo;
import com.alnero.etc.NFC.Record18;
import com.alnero.etc.R;
import com.alnero.etc.activity.quancun.ACR35.ACR35Helper;
import com.alnero.etc.activity.quancun.ACR35.ACR35Reader;
import com.alnero.etc.activity.quancun.QuanCunHelper;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.support.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class ReadCardACR35Activity extends BaseGestureActivty {

    private AudioManager mAudioManager;
    // 获取音频设备
    private AudioJackReader mReader;
    /**
     * Headset plug broadcasts carry "state" 1 when plugged. Plugging in unmutes the reader and
     * allows the button to start a read; unplugging mutes it and blocks the read.
     */
    private final BroadcastReceiver mHeadsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                boolean isSupportedDevice = intent.getIntExtra("state", 0) == 1;
                mReader.setMute(!isSupportedDevice);
                isACR35Conn = isSupportedDevice;
            }
        }
    };
    QuanCunACR35Handler    handler;
    ACR35Helper helper35;
    ACR35Reader acrHelper;
    Cardinfo               cardinfo;
    ArrayList<Record18>    mRecords18;

    /**
     * Stays false until the first headset-plug broadcast arrives. Because ACTION_HEADSET_PLUG is
     * sticky, registering in onCreate delivers the current state right away.
     */
    boolean isACR35Conn;

    /**
     * Parsed records, filled only after the -1 end code arrives.
     */
    ArrayList<Record18> beans = new ArrayList<Record18>();
    /**
     * Raw record bodies, one per progress callback, kept in arrival order.
     */
    List<byte[]> bss   = new ArrayList<byte[]>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quan_cun_acr35, "卡信息");
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mReader = new AudioJackReader(mAudioManager, true);
        handler = new QuanCunACR35Handler();
        // The handler is passed into the reader, and helper35 wraps acrHelper, so both use the
        // same reader.
        acrHelper = new ACR35Reader(mAudioManager, mReader, CTX, handler);
        helper35 = new ACR35Helper(acrHelper);

        // 注册广播接收者（监听设备）
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mHeadsetPlugReceiver, filter);

        findViewById(R.id.acr35_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isACR35Conn){
                    showWaitDialog("正在连接ACR35读卡器");
                    acrHelper.piccReset(new ACR35Reader.OnACR35CallListener() {
                        @Override
                        public void onResult(int code, byte[] body) {
                            // Reset result code 5 is treated as failure; any other code continues
                            // to powerOn.
                            if(code==5){
                                cancleWaitDialogOnMainThread();
                                toastOnMainThread("卡片连接失败，请重试");
                            }else{
                                setWaitDialogMsgOnMainThread("开始获取卡片信息");
                                powerOn();
                            }
                        }
                    });
                }else{
                    ToastHelper.showToast(CTX, "请插上ACR35读卡器，重新连接", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /*** 获取卡信息 */
    public void powerOn(){
        acrHelper.piccPowerOn(new ACR35Reader.OnACR35CallListener() {
            @Override
            public void onResult(int code, byte[] body) {
                // Only code 0 counts as a powered card; body is the power-on response, which is
                // logged in hex.
                if(code==0){
                    Log.d("response","piccPowerOn=="+QuanCunHelper.toHexString(body));
                    setWaitDialogMsgOnMainThread("正在读取卡信息，请勿拿开ETC卡");
                    getCardInfo();
                }else{
                    cancleWaitDialogOnMainThread();
                    toastOnMainThread("卡片信息获取失败，请把卡片放到读卡器上重试");
                }
            }
        });
    }

    public void getCardInfo() {
        // Exceptions thrown synchronously while starting the read get the same handling as a null
        // Cardinfo result.
        try{
            helper35.getCardinfo(new ACR35Helper.OnACR37CallListener() {
                @Override
                public void onResult(Cardinfo cardinfo) {
                    if (cardinfo != null) {
                        ReadCardACR35Activity.this.cardinfo = cardinfo;
                        getAllRecord18();
                    } else {
                        cancleWaitDialogOnMainThread();
                        toastOnMainThread("卡信息读取错误，请重试");
                    }
                }

            });
        }catch (Exception e){
            cancleWaitDialogOnMainThread();
            toastOnMainThread("卡信息读取错误，请重试");
        }
    }

	public void getAllRecord18(){
		helper35.getAllRecord18(new ACR35Helper.OnAllRecord18CallListener() {

			@Override
			public void onResult(int code, byte[] body) {
				// -1 marks the end of the record stream. Every other code is a progress count,
				// shown as "n/50", and its body is queued in bss.
				if(code==-1){
					for (byte[] record18Bytes : bss) {
						Record18 record18 = null;
						try {
							record18 = Record18.getBean(record18Bytes);
						} catch (Exception e) {
							Intent intent = new Intent(CTX, CardinfoActivitty.class);
							intent.putExtra("cardinfo", cardinfo);
							intent.putExtra("record18", beans);
							startActivity(intent);
							finish();
							return;
						}
						beans.add(record18);
					}
					// Both conditions hold in the normal chain: getCardInfo only calls
					// getAllRecord18 with a non-null cardinfo, and beans is created with the
					// field.
					if (cardinfo != null && beans != null) {
						Intent intent = new Intent(CTX, CardinfoActivitty.class);
						intent.putExtra("cardinfo", cardinfo);
						intent.putExtra("record18", beans);
						startActivity(intent);
						finish();
					}
				}
				else{
					setWaitDialogMsgOnMainThread("正在读取卡信息 " + code + "/50");
					bss.add(body);
				}
			}

		});
	}

    /**
     * Passed to ACR35Reader in onCreate; its handleMessage does nothing with the messages it
     * receives.
     */
    public class QuanCunACR35Handler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        }
    }

    @Override
    protected void onDestroy() {
        this.unregisterReceiver(mHeadsetPlugReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Start to listen for headset events
        super.onStart();
        // start runs in both onStart and onResume, and stop runs in both onPause and onStop.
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
        // Powers the card down whenever the screen leaves the foreground.
        acrHelper.piccPowerOff();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mReader.stop();
    }

    @Override
    public void finish() {
        super.finish();
    }

}
