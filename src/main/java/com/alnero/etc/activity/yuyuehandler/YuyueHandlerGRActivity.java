/*
 * Collects a personal reservation (name, ID number, phone, address), a list of cars and a chosen
 * branch, and posts the order as JSON to the "OrderRecord" service through WebServiceHelper.
 * initOrder restores a draft saved in MySharedPreferences, and onStop saves the draft again
 * through cacheData, so the form survives leaving the screen. Adding, editing and deleting cars
 * and picking a branch each open a child activity for a result (request codes 1, 2 and 3).
 * onActivityResult then updates both order.getCars() and the car rows in llContainer. A successful
 * submit clears both caches and nulls order, so the following onStop stores nothing.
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
 * 类描述：个人预约
 */
public class YuyueHandlerGRActivity extends BaseGestureActivty {

	/**
	 * The working model for the whole form; its car list must stay in step with the car rows shown
	 * in llContainer, and it becomes null only after a successful submit.
	 */
	YuyueOrder order;
	
	ClearEditText etName;
	ClearEditText etIdcard;
	ClearEditText etThePhone;
	ClearEditText etAddress;
	
	LinearLayout grLayout;
	
	ViewGroup llContainer;
	
	TextView tvBranch;
	
	Branch mBranch;
	Gson gson=new Gson();
	private SharedPreferences sp;

