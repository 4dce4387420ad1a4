/*
 * Hosts three tabs of service information and switches among them when a tab header is tapped;
 * each tab is backed by a child fragment in the serverinfo_content container. onCreateView
 * inflates the layout, binds the tab views, then calls setTabSelection with the index kept in
 * MyApplication, so the tab chosen last is shown again when the view is rebuilt. setTabSelection
 * hides every child fragment already created and restyles the headers through clearTabBackground.
 * It then adds the chosen fragment on its first visit or shows the existing one. The three
 * fragment fields are filled lazily and kept, so each tab's fragment is created once and
 * afterwards only hidden and shown.
 */
package com.alnero.etc.fragment.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnero.etc.MyApplication;
import com.alnero.etc.R;
import com.alnero.etc.fragment.MyBaseFragment;
import com.alnero.etc.fragment.main.serverinfo.NewDynamic;
import com.alnero.etc.fragment.main.serverinfo.Policy;
import com.alnero.etc.fragment.main.serverinfo.serverInfo;
import com.alnero.support.utils.LoadingWindowUtil;

/**
 * 服务信息
 */
public class ServerInfoFragment extends MyBaseFragment implements View.OnClickListener {
	//头布局View
	private View mMainView;
	// 新闻动态布局
	private View newsDynamicLayout;
	// 服务指南布局
	private View serverGuideLayout;
	// 政策法规布局
	private View policyLayout;

	// 新闻动态标题
	private TextView newsDynamicText;
	// 服务指南标题
	private TextView serverGuideText;
	// 政策法规标题
	private TextView policyText;

	// 用于对Fragment进行管理
	private FragmentManager fragmentManager;

	/**
	 * Null until their tab is first selected; setTabSelection and hideFragments test for null to
	 * tell whether a fragment must be added, or only shown or hidden.
	 */
	private Fragment newsDynamicFragment;
	private Fragment serverGuideFragment;
	private Fragment policyFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mMainView = inflater.inflate(R.layout.activity_server_info, container, false);
		setHeadText(mMainView, "服务信息");
		initViews();
		// Child manager, so the tab fragments belong to this fragment. It must be set before
		// setTabSelection, which begins a transaction on it, and initViews must run first because
		// setTabSelection restyles the tab views.
		fragmentManager = getChildFragmentManager();
		setTabSelection(MyApplication.getServerTabSel());
		return mMainView;
	}

	/**
	 * 初始化
	 */
	private void initViews(){
		newsDynamicLayout = mMainView.findViewById(R.id.newsDynamic_layout);
		serverGuideLayout = mMainView.findViewById(R.id.serverGuide_layout);
		policyLayout = mMainView.findViewById(R.id.policy_layout);
		newsDynamicText = (TextView) mMainView.findViewById(R.id.newsDynamic_text);
		serverGuideText = (TextView) mMainView.findViewById(R.id.serverGuide_text);
		policyText = (TextView) mMainView.findViewById(R.id.policy_text);
		newsDynamicLayout.setOnClickListener(this);
		serverGuideLayout.setOnClickListener(this);
		policyLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newsDynamic_layout:
			setTabSelection(0);
			// Stored so that onCreateView restores this same tab the next time the view is built.
			MyApplication.setServerTabSel(0);
			break;
		case R.id.serverGuide_layout:
			setTabSelection(1);
			MyApplication.setServerTabSel(1);
			break;
		case R.id.policy_layout:
			setTabSelection(2);
			MyApplication.setServerTabSel(2);
			break;

		default:
			break;
		}
	}

	/**
	 * 根据传入的index参数来设置被选中的tab页
	 */
	private void setTabSelection(int index) {
		// 关闭"正在加载"窗口
		LoadingWindowUtil.dismiss();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 首先隐藏所有的Fragment，防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// Indexes 0, 1 and 2 match the cases in onClick. Any other value only hides the fragments
		// and leaves the headers as they were, since clearTabBackground runs inside each case.
		switch (index) {
		case 0:
			clearTabBackground();
			newsDynamicLayout.setBackgroundResource(R.drawable.serverinfo_background);
			newsDynamicText.setTextColor(Color.WHITE);
			// Example: starting on tab 0 adds the news fragment; tapping tab 1 hides it and adds
			// the guide fragment; tapping tab 0 again hides both and shows the kept news fragment
			// without recreating it.
			if (newsDynamicFragment == null) {
				newsDynamicFragment = new NewDynamic();
				transaction.add(R.id.serverinfo_content, newsDynamicFragment);
			} else {
				transaction.show(newsDynamicFragment);
			}
			break;
		case 1:
			clearTabBackground();
			serverGuideLayout.setBackgroundResource(R.drawable.serverinfo_background);
			serverGuideText.setTextColor(Color.WHITE);
			if (serverGuideFragment == null) {
				serverGuideFragment = new serverInfo();
				transaction.add(R.id.serverinfo_content, serverGuideFragment);
			} else {
				transaction.show(serverGuideFragment);
			}
			break;
		case 2:
			clearTabBackground();
			policyLayout.setBackgroundResource(R.drawable.serverinfo_background);
			policyText.setTextColor(Color.WHITE);
			if (policyFragment == null) {
				policyFragment = new Policy();
				transaction.add(R.id.serverinfo_content, policyFragment);
			} else {
				transaction.show(policyFragment);
			}
			break;
		}
		transaction.commit();
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (newsDynamicFragment != null) {
			transaction.hide(newsDynamicFragment);
		}
		if (serverGuideFragment != null) {
			transaction.hide(serverGuideFragment);
		}
		if (policyFragment != null) {
			transaction.hide(policyFragment);
		}
	}

	/**
	 * 清楚掉上次的选中状态。
	 */
	private void clearTabBackground() {
		// Resource id 0 removes the highlight drawable; all three headers are reset so only the
		// one restyled afterwards in setTabSelection stands out.
		newsDynamicLayout.setBackgroundResource(0);
		serverGuideLayout.setBackgroundResource(0);
		policyLayout.setBackgroundResource(0);
		newsDynamicText.setTextColor(Color.parseColor("#036EB7"));
		serverGuideText.setTextColor(Color.parseColor("#036EB7"));
		policyText.setTextColor(Color.parseColor("#036EB7"));
	}
}
