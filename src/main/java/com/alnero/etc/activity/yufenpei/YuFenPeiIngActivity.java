/*
 * Lets the user type one whole-yuan amount, sends that amount to every card in the list passed in
 * by the intent, and opens the result screen when all replies are in. The account balance loads
 * first by one of two web paths, chosen by login type. A text watcher keeps money and yufenpaiFlag
 * current, and also updates the total label and the adapter. The confirm click checks these values
 * against accountbalance, then sends one transfer request per card. All requests share one
 * callback, which counts the replies and forwards the outcomes once the last one arrives.
 */
package com.alnero.etc.activity.yufenpei;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.activity.recharge.RechargeActivity;
import com.alnero.etc.adapter.yufenpei.YuFenPeiIngAdapter;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.base.BaseWebService;
import com.alnero.etc.tempweb.SimpleWebHelper;
import com.alnero.etc.webbean.CardAccount;
import com.alnero.etc.webbean.CustomerAccount;
import com.alnero.support.utils.ConvertUtil;
import com.alnero.support.utils.ToastHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class YuFenPeiIngActivity extends BaseGestureActivty implements
		View.OnClickListener {

	EditText fenpeiMoney; // 分配金额
	Button czBtn; // 余额不足，充值按钮
	TextView balance; // 账户余额
	TextView totalMoney; // 总金额
	ListView listview; // 列表
	Button yufenpeiBtn; // 确认预分配
	ImageView fenpeiType; // 分配类型

	YuFenPeiIngAdapter adapter;
	private PopupWindow mPopupWindow;
	ArrayList<CardAccount> list;

	int etcCount = 0; // ETC数量
	int money = 0; // 每个分配的金额
	boolean yufenpaiFlag = false; // 是否可以预分配了

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yufenpei_ing, "预分配");
		// Must be created before init(), because init() calls startWebService(), and the
		// login-type-3 path hands bHandler to BaseWebService.
		bHandler = new BalanceHandler();

		init();

		listview = (ListView) findView(R.id.yufenpeiing_listview);
		list = (ArrayList<CardAccount>) getIntent().getSerializableExtra(
				"etcList_yufenpei");

		// etcCount is fixed here to the number of cards. It multiplies money for the total label
		// and for the balance check.
		etcCount = list.size();
		adapter = new YuFenPeiIngAdapter(this, list);
		listview.setAdapter(adapter);

	}

	public void init() {
		// 按钮
		yufenpeiBtn = (Button) findView(R.id.yufenpeiing_Btn);
		yufenpeiBtn.setOnClickListener(this);
		czBtn = (Button) findView(R.id.yufenpeiing_czBtn);
		czBtn.setOnClickListener(this);
		fenpeiType = (ImageView) findView(R.id.head_rightIv);
		fenpeiType.setImageResource(R.drawable.popup_dot);
		fenpeiType.setOnClickListener(this);

		balance = (TextView) findView(R.id.yufenpeiing_accountbalance);

		startWebService();

		// 输入框
		fenpeiMoney = (EditText) findView(R.id.yufenpeiing_fpmoneyEt);
		totalMoney = (TextView) findView(R.id.yufenpeiing_tv);
		// init() runs before the list is read, so etcCount and money are still 0 here and the
		// label starts at 0元.
		totalMoney.setText("本次分配总金额" + money * etcCount + "元");
		fenpeiMoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					if (!isNull(fenpeiMoney.getText().toString())) {
						money = Integer.parseInt(fenpeiMoney.getText()
								.toString());
						yufenpaiFlag = true;
					} else {
						money = 0;
						yufenpaiFlag = false;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					ToastHelper.showToast(CTX, "您的输入有误", Toast.LENGTH_SHORT);
					money = 0;
					totalMoney.setText("本次分配总金额0元");
					adapter.setMoney(0);
					adapter.notifyDataSetChanged();
					yufenpaiFlag = false;
				}

				// Any value that parses enables the button, including "0", which the click handler
				// turns away separately.
				yufenpeiBtn.setEnabled(yufenpaiFlag);

				totalMoney.setText("本次分配总金额" + money * etcCount + "元");
				adapter.setMoney(money);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (yufenpeiBtn == v) { // 确认预分配按钮点击了
			if (!yufenpaiFlag) { // 没有充值需要的金额，不去预分配
				return;
			}

			if (0 == money) {
				ToastHelper.showToast(this, "预分配金额必须大于0", Toast.LENGTH_SHORT);
				return;
			}
			// accountbalance is still "0" until a balance reply arrives, so any positive request
			// is refused before then. Example: 3 cards × 50 = 150 against "120.00" gives the
			// insufficient-balance toast.
			if ((money * etcCount) > Float.parseFloat(accountbalance)) {
				ToastHelper.showToast(this, "账户余额不足", Toast.LENGTH_SHORT);
				return;
			}

			// One callback object serves every request. index counts replies, and results holds
			// one slot per card.
			SimpleWebHelper.CustomerTransferCardCallback callback = new SimpleWebHelper.CustomerTransferCardCallback() {
				int index = 0;

				boolean[] results = new boolean[list.size()];

				@Override
				public void Callback(boolean isSuccess, String message) {
					if(isSuccess) {
						// Each reply is applied to the card at the next index, in the order the
						// replies arrive. On success, money is added to both balance fields of
						// that card.
						list.get(index).setnAccountCardBalance(
								list.get(index).getnAccountCardBalance()
										+ money);
						list.get(index).setnAccountKQCBalance(
								list.get(index).getnAccountKQCBalance()
										+ money);
					}

					// The outcome is stored before index moves on, so the progress text shows how
					// many replies have come back.
					results[index++] = isSuccess;
					setWaitDialogMsg("正在预分配 " + index + "/"
							+ list.size());

					// After the last reply, the per-card outcomes, the money moved and the balance left
					// go in bundle "money_yufenpeiing", and the list goes under "etcList_yufenpeiing".
					// The result screen reads these keys.
					if (index == results.length) {
						cancleWaitDialog();
						// Only successful cards count toward the total moved. Example: 3 cards at
						// 50 each, 2 succeed, balance 200.00 gives "100" moved and 100 left.
						int done = 0;
						for (boolean ok : results) {
							done += ok ? 1 : 0;
						}
						Bundle bundle = new Bundle();
						bundle.putBooleanArray("iss", results);
						bundle.putString("fenpeimoney_yufenpeiing", String.valueOf(money * done));
						bundle.putString("accountmoney_yufenpeiing", ConvertUtil.toMoney(Float.parseFloat(accountbalance) - money * done));
						YuFenPeiIngActivity.this.setResult(1);
						skipToNextActivityExtra(YuFenPeiResultActivity.class,
								true, "money_yufenpeiing", bundle,
								"etcList_yufenpeiing", list);
					}
				}
			};

			// The wait dialog opens before any request goes out. It stays until the last reply
			// closes it.
			showWaitDialog("正在预分配 0/" + list.size());
			for (int i = 0; i < list.size(); i++) {
				String carId = list.get(i).getStrCardId();
				// The amount is scaled by 100, so 50 is sent as 5000.
				int amt = money*100;
				// Both of these values are sent as 0 for every card.
				int balanceType = 0;
				int quancunId = 0;
				SimpleWebHelper.callCustomerTransferCard(carId, list.get(i).getsIssuer(), amt, balanceType, quancunId, list.get(i).getStrVehicleCode(), callback, false);

			}
		} else if (fenpeiType == v) { // 分配类型点击了
			// A second tap on the icon closes the open popup instead of building a new one.
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				return;
			}
			// A new popup is built each time it opens.
			initPopuptWindow();
			// 那个控件底下弹出来就传哪个空间
			mPopupWindow.showAsDropDown(fenpeiType, -70, 15);
		} else if (czBtn == v) { // 充值点击了
			// Result code 1 is set before leaving for the recharge screen.
			setResult(1);
			skipToNextActivity(RechargeActivity.class, true);
		}

	}

	// 显示popup
	private void initPopuptWindow() {
		// 加载popup布局
		LayoutInflater lInflate = LayoutInflater.from(this);
		View popupView = lInflate.inflate(R.layout.popup_yufenpeitype, null);

		// 获取popup里面的控件
		TextView averageTv = (TextView) popupView
				.findViewById(R.id.popup_yufenpeitype_averageTv);
		TextView notAverageTv = (TextView) popupView
				.findViewById(R.id.popup_yufenpeitype_notaverageTv);

		// 创建PopupWindow
		mPopupWindow = new PopupWindow(popupView, 160, 160);

		// 设置背景
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popup_border));

		// Both options only show a toast. They do not change money or how the amount is split.
		averageTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastHelper.showToast(CTX, "平均分配", Toast.LENGTH_SHORT);
			}
		});

		notAverageTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastHelper.showToast(CTX, "非平均分配", Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets result code 1 with the incoming intent as its data.
		setResult(1, getIntent());
	}

	/**
	 * The balance is kept as text. The confirm click parses it as a float.
	 */
	String accountbalance = "0";
	CustomerAccount mCustomerAccount;

	// /////////////////////////////////////////////////////////////////////////
	// ////// 网络连接加载账户余额 ////////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////
	public void startWebService() {
		JSONObject jsonObj = new JSONObject();

		try {
			int idType = MySharedPreferences.getLoginType();

			jsonObj.put("accountId", AccountHelper.getQueryId());
			if (idType == 2) {
				SimpleWebHelper
						.callQueryCustomerAccount(new SimpleWebHelper.QueryCustomerAccountCallback() {

							@Override
							public void Callback(
									CustomerAccount customerAccount,
									String message) {
								if (customerAccount != null) {
									mCustomerAccount = customerAccount;
									accountbalance = ConvertUtil.toMoney(mCustomerAccount.getnAccountBalance());
									balance.setText(accountbalance);
								} else {
									ToastHelper.showToast(getApplication(),
											message, Toast.LENGTH_SHORT);
								}
							}
						});

			} else if (idType == 3) {

				jsonObj.put("cardType", "2");
				BaseWebService ws = new BaseWebService(jsonObj, bHandler,
						"FindAccountBalance");
				ws.execute();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	BalanceHandler bHandler;

	class BalanceHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Only messages with what == 1 are read. A "success" value of 0 means the data holds
			// availableMoney.
			if (msg.what == 1) {
				JSONObject jsonObj = (JSONObject) msg.obj;
				try {
					int success = Integer.parseInt(jsonObj.getString("success"));
					if (success == 0) {
						JSONObject dJson = jsonObj.getJSONObject("data");
						// String.valueOf is used here instead of toMoney, so 120.5 shows as
						// "120.5". Parse failures are only logged, and the old balance stays.
						accountbalance = String.valueOf(dJson.getDouble("availableMoney"));
						balance.setText(accountbalance);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
