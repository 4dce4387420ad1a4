/*
 * Shows the logged-in customer's name and id with the account balance from the "user" extra, then
 * queries the customer's card accounts and adds one row per card. Tapping a card row returns
 * result 1 with that CardAccount under "tag". Tapping the user row returns 1 with "isUser" set to
 * 1, and reload repeats the query. finish cancels the pending query through its task key.
 */
package com.alnero.etc.activity.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.entity.UserAccountEntity;
import com.alnero.etc.tempweb.SimpleWebHelper;
import com.alnero.etc.tempweb.WebServiceHelper;
import com.alnero.etc.webbean.CardAccount;
import com.alnero.etc.webbean.CustomerAccount;
import com.alnero.support.utils.ConvertUtil;

import java.util.List;

public class SelCardActivity extends BaseGestureActivty{

	TextView tvName,tvPhone,tvBalance;
	
	ViewGroup llContainer;
	ImageView iv;
	
	
	CustomerAccount userinfo;
	/**
	 * Key returned by callQueryCustomerCards, kept so finish can cancel that query.
	 */
	String taskKey;
	
	List<CardAccount> beans;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sel_card,"选择账户");
		setLoadingView(R.id.sv, R.id.in);
		userinfo=(CustomerAccount) getIntent().getSerializableExtra("user");
		tvName=(TextView) findViewById(R.id.tvName);
		tvPhone=(TextView) findViewById(R.id.tvPhone);
		tvBalance=(TextView) findViewById(R.id.tvBalance);
		llContainer=(ViewGroup) findViewById(R.id.llContainer);
		
		tvName.setText(((UserAccountEntity)getLoginAccount()).getCustomerName());
		// The "user" extra must be present, because its balance is read here.
		tvBalance.setText(ConvertUtil.toMoney(userinfo.getnAccountBalance())+"元");
		tvPhone.setText(((UserAccountEntity)getLoginAccount()).getCustomerId());
		loadBeans();
	}
	
	private void fullCards(){
		if(beans==null||beans.size()==0){
			onLoadFailed("没有找到卡账户");
		}else{
			showShowDataView();
			for(int i=0;i<beans.size();i++){
				CardAccount t=beans.get(i);
				// Each row's rlItem carries its CardAccount as a tag, which onClick reads back to
				// return the chosen card.
				View vv=getLayoutInflater().inflate(R.layout.lvitem_cardinfo, null);
				vv.findViewById(R.id.rlItem).setTag(t);
				((TextView)vv.findViewById(R.id.tvName)).setText(t.get3301StrCardId());
				((TextView)vv.findViewById(R.id.tvCarNo)).setText(t.getStrVehicleCode());
				((TextView)vv.findViewById(R.id.tvBalance)).setText(ConvertUtil.toMoney(t.getnAccountCardBalance())+"元");
				llContainer.addView(vv);
			}
		}
	}

	private void loadBeans() {
		// Without a network connection nothing is queried and no loading view is shown.
		if (isNetworkConnected()) {
			showLoadingView();
			taskKey = SimpleWebHelper.callQueryCustomerCards(new SimpleWebHelper.QueryCustomerCardsCallback() {
				@Override
				public void callback(List<CardAccount> cards, String msg) {
					// A null list shows the generic failure view, and an empty list shows the "no
					// card account" message.
					if (cards != null) {
						if(cards.size()>0){
							beans = cards;
							fullCards();
						}else{
							onLoadFailed("没有找到卡账户");
						}
					} else {
						onLoadFailed();
					}
				}
			});
		}
	}

	public void finish() {
		// Cancels the query started by loadBeans before the screen closes.
		WebServiceHelper.cancelTask(taskKey);
		super.finish();
	}

	public void onClick(View v)
	{
		switch(v.getId()){
		case R.id.rlItem:
			Intent intent = new Intent(this, RechargeActivity.class);
			// The CardAccount comes from the tag set in fullCards.
			intent.putExtra("tag", (CardAccount)v.getTag());
			setResult(1, intent);
			finish();
			break;
		case R.id.rlUser:
			intent = new Intent(this, RechargeActivity.class);
			intent.putExtra("isUser", 1);
			setResult(1, intent);
			finish();
			break;
		case R.id.btnReload:
			loadBeans();
			break;
			
		}
	}

}
