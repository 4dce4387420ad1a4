/*
 * Drives the settings screen: it binds rows for feature intro, about, feedback, version check,
 * gesture lock and login/logout, and sends every tap through one onClick that compares the clicked
 * view. At creation it asks VersionUpdateHelper for version info when online, and
 * CompareVersionHandler then records whether an update exists and shows or hides the version
 * indicator. A later tap on the version row reads that flag and disables the row. VersionHandler
 * re-enables the row and tracks download state. The login label is refreshed on each resume and
 * after a confirmed logout.
 */
package com.alnero.etc.activity.personalcenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.activity.personalcenter.setting.gusturelock.GustureLockActivity;
import com.alnero.etc.activity.personalcenter.setting.gusturelock.GustureLockFirstActivity;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.utils.CustomDialog;
import com.alnero.etc.utils.UserPremissionCheck;
import com.alnero.etc.utils.VersionUpdateHelper;
import com.alnero.support.utils.ToastHelper;

/**
 * 设置页面
 * @ClassName: SettingActivity 
 */
public class SettingActivity extends BaseActivity implements OnClickListener{
    RelativeLayout functionLayout,aboutLayout,adviceLayout,versionLayout,GustureLockLayout;
    RelativeLayout quitBtnLayout;
    TextView head;
    ImageView backIv;
    TextView quitTv,versionTv;
    /**
     * Set by CompareVersionHandler or by the offline branch of getIsHaveNewVersion; read on a
     * version-row tap to choose between a fresh version lookup and the up-to-date toast.
     */
    boolean isHaveNewVersion;
    /**
     * Set true only when VersionHandler receives code 8 and cleared on codes 2 or 9; while true, a
     * version-row tap only shows a toast.
     */
    boolean downloadVersioning;//是否正在下载apk
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        init();
    }
    
    public void init() {
        functionLayout = (RelativeLayout) findView(R.id.setting_functionLayout);
        aboutLayout = (RelativeLayout) findView(R.id.setting_aboutLayout);
        adviceLayout = (RelativeLayout) findView(R.id.setting_adviceLayout);
        versionLayout = (RelativeLayout) findView(R.id.setting_versionLayout);
        GustureLockLayout = (RelativeLayout) findView(R.id.setting_GustureLockLayout);
        functionLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        adviceLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        GustureLockLayout.setOnClickListener(this);
        head = (TextView) findView(R.id.tvHead);
        head.setText("设置");
        backIv = (ImageView) findView(R.id.ibBack);
        backIv.setOnClickListener(this);
        quitBtnLayout = (RelativeLayout) findView(R.id.setting_BtnLayout);
        quitBtnLayout.setOnClickListener(this);
        quitTv = (TextView) findView(R.id.setting_quitTv);
        versionTv = (TextView) findView(R.id.setting_versionTv);
        // The version check runs once per creation, not per resume, so the indicator reflects the
        // state when the screen was first opened.
        getIsHaveNewVersion();
    }
    
    public void getIsHaveNewVersion(){
        if(isNetworkConnected()){
            // Replies arrive on CompareVersionHandler, created here on the main thread, so its
            // field and view updates run on the UI thread.
            VersionUpdateHelper helper = new VersionUpdateHelper(this,mApp,true,false,new CompareVersionHandler());
            helper.getVersionInfo();
        }else{
            //没有网络，不显示小点。
            isHaveNewVersion = true;
            // The flag is left true, so a later tap made while online goes to a full version
            // lookup rather than the up-to-date toast; only the indicator is hidden.
            versionTv.setVisibility(View.GONE);
        }
    }
    
    /**
     * Called from onResume and after a confirmed logout, so the label follows login changes made
     * on other screens.
     */
    public void setQuitTv(){
        if(MySharedPreferences.getLoginType()==0){//未登录
            quitTv.setText("未登录");
        }else{
            quitTv.setText("退出登录");
        }
    }

    @Override
    public void onClick(View v) {
        if(functionLayout==v){//功能介绍页面
            skipToNextActivity(FunctionIntroduceActivity.class, false);
        }else if(aboutLayout==v){//关于我们页面
            skipToNextActivity(AboutUsActivity.class, false);
        }else if(adviceLayout==v){//投诉建议页面
            // Feedback goes through UserPremissionCheck instead of a direct start, so whether
            // ComplainAdviceActivity opens depends on that check.
            UserPremissionCheck check = new UserPremissionCheck(CTX, ComplainAdviceActivity.class, 1);
            check.start();
        }else if(versionLayout==v){//检测版本更新
            // The row is disabled first to block repeated taps; each synchronous branch below
            // re-enables it, while the lookup branch leaves that to VersionHandler on codes 2, 8
            // or 9.
            versionLayout.setClickable(false);
            if(downloadVersioning){//正在下载apk
                ToastHelper.showToast(CTX.getApplicationContext(),"正在下载apk文件...",Toast.LENGTH_SHORT);
                versionLayout.setClickable(true);
            }else{
                if(isNetworkConnected()){
                    if(isHaveNewVersion){//有新版本，弹出对话，询问是否更新
                        VersionUpdateHelper helper = new VersionUpdateHelper(this,mApp,false,false,new VersionHandler());
                        helper.getVersionInfo();
                    }else{//无新版本
                        ToastHelper.showToast(CTX.getApplicationContext(), "当前应用已经是最新版本", Toast.LENGTH_SHORT);
                        versionLayout.setClickable(true);
                    }
                }else{
                    ToastHelper.showToast(CTX.getApplicationContext(), "请检查您的网络是否连接后重试", Toast.LENGTH_SHORT);
                    versionLayout.setClickable(true);
                }
            }
        }else if(backIv==v){//返回按钮
            finish();
        }else if(quitBtnLayout==v){
            // The same row logs in or asks to log out depending on login type, matching the label
            // set by setQuitTv.
            if(MySharedPreferences.getLoginType()==0){//未登录
                skipToNextActivity(LoginActivity.class, false);
            }else{
                showAlertDialog();
            }
        }else if(GustureLockLayout==v){
            // Chooses GustureLockActivity when the stored lock flag is set, otherwise
            // GustureLockFirstActivity.
            if(MySharedPreferences.getGustureLockIsLocked()){
                skipToNextActivity(GustureLockActivity.class, false);
            }else{
                skipToNextActivity(GustureLockFirstActivity.class, false);
            }
        }
    }
    
    public void showAlertDialog(){
        CustomDialog.Builder builder=new CustomDialog.Builder(CTX);
        builder.setTitle("提示");
        builder.setMessage("是否确定退出当前账号？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // setQuitTv runs after quitetc so the label is recomputed from the login type as
                // it stands after the logout call.
                quitetc(false);
                setQuitTv();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Handles results of the tap-triggered lookup: code 8 marks a download in progress, codes 2
     * and 9 clear it, and all three make the version row clickable again; other codes change
     * nothing.
     */
    class VersionHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2:
                downloadVersioning = false;
                versionLayout.setClickable(true);
                break;
            case 8:
                downloadVersioning = true;
                versionLayout.setClickable(true);
                break;
            case 9:
                downloadVersioning = false;
                versionLayout.setClickable(true);
                break;
            default:
                break;
            }
        }
    } 
    
    /**
     * Handles the startup comparison: code 1 clears the new-version flag and hides the indicator,
     * code 2 sets it and shows the indicator; other codes change nothing.
     */
    class CompareVersionHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                isHaveNewVersion = false;
                versionTv.setVisibility(View.GONE);
                break;
            case 2:
                isHaveNewVersion = true;
                versionTv.setVisibility(View.VISIBLE);
                break;

            default:
                break;
            }
        }
    } 
    
    @Override
    protected void onResume() {
        super.onResume();
        setQuitTv();
    }
}
