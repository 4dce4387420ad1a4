/*
 * Lets a signed-in user change the login password. A button tap validates the three fields through
 * checkUpdateMsg, which also stores their text, then sends the user name with SHA1 digests of the
 * old and new passwords to the UpdateUserPassword web service. UpdatePwdHandler reads the reply:
 * on success it starts LoginActivity for a result, and onActivityResult then finishes this screen
 * with RESULT_OK.
 */
package com.alnero.etc.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.R;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.utils.SHA1;
import com.alnero.support.utils.ToastHelper;
import com.alnero.support.widget.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登录密码
 * @ClassName: UpdatePwdActivity 
 */
public class UpdatePwdActivity extends BaseActivity implements OnClickListener {
    
    ClearEditText oldPwdEt,newPwdEt,confirmNewPwdEt;
    Button updatePwdBtn;
    /**
     * Filled only by checkUpdateMsg; onClick reads them right after it returns true.
     */
    String oldPwd,newPwd,confirmNewPwd;
    TextView accountTv;
    String userName;
    UpdatePwdHandler upHandler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        init();
        // Created after init, which does not use it; it must exist before the first tap because
        // onClick passes it to startWebService.
        upHandler = new UpdatePwdHandler();
    }
    
    public void init() {
        setHeadText("修改密码");
        this.enabledBackBtn();
        oldPwdEt = (ClearEditText) this.findView(R.id.updatepwd_oldpwdEt);
        newPwdEt = (ClearEditText) this.findView(R.id.updatepwd_newpwdEt);
        confirmNewPwdEt = (ClearEditText) this.findView(R.id.updatepwd_confirmnewpwdEt);
        updatePwdBtn = (Button) this.findView(R.id.updatepwd_Btn);
        updatePwdBtn.setOnClickListener(this);
        accountTv = (TextView) this.findView(R.id.updatepwd_accountTv);
        // The account name is read once here and reused as the userName request field, so it is
        // not re-read while the screen stays open.
        userName = AccountHelper.getRegAccount().getUaUserName();
        accountTv.setText(userName);
    }
    
    @Override
    public void onClick(View v) {
        if (updatePwdBtn == v) {
            // The keyboard is hidden before validation; on a failed check keyBoardChange and
            // setFocus bring input back to the offending field.
            KeyBoardCancle();
            if (this.checkUpdateMsg()) {
                JSONObject newObj = new JSONObject();
                try {
                    newObj.put("userName", userName);
                    // Both passwords are hashed the same way, getBytes with the platform default
                    // charset then SHA1, so only digests go into the request body.
                    newObj.put("oldUserPswd", new SHA1().getDigestOfString(oldPwd.getBytes()));
                    newObj.put("newUserPswd",new SHA1().getDigestOfString(newPwd.getBytes()));
                    startWebService(upHandler,
                            "UpdateUserPassword", newObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Checks in a fixed order (old empty, new empty, confirm empty, then new versus confirm) and
     * stops at the first failure with a toast and focus on that field; for example old "a", new
     * "b", confirm "c" passes the three empty checks, fails on the mismatch and focuses the
     * confirm field.
     */
    public boolean checkUpdateMsg() {
        oldPwd = oldPwdEt.getText().toString();
        newPwd = newPwdEt.getText().toString();
        confirmNewPwd = confirmNewPwdEt.getText().toString();
        if (this.isNull(oldPwd)) {
            ToastHelper.showToast(CTX.getApplicationContext(), "原始密码不能为空",
                    Toast.LENGTH_SHORT);
            keyBoardChange();
            setFocus(oldPwdEt);
            return false;
        } else if (this.isNull(newPwd)) {
            ToastHelper.showToast(CTX.getApplicationContext(), "新密码不能为空",
                    Toast.LENGTH_SHORT);
            keyBoardChange();
            setFocus(newPwdEt);
            return false;
        } else if (this.isNull(confirmNewPwd)) {
            ToastHelper.showToast(CTX.getApplicationContext(), "确认密码不能为空",
                    Toast.LENGTH_SHORT);
            keyBoardChange();
            setFocus(confirmNewPwdEt);
            return false;
        } else if (!newPwd.equals(confirmNewPwd)) {
            ToastHelper.showToast(CTX.getApplicationContext(),
                    "确认密码与新密码不一致，请重新输入", Toast.LENGTH_SHORT);
            keyBoardChange();
            setFocus(confirmNewPwdEt);
            return false;
        } else {
            return true;
        }
    }
    
    class UpdatePwdHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // Case 1 carries the JSON reply; "success" is read as a string and parsed as an
                // integer, and only 0 counts as success.
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    if(Integer.parseInt(obj.getString("success"))==0){//修改成功，跳转到登陆页面
                        ToastHelper.showToast(CTX.getApplicationContext(), "修改成功，请使用您的新密码重新登录", Toast.LENGTH_SHORT);
                        // Starts login for a result rather than finishing here; onActivityResult
                        // closes this screen when login returns.
                        skipToNextActivityForResultExtra(LoginActivity.class, false, "quitcontant", 2, 1);
                    }else{
                        ToastHelper.showToast(CTX.getApplicationContext(), "修改失败,"+obj.getString("msg"), Toast.LENGTH_SHORT);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Case 2 is reported to the user as a network failure, with no retry.
            case 2:
                ToastHelper.showToast(CTX.getApplicationContext(), "修改失败,请检查你的网络是否连接",
                        Toast.LENGTH_SHORT);
                break;
            default:
                break;
            }
        }
        
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are not checked: any returning result finishes this screen
        // with RESULT_OK and the intent it was started with.
        setResult(RESULT_OK, this.getIntent());
        finish();
    }
}
