/*
 * Screen with two entries. The first opens ComplainAdviceActivity and the second opens
 * ComplainAdviceListActivity. Each click builds a UserPremissionCheck with the target class and
 * the value 1, then starts it.
 */
package com.alnero.etc.activity.cloudService;

import android.os.Bundle;
import android.view.View;

import com.alnero.etc.R;
import com.alnero.etc.activity.personalcenter.ComplainAdviceActivity;
import com.alnero.etc.activity.personalcenter.ComplainAdviceListActivity;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.utils.UserPremissionCheck;

/**
 * 云客服：咨询投诉和我的投诉的入口
 */
public class CloudService extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_service);
		setHeadText("云客服");
		enabledBackBtn();
		findView(R.id.cloudservice_adviceLayout).setOnClickListener(this);
		findView(R.id.cloudservice_listLayout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two registered layouts reach here, and any other id does nothing.
		switch (v.getId()) {
		case R.id.cloudservice_adviceLayout:
			new UserPremissionCheck(CTX, ComplainAdviceActivity.class, 1).start();
			break;
		case R.id.cloudservice_listLayout:
			new UserPremissionCheck(CTX, ComplainAdviceListActivity.class, 1).start();
			break;
		}
	}
}
