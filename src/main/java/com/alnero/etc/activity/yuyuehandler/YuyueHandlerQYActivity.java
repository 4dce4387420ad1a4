/*
 * Collects a company reservation (unit name, organization code, contact person, phone, address), a
 * list of cars and a branch, and posts it as JSON to the "OrderRecord" service through
 * WebServiceHelper. initOrder fills the form from a draft kept in MySharedPreferences, and onStop
 * stores the draft again via cacheData. Car add/edit/delete and branch choice open child
 * activities for results (request codes 1, 2, 3). onActivityResult keeps order.getCars() and the
 * rows in llContainer matching. After a successful submit the caches are cleared and order is
 * nulled, so nothing is re-saved on stop.
 */
package com.alnero.etc.activity.yuyuehandler;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alnero.etc.AccountHelper;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.activity.banliwd.BanliWdActivity;
import com.alnero.etc.activity.personalcenter.LoginActivity;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.entity.Branch;
import com.alnero.etc.entity.CarInfo;
import com.alnero.etc.entity.YuyueOrder;
import com.alnero.etc.webservice.JsonResultBean;
import com.alnero.etc.webservice.WebServiceHelper;
import com.alnero.support.utils.ConvertUtil;
import com.alnero.support.utils.FormatChecker;
import com.alnero.support.utils.LoadingWindowMatchUtil;
import com.alnero.support.utils.ToastHelper;
import com.alnero.support.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * 类描述：企业预约
 */
public class YuyueHandlerQYActivity extends BaseGestureActivty {

	/**
	 * Single model behind the form; its car list mirrors the rows in llContainer, and it is null
	 * only after a successful submit.
	 */
	YuyueOrder order;
	
	ClearEditText etName;
	ClearEditText etIdcard;
	ClearEditText etThePhone;
	ClearEditText etAddress;
	ClearEditText etContactPeople;
	
	LinearLayout qyLayout;
	
	ViewGroup llContainer;
	
	TextView tvBranch;
	
	private Branch mBranch;
	
	Gson gson = new Gson();
	
