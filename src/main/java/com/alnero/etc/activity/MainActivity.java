/*
 * Hosts the four-tab home screen. Each bottom tab layout leads to setTabSelection, which resets
 * all tab highlights, removes any tab fragments already created and puts a newly built fragment
 * into the content container. It also saves index+1 to MySharedPreferences so that setTabSel can
 * reopen that tab on the next launch. onCreate opens the LitePal database, builds the selected and
 * available menu lists from stored EtcMenuEntity rows for mApp, then picks the starting tab. A
 * "launchCommand" intent extra or broadcast switches to the message-center tab (index 2); when
 * that switch throws, onResume retries it through resumeTabIndex.
 */
package com.alnero.etc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.activity.personalcenter.LoginActivity;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.EtcMenuEntity;
import com.alnero.etc.fragment.main.EtcAccountFragment;
import com.alnero.etc.fragment.main.MessageCenterFragment;
import com.alnero.etc.fragment.main.PersonalCenterFragment;
import com.alnero.etc.fragment.main.ServerInfoFragment;
import com.alnero.etc.utils.CustomDialog;
import com.alnero.etc.utils.UserPremissionCheck;
import com.alnero.etc.utils.VersionUpdateHelper;
import com.alnero.support.utils.LogcatHelper;
import com.alnero.support.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private View etcAccountLayout;

	private View serverInfoLayout;

	private View messageCenterLayout;

	private View personalCenterLayout;

	private ImageView etcAccountImage;

	private ImageView serverInfoImage;

	private ImageView messageCenterImage;

	private ImageView personalCenterImage;

	private TextView etcAccountText;

	private TextView serverInfoText;

	private TextView messageCenterText;

	private TextView personalCenterText;

	private FragmentManager fragmentManager;

	private Fragment etcAccountFragment;

	private Fragment serverInfoFragment;

	private Fragment messageCenterFragment;

	private Fragment personalCenterFragment;

	float bottomY;
	/**
	 * Index of the tab currently shown (0–3); only setTabSelection assigns it, and onClick and
	 * onBackPressed compare against it.
	 */
	int selF;
	List<EtcMenuEntity> menulist;

	/**
	 * Menu rows stored in the database; initMenu matches menulist entries against them by emId.
	 */
	List<EtcMenuEntity> sellist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The database must be open before initMenu runs its DataSupport queries further down.
		Connector.getWritableDatabase();
		LogcatHelper.getInstance(this).start();
		initView();
		initMenu();
		// Handler() with no arguments binds to the looper of the calling thread, and onCreate runs
		// on the main thread, so messages posted from any thread are handled on the UI thread.
		mApp.setToasthandler(new ToastHandler());
		// Must be set before setTabSel below, because setTabSelection begins its fragment
		// transaction through this manager; initView must also come first, since clearSelection
		// touches the views.
		fragmentManager = getSupportFragmentManager();
		UserPremissionCheck.setApp(mApp);
		// 设置选中的选项卡
		setTabSel(true);
		handleNewVersionApp();
		// Runs after the saved tab is restored, so a launch command overrides the tab chosen by
		// setTabSel.
		handlerLaunchMessage(getIntent());
		try {
			// Both finish and onDestroy unregister this receiver; the second call throws, and that
			// catch swallows it.
			registerReceiver(mLaunchReceiver, new IntentFilter("launchCommand"));
		} catch (Exception e) {
		}
	}

	/**
	 * 根据启动命令切换到消息中心选项卡
	 * 
	 * @param intent
	 */
	private void handlerLaunchMessage(Intent intent) {
		if (null != intent) {
			// Calling equals on the constant avoids a NullPointerException when the extra is
			// absent.
			if ("launchCommandShowMeesageCenter".equals(intent.getStringExtra("launchCommand"))) {
				setTabSelection(2);
			}
		}
	}

	BroadcastReceiver mLaunchReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// If the transaction cannot be committed, for example because commit after
				// onSaveInstanceState throws IllegalStateException, the tab switch is deferred to
				// onResume.
				setTabSelection(2);
			} catch (Exception e) {
				resumeTabIndex = 2;
			}
		}
	};
	/**
	 * -1 means no tab switch is pending; any other value is a tab index for onResume to apply.
	 */
	int resumeTabIndex = -1;

	@Override
	protected void onResume() {
		super.onResume();
		if (resumeTabIndex >= 0) {
			setTabSelection(resumeTabIndex);
			// Reset so that the deferred switch is applied only once.
			resumeTabIndex = -1;
		}
	}

	private void handleNewVersionApp() {

		if (VersionUpdateHelper.isInstallNewVersionApk()) {
			Log.i("TAG", "当前app已经升级...");
			quitetc(false);
		}
	}

	@Override
	public void finish() {
		try {
			unregisterReceiver(mLaunchReceiver);
		} catch (Exception e) {

		}
		super.finish();
		// Called after super.finish so that this exit animation replaces the default transition.
		overridePendingTransition(R.anim.translate_up_in, R.anim.translate_down_out);
	}

	/**
	 * 初始化菜单
	 */
	public void initMenu() {
		// 数据库中已选中的菜单

		sellist = DataSupport.findAll(EtcMenuEntity.class);
		// First launch: with no stored rows, the initData2 defaults become the selection and are
		// saved.
		if (sellist.size() == 0) {
			sellist = initData2();
			DataSupport.saveAll(sellist);
		} else {
			// Drawable ids in R are generated at build time and can change between builds, so the
			// stored icon of each row is refreshed from menuIcon at the same index as its emId in
			// menuId; for example emId 6 gets main_quancun. An emId outside 0–12 keeps its stored
			// icon.
			for (int i = 0; i < sellist.size(); i++) {
				for (int j = 0; j < menuId.length; j++) {
					if (sellist.get(i).getEmId() == menuId[j]) {
						sellist.get(i).setEmBm(menuIcon[j]);

					}
				}
			}
		}

		// Copies the rows into mApp only while mApp's selected list is still empty, so creating
		// the activity again does not add the same entries twice.
		if (sellist.size() > 0 && mApp.getSellist().size() == 0) {
			for (int i = 0; i < sellist.size(); i++) {
				mApp.addMenuEntity(sellist.get(i), true);
			}
		}
		// listview中显示的菜单
		menulist = initData();
		// 设置原始菜单中是否选中
		for (int i = 0; i < menulist.size(); i++) {
			// Flags set inside initData are overwritten here: an entry counts as selected only if
			// a stored row has the same emId. Card info (emId 10) therefore shows as selected only
			// when such a row exists.
			menulist.get(i).setSelected(false);
			for (int j = 0; j < sellist.size(); j++) {
				if (sellist.get(j).getEmId() == menulist.get(i).getEmId()) {
					menulist.get(i).setSelected(true);
					// Setting j to the list size ends the inner loop after the first match, just
					// as a break would.
					j = sellist.size();
				}
			}
		}

		// AddMenuActivity later reads this list back from mApp to offer entries for adding.
		mApp.setMenulist(menulist);
	}

	/**
	 * Parallel to menuIcon: position j pairs menu id j with icon j, and both arrays hold 13
	 * entries.
	 */
	int[] menuId = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
	int[] menuIcon = { R.drawable.main_plus, R.drawable.main_accountquery, R.drawable.tongxingdetail,
			R.drawable.main_monthzd, R.drawable.main_rechange, R.drawable.main_yufenpei, R.drawable.main_quancun,
			R.drawable.main_yuyuehandler, R.drawable.mian_banliwangdian, R.drawable.main_productintroduce,
			R.drawable.main_cardinfo, R.drawable.main_trafficinfo, R.drawable.main_ratequery

	};

	public void initView() {

		etcAccountLayout = findView(R.id.etcAccount_layout);

		serverInfoLayout = findView(R.id.serverInfo_layout);
		messageCenterLayout = findView(R.id.messageCenter_layout);
		personalCenterLayout = findView(R.id.personalCenter_layout);
		etcAccountImage = (ImageView) findView(R.id.etcAccount_image);
		serverInfoImage = (ImageView) findView(R.id.serverInfo_image);
		messageCenterImage = (ImageView) findView(R.id.messageCenter_image);
		personalCenterImage = (ImageView) findView(R.id.personalCenter_image);
		etcAccountText = (TextView) findView(R.id.etcAccount_text);
		serverInfoText = (TextView) findView(R.id.serverInfo_text);
		messageCenterText = (TextView) findView(R.id.messageCenter_text);
		personalCenterText = (TextView) findView(R.id.personalCenter_text);
		etcAccountLayout.setOnClickListener(this);
		serverInfoLayout.setOnClickListener(this);
		messageCenterLayout.setOnClickListener(this);
		personalCenterLayout.setOnClickListener(this);


	}

	/**
	 * The stored value is the tab index plus one. Stored 0 shows tab 0 and, when isCheckNewVersion
	 * is set, saves the version info and starts a version query. Stored 3 reopens the message
	 * center only for login type 2 or 3, and shows tab 0 otherwise. Any other value v shows tab
	 * v−1; for example 4 gives personal center (index 3) and 1 gives tab 0 without a version
	 * query.
	 */
	public void setTabSel(boolean isCheckNewVersion) {
		// 记录上一次显示的选项卡，再次切入时可直接显示
		int tabSel = MySharedPreferences.getMainTabSel();

		switch (tabSel) {
		case 0:
			setTabSelection(0);
			if(isCheckNewVersion){
			// 保存版本信息
				MySharedPreferences.setVersionInfo(getAppInfo());
				VersionUpdateHelper versionHelper = new VersionUpdateHelper(this, mApp, false, false, null);
				versionHelper.getVersionInfo();
			}
			break;
		case 3:
			int type = MySharedPreferences.getLoginType();
			if (type == 2 || type == 3) {
				setTabSelection(2);
			} else {
				setTabSelection(0);
			}
			break;
		default:
			setTabSelection(tabSel - 1);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Taps on the tab already shown are ignored, because setTabSelection always builds a fresh
		// fragment and would reset that tab.
		switch (v.getId()) {
		case R.id.etcAccount_layout:

			if (selF != 0)
				setTabSelection(0);
			break;

		case R.id.messageCenter_layout:
			if (selF != 2)
				setTab3();
			break;
		case R.id.personalCenter_layout:
			if (selF != 3)
				setTabSelection(3);

			break;
		case R.id.serverInfo_layout:
			if (selF != 1)
				setTabSelection(1);
			break;
		}
	}

	/**
	 * 切换到消息中心选项卡需要判断权限
	 */
	public void setTab3() {
		// Login type 0 opens LoginActivity, type 1 shows the permission dialog, and any other type
		// opens the message-center tab.
		int type = MySharedPreferences.getLoginType();
		if (type == 0)
			skipToNextActivity(LoginActivity.class, false);
		else if (type == 1) {

			// Tab clicks arrive on the main thread, which shows the dialog.
			UserPremissionCheck.createDialog(CTX);
		} else
			setTabSelection(2);
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示ETC账户，1表示服务信息，2表示消息中心，3表示个人中心。
	 */
	private void setTabSelection(int index) {
		// Stored as index+1, so the message center (index 2) is saved as 3, the value that
		// setTabSel checks separately.
		MySharedPreferences.setMainTabSel(index + 1);
		selF = index;
		// Every tab is reset to its unselected look first, so only the tab chosen below ends up
		// highlighted.
		clearSelection();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Old tab fragments are removed and a new fragment instance is created, so a tab keeps
		// none of its state between switches. An index outside 0–3 highlights nothing and puts no
		// fragment in the container.
		hideFragments(transaction);
		switch (index) {
		case 0:
			etcAccountImage.setImageResource(R.drawable.main_etcaccount_pressed);
			etcAccountText.setTextColor(Color.parseColor("#036EB7"));
			etcAccountFragment = new EtcAccountFragment();
			transaction.replace(R.id.content, etcAccountFragment);
			break;

		case 1:
			serverInfoImage.setImageResource(R.drawable.main_serverinfo_pressed);
			serverInfoText.setTextColor(Color.parseColor("#036EB7"));
			serverInfoFragment = new ServerInfoFragment();
			transaction.replace(R.id.content, serverInfoFragment);
			break;

		case 2:
			messageCenterImage.setImageResource(R.drawable.main_messagecenter_pressed);
			messageCenterText.setTextColor(Color.parseColor("#036EB7"));
			messageCenterFragment = new MessageCenterFragment();
			transaction.replace(R.id.content, messageCenterFragment);
			break;

		case 3:
			personalCenterImage.setImageResource(R.drawable.main_personalcenter_pressed);
			personalCenterText.setTextColor(Color.parseColor("#036EB7"));
			personalCenterFragment = new PersonalCenterFragment();
			transaction.replace(R.id.content, personalCenterFragment);
			break;
		}
		// commit schedules the transaction rather than running it at once.
		transaction.commit();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Handles a launch command delivered to the already running activity, just as onCreate
		// does for the starting intent.
		handlerLaunchMessage(intent);
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		int notSelectedColor = getResources().getColor(R.color.txt_666);
		etcAccountText.setTextColor(notSelectedColor);

		serverInfoText.setTextColor(notSelectedColor);
		messageCenterText.setTextColor(notSelectedColor);
		personalCenterText.setTextColor(notSelectedColor);
		etcAccountImage.setImageResource(R.drawable.main_etcaccount);
		serverInfoImage.setImageResource(R.drawable.main_serverinfo);
		messageCenterImage.setImageResource(R.drawable.main_messagecenter);
		personalCenterImage.setImageResource(R.drawable.main_personalcenter);
	}

	/**
	 * 将所有已创建的Fragment从事务中移除。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {

		// Fragments are removed rather than hidden; each field still holds its old instance after
		// removal.
		if (this.etcAccountFragment != null) {
			transaction.remove(this.etcAccountFragment);
		}
		if (this.serverInfoFragment != null) {
			transaction.remove(this.serverInfoFragment);
		}
		if (this.messageCenterFragment != null) {
			transaction.remove(this.messageCenterFragment);
		}
		if (this.personalCenterFragment != null) {
			transaction.remove(this.personalCenterFragment);
		}
	}

	/**
	 * 初始化数据
	 */
	public List<EtcMenuEntity> initData() {
		// Full list of menu entries offered for selection. It includes card info (emId 10) and
		// emId 14 but not emId 7; the selected flags set here are replaced in initMenu.
		List<EtcMenuEntity> list = new ArrayList<EtcMenuEntity>();

		EtcMenuEntity entity1 = new EtcMenuEntity();
		entity1.setEmId(2);
		entity1.setEmMenuName("通行明细");
		entity1.setEmBm(R.drawable.tongxingdetail);
		entity1.setSelected(true);
		entity1.setPermission(2);
		list.add(entity1);

		EtcMenuEntity entity2 = new EtcMenuEntity();
		entity2.setEmId(1);
		entity2.setEmMenuName("充值查询");
		entity2.setEmBm(R.drawable.main_accountquery);
		entity2.setSelected(true);
		entity2.setPermission(3);
		list.add(entity2);

		EtcMenuEntity entity3 = new EtcMenuEntity();
		entity3.setEmId(3);
		entity3.setEmMenuName("月账单");
		entity3.setEmBm(R.drawable.main_monthzd);
		entity3.setSelected(true);
		entity3.setPermission(2);
		list.add(entity3);

		EtcMenuEntity entity4 = new EtcMenuEntity();
		entity4.setEmId(4);
		entity4.setEmMenuName("充值");
		entity4.setEmBm(R.drawable.main_rechange);
		entity4.setSelected(true);
		entity4.setPermission(3);
		list.add(entity4);

		EtcMenuEntity entity5 = new EtcMenuEntity();
		entity5.setEmId(5);
		entity5.setEmMenuName("预分配");
		entity5.setEmBm(R.drawable.main_yufenpei);
		entity5.setSelected(true);
		entity5.setPermission(4);
		list.add(entity5);

		EtcMenuEntity entity6 = new EtcMenuEntity();
		entity6.setEmId(6);
		entity6.setEmMenuName("圈存");
		entity6.setEmBm(R.drawable.main_quancun);
		entity6.setSelected(true);
		entity6.setPermission(3);
		list.add(entity6);

		EtcMenuEntity entity8 = new EtcMenuEntity();
		entity8.setEmId(8);
		entity8.setEmMenuName("办理网点");
		entity8.setEmBm(R.drawable.mian_banliwangdian);
		entity8.setSelected(true);
		entity8.setPermission(0);
		list.add(entity8);

		EtcMenuEntity entity91 = new EtcMenuEntity();
		entity91.setEmId(10);
		entity91.setEmMenuName("卡信息");
		entity91.setEmBm(R.drawable.main_cardinfo);
		entity91.setSelected(false);
		entity91.setPermission(2);
		list.add(entity91);

		EtcMenuEntity entity9 = new EtcMenuEntity();
		entity9.setEmId(12);
		entity9.setEmMenuName("费率查询");
		entity9.setEmBm(R.drawable.main_ratequery);
		entity9.setSelected(true);
		entity9.setPermission(0);
		list.add(entity9);

		EtcMenuEntity entity92 = new EtcMenuEntity();
		entity92.setEmId(14);
		entity92.setEmMenuName("云客服");
		entity92.setEmBm(R.drawable.main_yuyuehandler);
		entity92.setSelected(true);
		entity92.setPermission(0);
		list.add(entity92);

		return list;
	}

	/**
	 * 初次进入app添加的菜单
	 */
	public List<EtcMenuEntity> initData2() {
		// First-launch default selection that is saved to the database. It adds emId 7, whose name
		// comes from a string resource, and leaves out emIds 10 and 14.
		List<EtcMenuEntity> list = new ArrayList<EtcMenuEntity>();

		EtcMenuEntity entity1 = new EtcMenuEntity();
		entity1.setEmId(2);
		entity1.setEmMenuName("通行明细");
		entity1.setEmBm(R.drawable.tongxingdetail);
		entity1.setSelected(true);
		entity1.setPermission(2);
		list.add(entity1);

		EtcMenuEntity entity2 = new EtcMenuEntity();
		entity2.setEmId(1);
		entity2.setEmMenuName("充值查询");
		entity2.setEmBm(R.drawable.main_accountquery);
		entity2.setSelected(true);
		entity2.setPermission(3);
		list.add(entity2);

		EtcMenuEntity entity3 = new EtcMenuEntity();
		entity3.setEmId(3);
		entity3.setEmMenuName("月账单");
		entity3.setEmBm(R.drawable.main_monthzd);
		entity3.setSelected(true);
		entity3.setPermission(2);
		list.add(entity3);

		EtcMenuEntity entity4 = new EtcMenuEntity();
		entity4.setEmId(4);
		entity4.setEmMenuName("充值");
		entity4.setEmBm(R.drawable.main_rechange);
		entity4.setSelected(true);
		entity4.setPermission(3);
		list.add(entity4);

		EtcMenuEntity entity5 = new EtcMenuEntity();
		entity5.setEmId(5);
		entity5.setEmMenuName("预分配");
		entity5.setEmBm(R.drawable.main_yufenpei);
		entity5.setSelected(true);
		entity5.setPermission(4);
		list.add(entity5);

		EtcMenuEntity entity6 = new EtcMenuEntity();
		entity6.setEmId(6);
		entity6.setEmMenuName("圈存");
		entity6.setEmBm(R.drawable.main_quancun);
		entity6.setSelected(true);
		entity6.setPermission(3);
		list.add(entity6);

		EtcMenuEntity entity7 = new EtcMenuEntity();
		entity7.setEmId(7);
		entity7.setEmMenuName(getString(R.string.main_yuyue));
		entity7.setEmBm(R.drawable.main_yuyuehandler);
		entity7.setSelected(true);
		entity7.setPermission(1);
		list.add(entity7);

		EtcMenuEntity entity8 = new EtcMenuEntity();
		entity8.setEmId(8);
		entity8.setEmMenuName("办理网点");
		entity8.setEmBm(R.drawable.mian_banliwangdian);
		entity8.setSelected(true);
		entity8.setPermission(0);
		list.add(entity8);

		EtcMenuEntity entity0 = new EtcMenuEntity();
		entity0.setEmId(12);
		entity0.setEmMenuName("费率查询");
		entity0.setEmBm(R.drawable.main_ratequery);
		entity0.setSelected(true);
		entity0.setPermission(0);
		list.add(entity0);

		return list;
	}

	/**
	 * 按下返回键时，不在首个选项卡则切回首个选项卡，否则弹出对话框确认是否退出
	 */
	@Override
	public void onBackPressed() {
		// Back from any other tab returns to tab 0; only on tab 0 does it ask whether to exit.
		if (selF != 0) {
			setTabSelection(0);
		} else
			createDialog();
	}

	/**
	 * 创建提示是否确定关闭应用程序的对话框
	 *
	 */
	public void createDialog() {
		CustomDialog.Builder msgDialog = new CustomDialog.Builder(CTX);
		msgDialog.setTitle("提示");
		msgDialog.setMessage("确定要退出浙江ETC吗？");
		msgDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Goes through this class's finish override, which unregisters the receiver and
				// plays the exit animation.
				finish();
			}
		});
		msgDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		msgDialog.create().show();
	}

	public class ToastHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// what 1 shows msg.obj as a toast and must carry a String, or the cast throws
			// ClassCastException; what 2 shows the permission dialog; any other value is ignored.
			switch (msg.what) {

			case 1:
				ToastHelper.showToast(CTX.getApplicationContext(), (String) msg.obj, 0);
				break;
			case 2:
				UserPremissionCheck.createDialog(CTX);
				break;
			default:
				break;
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the log capture started in onCreate.
		LogcatHelper.getInstance(this).stop();
		try {
			// finish normally unregisters the receiver first, so this call usually throws and the
			// exception is swallowed.
			unregisterReceiver(mLaunchReceiver);
		} catch (Exception e) {
		}
	}
}
