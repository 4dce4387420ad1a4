/*
 * Shows one bank signing handed over as a serialized BankSignEntity under the key BankSignEntity,
 * as MyBankSignActivity puts it there. init fills five labelled text views with trimmed entity
 * fields and wires a button that opens BankSignActivity.
 */
package com.alnero.etc.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.activity.banksign.BankSignActivity;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.BankSignEntity;

public class MyBankSignDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvName, tvPhone, tvTime, tvBank, tvCarNo;
    private Button bankSignBtn;
    private BankSignEntity mEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybanksigndetail);
        // Must run before init, which reads every field of mEntity.
        mEntity = (BankSignEntity) getIntent().getSerializableExtra("BankSignEntity");
        init();
    }

    public void init() {

        setHeadText("我的签约");
        enabledBackBtn();
        tvName = (TextView) findView(R.id.tv_mybanksigndetail_name);
        tvPhone = (TextView) findView(R.id.tv_mybanksigndetail_mobilephone);
        tvTime = (TextView) findView(R.id.tv_mybanksigndetail_time);
        tvBank = (TextView) findView(R.id.tv_mybanksigndetail_banksign);
        tvCarNo = (TextView) findView(R.id.tv_mybanksigndetail_carNo);

        bankSignBtn = (Button) findView(R.id.btn_mybanksigndetail);
        bankSignBtn.setText("继续签约");
        bankSignBtn.setOnClickListener(this);

        // Each value is trimmed and placed after its label, e.g. a name with trailing spaces is
        // shown without them.
        tvName.setText("用户名称：" + mEntity.getStrCustomerName().trim());
        tvPhone.setText("手机号码：" + mEntity.getStrPhone().trim());
        tvTime.setText("签约时间：" + mEntity.getDtUpdateTime().trim());
        tvBank.setText("签约银行：" + mEntity.getStrBank().trim());
        tvCarNo.setText("车牌号码：" + mEntity.getStrCarNo().trim());
    }

    @Override
    public void onClick(View v) {
        if (bankSignBtn == v) {
            // Opens BankSignActivity with the flag true, while the list screens call the related
            // helper with false.
            skipToNextActivity(BankSignActivity.class, true);
        }
    }
}
