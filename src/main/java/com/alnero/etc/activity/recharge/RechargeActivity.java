/*
 * Lets a logged-in user top up either their customer account (login type 2) or a card account
 * (login type 3). On start it stores the target account in the static RechargeContext, loads the
 * account balance into the screen, and asks the RechargeVerify web service whether recharging is
 * allowed now. The recharge button becomes clickable only once that check passes and the amount is
 * at most six characters long. Pressing the button checks the customer status for the entered
 * amount and, when the status is 0, opens RechargePayActivity with the amount, the selected
 * account bean and the status. A customer-account login can switch the target to one of its cards
 * through SelCardActivity.
 */
package com.alnero.etc.activity.recharge;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.R;
import com.alnero.etc.activity.personalcenter.FunctionIntroDetailActivity;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.entity.UserAccountEntity;
import com.alnero.etc.tempweb.SimpleWebHelper;
import com.alnero.etc.tempweb.WebServiceHelper;
import com.alnero.etc.utils.FuncIntroImgHelper;
import com.alnero.etc.webbean.CardAccount;
import com.alnero.etc.webbean.CustomerAccount;
import com.alnero.etc.webbean.CustomerStatus;
import com.alnero.etc.webservice.WebServiceThread;
import com.alnero.support.utils.ConvertUtil;
import com.alnero.support.utils.ToastHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseGestureActivty {
    EditText moneyEt;
    Button rechangeBtn;
    /**
     * Both panels are click targets handled in onClick, and only one is made visible for the
     * current target.
     */
    ViewGroup rlCard, rlUser;
    /**
     * 2 means a customer-account login and 3 a card-account login; any other value ends the
     * activity in onCreate.
     */
    int loginType;
    TextView hintTv;
    CardAccount card;
    CustomerAccount user;
    String balance;
    /**
     * Whole amount parsed from the field; kept as a field because the asynchronous status callback
     * reads it.
     */
    int money;
    /**
     * The account the money goes to, either user or card, set by showBalance, showUser or showCard
     * and passed to the payment screen.
     */
    Serializable bean;
    TextView lengthTv;
    /**
     * Set once the server refuses recharging, and nothing here clears it, so the text watcher
     * keeps the button disabled afterwards.
     */
    boolean rechargeRefused;

    /**
     * Key of the latest web call, used by the wait dialog's cancel button; each new call
     * overwrites it, so cancelling stops only the newest call.
     */
    String taskKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge, "充值");
        setHeadIvRight(R.drawable.feed_back, FunctionIntroDetailActivity.class, FuncIntroImgHelper.getRechargeImg());
        rechangeBtn = findView(R.id.btnRecharge);
        // Starts unclickable; only the verify response or an edit to the amount can enable it.
        rechangeBtn.setClickable(false);
        lengthTv = findView(R.id.rechange_lengthTv);
        rlCard = (ViewGroup) findViewById(R.id.rlCard);
        rlUser = (ViewGroup) findViewById(R.id.rlUser);
        hintTv = findView(R.id.tv_recharge_textView3);

        loginType = getLoginType();
        // The target starts as the login account; showUser and showCard later switch it to match
        // the chosen bean.
        RechargeContext.setRechargeType(loginType);

        if (loginType == 2) {
            RechargeContext.setAccountId(getUserAccountId());
            RechargeContext.setCardId(null);
        } else if (loginType == 3) {
            RechargeContext.setAccountId(getUserAccountId());
            RechargeContext.setCardId(getCardAccountId());
        } else {
            // The return stops the balance query and the listeners from being set up when there is
            // no usable account.
            finish();
            return;
        }

        // Shows a cancellable wait dialog and loads the balance asynchronously; the callback fills
        // user or card.
        fullBean();

        moneyEt = findView(R.id.etMoney);
        moneyEt.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // More than six characters greys out the button and shows the length hint; six or
                // fewer re-enables it unless the server has refused recharging now.
                if (moneyEt.getText().toString().length() > 6) {
                    rechangeBtn.setClickable(false);
                    rechangeBtn.setBackgroundResource(R.drawable.shape_gary_btn);
                    lengthTv.setVisibility(View.VISIBLE);
                } else {
                    rechangeBtn.setClickable(!rechargeRefused);
                    rechangeBtn.setBackgroundResource(rechargeRefused ? R.drawable.shape_gary_btn : R.drawable.sel_blue_btn_bg);
                    lengthTv.setVisibility(View.GONE);
                }
            }
        });

        // 充值校验
        rechargeVerify();
    }

    /**
     * 充值校验
     */
    private void rechargeVerify() {
        // The thread posts the JSON reply to mHandler, which handles only messages whose what is
        // 1.
        new WebServiceThread(mHandler, "RechargeVerify", "/webservice/ETCNew.asmx").start();
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other what value is ignored, which leaves the button unclickable.
            if (msg.what == 1) {
                if (jsonParseForRechargeVerify((JSONObject) msg.obj)) {
                    // Even when verification passes, an amount longer than six characters keeps
                    // the button disabled.
                    if (moneyEt.getText().toString().length() <= 6) {
                        rechangeBtn.setClickable(true);
                        rechangeBtn.setBackgroundResource(R.drawable.sel_blue_btn_bg);
                        lengthTv.setVisibility(View.GONE);
                    }
                } else {
                    // Recorded so that later edits to the amount field cannot re-enable the
                    // button.
                    rechargeRefused = true;
                    rechangeBtn.setClickable(false);
                    rechangeBtn.setText("当前时间不允许进行充值业务");
                    rechangeBtn.setBackgroundResource(R.drawable.shape_gary_btn);
                    lengthTv.setVisibility(View.GONE);
                }
            }
        }

        ;
    };

    /**
     * 充值校验结果
     */
    public boolean jsonParseForRechargeVerify(JSONObject object) {
        // Recharging is allowed only when the success field is exactly 0; for example success 1
        // gives false, and a missing or non-integer field is logged and also gives false.
        boolean isCanRecharge = false;
        int result = -1;
        try {
            result = object.getInt("success");
            if (result == 0) {
                isCanRecharge = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isCanRecharge;
    }

    private void fullBean() {
        this.showWaitDialog("正在获取数据，请稍候...", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WebServiceHelper.cancelTask(taskKey);
            }
        });
        if (loginType == 2) {
            // Each callback closes the dialog, then either stores the account and renders it or
            // shows the server message.
            taskKey = SimpleWebHelper.callQueryCustomerAccount(new SimpleWebHelper.QueryCustomerAccountCallback() {
                @Override
                public void Callback(CustomerAccount user, String msg) {
                    cancleWaitDialog();
                    if (user != null) {
                        RechargeActivity.this.user = user;
                        showBalance();
                    } else {
                        ToastHelper.showToast(CTX, msg, Toast.LENGTH_SHORT);
                    }
                }

            });
        } else if (loginType == 3) {
            // The card query needs the card account id plus the issuer id of the logged-in card
            // account.
            taskKey = SimpleWebHelper.callQueryCardAccount(getCardAccountId(), AccountHelper.getCardAccount()
                    .getIssuerId(), new SimpleWebHelper.QueryCardAccountCallback() {
                @Override
                public void Callback(CardAccount card, String msg) {
                    cancleWaitDialog();
                    if (card != null) {
                        RechargeActivity.this.card = card;
                        showBalance();
                    } else {
                        ToastHelper.showToast(CTX, msg, Toast.LENGTH_SHORT);
                    }
                }
            });
        } else {
            finish();
        }
    }

    private void showUser() {
        // Switches the target to the customer account and clears the card id, so RechargeContext
        // matches the bean sent to payment.
        RechargeContext.setRechargeType(2);
        RechargeContext.setCardId(null);
        bean = user;
        rlUser.setVisibility(View.VISIBLE);
        rlCard.setVisibility(View.INVISIBLE);
        hintTv.setText("充值金额将转入您的用户账户，您可以将充值金额预分配至下属车辆中，再圈存至您的储值卡上。");
    }

    private void showCard() {
        // Points RechargeContext at the chosen card, so it agrees with the bean passed to the
        // payment screen.
        RechargeContext.setRechargeType(3);
        RechargeContext.setCardId(card.getStrCardId());
        bean = card;
        rlUser.setVisibility(View.INVISIBLE);
        rlCard.setVisibility(View.VISIBLE);

        TextView nameTv = findView(R.id.tvCardName);
        TextView carNoTv = findView(R.id.tvCardCarNo);
        TextView balanceTv = findView(R.id.tvCardBalance);

        nameTv.setText(card.get3301StrCardId());
        balanceTv.setText(ConvertUtil.toMoney(card.getnAccountCardBalance()) + "元");
        carNoTv.setText(card.getStrVehicleCode());
        hintTv.setText("充值金额将转入您的卡账户上，您可以直接将金额圈存至您的储值卡上。");
    }

    private void showBalance() {
        // This enables the button view, which is separate from clickability; clickability stays
        // governed by the verify check and the length rule.
        findViewById(R.id.btnRecharge).setEnabled(true);
        if (loginType == 2) {
            rlUser.setVisibility(View.VISIBLE);
            bean = user;
            TextView nameTv = (TextView) findViewById(R.id.tvUserName);
            // The name and id come from the login account, while the balance comes from the
            // freshly queried user.
            nameTv.setText(((UserAccountEntity) getLoginAccount()).getCustomerName());
            TextView phoneTv = (TextView) findViewById(R.id.tvUserPhone);
            phoneTv.setText(((UserAccountEntity) getLoginAccount()).getCustomerId());
            ((TextView) findViewById(R.id.tvUserBalance)).setText(ConvertUtil.toMoney(user.getnAccountBalance()) + "元");
            hintTv.setText("充值金额将转入您的用户账户，您可以将充值金额预分配至下属车辆中，再圈存至您的储值卡上。");
        } else if (loginType == 3) {
            rlCard.setVisibility(View.VISIBLE);
            bean = card;
            ((TextView) findViewById(R.id.tvCardName)).setText(card.get3301StrCardId());
            ((TextView) findViewById(R.id.tvCardCarNo)).setText(card.getStrVehicleCode());
            ((TextView) findViewById(R.id.tvCardBalance)).setText(ConvertUtil.toMoney(card
                    .getnAccountCardBalance()) + "元");
            hintTv.setText("充值金额将转入您的卡账户上，您可以直接将金额圈存至您的储值卡上。");
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlCard:
            case R.id.rlUser:
                // Only a customer-account login whose account has loaded can pick a target;
                // request code 1 routes the answer to onActivityResult.
                if (loginType == 2 && user != null) {
                    Intent intent = new Intent(this, SelCardActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("user", user);
                    startActivityForResult(intent, 1);
                }
                break;

            case R.id.btnRecharge:
                String smoney = moneyEt.getText().toString();
                // Prepending the char '0' makes an empty field parse as 0, for example "" becomes
                // "0" and gives 0, while "25" becomes "025" and gives 25; the six-character limit
                // keeps the value within int range.
                int imoney = Integer.parseInt('0' + smoney);
                money = imoney > 0 ? imoney : 0;
                if (money <= 0) {
                    ToastHelper.showToast(this, "请输入充值金额", Toast.LENGTH_SHORT);
                    return;
                }
                this.showWaitDialog("正在准备充值...", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WebServiceHelper.cancelTask(taskKey);
                    }
                });
                // The status check receives the amount times 100, for example 25 becomes 2500,
                // while money itself stays unscaled for the payment screen.
                taskKey = SimpleWebHelper.callCheckCustomerStatus(money * 100, new SimpleWebHelper.CheckCustomerStatusCallback() {
                    @Override
                    public void Callback(CustomerStatus status, String msg) {
                        cancleWaitDialog();
                        if (status != null) {
                            // Only status 0 proceeds to payment; any other value shows the
                            // closed-account message.
                            if (status.getnStatus() == 0) {
                                Intent intent = new Intent(RechargeActivity.this, RechargePayActivity.class);
                                intent.putExtra("money", money);
                                intent.putExtra("bean", bean);
                                intent.putExtra("status", status);
                                startActivityForResult(intent, 0);
                            } else {
                                ToastHelper.showToast(RechargeActivity.this.getApplication(), "抱歉，该账户已销户",
                                        Toast.LENGTH_LONG);
                            }
                        } else {
                            ToastHelper.showToast(RechargeActivity.this.getApplication(), msg, Toast.LENGTH_SHORT);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (data != null) {
                // isUser 1 means the user account was picked; otherwise a CardAccount under "tag"
                // selects that card, and any other tag changes nothing.
                if (data.getIntExtra("isUser", 0) == 1) {
                    showUser();
                } else if (data != null) {
                    Serializable tag = data.getSerializableExtra("tag");
                    if (tag instanceof CardAccount) {
                        card = (CardAccount) tag;
                        findViewById(R.id.ivArrow).setVisibility(View.VISIBLE);
                        showCard();
                    }
                }
            }
        } else if (requestCode == 0 && resultCode == 3) {
            // Result code 3 from the payment screen (request 0) closes this screen as well.
            finish();
        }
    }
}
