/*
 * Displays one blacklist entry received as the serializable "BlackEntity" extra. The views are
 * bound first, then filled from the entity, with the bank row visible only when origin is 3. When
 * the extra is missing, the views keep their layout defaults.
 */
package com.alnero.etc.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.BlackEntity;

/**
 * 单个黑名单详情页面
 */
public class MySingleBlackListActivity extends BaseActivity {

	TextView tvCreateTime;// 标识日期
	TextView tvBank;// 银行名称
	TextView tvCardId;// 通行卡卡号
	TextView tvCarNo;// 车牌号
	TextView tvReason;// 原因
	LinearLayout llBank;
	private BlackEntity mEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysingle_blacklist);
		setHeadText("黑名单");
		enabledBackBtn();
		initView();
		mEntity = (BlackEntity) getIntent().getSerializableExtra("BlackEntity");
		if (mEntity != null) {
			if (mEntity.getOrigin() == 3) {
				llBank.setVisibility(View.VISIBLE);
			} else {
				llBank.setVisibility(View.GONE);
			}
			// Concatenating with "" shows a null field as the text "null" instead of throwing.
			tvCreateTime.setText("" + mEntity.getCreateTime());
			tvBank.setText("" + mEntity.getBank());
			// The card number is the trimmed issuer followed by the card id; unlike the other
			// fields, a null issuer here would throw.
			tvCardId.setText(mEntity.getsIssuer().trim() + mEntity.getCardId());
			tvCarNo.setText("" + mEntity.getCarNo());
			tvReason.setText("" + mEntity.getReason());
		}
	}

	private void initView() {
		tvCreateTime = (TextView) findViewById(R.id.tv_create_time_blacklist);
		tvBank = (TextView) findViewById(R.id.tv_bank_blacklist);
		tvCardId = (TextView) findViewById(R.id.tv_cardId_blacklist);
		tvCarNo = (TextView) findViewById(R.id.tv_carNo_blacklist);
		tvReason = (TextView) findViewById(R.id.tv_reason_blacklist_item);
		llBank = (LinearLayout) findViewById(R.id.ll_item_bankname);
	}

}
