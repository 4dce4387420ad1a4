/*
 * Drives the personal-centre screen. onResume checks the blacklist for card-account logins, then
 * setMyEtc reads the stored login type and fills the header and sections. For the two account
 * logins it calls startWebService, which swaps the balance text for a spinning icon and starts
 * asynchronous queries. Their callbacks write the shared balance and cardNo fields and redraw them
 * with setText; on failure the values fall back to the cached preferences. Clicks open the
 * matching activities, and two of them go through a permission check first. The isFinish flag set
 * in onDestroy keeps late callbacks from showing toasts.
 */
package com.alnero.etc.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.activity.cloudService.CloudService;
import com.alnero.etc.activity.personalcenter.AccountBalanceActivity;
import com.alnero.etc.activity.personalcenter.AccountBindActivity;
import com.alnero.etc.activity.personalcenter.FunctionIntroduceActivity;
import com.alnero.etc.activity.personalcenter.LoginActivity;
import com.alnero.etc.activity.personalcenter.MyEtcCardActivity;
import com.alnero.etc.activity.personalcenter.PersonalInfoActivity;
import com.alnero.etc.activity.personalcenter.SettingActivity;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.BlackEntity;
import com.alnero.etc.entity.CardAccountEntity;
import com.alnero.etc.entity.EtcEntity;
import com.alnero.etc.entity.UserAccount;
import com.alnero.etc.entity.UserAccountEntity;
import com.alnero.etc.fragment.MyBaseFragment;
import com.alnero.etc.tempweb.SimpleWebHelper;
import com.alnero.etc.utils.UserPremissionCheck;
import com.alnero.etc.webbean.CardAccount;
import com.alnero.etc.webbean.CustomerAccount;
import com.alnero.etc.webservice.BaseWebServiceHelper;
import com.alnero.support.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class PersonalCenterFragment extends MyBaseFragment implements
View.OnClickListener {

private View mMainView;
private Context context;

RelativeLayout personalInfo, setting, myEtc, accountBalance,
		complainAdvice,accountBind,functionIntroduce;

RelativeLayout unloginLayout;
LinearLayout accountBalanceLl;
Button LoginBtn;
TextView accountBalanceTv, myetcCardCountTv, etcCardCountTv,accountnameTv,accountIdTv,accountTypeTV;
private TextView tvBlackStatus;
RelativeLayout etcCount, etcZhang;

LinearLayout accountBalanceTvLayout;
ImageView flushBalanceIv;
/**
 * Display string for the balance, overwritten by the query results, the cached value or setMyEtc's
 * reset.
 */
String balance = "0.0";
/**
 * Car count shown on screen. It is also passed to MyEtcCardActivity as "intCardSize".
 */
int cardNo;
/**
 * First blacklist entry for a card-account login. It stays null until that query succeeds and is
 * passed to PersonalInfoActivity.
 */
private BlackEntity mBlackEntity;
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	mMainView = inflater.inflate(R.layout.activity_personal_center,
			container, false);
	setHeadText(mMainView, "个人中心");
	context = getActivity();
	init();

	return mMainView;
}

/**
 * cardType 2 queries the card account; cardType 1 queries the customer account when
 * hasQueryBalance is true and always queries the car list. Any other value only starts the
 * spinner.
 */
