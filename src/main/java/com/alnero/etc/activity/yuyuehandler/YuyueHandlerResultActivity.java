/*
 * Shows the result of a submitted booking. It reads the order, the server result and an optional
 * branch from the launching Intent, then fills one TextView using one of two format templates,
 * chosen by the order type. If the order is missing, it shows a toast and closes the screen. The
 * button opens TipsActivity.
 */
package com.alnero.etc.activity.yuyuehandler;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alnero.etc.R;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.entity.Branch;
import com.alnero.etc.entity.YuyueOrder;
import com.alnero.etc.webservice.JsonResultBean;
import com.alnero.support.utils.ToastHelper;

public class YuyueHandlerResultActivity extends BaseGestureActivty {

	JsonResultBean result;
	YuyueOrder order;
	Branch mBranch;
	
	TextView tvResult;
	
	
	/**
	 * Both templates take six %s values in the same order. result0 is used for order type 1 and
	 * ends with the branch name. result1 is used for every other type and ends with the order name
	 * instead.
	 */
	String result0 = "预约编号：%s\n\n提交时间：%s\n\n联系地址：%s\n\n手机号码：%s\n\n办理车辆数：%s辆\n\n办理网点：%s";
	String result1 = "预约编号：%s\n\n提交时间：%s\n\n公司地点：%s\n\n联系电话：%s\n\n办理车辆数：%s辆\n\n预约单位：%s\n\n";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuyuehandler_result,getString(R.string.main_yuyue));
		
		tvResult = (TextView) findViewById(R.id.tvResult);
		
		// The keys "bean", "result" and "branch" must match the ones the caller put in the Intent.
		order = (YuyueOrder) getIntent().getSerializableExtra("bean");
		result = (JsonResultBean) getIntent().getSerializableExtra("result");
		mBranch = (Branch) getIntent().getSerializableExtra("branch");
		
		if (order == null) {
			ToastHelper.showToast(this, "结果异常", Toast.LENGTH_SHORT);
			finish();
		}else {
			
			if (order.getOrderType() == 1) {
				
				// The car count is the size of the order's car list, so two cars print as "2辆".
				// With no branch extra, the last field reads "无".
				tvResult.setText(String.format(result0, result.data.orderId,
						order.getOrderTime(),
						order.getOrderAddress(),
						
						order.getThePhone(),
						order.getCars().size(),
						
						mBranch == null ? "无" : mBranch.getbName()));
				
			}else {
				
				tvResult.setText(String.format(result1, result.data.orderId,
						order.getOrderTime(),
						order.getOrderAddress(),
						
						order.getThePhone(),
						order.getCars().size(),
						
						order.getOrderName()));
				
			}
			
			
		}
		
		
	}


	/**
	 * Dispatches on the view id. Only R.id.btn does anything; any other id falls through to the
	 * empty default.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			startActivity(new Intent(this, TipsActivity.class));
			break;

		default:
			break;
		}
	}
}
