/*
 * Reads an ETC card through ObuHelper over Bluetooth, for the brand passed in the "brand" extra.
 * onCreate picks the start image and an ObuHelper for "GEMP" or "WJ". The connect button connects
 * and then reads record-18 entries. The first record callback copies the CardInformation into a
 * Cardinfo, opens CardinfoActivitty with it and the records, and closes this screen.
 */
package com.alnero.etc.activity.cardinfo;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alnero.etc.NFC.Cardinfo;
import com.alnero.etc.NFC.Record18;
import com.alnero.etc.R;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.utils.ObuHelper;
import com.alnero.etc.utils.manufactor.brand.Define;
import com.alnero.support.utils.ToastHelper;

import aldaria.etc.obu.common.CardInformation;

import java.util.ArrayList;
import java.util.List;

public class ReadCardActvity extends BaseGestureActivty {

    ObuHelper helper;

    CardInformation mCardInfo;

    Button btnConnect ;

    boolean isReading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quan_cun,"卡信息");
        btnConnect = (Button) findViewById(R.id.btnConnect);
        pb = (ProgressBar) findViewById(R.id.pb);
        // A missing "brand" extra throws on equals. That and any helper failure are caught here: a
        // toast is shown and the screen closes.
        try{
            String brand =getIntent().getStringExtra("brand");
            if(brand.equals("GEMP")){
                ((ImageView)findView(R.id.iv_quancun_startimg)).setImageResource(R.drawable.quancun_type_ly);
                helper = ObuHelper.getFirstInstance(Define.DevBrand.GEMP,this);
            }else if(brand.equals("WJ")){
                ((ImageView)findView(R.id.iv_quancun_startimg)).setImageResource(R.drawable.quancun_type_ly_wj);
                helper = ObuHelper.getFirstInstance(Define.DevBrand.WJ,this);
            }
        }catch (Throwable tt){
            toast("功能无法使用");
            finish();
        }
    }

    ProgressBar pb;

    /**
     * Not annotated as an override; it checks the clicked view against btnConnect itself.
     */
    public void onClick(View v) {
        if (v == btnConnect) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Connecting only starts when Bluetooth is on; otherwise the button stays enabled and
            // only a toast shows.
            if(!adapter.isEnabled()){
                ToastHelper.showToast(this,"请检查蓝牙是否打开",Toast.LENGTH_SHORT);
                return;
            }
            // Disabled for the whole attempt and re-enabled only when the connect fails.
            btnConnect.setEnabled(false);
            showWaitDialog("连接中...");
            helper.connect(new ObuHelper.OnConnectListener() {
                @Override
                public void onConnect(CardInformation info) {
                    pb.setVisibility(View.INVISIBLE);
                    // A null info is treated as a failed connection.
                    if (info != null) {
                        setWaitDialogMsg("正在解析数据");
                        mCardInfo = info;
                        helper.readRecord18(new ObuHelper.OnReadRecord18Listener() {

                            @Override
                            public void onRecord18(List<Record18> records, boolean isLastRecord) {
                                Intent intent = new Intent(CTX, CardinfoActivitty.class);
                                // Only the balance, vehicle number and card id are copied into the
                                // Cardinfo passed on.
                                Cardinfo info = new  Cardinfo();
                                info.balance = mCardInfo.getBalance();
                                info.carCode = mCardInfo.getVehicleNumber();
                                info.NO = mCardInfo.getCardId();
                                intent.putExtra("cardinfo", info);
                                // Cast to ArrayList so putExtra accepts the list as a
                                // Serializable.
                                intent.putExtra("record18", (ArrayList)records);
                                startActivity(intent);
                                finish();
                            }
                        }, 50);
                    } else {
                        btnConnect.setEnabled(true);
                        cancleWaitDialog();
                        Toast.makeText(ReadCardActvity.this, "连接失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 closes this screen; RESULT_OK and other codes leave it open.
        if(resultCode==RESULT_OK){

        }else if(resultCode==1){
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the wait dialog so it does not outlive the screen.
        cancleWaitDialog();
    }
}
