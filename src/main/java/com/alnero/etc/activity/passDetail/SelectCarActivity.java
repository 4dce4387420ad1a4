/*
 * Lets the user pick one ETC card and vehicle, or all of them, and returns the choice as an
 * activity result with code 768. On create it reads the login card type and query account and
 * sends an AccountAllETC request whose reply arrives on mHandler. That reply is parsed into mList,
 * and only then are the adapter and item click handler built. A header "搜索" toggle shows a
 * SearchView whose text filters the adapter once it exists. The caller tells the two kinds of
 * result apart by the boolean "isAll" extra.
 */
package com.alnero.etc.activity.passDetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.adapter.SelectCarAdapter;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.entity.EtcEntity;
import com.alnero.etc.tempweb.SimpleWebHelper;
import com.alnero.etc.webbean.CardAccount;
import com.alnero.support.utils.ConvertUtil;
import com.alnero.support.utils.ShowLoadWindowUtil;
import com.alnero.support.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCarActivity extends BaseGestureActivty implements View.OnClickListener
{
	
	private ImageView ivBack;
	private TextView tvTitle;
	private RelativeLayout rlAllCar;
	private Context mContext;
	private ListView lvMain;
	private Handler mHandler;
	private SelectCarAdapter mAdapter;
	/**
	 * Shared backing list: jsonParse appends to it, the adapter is built on it and item clicks
	 * index into it by position. Nothing in this class clears it.
	 */
	private ArrayList<EtcEntity> mList;
	/**
	 * Login type from MySharedPreferences. The request sends it minus one, and the all-cars result
	 * returns it unchanged.
	 */
	private int cardType;
	
	/**
	 * Message code for refreshing the adapter, kept distinct from codes 1 and 2, which carry the
	 * web-service reply.
	 */
	private static final int WHAT_UPDATE_DATA = 0x0200;
	private String accountId = "";
	private boolean isNetException;
	private SearchView searchView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_car);
		mContext = this;
		mList = new ArrayList<EtcEntity>();
		initView();
		// Created before startServerThread so the request has a handler to reply to. Created in
		// onCreate, it handles messages on the main thread, where the adapter and views may be
		// touched.
		mHandler = new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				super.handleMessage(msg);
				
				switch(msg.what)
				{
					// 获取数据成功
					case 1:
						
						// Each success reply appends its parsed entries and then calls initData,
						// which replaces the ListView's adapter with a new one.
						ShowLoadWindowUtil.dismiss();
						JSONObject json = (JSONObject)msg.obj;
						jsonParse(json, mList, cardType);
						initData();
						break;
					// 获取数据失败
					case 2:
						ShowLoadWindowUtil.dismiss();
						ToastHelper.showToast(mContext.getApplicationContext(), "无法连接到服务器", Toast.LENGTH_SHORT);
						break;
					case WHAT_UPDATE_DATA:
						mAdapter.notifyDataSetChanged();
						break;
					default:
						break;
				}
			}
		};
		AccountHelper.getRegAccount();
		cardType = MySharedPreferences.getLoginType();
		accountId = AccountHelper.getQueryId();
		startServerThread();
	}
	
	public void startServerThread()
	{
		// The loading dialog stays up until the handler receives a success or failure message;
		// both of them dismiss it.
		ShowLoadWindowUtil.showLoadDialog(0.2f, mContext);
		JSONObject obj2 = null;
		try
		{
			obj2 = new JSONObject();
			obj2.put("accountId", accountId);
			// Sent one lower than the stored login type; for example, a stored 2 is sent as 1.
			obj2.put("cardType", cardType - 1);
			startWebService(mHandler, "AccountAllETC", obj2);
		} catch(JSONException e1)
		{
			e1.printStackTrace();
		}
	}
	
	private void startDataThread()
	{
		ShowLoadWindowUtil.showLoadDialog(0.2f, mContext);
		if(cardType == 2)
		{
			new Thread()
			{
				public void run()
				{
					super.run();
					SimpleWebHelper.callQueryCustomerCards(new SimpleWebHelper.QueryCustomerCardsCallback()
					{
						@Override
						public void callback(List<CardAccount> list, String error)
						{
							if(null != list)
							{
								if(list.size() > 0)
								{
									for(CardAccount a : list)
									{
										// 卡号，发卡方
										String cardId = a.getStrCardId();
										// 车牌号
										String carNumble = a.getStrVehicleCode();
										Log.i("TAG", "卡列表--cardID-->" + cardId + "  carNo--->" + carNumble);
										
										EtcEntity entity = new EtcEntity();
										entity.setCardNumble("" + cardId);
										entity.setPlateNumber("" + carNumble);
										mList.add(entity);
									}
									ShowLoadWindowUtil.dismiss();
									Message msg = new Message();
									msg.what = WHAT_UPDATE_DATA;
									mHandler.sendMessage(msg);
								} else
								{
									ShowLoadWindowUtil.dismiss();
									ToastHelper.showToast(SelectCarActivity.this, "没有找到ETC卡", Toast.LENGTH_SHORT);
								}
							} else
							{
								ShowLoadWindowUtil.dismiss();
								ToastHelper.showToast(SelectCarActivity.this, "加载失败", Toast.LENGTH_SHORT);
							}
						}
					});
				}
			}.start();
			
		} else if(cardType == 3)
		{
			SimpleWebHelper.callQueryCardAccount(accountId, AccountHelper.getIssuerId(accountId), new SimpleWebHelper.QueryCardAccountCallback()
			{
				@Override
				public void Callback(CardAccount account, String error)
				{
					if(null != account)
					{
						// 卡号，发卡方
						String cardId = account.getStrCardId();
						// 车牌号
						String carNumble = account.getStrVehicleCode();
						String money = "" + ConvertUtil.toMoney(account.getnAccountCardBalance());
						EtcEntity entity = new EtcEntity();
						entity.setCardNumble("" + cardId);
						entity.setPlateNumber("" + carNumble);
						mList.add(entity);
						ShowLoadWindowUtil.dismiss();
						Message msg = new Message();
						msg.what = WHAT_UPDATE_DATA;
						mHandler.sendMessage(msg);
					} else
					{
						ShowLoadWindowUtil.dismiss();
						ToastHelper.showToast(SelectCarActivity.this, "加载失败", Toast.LENGTH_SHORT);
					}
				}
			});
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initView()
	{
		lvMain = (ListView)findViewById(R.id.lv_select_car);
		tvTitle = (TextView)findViewById(R.id.tvHead);
		tvTitle.setText("选择车辆");
		ivBack = (ImageView)findViewById(R.id.ibBack);
		ivBack.setOnClickListener(this);
		rlAllCar = (RelativeLayout)findViewById(R.id.rl_all_car_select_car);
		rlAllCar.setOnClickListener(this);
		TextView tvSearch = (TextView)findView(R.id.head_rightTv2);
		tvSearch.setText("搜索");
		tvSearch.setVisibility(View.VISIBLE);
		tvSearch.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// searchView is assigned later in initView, but this listener runs only on a
				// click, by which time the field is set.
				if(searchView.getVisibility() == View.GONE)
				{
					searchView.setVisibility(View.VISIBLE);
				} else
				{
					searchView.setVisibility(View.GONE);
				}
			}
		});
		
		searchView = (SearchView)findView(R.id.searchView1);
		searchView.setSubmitButtonEnabled(false);
		// Expands the SearchView so its text box is shown at once; the toggle above controls
		// whether it is visible at all.
		searchView.onActionViewExpanded();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				// Returning false leaves submit to the default handling; filtering happens as the
				// text changes instead.
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText)
			{
				// 数据未加载完成时没有适配器
				if(mAdapter != null)
				{
					// Each change reruns the adapter's filter with the full current text.
					mAdapter.getFilter().filter(newText.toString());
				}
				return false;
			}
		});
		
	}
	
	public void initData()
	{
		// Runs after each successful reply, so the adapter and the item click listener are rebuilt
		// over the same mList.
		mAdapter = new SelectCarAdapter(SelectCarActivity.this, mList);
		lvMain.setAdapter(mAdapter);
		lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 发信给详情界面
				Intent intent = new Intent();
				// This result puts "isAll" false plus the card and plate; the all-cars row in
				// onClick puts "isAll" true plus cardType.
				intent.putExtra("isAll", false);
				intent.putExtra("cardNum",mList.get(position).getCardNumble());
				intent.putExtra("plateNum", mList.get(position).getPlateNumber());
				setResult(768, intent);
				finish();
			}
		});
	}
	
	/**
	 * Adds one EtcEntity per element of "data" only when "success" is 0; any other value adds
	 * nothing. Entries are written to the list that is passed in, which shadows the field of the
	 * same name.
	 */
	public void jsonParse(JSONObject object, ArrayList<EtcEntity> mList, final int type)
	{
		try
		{
			int success = object.getInt("success");
			// success = 0,证明是查询成功
			if(success == 0)
			{
				JSONArray dataArray = object.getJSONArray("data");
				if(!(dataArray.length() == 0))
				{
					for(int i = 0; i < dataArray.length(); i++)
					{
						// getString throws if any of the four keys is missing, which ends the loop
						// at that item; entries added before it stay in the list.
						JSONObject item = dataArray.getJSONObject(i);
						String cardId = item.getString("cardId"); // 卡号
						String carNo = item.getString("carNo"); // 车牌号
						String carColor = item.getString("carColor"); // 车牌颜色
						String sIssuer = item.getString("sIssuer"); // 发卡方
						
						EtcEntity entity = new EtcEntity();
						entity.setCardNumble("" + cardId);
						entity.setsIssuer(sIssuer);
						entity.setPlateNumber("" + carNo);
						entity.setPlateColor(carColor);
						mList.add(entity);
					}
				}
			}
		} catch(JSONException e)
		{
			e.printStackTrace();
			Log.e("TAG", "通行明细-查询车牌-json解析错误" + e.getMessage());
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Back finishes without calling setResult, so the caller receives the default canceled
		// result.
		if(v == ivBack)
		{
			finish();
		} else if(v == rlAllCar)
		{
			Intent intent = new Intent();
			// The all-cars choice returns cardType instead of a card number and plate.
			intent.putExtra("isAll", true);
			intent.putExtra("cardType", cardType);
			setResult(768, intent);
			finish();
		}
	}
}
