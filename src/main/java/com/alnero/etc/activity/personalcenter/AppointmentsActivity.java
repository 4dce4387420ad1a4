/*
 * Loads one appointment by the id passed in the intent and fills a detail page with it. query
 * sends the id to the OrderFindByOrderId service, and AppointmentsHandler receives the outcome:
 * what 1 carries the JSON reply, and what 2 reports a connection failure and closes the page. A
 * successful reply picks enterprise or personal labels, then turns each CarMessage entry into a
 * CarInfo that is drawn by addCarInfoView and kept in cars. The handler must exist, and init must
 * run, before query, because both are used there.
 */
package com.alnero.etc.activity.personalcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnero.etc.R;
import com.alnero.etc.activity.yuyuehandler.TipsActivity;
import com.alnero.etc.activity.yuyuehandler.YuyueHandlerActivity;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.CarInfo;
import com.alnero.support.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentsActivity extends BaseActivity implements
		OnClickListener {

	Button appointmentBtn;
	TextView yyCommitTime, yyMobile, yyName, yyCerNo, yyAddress, yyBanliwd,yyxzTv, yyID,
			yyContactPeople;
	LinearLayout layout;
	RelativeLayout loadLayout;

	AppointmentsHandler aHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointments);
		// The no-argument constructor binds the handler to the current thread's Looper, here the
		// main one, so handleMessage may update views.
		aHandler = new AppointmentsHandler();
		init();
		query();
	}

	public void query() {
		if (isNetworkConnected()) {
			JSONObject jo = new JSONObject();
			try {
				// A missing appointmentId extra yields null, and JSONObject.put with a null value
				// removes the key instead of storing it.
				jo.put("orderId", getIntent().getStringExtra("appointmentId"));
				startWebService(aHandler, "OrderFindByOrderId", jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Offline, the loading overlay is hidden and a toast shown, but no request is sent and
			// the activity stays open.
			loadLayout.setVisibility(View.GONE);
			ToastHelper.showToast(CTX.getApplicationContext(), "网络连接错误",
					Toast.LENGTH_SHORT);
		}
	}

	public void init() {
		setHeadText("我的预约");
		enabledBackBtn();

		layout = (LinearLayout) findView(R.id.appointments_textsLayout);
		loadLayout = (RelativeLayout) findView(R.id.appointments_loadLayout);

		yyID = (TextView) findView(R.id.appointments_id);
		yyCommitTime = (TextView) findView(R.id.appointments_commitTime);
		yyMobile = (TextView) findView(R.id.appointments_mobile);
		yyName = (TextView) findView(R.id.appointments_name);
		yyCerNo = (TextView) findView(R.id.appointments_cerNo);
		yyAddress = (TextView) findView(R.id.appointments_address);
		yyBanliwd = (TextView) findView(R.id.appointments_banliwd);
		yyContactPeople = (TextView) findView(R.id.appointments_contactPeople);
		appointmentBtn = (Button) findView(R.id.appointments_Btn);
		appointmentBtn.setOnClickListener(this);
		yyxzTv=(TextView)findView(R.id.appointments_yyxzTv);
		yyxzTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (appointmentBtn == v) {
			skipToNextActivity(YuyueHandlerActivity.class, true);
		}else if(yyxzTv==v){
			skipToNextActivity(TipsActivity.class, false);
		}
	}

	class AppointmentsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadLayout.setVisibility(View.GONE);
				JSONObject jo = (JSONObject) msg.obj;
				try {
					// success is a string that must parse as an integer. 0 takes the success path,
					// any other number toasts 查询失败 and closes the page, and non-numeric text
					// throws NumberFormatException.
					if (Integer.parseInt(jo.getString("success")) == 0) {
						layout.setVisibility(View.VISIBLE);
						appointmentBtn.setVisibility(View.VISIBLE);
						cars = new ArrayList<CarInfo>();
						JSONObject jorder = jo.getJSONObject("data");
						// Enterprise orders get longer, space-padded labels and show the
						// contact-person row; every other order type hides that row.
						if ("企业".equals(jorder.getString("OrderType"))) {
							yyMobile.setText("联　系　电　话："
									+ jorder.getString("ThePhone"));
							yyName.setText("单　位　名　称："
									+ jorder.getString("OrderName"));
							yyCerNo.setText("组织机构代码证："
									+ jorder.getString("CertificateNo"));
							yyAddress.setText("公　司　地　址："
									+ jorder.getString("OrderAddress"));
							yyContactPeople.setVisibility(View.VISIBLE);
							yyContactPeople.setText("经　    办　    人："
									+ jorder.getString("ContactPeople"));
							yyID.setText("预　约　编　号："
									+ jorder.getString("OrderId"));
							yyCommitTime.setText("提　交　时　间："
									+ dateChange(jorder.getString("OrderTime")));
							yyBanliwd.setText("办　理　网　点："
									+ jorder.getString("BranchName"));
						} else {
							yyMobile.setText("手机号码："
									+ jorder.getString("ThePhone"));
							yyName.setText("姓　　名："
									+ jorder.getString("OrderName"));
							yyCerNo.setText("身  份  证："
									+ jorder.getString("CertificateNo"));
							yyAddress.setText("联系地址："
									+ jorder.getString("OrderAddress"));
							yyContactPeople.setVisibility(View.GONE);
							yyID.setText("预约编号："+jorder.getString("OrderId"));
							yyCommitTime.setText("提交时间："
									+ dateChange(jorder.getString("OrderTime")));
							yyBanliwd.setText("办理网点："+jorder.getString("BranchName"));
						}
						// A missing CarMessage array throws JSONException after the text fields
						// are already filled, so the page can show with no vehicles.
						JSONArray jsonCars = jorder.getJSONArray("CarMessage");
						for (int i = 0; i < jsonCars.length(); i++) {
							JSONObject carList = jsonCars.getJSONObject(i);
							CarInfo item = new CarInfo();
							item.setCarNo(carList.getString("carNo"));
							item.setCarColor(carList.getInt("carColor"));
							item.setIdentificationCode(carList
									.getString("identificationCode"));
							item.setSeatSum(carList.getInt("seatSum"));
							// cardType arrives as a string and is trimmed before parsing, so " 1 "
							// becomes 1.
							item.setCardType(Integer.parseInt(carList.getString("cardType").trim()));
							item.setCarType(carList.getInt("carType"));
							// A parse error on a later car leaves the earlier cars both drawn and
							// in cars, and skips the rest.
							addCarInfoView(item);
							cars.add(item);
						}
					} else {
						ToastHelper.showToast(CTX.getApplicationContext(),
								"查询失败", Toast.LENGTH_SHORT);
						finish();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Unlike the offline case in query, a failed connection closes the page.
			case 2:
				loadLayout.setVisibility(View.GONE);
				ToastHelper.showToast(CTX.getApplicationContext(), "连接服务器失败",
						Toast.LENGTH_SHORT);
				finish();
				break;
			}
		}
	}

	List<CarInfo> cars;

	public void addCarInfoView(CarInfo item) {
		// The container is looked up on every call, and each car row is appended in reply order.
		LinearLayout carLayout = (LinearLayout) findView(R.id.appointments_carLayout);
		LinearLayout carView = (LinearLayout) LayoutInflater.from(CTX)
				.inflate(R.layout.lvitem_appointmentcars, null);
		TextView tv1 = (TextView) carView
				.findViewById(R.id.appointments_plateNumble);
		TextView tv2 = (TextView) carView
				.findViewById(R.id.appointments_plateColor);
		TextView tv3 = (TextView) carView
				.findViewById(R.id.appointments_carType);
		TextView tv4 = (TextView) carView
				.findViewById(R.id.appointments_seatCount);
		TextView tv5 = (TextView) carView
				.findViewById(R.id.appointments_cardType);
		tv1.setText("车 牌  号 码：" + item.getCarNo());
		tv2.setText("车 牌  颜 色：" + getCarColor(item.getCarColor()));
		tv3.setText("车辆识别码：" + item.getIdentificationCode());
		// Card type 1 reads 记账卡; any other value, including 0, reads 储值卡.
		tv5.setText("通行卡类型："+ ((item.getCardType()) == 1 ? "记账" : "储值") +"卡");
		// seatSum is shown as seats for type 0 or tonnes for type 1; seatSum 5 with type 0 gives
		// 5座. Other types leave the row's text as inflated.
		if (item.getCarType() == 0) {
			tv4.setText("车型座位数：" + item.getSeatSum() + "座");
		} else if (item.getCarType() == 1) {
			tv4.setText("车 辆  载 重：" + item.getSeatSum() + "吨");
		}
		// -2 is ViewGroup.LayoutParams.WRAP_CONTENT, used here for both width and height.
		carLayout.addView(carView, new LayoutParams(-2, -2));

	}
}