public void startWebService(int cardType,boolean hasQueryBalance) {
	flushBalanceIv.setVisibility(View.VISIBLE);
	accountBalanceTvLayout.setVisibility(View.GONE);
	startFlushBalanceAnim();

	if (cardType == 2) {
		SimpleWebHelper.callQueryCardAccount(getQueryId(),
				AccountHelper.getCardAccount().getIssuerId(),
				new SimpleWebHelper.QueryCardAccountCallback() {

					@Override
					public void Callback(CardAccount cardAccount, String exception) {
						// The spinner is stopped before either branch, so it ends on failure as
						// well as on success.
						mycallback();
						if (cardAccount != null) {

							// The formatted balance is cached so UnFlush can show it when a later
							// query fails.
							balance = BaseActivity.dcmFormat(cardAccount.getnAccountCardBalance());
							MySharedPreferences.setAccountBanlance(balance);

							setText();
						} else {

							// Restores the cached balance and car count in place of the zeros set
							// by setMyEtc.
							UnFlush();
							try {
								// The callback can arrive after the fragment is destroyed; the
								// flag skips the toast in that case.
								if(isFinish){
									return;
								}
								ToastHelper.showToast(context, exception,
										0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

				});
	} else if (cardType == 1) {
		if(hasQueryBalance){
			SimpleWebHelper.callQueryCustomerAccount(
					new SimpleWebHelper.QueryCustomerAccountCallback() {

						@Override
						public void Callback(CustomerAccount customerAccount, String exception) {
							mycallback();
							if (customerAccount != null) {

								balance = BaseActivity.dcmFormat(customerAccount.getnAccountBalance());
								MySharedPreferences
										.setAccountBanlance(balance);
								setText();
							} else {
								UnFlush();
								try {
									if(isFinish){
										return;
									}
									ToastHelper.showToast(context, exception,
											0);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					});
		}
		// Only the car count comes from this query. A null result leaves cardNo at its current
		// value.
		BaseWebServiceHelper.queryAllCars(new BaseWebServiceHelper.QueryAllCarsCallback(){

			@Override
			public void Callback(List<EtcEntity> allCars) {
				if(allCars!=null){
					cardNo = allCars.size();
					setText();
				}
				
			}
		
		});
	}
}

/**
 * Reverses startWebService's view swap: the balance text is shown again and the spinner is hidden
 * and stopped.
 */
public void mycallback() {
	accountBalanceTvLayout.setVisibility(View.VISIBLE);
	flushBalanceIv.setVisibility(View.GONE);
	stopFlushBalanceAnim();
}

/**
 * Writes both shared fields to the screen, so every callback can call it whichever value changed.
 */
public void setText() {
	accountBalanceTv.setText(balance);
	myetcCardCountTv.setText("" + cardNo);
}

/**
 * Must run before any other method here, since they all use the views looked up in this method.
 */
public void init() {
	personalInfo = (RelativeLayout) mMainView
			.findViewById(R.id.personal_logisticsLayout);
	unloginLayout = (RelativeLayout) mMainView
			.findViewById(R.id.personal_unLoginLayout);
	accountBalanceLl = (LinearLayout) mMainView
			.findViewById(R.id.personal_accountbalanceRl);
	accountBalanceTvLayout = (LinearLayout) mMainView
			.findViewById(R.id.personal_accountbalanceTvLayout);
	accountTypeTV=(TextView) mMainView
			.findViewById(R.id.personal_accountbalance1);
	accountBalance = (RelativeLayout) mMainView
			.findViewById(R.id.personal_accountbalanceLayout);

	myEtc = (RelativeLayout) mMainView
			.findViewById(R.id.personal_manager_myetcLayout);
	setting = (RelativeLayout) mMainView
			.findViewById(R.id.personal_settingLayout);

	complainAdvice = (RelativeLayout) mMainView
			.findViewById(R.id.personal_complainAdviceLayout);

	accountBalanceTv = (TextView) mMainView
			.findViewById(R.id.personal_accountbalanceTv);
	functionIntroduce = (RelativeLayout) mMainView
			.findViewById(R.id.personal_functionIntroLayout);
	accountBind = (RelativeLayout) mMainView
			.findViewById(R.id.personal_manager_bindLayout);
	myetcCardCountTv = (TextView) mMainView
			.findViewById(R.id.personal_manager_myetcCountTv);

	accountnameTv = (TextView) mMainView
			.findViewById(R.id.personal_topNameTv);
	accountIdTv = (TextView) mMainView
			.findViewById(R.id.personal_topaccountIv);
	LoginBtn = (Button) mMainView.findViewById(R.id.personal_unLoginBtn);

	flushBalanceIv = (ImageView) mMainView
			.findViewById(R.id.personal_accountbalanceIv);
	tvBlackStatus=(TextView) mMainView.findViewById(R.id.personal_topblackstatus);
	accountBind.setOnClickListener(this);

	functionIntroduce.setOnClickListener(this);

	personalInfo.setOnClickListener(this);
	accountBalance.setOnClickListener(this);

	myEtc.setOnClickListener(this);

	setting.setOnClickListener(this);

	complainAdvice.setOnClickListener(this);
	LoginBtn.setOnClickListener(this);
}

/**
 * Shows the balance and car count last stored in preferences.
 */
public void UnFlush() {
	balance = MySharedPreferences.getAccountBanlance();
	cardNo = MySharedPreferences.getCardCount();
	setText();
}

/**
 * Chooses the layout from the stored login type. Type 2 uses the user account, type 3 the card
 * account, type 1 the registered account, and any other value shows the login prompt.
 */
public void setMyEtc() {
	accountBalanceLl.setVisibility(View.VISIBLE);
	unloginLayout.setVisibility(View.GONE);
	// Resets the values so a previous login's numbers are not shown while the new queries run.
	balance = "0.00";
	cardNo = 0;
	int loginType = MySharedPreferences.getLoginType();
	UserAccount regAccount =  AccountHelper.getRegAccount();
	if(loginType==2){
		myEtc.setVisibility(View.VISIBLE);

		personalInfo.setVisibility(View.VISIBLE);
		UserAccountEntity userAccount = AccountHelper.getUserAccount();
		// Only the "储值" card type queries and shows a balance. Otherwise the balance row is hidden
		// and only the car count is fetched.
		if("储值".equals(userAccount.getCardType())){
			accountTypeTV.setText("用户账户余额：");
			startWebService(1,true);
			}else{
				accountBalanceLl.setVisibility(View.GONE);
				startWebService(1,false);
			}
		try {
			accountnameTv.setText(userAccount.getCustomerName());
			accountIdTv.setText(userAccount.getCustomerId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}else if(loginType==3){
		// Card-account logins hide the ETC card entry. They query the card balance only for the
		// "储值" type and never fetch a car count.
		myEtc.setVisibility(View.GONE);
		personalInfo.setVisibility(View.VISIBLE);
		CardAccountEntity cardAccount = AccountHelper.getCardAccount();
		if("储值".equals(cardAccount.getCardType())){
			accountTypeTV.setText("卡账户未圈存金额：");
			startWebService(2,false);
		}else{
		accountBalanceLl.setVisibility(View.GONE);
		}
		try {
			accountnameTv.setText(cardAccount.getCarNo());
			// The account id is shown as the issuer prefix followed by the card account id.
			accountIdTv.setText(AccountHelper.getIssuerId(cardAccount.getCardAccountId())+cardAccount.getCardAccountId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}else if(loginType==1){
		myEtc.setVisibility(View.GONE);
		accountBalanceLl.setVisibility(View.GONE);
		personalInfo.setVisibility(View.VISIBLE);
		accountnameTv.setText(""+regAccount.getUaUserName());
		accountIdTv.setText("");
	}else{
		// Not logged in: only the login prompt is left visible.
		accountBalanceLl.setVisibility(View.GONE);
		unloginLayout.setVisibility(View.VISIBLE);
		myEtc.setVisibility(View.GONE);
		personalInfo.setVisibility(View.GONE);
	}


}

/**
 * Only a card-account login, type 3, shows the blacklist label; every other type hides it.
 */
private void findBlackListForCardAccount() {
	int loginType = MySharedPreferences.getLoginType();

	if (loginType == 3) {
		BaseWebServiceHelper.getBlackList(1, 5, new BaseWebServiceHelper.GetBlackListCallback() {
			
			@Override
			public void callBack(boolean success, ArrayList<BlackEntity> blackList) {
				if (success) {
					tvBlackStatus.setVisibility(View.VISIBLE);
					// Only the first entry of the returned list is kept.
					mBlackEntity = blackList.get(0);
				} else {
					ToastHelper.showToast(getActivity(), "网络异常", 0);
				}

			}
		});
	} else {
		tvBlackStatus.setVisibility(View.GONE);
	}

}

@Override
public void onClick(View v) {
	// Compares view identities to decide which screen to open.
	if (myEtc == v || etcCount == v) {

		Intent intent = new Intent(context, MyEtcCardActivity.class);
		intent.putExtra("intCardSize", cardNo);
		startActivity(intent);
	} else if (setting == v) {
		Intent intent = new Intent(context, SettingActivity.class);
		startActivity(intent);

	} else if (accountBalance == v) {
		Intent intent = new Intent(context, AccountBalanceActivity.class);
		startActivity(intent);
	} else if (complainAdvice == v) {
		// The complaint screen and the binding screen are opened through UserPremissionCheck
		// rather than directly.
		new UserPremissionCheck(context, CloudService.class, 1).start();
	} else if (personalInfo == v) {

		Intent intent = new Intent(context, PersonalInfoActivity.class);
		intent.putExtra("BlackEntity", mBlackEntity);
		startActivity(intent);

	} else if (functionIntroduce == v) {
		Intent intent = new Intent(context, FunctionIntroduceActivity.class);
		startActivity(intent);
	} else if (accountBind == v) {
		new UserPremissionCheck(context, AccountBindActivity.class, 1).start();
	} else if (LoginBtn == v) {
		startActivity(new Intent(context, LoginActivity.class));
	}
}

@Override
public void onResume() {
	super.onResume();

	Log.i("TAG", "onResume");
	// The blacklist query starts before setMyEtc. Any exception from setMyEtc is caught and
	// printed, which can leave the layout only partly updated.
	findBlackListForCardAccount();
	try {
		setMyEtc();
	} catch (Exception e) {
		e.printStackTrace();
	}

}
/**
 * Set in onDestroy and read by the balance callbacks.
 */
boolean isFinish;
@Override
public void onDestroy() {
	super.onDestroy();
	isFinish = true;
}

/**
 * The largest value with 1, 2, … 10 decimal digits. The last entry is Integer.MAX_VALUE, so the
 * loop in sizeOfInt always finds a match.
 */
final static int[] sizeTable = { 9, 99, 999, 9999, 99999, 999999, 9999999,
	99999999, 999999999, Integer.MAX_VALUE };

// Requires positive x
static int sizeOfInt(int x) {
	// Returns the index of the first bound that is at least x, plus one. For example, 500 fails 9
	// and 99, passes 999 at index 2, and returns 3. Zero and negative values return 1.
	for (int i = 0;; i++)
		if (x <= sizeTable[i])
			return i + 1;
}

/**
 * Kept so stopFlushBalanceAnim only clears the icon after an animation has been started.
 */
Animation operatingAnim;

public void startFlushBalanceAnim() {
	operatingAnim = AnimationUtils.loadAnimation(context,
			R.anim.flushbalance);
	LinearInterpolator lin = new LinearInterpolator();
	// A linear interpolator keeps the refresh animation at a constant speed.
	operatingAnim.setInterpolator(lin);

	flushBalanceIv.startAnimation(operatingAnim);
}

public void stopFlushBalanceAnim() {

	if (operatingAnim != null) {

		flushBalanceIv.clearAnimation();

	}

}
}
