/*
 * Shows the result of a completed NFC load: the issuer-prefixed card number from QuancunContext
 * and the new balance passed in by the confirm screen. Every way out goes through the overridden
 * finish(), which clears QuancunContext so that the next load starts from empty state.
 */
package com.alnero.etc.activity.quancun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.activity.accountQuery.AccountQueryActivity;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.support.utils.ConvertUtil;

public class QuanCunNFCResultActivity extends BaseGestureActivty implements View.OnClickListener{
	TextView tvCardId;
	TextView tvBalance;
	TextView head ;
	TextView tvLook;
	ImageView backIv;
	private Button btnFinish;
	private String sIssuer="";//发卡方标识

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quan_cun_nfcresult, "圈存");
		//初始化余额
		int newBalance = getIntent().getIntExtra("newBalance", 0);
		//初始化车卡号
		String cardNo = QuancunContext.getCardNo();
		
		sIssuer=getIntent().getStringExtra("sIssuer");
		// Uses the same "3301" fallback as the confirm screen when the extra is absent or empty.
		if(sIssuer==null||"".equals(sIssuer))sIssuer="3301";
		
		tvBalance =	(TextView) findViewById(R.id.tvBalance);	
		tvCardId = (TextView) findViewById(R.id.tvCardId);
		tvCardId.setText(sIssuer+cardNo);
		// The balance is in hundredths of a yuan; if the extra is missing, it reads as 0.
		tvBalance.setText(ConvertUtil.toMoney(newBalance/100.0)+"元");
		btnFinish = (Button) findViewById(R.id.btn_quan_cun_nfcresult);
		btnFinish.setOnClickListener(this);
		tvLook =	(TextView) findViewById(R.id.head_rightTv2);
		tvLook.setVisibility(View.VISIBLE);
		tvLook.setOnClickListener(this);
	}
	
	@Override
	public void finish() {
		// Clearing here covers both the finish button and the account-query route, since both end
		// in finish().
		QuancunContext.clear();
		super.finish();
	}

	@Override
	public void onClick(View v) {
		if (v == btnFinish ) {
			finish();
		}else if (v==tvLook) {//传入标志，告诉账户查询页面现在是圈存刚刚成功返回的
			Intent intent=new Intent(QuanCunNFCResultActivity.this,
					AccountQueryActivity.class);
			intent.putExtra("quancunSucceed", true);
			startActivity(intent);
			// This broadcast carries no starSleep extra, so the type screen's receiver closes that
			// screen.
			sendBroadcast(new Intent(QuanCunTypeActivity.ACTION_FINISH_QUANCUNTYPE));//关闭圈存类型页面
			finish();
		}	
	}
}
