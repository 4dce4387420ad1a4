/*
 * Collects a consultation, suggestion or complaint and posts it as JSON through the "Advice" web
 * method. Area choices come from CityEntity rows stored by LitePal; when none are stored,
 * CityHelper loads them and CaCityHandler delivers the list, and both paths end in setAreas.
 * initCA looks up the user's area, prefills name and phone, sets cityId and calls setAreas again
 * so the area spinner selects the matching entry. Submitting runs checkEt, shows a loading window,
 * waits two seconds and sends, then ComAdviceHandler dismisses the window, reports the outcome and
 * closes the screen on success.
 */
package com.alnero.etc.activity.personalcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.CityEntity;
import com.alnero.etc.utils.CityHelper;
import com.alnero.etc.webservice.BaseWebServiceHelper;
import com.alnero.etc.webservice.BaseWebServiceHelper.GetUserAreaInfoCallback;
import com.alnero.support.utils.FormatChecker;
import com.alnero.support.utils.LoadingWindowMatchUtil;
import com.alnero.support.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class ComplainAdviceActivity extends BaseActivity implements
		OnClickListener {

	ComAdviceHandler caHandler;
	TextView adviceListTv;
	EditText telEt;
	EditText contentEt;
	Button commitBtn;
	EditText nameEt;

	Spinner spType;
	Spinner spAreas;
	Spinner spBusinesss;
	TextView lengthTv;

	/**
	 * Area id sent as complaintArea. It stays 0 until the user-area lookup or the area spinner
	 * sets it.
	 */
	int cityId = 0;
	String[] areas;
	String adviceContent;
	String name;
	String tel;
	/**
	 * Text of the chosen business entry. It is null until the business spinner reports a
	 * selection.
	 */
	String business;
	/**
	 * One-based position in types, set by the type spinner listener and sent as "type".
	 */
	int type;
	String[] types;
	String[] businesss;
	List<CityEntity> datas;
	/**
	 * Spinner position to preselect. It keeps its previous value when cityId matches no row.
	 */
	int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// This call replaces the mode set just above and adds STATE_HIDDEN, so the keyboard starts
		// hidden.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_complain_advice);
		// Order matters: the submitted type is position + 1, so these labels map to 1, 2 and 3.
		// parseType in the list screen reads them back in the same order.
		types = new String[] { "咨询", "建议", "投诉" };
		businesss=new String[]{"办理","通行费","车道通行","其它"}; 
		// init must run first, because the initCA callback writes into nameEt and telEt.
		init();

		datas = DataSupport.findAll(CityEntity.class);
		// With no cached cities, the spinner is filled later, once CaCityHandler receives what ==
		// 1.
		if (datas == null || datas.size() == 0) {
			CityHelper helper = new CityHelper(new CaCityHandler());
			helper.initCitys();
		} else {
			setAreas();
		}

		// The handler is created before any click can reach startWebService, which hands it to the
		// request.
		caHandler = new ComAdviceHandler();
		initCA();
	}

	public void initCA() {
		BaseWebServiceHelper
				.GetUserAreaInfo(new GetUserAreaInfoCallback() {
					@Override
					public void Callback(String areaId, String areaName,
							String contact, String tel) {
						nameEt.setText(contact);
						nameEt.setSelection(nameEt.length());
						telEt.setText(tel);
						// A non-numeric areaId leaves cityId unchanged, so the previous selection
						// stays.
						try {
							cityId = Integer.parseInt(areaId);
						} catch (Exception e) {
						}
						setAreas();
					}
				});
	}

	/**
	 * Names are added in datas order, so spinner position i maps back to datas.get(i). For
	 * example, cityId 5 matching the third row selects position 2. Every call rebuilds the spinner
	 * and its listener.
	 */
	public void setAreas() {
		if (datas.size() > 0) {
			for (int i = 0; i < datas.size(); i++) {
				if (cityId == datas.get(i).getcId()) {
					index = i;
				}
			}
			List<String> ans = new ArrayList<String>();
			for (int j = 0; j < datas.size(); j++) {
				ans.add(datas.get(j).getcName());
			}
			areas = convert(ans);
			spAreas = getSP(R.id.complainadvice_spArea, areas);
			spAreas.setSelection(index);
			spAreas.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The user's pick overrides the area that came from the lookup.
					cityId = datas.get(arg2).getcId();
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}

			});
		}
	}

	public void init() {
		setHeadText("咨询建议");
		enabledBackBtn();
		adviceListTv = (TextView) this.findViewById(R.id.head_rightTv);
		adviceListTv.setTextSize(16);
		adviceListTv.setText("查看列表");
		adviceListTv.setVisibility(View.VISIBLE);
		adviceListTv.setOnClickListener(this);

		lengthTv = (TextView) findView(R.id.complainadvice_editViewlength);
		commitBtn = (Button) findViewById(R.id.complainadvice_commitBtn);
		commitBtn.setOnClickListener(this);
		telEt = (EditText) findViewById(R.id.complainadvice_telEt);
		contentEt = (EditText) findViewById(R.id.complainadvice_editView);
		nameEt = (EditText) findView(R.id.complainadvice_yournameEt);
		spType = getSP(R.id.complainadvice_spType, types);
		spBusinesss=getSP(R.id.complainadvice_spType2, businesss);

		spType.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Position 2 gives type 3.
				type = spType.getSelectedItemPosition() + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spBusinesss.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Reads the label array by spinner position, so the array and the spinner adapter
				// must keep the same order.
				business=businesss[spBusinesss.getSelectedItemPosition()];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		contentEt.addTextChangedListener(new TextWatcher() {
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
				// The counter shows 200 minus the text length. For example, 150 characters shows
				// "50". Any length of 200 or more shows the limit message, because len must be
				// above 0.
				if (contentEt.getText() != null) {
					int len = 200
							- contentEt.getText().toString().length();
					if (len > 0) {
						lengthTv.setText(len + "");

					} else {
						lengthTv.setText("请控制字数在200字以内");
					}
				} else {
					lengthTv.setText("200");
				}
			}
		});
	}

	/**
	 * The values come from fields that checkEt fills, so checkEt must run first. The reply arrives
	 * on caHandler.
	 */
	public void startWebService() {
		JSONObject param = new JSONObject();
		try {
			param.put("userId", AccountHelper.getQueryId());
			param.put("complaintContent", adviceContent);
			param.put("complaintArea", cityId);
			param.put("contactNumber", tel);
			param.put("contact", name);
			param.put("type", type);
			param.put("business", business);
			param.put("userType", MySharedPreferences.getLoginType());
			startWebService(caHandler, "Advice", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (commitBtn == v) {
			KeyBoardCancle();
			// The Handler is created on the UI thread, so the delayed send runs there two seconds
			// after the loading window appears.
			if (checkEt()) {
				LoadingWindowMatchUtil.show(CTX, contentEt, false, "正在提交...");
				Handler handler=new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						startWebService();
					}
				}, 2000);
				
			}
		} else if (adviceListTv == v) {
			skipToNextActivity(ComplainAdviceListActivity.class, false);
		}
	}

	/**
	 * Checks run in order: name present, phone present, phone format, content present. The first
	 * failure focuses its field, shows a toast and returns false. Trimmed values are not used; the
	 * raw text is stored in the fields.
	 */
	public boolean checkEt() {
		name = nameEt.getText().toString();
		tel = telEt.getText().toString();
		adviceContent = contentEt.getText().toString();
		if (this.isNull(name)) {
			keyBoardChange();
			setFocus(nameEt);
			ToastHelper.showToast(CTX.getApplicationContext(),
					"请填写您的姓名", 0);
			return false;
		} else if (this.isNull(tel)) {
			keyBoardChange();
			setFocus(telEt);
			ToastHelper.showToast(CTX.getApplicationContext(),
					"请填写您的联系电话，以便于我们和您联系", 0);
			return false;
		} else if (!FormatChecker.checkPhoneNumber(tel)) {
			keyBoardChange();
			setFocus(telEt);
			ToastHelper.showToast(CTX.getApplicationContext(),
					"电话号码格式有误", 0);
			return false;
		} else if (this.isNull(adviceContent)) {
			keyBoardChange();
			setFocus(contentEt);
			ToastHelper.showToast(CTX.getApplicationContext(),
					"请填写您对我们的建议", 0);
			return false;
		}
		return true;
	}

	/**
	 * what 1 carries the JSON reply and what 2 reports a connection failure. The loading window is
	 * dismissed in both cases when the activity is not finishing.
	 */
	class ComAdviceHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!isFinishing()) {
					LoadingWindowMatchUtil.dismiss();
				}
				JSONObject j = (JSONObject) msg.obj;
				try {
					int res = Integer.parseInt(j.getString("success"));
					// In this reply, success 1 means failure and carries the reason in "msg". Any
					// other number counts as success.
					if (res == 1) {
						String err = j.getString("msg");
						ToastHelper.showToast(CTX.getApplicationContext(),
								"提交失败，" + err, 0);
					} else {
						ToastHelper.showToast(CTX.getApplicationContext(),
								"您的咨询已提交成功，请等待我们的回复", 0);
						finish();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				if (!isFinishing()) {
					ToastHelper.showToast(CTX.getApplicationContext(),
							"连接服务器失败，请检查你的网络是否连接", 0);
					LoadingWindowMatchUtil.dismiss();
				}
				break;
			}
		}
	}

	class CaCityHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 is handled. It replaces datas with the loaded list and rebuilds the
			// area spinner.
			if (msg.what == 1) {
				datas = (List<CityEntity>) msg.obj;
				setAreas();
			}
		}
	}
}