	private SharedPreferences sp ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_yuyue_handler_qy,
				getString(R.string.main_yuyue));
		initViews();
	}
	
	private void initViews()
	{
		llContainer=(ViewGroup) findViewById(R.id.llContainer);
		etName=(ClearEditText) findViewById(R.id.etName);
		etIdcard=(ClearEditText) findViewById(R.id.etIdcard);
		etAddress=(ClearEditText) findViewById(R.id.etAddress);
		etContactPeople=(ClearEditText) findViewById(R.id.etContactPeople);
		etThePhone=(ClearEditText) findViewById(R.id.etThePhone);
		tvBranch=(TextView) findViewById(R.id.tvBranch);
		qyLayout = (LinearLayout)findView(R.id.yuyue_qiye);
		
		sp = MySharedPreferences.getSp();
		
		// Must follow the view lookups, since initOrder writes cached text into those fields.
		initOrder();
	}
	
	private void initOrder()
	{
		String cache=MySharedPreferences.getYuyueHanlderCacheQY();
		String cacheBranch = MySharedPreferences.getYuyueBranchQY();
		
		// No draft (null or empty string) means a new empty order.
		if(cache!=null&&cache.length()>0){
			order=gson.fromJson(cache, YuyueOrder.class);
			// Drafts without a car list get an empty one so size(), add and remove never see null.
			if(order.getCars()==null)
			{
				order.setCars(new ArrayList<CarInfo>());
			}
			
			etName.setText(order.getOrderName());
			etIdcard.setText(order.getCertificateNo());
			etThePhone.setText(order.getThePhone());
			etAddress.setText(order.getOrderAddress());
			etContactPeople.setText(order.getContactPeople());
			
			Runnable addCarsTask=new Runnable() {
				@Override
				public void run() {
					for(CarInfo car:order.getCars())
					{
						addCar(car);
					}
				}
			};
			// The cached cars' rows are added by a task posted 100 ms later on the main thread,
			// not inline.
			new Handler().postDelayed(addCarsTask, 100);
			
			// A null mBranch is cached by Gson as "null", which parses back to null and leads to
			// branch id 0.
			if(cacheBranch != null && cacheBranch.length()  > 0) {
				mBranch = gson.fromJson(cacheBranch, Branch.class);
				if(mBranch != null) {
					tvBranch.setText(mBranch.getbName());
					order.setBranchId(mBranch.getbId());
				} else { 
					order.setBranchId(0);
				}
			} else { 
				order.setBranchId(0);
			}
			
		} else{
			order=new YuyueOrder();
		}
		
		// Login type, user id and order type 2 (company) are set on every start, replacing cached
		// values. Any exception here redirects to LoginActivity.
		try {
			int looginType = MySharedPreferences.getLoginType();
			order.setUserIDType(looginType);
			order.setUserId(AccountHelper.getQueryId());
			order.setOrderType(2);
		} catch (Exception e) {
			skipToNextActivity(LoginActivity.class, true);
		}
		
	}
	
	/**
	 * Adds the row at childCount-2, above the last two children; with 4 children it goes to index
	 * 2. The CarInfo tag on llCar lets clicks and results find it.
	 */
	private void addCar(CarInfo car) {
		View v=getLayoutInflater().inflate(R.layout.item_car_info, null);
		((TextView)v.findViewById(R.id.tvCarName)).setText("车辆：" + car.getCarNo());
		v.findViewById(R.id.llCar).setTag(car);
		llContainer.addView(v, llContainer.getChildCount()-2);
	}
	
	public void onClick(View v) {
		switch (v.getId())
		{
			// Requires name, a non-empty organization code (no format check, unlike the personal
			// form), contact person, valid phone, address and at least one car, in that order; the
			// first failure shows a toast and returns.
			case R.id.btn:
				if(etName.getText().toString().length()==0)
				{
					ToastHelper.showToast(this, "请输入单位名称", Toast.LENGTH_SHORT);
					return;
				}
				if(etIdcard.getText().toString().length()==0)
				{
					ToastHelper.showToast(this, "请输入组织机构代码证", Toast.LENGTH_SHORT);
					return;
				}
				if(etContactPeople.getText().toString().length()==0)
				{
					ToastHelper.showToast(this, "请输入经办人", Toast.LENGTH_SHORT);
					return;
				}
				if(!FormatChecker.checkPhoneNumber(etThePhone.getText().toString()))
				{
					ToastHelper.showToast(this, "电话号码格式有误", Toast.LENGTH_SHORT);
					return;
				}
				if(etAddress.getText().toString().length()==0)
				{
					ToastHelper.showToast(this, "请输入公司地址", Toast.LENGTH_SHORT);
					return;
				}
				if(order.getCars().size()==0)
				{
					toast("最少需要一辆车辆");
					return;
				}
				setOrderValues();
				LoadingWindowMatchUtil.show(CTX, qyLayout, false, "正在提交...");
				new WebServiceHelper (gson.toJson(order), new Handler()
				{
					@Override
					public void handleMessage(Message msg) 
					{
						super.handleMessage(msg);
						// what 1 carries the parsed JsonResultBean (possibly null) and what 2 a
						// network failure; both close the loading window.
						if(msg.what==1)
						{
							LoadingWindowMatchUtil.dismiss();
							if(msg.obj==null)
							{
								ToastHelper.showToast(YuyueHandlerQYActivity.this, "结果出现异常", Toast.LENGTH_SHORT);
								return;
							}
							JsonResultBean result=(JsonResultBean) msg.obj;
							// Success code 0: opens the result screen with order, result and
							// branch, clears both caches and nulls order before finish(), so the
							// resulting onStop skips caching.
							if(result.success==0)
							{
								Intent i=new Intent(YuyueHandlerQYActivity.this, YuyueHandlerResultActivity.class);
								i.putExtra("bean", order);
								i.putExtra("result", result);
								i.putExtra("branch", mBranch);
								startActivity(i);
								MySharedPreferences.setYuyueHanlderCacheQY(null);
								MySharedPreferences.setYuyueBranchQY(null);
								order = null;
								finish();
							}else
							{
								ToastHelper.showToast(YuyueHandlerQYActivity.this, ""+result.msg, Toast.LENGTH_LONG);
							}
						}else if(msg.what==2){
							LoadingWindowMatchUtil.dismiss();
							ToastHelper.showToast(YuyueHandlerQYActivity.this, "访问网络出现异常，请重试", Toast.LENGTH_LONG);
						}
					}
				}, "OrderRecord").execute();
				break;
			case R.id.llAddCar:
				Intent i=new Intent(this, AddCarActivity.class);
				i.putExtra("cars", order.getCars());
				startActivityForResult(i, 1);
				break;
			// Keeps the tapped row in editVg for the request-2 result.
			case R.id.llCar:
				CarInfo car=(CarInfo) v.getTag();
				i=new Intent(this, AddCarActivity.class);
				i.putExtra("cars", order.getCars());
				i.putExtra("bean", car);
				editVg=(ViewGroup) v;
				startActivityForResult(i, 2);
				break;
			case R.id.llBranch:
				i=new Intent(this, BanliWdActivity.class);
				i.putExtra("type", 1);
				startActivityForResult(i, 3);
				break;
		}
	}
	
	/**
	 * Row under edit; set by the llCar click, read when request 2 returns.
	 */
	private ViewGroup editVg;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==1){
			if(resultCode==1)
			{
				final CarInfo car=(CarInfo) data.getSerializableExtra("bean");
				order.getCars().add(car);
				final Handler h = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						addCar(car);
					}
				};
				h.postDelayed(runnable, 100);
			}
		}else if(requestCode==2)
		{
			// Edit: the old car is removed by equals and the new one appended, so [A, B] becomes
			// [B, A'] while the row keeps its place and gets the new tag and text.
			if(resultCode==1)
			{
				CarInfo old=(CarInfo) editVg.getTag();
				order.getCars().remove(old);
				final CarInfo newCar=(CarInfo) data.getSerializableExtra("bean");
				order.getCars().add(newCar);
				editVg.setTag(newCar);
				((TextView)editVg.findViewById(R.id.tvCarName)).setText("车辆：" + newCar.getCarNo());
			}else if(resultCode==2)
			{
				CarInfo old=(CarInfo) editVg.getTag();
				order.getCars().remove(old);
				editVg.setTag(null);
				final Handler h = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						llContainer.removeView((ViewGroup) editVg.getParent());
					}
				};
				h.postDelayed(runnable, 100);
			}
		} 
		else if(requestCode == 3) 
		{ 
			// A null intent means no branch was picked, so the current one stays.
			if(data != null) { 
				Branch branch=(Branch) data.getSerializableExtra("branch");
				if(branch != null) { 
					this.mBranch = branch;
					tvBranch.setText(branch.getbName());
					order.setBranchId(branch.getbId());
				}
			} 
		}
	}
	
	/**
	 * Also stamps the current time, so both submit and each stop refresh the order time.
	 */
	private void setOrderValues() {
		order.setOrderName(etName.getText().toString());
		order.setOrderTime(ConvertUtil.Date2String(new Date()));
		order.setThePhone(etThePhone.getText().toString());
		order.setOrderAddress(etAddress.getText().toString());
		order.setContactPeople(etContactPeople.getText().toString());
		order.setCertificateNo(etIdcard.getText().toString());
	}
	
	/**
	 * Fires on every stop, including when a child activity opens, saving the draft each time.
	 */
	@Override
	protected void onStop() 
	{
		super.onStop();
		cacheData();
		LoadingWindowMatchUtil.dismiss();
	}
	
	private void cacheData() {
		// Only a successful submit nulls order; returning here keeps the just-cleared caches
		// empty.
		if(order==null)
		{
			return;
		}
		setOrderValues();
		MySharedPreferences.setYuyueHanlderCacheQY(gson.toJson(order));
		MySharedPreferences.setYuyueBranchQY(gson.toJson(mBranch));
	}
}
