/*
 * Checks that a top-up is allowed at this time, connects to an OBU or card reader over Bluetooth,
 * and routes the user by the server's verdict on the card. A button tap must pass the
 * double-click, Bluetooth and network checks before TimeVerify sends a web request. mHandler acts
 * on the reply, and only a passing check leads to connectDevice. Once connected, the card
 * information and transaction records are read, and a matching load record is handed to
 * ReadcardThread, which reports back through mHanlder. handleWriteCard then opens the confirm
 * screen or the rewrite screen, or shows an alert, by result type.
 */
package com.alnero.etc.activity.quancun;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alnero.etc.NFC.NFCHelper;
import com.alnero.etc.NFC.Record18;
import com.alnero.etc.R;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.utils.ObuHelper;
import com.alnero.etc.utils.manufactor.brand.Define;
import com.alnero.etc.webbean.WriteCard;
import com.alnero.etc.webservice.WebServiceThread;
import com.alnero.support.utils.ClickHelper;
import com.alnero.support.utils.ToastHelper;

import aldaria.etc.obu.common.CardInformation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuanCunActivity extends BaseGestureActivty {

    /**
     * Brand extra, GEMP or WJ, which selects the OBU helper and is passed on to the confirm
     * screen; it must be present because onCreate calls equals on it.
     */
    String brand;
  
    Button btnConnect;
    
    CardInformation mCardInfo;

    /**
     * Stays null when the brand is neither GEMP nor WJ; if creating the helper throws, the
     * activity finishes.
     */
    ObuHelper helper;

    /**
     * Kept so handleWriteCard can read the issuer ID found by the thread; it is null until the
     * records have been read successfully.
     */
    private ReadcardThread mReadcardThread;

    //处理圈存时间验证结果
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 carries the JSON reply of the time check, and other messages are ignored;
            // returning false lets the Handler's own handleMessage run as well.
            if (msg.what == 1) {
                JSONObject result = (JSONObject) msg.obj;
                boolean TimeVerify = jsonParseForTimeVerify(result);
                // An allowed time goes straight on to connecting; otherwise the button is made
                // unclickable, grayed and relabelled, so no retry is possible from this screen.
                if (TimeVerify) {
                    btnConnect.setClickable(true);
                    btnConnect.setBackgroundResource(R.drawable.sel_blue_btn_bg);
                    connectDevice();
                } else {
                    btnConnect.setClickable(false);
                    btnConnect.setText("当前时间不允许进行圈存业务");
                    btnConnect.setBackgroundResource(R.drawable.shape_gary_btn);
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quan_cun, "圈存");

        btnConnect = (Button) findViewById(R.id.btnConnect);
        pb = (ProgressBar) findViewById(R.id.pb);

        brand = getIntent().getStringExtra("brand");

        if (brand.equals("GEMP")) {
        	ImageView iv_ico = findView(R.id.iv_quancun_startimg);
        	// For GEMP, the start image depends on the transfer way stored in QuancunContext: OBU
        	// users get the OBU picture and all others get the LY one.
        	if ("OBU".equals(QuancunContext.strTransferWay)) {// 如果是OBU的用户
        		iv_ico.setImageResource(R.drawable.quancun_type_obu);
        	} else {// LY用户
        		iv_ico.setImageResource(R.drawable.quancun_type_ly);
        	} 

            // Any Throwable from creating the helper is taken to mean the phone's Bluetooth cannot
            // drive the device, so the screen shows a message and closes.
            try {
				helper = ObuHelper.getFirstInstance(Define.DevBrand.GEMP, this);
			} catch (Throwable t) {
				toast("您的手机蓝牙不支持读写功能");
				finish();
			}
            
        } 
        
        if (brand.equals("WJ")) {
        	ImageView iv_ico = findView(R.id.iv_quancun_startimg);
        	iv_ico.setImageResource(R.drawable.quancun_type_ly_wj);
        	
        	try {
				helper = ObuHelper.getFirstInstance(Define.DevBrand.WJ, this);
			} catch (Throwable t) {
				toast("您的手机蓝牙不支持读写功能");
				finish();
			}
        }  
    }

    ProgressBar pb;

    /**
     * Receives ReadcardThread's outcome; both paths hide the progress bar and restore the connect
     * button, and only the error path disconnects the device.
     */
    ReadcardHanlder mHanlder = new ReadcardHanlder(this) {


        @Override
        public void onError() {
            helper.disConnect();
            pb.setVisibility(View.INVISIBLE);
            btnConnect.setText("连接");
            cancleWaitDialog();
            btnConnect.setEnabled(true);
        }


        @Override
        public void onFinish(WriteCard mCard) {
            btnConnect.setText("连接");
            pb.setVisibility(View.INVISIBLE);

            btnConnect.setEnabled(true);
            handleWriteCard(mCard);
        }
    };


    void handleWriteCard(WriteCard mCard) {
        // The types follow the alert texts: 0 loads normally, 1 has an earlier amount still
        // unwritten, 2 has an abnormal record to handle offline, and -1 is a server failure; any
        // other value does nothing.
        switch (mCard.getType()) {

            // Like case 1 and unlike cases 2 and -1, this case leaves the device connected when it
            // moves on.
            case 0:
                //进入写卡流程
                Intent intent = new Intent(this, QuanCunConfirmActivity.class);
                intent.putExtra("cardInfo", mCardInfo);//卡信息
                intent.putExtra("brand", brand);//品牌信息
                // The issuer extra is added only when the check thread exists.
                if (mReadcardThread != null) {
                    intent.putExtra("sIssuer", mReadcardThread.getsIssuer());//发卡方ID
                }
                startActivity(intent);
                toast("连接成功");
                finish();
                break;

            case 2:
                helper.disConnect();
                new AlertDialog.Builder(CTX)
                        .setMessage("检测到您有一笔异常的交易记录无法处理，请您到线下网点处理")
                        .setTitle("提醒")
                        .setPositiveButton("确定", null)
                        .create()
                        .show();

                break;
            case 1:
                // Declining keeps the user on this screen with the device still connected; only
                // confirming moves on to RewriteActivity with the card info and issuer.
                new AlertDialog.Builder(CTX)
                        .setTitle("提示")
                        .setMessage("检测到您有一笔圈存金额未写入卡中，需要先将这笔金额写入卡中。是否写入？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //执行未成功的圈存写卡操作
                                Intent intent = new Intent(CTX, RewriteActivity.class);//未处理圈存
                                if (mReadcardThread != null) {
                                    intent.putExtra("sIssuer", mReadcardThread.getsIssuer());//发卡方ID
                                }

                                intent.putExtra("cardInfo", mCardInfo);//卡信息
                                startActivity(intent);
                                finish();
                            }
                        }).setNegativeButton("取消", null)
                        .setCancelable(false).create().show();
                break;
            case -1:
                helper.disConnect();
                new AlertDialog.Builder(CTX)
                        .setMessage("抱歉，服务器无法正常处理请求")
                        .setTitle("提醒")
                        .setPositiveButton("确定", null)
                        .create()
                        .show();
                break;

        }
    }

    public void onClick(View v) {
        if (v == btnConnect) {
            // Rapid repeat taps are dropped. Bluetooth must then be on and the network reachable
            // before the time check is sent.
            if (ClickHelper.isDoubleClick()){
                return;
            }
            //判断蓝牙是否可用
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {//蓝牙是否打开
                ToastHelper.showToast(this, "请检查蓝牙是否打开", Toast.LENGTH_SHORT);
                return;
            }

            if (!isNetworkConnected()) {
                ToastHelper.showToast(this, "无网络访问，请检查网络", Toast.LENGTH_SHORT);
                return;
            }

            //连接之前，先验证圈存是否可用
            TimeVerify();
        }
    }

    private void connectDevice() {
        // The button stays disabled until a failure path or mHanlder re-enables it, which blocks a
        // second connection attempt in the meantime.
        btnConnect.setEnabled(false);
        showWaitDialog("连接中...");
        helper.connect(new ObuHelper.OnConnectListener() {

            @Override
            public void onConnect(CardInformation mInfo) {
                setWaitDialogMsg("正在读取卡信息");
                // Null card information means the connection failed, so the dialog is closed, the
                // device is disconnected and the button is restored.
                if (mInfo != null) {
                    mCardInfo = mInfo;
                    Log.i("TAG", "mCardInfo-卡号-->" + mCardInfo.getCardId());
                    Log.i("TAG", "车牌颜色-->" + mCardInfo.getPlateColor());
                    //连接成功，读取交易记录
                    helper.readRecord18(new ObuHelper.OnReadRecord18Listener() {

                        @Override
                        public void onRecord18(final List<Record18> list,
                                               boolean isSuccess) {
                            if (isSuccess) {
                                readRecord18AndOpenThread(list);
                            } else {
                                cancleWaitDialog();
                                helper.disConnect();
                                btnConnect.setEnabled(true);
                                Toast.makeText(QuanCunActivity.this, "读取交易记录文件失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, 5);
                } else {
                    cancleWaitDialog();
                    helper.disConnect();
                    btnConnect.setEnabled(true);
                    Toast.makeText(QuanCunActivity.this, "连接失败", Toast.LENGTH_LONG).show();
                }

            }
        });
    }


    private void readRecord18AndOpenThread(final List<Record18> list) {
        // With a null list nothing further happens here, and the wait dialog stays open.
        if (list != null) {
            Record18 record18 = null;
            //从交易记录里拿出金额大于0、类型为2且终端编号匹配的记录
            record18 = findNeededRecord18(list, record18);

            cancleWaitDialog();
            //启动校验线程
            mReadcardThread = new ReadcardThread(QuanCunActivity.this, mHanlder, record18,
                    mCardInfo.getCardId());
            mReadcardThread.start();
        }
    }

    /**
     * 从交易记录里查找指定记录
     */
    private Record18 findNeededRecord18(List<Record18> list, Record18 record18) {
        // Returns the first record in list order whose amount is above 0, whose type is 2 and
        // whose terminal number equals NFCHelper.TERMINAL_NO in hex; a type 2 record with amount 0
        // is skipped. The record18 argument is returned only when nothing matches.
        for (int i = 0; i < list.size(); i++) {
            //终端编号必须是指定的终端编号
            if (list.get(i).getMoney() > 0
                    && list.get(i).getType() == 2

                    && list.get(i).getTerminalNo().equals(QuanCunHelper.toHexString(NFCHelper.TERMINAL_NO))) {
                record18 = list.get(i);
                break;
            }
        }
        return record18;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1 from a started screen closes this one as well.
        if (resultCode == 1) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }


    /**
     * 发送圈存时间验证请求
     */
    private void TimeVerify() {
        // Runs the RechargeVerify web method on its own thread; mHandler acts on the reply when it
        // arrives as message 1.
        WebServiceThread rr = new WebServiceThread(mHandler, "RechargeVerify", "/webservice/ETCNew.asmx");
        rr.start();
    }


    /**
     * 解析圈存时间验证的json数据 注意：取json最好用getInt
     */
    public boolean jsonParseForTimeVerify(JSONObject result) {
        // Defaults to allowed: a success value of 0 allows and any other integer denies. A missing
        // or non-numeric field throws JSONException, which is caught, so the check passes.
        boolean isTimeValid = true;
        try {
            int code = result.getInt("success");
            if (code != 0) {
                //圈存服务不可用
                isTimeValid = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isTimeValid;
    }


}
