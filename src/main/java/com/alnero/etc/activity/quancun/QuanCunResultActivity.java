/*
 * Shows the card number and balance from a CardInformation extra after a load done through an OBU
 * device. Finishing clears QuancunContext, closes the ObuHelper for the current brand, and
 * broadcasts with starSleep set. That makes QuanCunTypeActivity block its Bluetooth entries for
 * eight seconds instead of closing.
 */
package com.alnero.etc.activity.quancun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.activity.accountQuery.AccountQueryActivity;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.utils.ObuHelper;
import com.alnero.support.utils.ConvertUtil;

import aldaria.etc.obu.common.CardInformation;

public class QuanCunResultActivity extends BaseGestureActivty implements
		View.OnClickListener {

	private Button btnFinish;
	private TextView tvCardId;
	private TextView tvBalance;
	CardInformation info;
	int resultCode = QuancunContext.RESULT_CODE_SUCCESS; // 默认圈存结果为成功
	private TextView tvLook;
	private String sIssuer="";//发卡方标识

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quan_cun_result, "圈存");
		initView();
		info = getIntent().getParcelableExtra("cardInfo");
		sIssuer=getIntent().getStringExtra("sIssuer");
		if(sIssuer==null||"".equals(sIssuer))sIssuer="3301";
		// Without the extra, both views keep their layout text.
		if (info != null) {
			tvCardId.setText(sIssuer+info.getCardId());
			tvBalance.setText(ConvertUtil.toMoney(info.getBalance()/100.0)+"元");
		}
	}

	private void initView() {
		tvCardId = (TextView) findViewById(R.id.tvCardId);
		tvBalance = (TextView) findViewById(R.id.tvBalance);
		btnFinish = (Button) findViewById(R.id.btn_quancun_result_finish);
		btnFinish.setOnClickListener(this);
		
		
		tvLook =	(TextView) findViewById(R.id.head_rightTv2);
		tvLook.setVisibility(View.VISIBLE);
		tvLook.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		if (v == btnFinish) {
			finish();
		}else if (v==tvLook) {//传入标志，告诉账户查询页面现在是圈存刚刚成功返回的
			Intent intent=new Intent(QuanCunResultActivity.this,
					AccountQueryActivity.class);
			intent.putExtra("quancunSucceed", true);
			startActivity(intent);
			// This broadcast has no starSleep, so the type screen closes; the finish() call that
			// follows then sends a second broadcast, this one with starSleep.
			sendBroadcast(new Intent(QuanCunTypeActivity.ACTION_FINISH_QUANCUNTYPE));//关闭圈存类型页面
			finish();
		}	
	}

	@Override
	public void finish() {
		QuancunContext.clear();
		// Closes the device connection for the brand held in ObuHelper.brand.
		ObuHelper.getInstance(ObuHelper.brand, this).close();
		Intent intent = new Intent(QuanCunTypeActivity.ACTION_FINISH_QUANCUNTYPE);
		// starSleep makes the type screen's receiver start its eight-second lockout rather than
		// finish.
		intent.putExtra("starSleep", true);
		sendBroadcast(intent);
		
		super.finish();
	}
	
}