	/**
	 * Runs whenever the screen stops, including when a child activity opens, so the draft is saved
	 * before every such switch.
	 */
	@Override
	protected void onStop() 
	{
		super.onStop();
		cacheData();
		LoadingWindowMatchUtil.dismiss();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_yuyue_handler_gr, getString(R.string.main_yuyue));
		initViews();
	}
	
	private void initViews()
	{
		llContainer=(ViewGroup) findViewById(R.id.llContainer);
		etName=(ClearEditText) findViewById(R.id.etName);
		etIdcard=(ClearEditText) findViewById(R.id.etIdcard);
		etAddress=(ClearEditText) findViewById(R.id.etAddress);
		etThePhone=(ClearEditText) findViewById(R.id.etThePhone);
		tvBranch=(TextView) findViewById(R.id.tvBranch);
		grLayout = (LinearLayout)findView(R.id.yuyue_geren);
		
		sp = MySharedPreferences.getSp();
		
		// initOrder writes cached values into the fields, so it must run after they are looked up.
		initOrder();
	}
	
	private void initOrder()
	{
		String cache=MySharedPreferences.getYuyueHanlderCacheGR();
		String cacheBranch = MySharedPreferences.getYuyueBranchGR();
		
		// 首先如果有缓存，就读取缓存
		if(cache!=null&&cache.length()>0){
			order=gson.fromJson(cache, YuyueOrder.class);
			// A cached draft may carry no car list; an empty list keeps the later size(), add and
			// remove calls from failing.
			if(order.getCars()==null)
			{
				order.setCars(new ArrayList<CarInfo>());
			}
			
			etName.setText(order.getOrderName());
			etIdcard.setText(order.getCertificateNo());
			etThePhone.setText(order.getThePhone());
			etAddress.setText(order.getOrderAddress());
			
			Runnable addCarsTask=new Runnable() {
				@Override
				public void run() {
					for(CarInfo car:order.getCars())
					{
						addCar(car);
					}
				}
			};
			// Rows for the cached cars are posted to the main-thread queue with a 100 ms delay
			// instead of being added inline.
			new Handler().postDelayed(addCarsTask, 100);
			
			// cacheData writes mBranch even when it is null, which Gson stores as "null"; parsing
			// that gives null, so the branch id falls back to 0.
			if(cacheBranch != null && cacheBranch.length() > 0) {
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
			// 如果没有缓存，就新建一个
			order=new YuyueOrder();
		}
		
		// Login data is set on every start and overrides any cached values; 1 marks the personal
		// order type. An exception here sends the user to LoginActivity.
		try {
			int loginType = MySharedPreferences.getLoginType();
			order.setUserIDType(loginType);
			order.setUserId(AccountHelper.getQueryId());
			order.setOrderType(1);
		} catch (Exception e) {
			skipToNextActivity(LoginActivity.class, true);
		}
		
	}
	
	/**
	 * Inserts at childCount-2, so the new row lands just above the last two children; with 5
	 * children it goes to index 3. The CarInfo is tagged on llCar so click and result handling can
	 * read it back.
	 */
	private void addCar(CarInfo car) {
		View v=getLayoutInflater().inflate(R.layout.item_car_info, null);
		((TextView)v.findViewById(R.id.tvCarName)).setText("车辆：" + car.getCarNo());
		v.findViewById(R.id.llCar).setTag(car);
		llContainer.addView(v, llContainer.getChildCount()-2);
	}
	
	/**
	 * Called before submit and before caching, so the stored order time is the moment of the last
	 * submit or stop, not of the first entry.
	 */
	private void setOrderValues() {
		order.setOrderName(etName.getText().toString());
		order.setOrderTime(ConvertUtil.Date2String(new Date()));
		order.setThePhone(etThePhone.getText().toString());
		order.setOrderAddress(etAddress.getText().toString());
		order.setCertificateNo(etIdcard.getText().toString());
	}
	
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			// Checks name, ID format, address, phone format and at least one car, in that order;
			// the first failure shows a toast and stops the submit.
			case R.id.btn:
				if(etName.getText().toString().length()==0)
				{
					ToastHelper.showToast(this, "请输入用户姓名", Toast.LENGTH_SHORT);
					return;
				}
				if(!FormatChecker.checkIDCard(etIdcard.getText().toString()))
				{
					ToastHelper.showToast(this, "身份证号格式有误", Toast.LENGTH_SHORT);
					return;
				}
				if(etAddress.getText().toString().length()==0)
				{
					ToastHelper.showToast(this, "请输入联系地址", Toast.LENGTH_SHORT);
					return;
				}
				if(!FormatChecker.checkPhoneNumber(etThePhone.getText().toString()))
				{
					ToastHelper.showToast(this, "电话号码格式有误", Toast.LENGTH_SHORT);
					return;
				}
				if(order.getCars().size()==0)
				{
					toast("最少需要一辆车辆");
					return;
				}
				setOrderValues();
				LoadingWindowMatchUtil.show(CTX, grLayout, false, "正在提交...");
				new WebServiceHelper (gson.toJson(order), new Handler()
				{
					@Override
					public void handleMessage(Message msg) 
					{
						super.handleMessage(msg);
						System.out.println(""+msg.obj);
						setBackKeyEnable(true);
						// what 1 carries a JsonResultBean (or null), what 2 signals a network
						// error; either way the loading window is closed.
						if(msg.what==1)
						{
							LoadingWindowMatchUtil.dismiss();
							if(msg.obj==null)
							{
								ToastHelper.showToast(YuyueHandlerGRActivity.this, "结果出现异常", Toast.LENGTH_SHORT);
								return;
							}
							JsonResultBean result=(JsonResultBean) msg.obj;
							// A success code of 0 opens the result screen with the order, result
							// and branch. It then clears both caches and nulls order, so the
							// onStop triggered by finish() saves nothing.
							if(result.success==0)
							{
								Intent i=new Intent(YuyueHandlerGRActivity.this, YuyueHandlerResultActivity.class);
								i.putExtra("bean", order);
								i.putExtra("result", result);
								i.putExtra("branch", mBranch);
								startActivity(i);
								MySharedPreferences.setYuyueHanlderCacheGR(null);
								MySharedPreferences.setYuyueBranchGR(null);
								order = null;
								finish();
							}else
							{
								ToastHelper.showToast(YuyueHandlerGRActivity.this, ""+result.msg, Toast.LENGTH_LONG);
							}
						}else if(msg.what==2){
							LoadingWindowMatchUtil.dismiss();
							ToastHelper.showToast(YuyueHandlerGRActivity.this, "访问网络出现异常，请重试", Toast.LENGTH_LONG);
						}
					}
				}, "OrderRecord").execute();
				break;
			case R.id.llAddCar:
				Intent i=new Intent(CTX, AddCarActivity.class);
				i.putExtra("cars", order.getCars());
				startActivityForResult(i, 1);
				break;
			// Remembers the tapped row in editVg so the request-2 result can update or remove it.
			case R.id.llCar:
				CarInfo car=(CarInfo) v.getTag();
				i=new Intent(this, AddCarActivity.class);
				i.putExtra("cars", order.getCars());
				i.putExtra("bean", car);
				editVg=(ViewGroup) v;
				startActivityForResult(i, 2);
				break;
			case R.id.llSelCoords:
				i=new Intent(this, BanliWdActivity.class);
				i.putExtra("type", 1);
				startActivityForResult(i, 3);
				break;
		}
	}
	
	/**
	 * The car row being edited; set only by the llCar click and read only by the request-2 result.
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
			// Edit result: List.remove drops the old car by equals and the new one is appended, so
			// list order can change while the row stays put; editing A in [A, B] gives [B, A'].
			if(resultCode==1)
			{
				CarInfo old=(CarInfo) editVg.getTag();
				order.getCars().remove(old);
				CarInfo newCar=(CarInfo) data.getSerializableExtra("bean");
				order.getCars().add(newCar);
				editVg.setTag(newCar);
				((TextView)editVg.findViewById(R.id.tvCarName)).setText("车辆：" + newCar.getCarNo());
			}else if(resultCode==2)
			{
				// Delete result: the car leaves the list at once, while editVg's parent is removed
				// from llContainer 100 ms later.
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
			// Null data means the branch picker returned nothing, so the current branch is kept.
			if(data == null) { 
				return ;
			} 
			
			Branch branch=(Branch) data.getSerializableExtra("branch");
			if(branch != null) { 
				mBranch = branch;
				tvBranch.setText(branch.getbName());
				order.setBranchId(branch.getbId());
			}
		}
	}
	
	private void cacheData() {
		// order is null only after a successful submit; skipping here keeps the cleared caches
		// empty.
		if(order==null)
		{
			return;
		}
		setOrderValues();
		MySharedPreferences.setYuyueHanlderCacheGR(gson.toJson(order));
		MySharedPreferences.setYuyueBranchGR(gson.toJson(mBranch));
	}
}
