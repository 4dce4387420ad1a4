/*
 * Shows the outcome of a batch pre-allocation from the card list, the success flags and the
 * amounts that the allocation screen put in the intent. The passed-in balance appears at once and
 * is then replaced by a fresh account query. Two buttons lead back to the allocation start or on
 * to QuanCunTypeActivity.
 */
package com.alnero.etc.activity.yufenpei;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.activity.quancun.QuanCunTypeActivity;
import com.alnero.etc.adapter.yufenpei.YuFenPeiResultAdapter;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.tempweb.SimpleWebHelper;
import com.alnero.etc.webbean.CardAccount;
import com.alnero.etc.webbean.CustomerAccount;
import com.alnero.support.utils.ConvertUtil;

import java.util.ArrayList;

public class YuFenPeiResultActivity extends BaseGestureActivty implements
		View.OnClickListener {

	ImageView backIv; // 返回按钮
	Button yufenpeiBtn; // 继续预分配
	Button quancunBtn; // 分配权存
	TextView head;
	TextView balance; // 账户余额

	ListView listview;
	YuFenPeiResultAdapter adapter;

	ArrayList<CardAccount> list = null;
	String yufenpeiMoney; // 之前预分配的钱
	String accountMoney; // 现在账户的钱
	boolean[] iss; // 预分配成功的数组

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yufenpei_result, "预分配");

		Intent intent = getIntent();
		list = (ArrayList<CardAccount>) intent
				.getSerializableExtra("etcList_yufenpeiing");
		// All three values come from the "money_yufenpeiing" bundle. If that bundle is absent,
		// getBundleExtra returns null and these calls throw.
		yufenpeiMoney = intent.getBundleExtra("money_yufenpeiing").getString(
				"fenpeimoney_yufenpeiing");
		accountMoney = intent.getBundleExtra("money_yufenpeiing").getString(
				"accountmoney_yufenpeiing");
		iss = intent.getBundleExtra("money_yufenpeiing").getBooleanArray("iss");

		// init() shows the passed-in balance before the live query replies.
		init();

		listview = (ListView) findView(R.id.yufenpeiresult_listview);
		// iss is matched to list by position. Entry i tells whether card i succeeded.
		adapter = new YuFenPeiResultAdapter(this, list, iss);
		listview.setAdapter(adapter);
		
		// The reply overwrites the balance shown by init(). If the query fails, the text "查询失败"
		// replaces the passed-in figure.
		SimpleWebHelper.callQueryCustomerAccount(new SimpleWebHelper.QueryCustomerAccountCallback() {
			
			@Override
			public void Callback(CustomerAccount customerAccount, String message) {
				if(customerAccount != null) {
					balance.setText(ConvertUtil.toMoney(customerAccount.getnAccountBalance()));
				}
				else {
					balance.setText("查询失败");
				}
			}
		});
		
	}

	public void init() {
		// 按钮
		yufenpeiBtn = (Button) findView(R.id.yufenpeiresult_continueBtn);
		yufenpeiBtn.setOnClickListener(this);
		quancunBtn = (Button) findView(R.id.yufenpeiresult_quancunBtn);
		quancunBtn.setOnClickListener(this);

		balance = (TextView) findViewById(R.id.yufenpeiresult_accountbalance);
		balance.setText(accountMoney);
	}

	@Override
	public void onClick(View v) {
		if (yufenpeiBtn == v) { // 继续预分配
			// Both buttons pass true, the same flag the allocation screen uses when it opens this
			// one.
			skipToNextActivity(YuFenPeiActivity.class, true);
		} else if (quancunBtn == v) { // 分配权存
			skipToNextActivity(QuanCunTypeActivity.class, true);
		} else if (backIv == v) { // 返回按钮
			finish();
		}
	}
}
