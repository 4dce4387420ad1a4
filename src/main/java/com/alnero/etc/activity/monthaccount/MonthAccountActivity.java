/*
 * Shows one month's bill per car, with a month pager, a list fragment and an optional bar chart,
 * and routes every data change through mHandler on the UI thread. The initial load and each page
 * selection (WHAT_MONTH_SELECTED) work out showYear and showMonth, reset the paging state, then
 * either call startServerThread or, when offline, read cached CarMonthMsgEntity rows through
 * LitePal. A server reply comes back as what 1 and is parsed by jsonParse, which appends rows and
 * persists them. A what 2 message is treated as a server failure. WHAT_LOAD_NEW_PAGE requests the
 * next page of the same month. getUserInfo must run before any request, because mCardId and
 * cardType go into every request body.
 */
package com.alnero.etc.activity.monthaccount;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.activity.personalcenter.LoginActivity;
import com.alnero.etc.adapter.TopMonthAdapter;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.CarMonthMsgEntity;
import com.alnero.etc.entity.PassMsgEntity;
import com.alnero.etc.fragment.BaseFragmentMA;
import com.alnero.etc.utils.BarChart;
import com.alnero.etc.utils.StringUtil;
import com.alnero.etc.webservice.WebServiceThread;
import com.alnero.etc.widget.CanotSlidingViewpager;
import com.alnero.support.utils.ToastHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart.Type;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 月账单页面
 */
public class MonthAccountActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Runs the paged month requests that startServerThread builds; onDestroy shuts it down with
	 * shutdownNow.
	 */
	private ExecutorService mThreadPool;
	private Context mContext;
	/**
	 * Twelve inflated pager pages, where index 0 to 11 stands for month 1 to 12; a pager position
	 * modulo 12 picks one.
	 */
	private ArrayList<View> monthViews;
	/**
	 * Per-car rows for the shown month, used by both the fragment and the chart. The offline
	 * branches replace this object with a query result, so an older reference to it goes stale.
	 */
	private ArrayList<CarMonthMsgEntity> carMonthMsgList;
	/**标题段*/
	private CanotSlidingViewpager vpMonth;
	private TextView tvLastMonth;
	private TextView tvNextMonth;
	private LinearLayout llShowBarChart;
	private FrameLayout flFragmentContainer;
	// 方便左右滑动年月变化
	private int direction = 1;
	/**
	 * Pixel offset and position from the previous onPageScrolled call, compared to infer the swipe
	 * direction.
	 */
	private int lastValue = 0;
	private int lastPosition = 0;
	// 显示文字
	private int showYear, showMonth;

	private Handler mHandler;
	private Handler mHandler2;
	private WebServiceThread mCurrentServiceThread;
	private WebServiceThread mCurrentServiceThread2;
	private BaseFragmentMA mCurrentFragment;
	/**
	 * Set to true in onPageSelected and back to false after each handled reply; the what 2 branch
	 * reads it to decide whether to clear the list.
	 */
	private boolean isOnceRequestClickButton = false;// 点击左右标签，碎片的显示内容改变，所以需要对伺服器请求时在此中做判断
	private ArrayList<PassMsgEntity> mList;
	// 登录类型；查询账号
	private int cardType;
	private String mCardId = "";

	LayoutInflater mInflater;
	
	protected boolean isDestroy = false;// 是否已销毁

	/**
	 * Plate numbers gathered by jsonParseOld; formatList creates one row per entry, and a month
	 * change clears it.
	 */
	private Set<String> carIdSet = new HashSet<String>();
	
    protected View parentView ;

	// 控件
	private TextView tvAllPassMoney;
	private TextView tvAllDaiKouMoney;
	/**
	 * Set from the server's "sum" in jsonParse, or summed from cached rows when offline; shown in
	 * tvAllPassMoney.
	 */
	private float allPassMoney = 0;
	private float allDaiKouMoney = 0;
	private RelativeLayout rlDialogParent;
	private ImageView ivDialogFirst;
	private TextView tvShowBarChart;// 显示统计图按钮
	private boolean isShowBarChart = false;// 是否显示统计图

	private TextView tvSkipToPassDetai;// 跳到通行记录页面
	
	private float[] monthMoney;
	
	/**
	 * Its arg1 carries the raw pager position, not a month number.
	 */
	private static final int WHAT_MONTH_SELECTED = 0x200;
	/**请求下一页数据*/
	public static final int WHAT_LOAD_NEW_PAGE = 0x601;
	/**月账单网络异常*/
	public static final int WHAT_NOT_NET = 0x400;
	/**
	 * The page size is fixed at "15". mPageIndex is 1-based, is reset to 1 on each month change,
	 * and is sent with every request.
	 */
	private String mPageSize = "15";
	private int mPageIndex = 1;
	/**
	 * Holds jsonParse's last result. It is false for an empty page, a non-zero success code or a
	 * JSON error, and it gates load-more requests.
	 */
	protected boolean mIsHaveData;
	/**
	 * List position passed to each new fragment; 0 means a fresh first page and turns off the "no
	 * more data" toast path.
	 */
	protected int currentPosition;
	/**
	 * Set after a what 2 failure so that the next load-more asks for the same page index again
	 * instead of skipping it.
	 */
	private boolean isNetException;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month_account);
		mContext = this;
		monthViews = new ArrayList<View>();
		mList = new ArrayList<PassMsgEntity>();
		carMonthMsgList = new ArrayList<CarMonthMsgEntity>();
		mThreadPool = Executors.newCachedThreadPool();
		getUserInfo();
		initView();
		// Created on the UI thread, so this default-constructed Handler runs handleMessage there.
		// That is why the background reply threads can touch views through it.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Server reply. jsonParse appends to carMonthMsgList, so successive pages build up
				// one list. An empty later page only shows a toast and leaves the current fragment
				// in place, while an empty first page still shows an empty list.
				if (msg.what == 1) {
					
					isNetException = false;
					JSONObject object = (JSONObject) msg.obj;
					mIsHaveData = jsonParse(object,carMonthMsgList);
					rlDialogParent.setVisibility(View.GONE);
					if (!isDestroy) {
						
						//没有更多数据
						if(!mIsHaveData && currentPosition != 0){
	                       ToastHelper.showToast(mContext, "没有更多数据了", 0);
						}else{
						//显示总通行费并刷新列表
						tvAllPassMoney.setText(String.format("%.2f", allPassMoney) + "元");						 
						// The fragment is rebuilt with the whole accumulated list and
						// currentPosition, not appended to, so the list can restore its scroll
						// spot.
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						mCurrentFragment = new BaseFragmentMA( carMonthMsgList, 2,mHandler,currentPosition);
						ft.replace(R.id.fragment_month_account, mCurrentFragment);
						// Replies arrive asynchronously and may land after state is saved;
						// commitAllowingStateLoss avoids the exception a plain commit would throw
						// then.
						ft.commitAllowingStateLoss();
						}
					}
					isOnceRequestClickButton = false;
				} else if (msg.what == WHAT_MONTH_SELECTED) {
					// Maps the endless pager position to a month. For example, 3003 % 12 = 3 gives
					// index 3, so showMonth = 4.
					int realPosition = msg.arg1%monthViews.size() ;
					Log.i("TAG","realPosition-->"+realPosition);
					int i = realPosition+1 ;
					showMonth =  i;
					// Must run before the bound check and getFormatTime, because it may move
					// showYear across the December to January boundary.
					changeShowYear(showMonth, direction);
					// Neighbour labels wrap around the year: January's previous month is 12 and
					// December's next month is 1.
					if (showMonth  == 1) {
						vpMonth.setScrollble(true);
						tvLastMonth.setVisibility(View.VISIBLE);
						tvNextMonth.setVisibility(View.VISIBLE);
						tvLastMonth.setText("12" + "月");
						tvNextMonth.setText(((showMonth) + 1) + "月");
					} else if (showMonth  == 12) {
						vpMonth.setScrollble(true);
						tvLastMonth.setVisibility(View.VISIBLE);
						tvNextMonth.setVisibility(View.VISIBLE);
						tvLastMonth.setText(((showMonth) - 1) + "月");
						tvNextMonth.setText("1" + "月");

					} else {
						vpMonth.setScrollble(true);
						tvLastMonth.setVisibility(View.VISIBLE);
						tvNextMonth.setVisibility(View.VISIBLE);
						tvLastMonth.setText(((showMonth) - 1) + "月");
						tvNextMonth.setText(((showMonth) + 1) + "月");
					}
					// 不允许请求的标记
					if (((showYear == getCurrentYear())&& (showMonth == (getCurrentMonth()-1)))
							|| (getCurrentMonth() == 1 && showYear == getCurrentYear() - 1 && showMonth == 12)) {
						// Shown month is the newest allowed one: last month, or December of last
						// year while the current month is 1. Forward swiping is locked and the
						// next label is hidden, so the current month can't be reached.
						vpMonth.setScrollble(false);
						tvNextMonth.setVisibility(View.GONE);
					}
					//每次重新加载数据的时候；重置
					carMonthMsgList.clear();
					// Clears rows, plate set, page index, position and totals, so the new month's
					// pages don't mix with the old month's data.
					carIdSet.clear();
					mPageIndex = 1;
					currentPosition = 0;
					allPassMoney = 0;
					allDaiKouMoney = 0;
					String formatTime = getFormatTime(showYear, showMonth);
					// The overlay stays up until the what 1 or what 2 branch hides it.
					if (isNetworkConnected()) {
						rlDialogParent.setVisibility(View.VISIBLE);
						startServerThread( mCardId,
								formatTime, cardType + "");
					} else {
						// Offline, cached rows are looked up by account and "yyyyMM" time, and the
						// total is summed locally from their monthMoney.
						ToastHelper.showToast(mContext, "无网络", 0);
						carMonthMsgList = (ArrayList<CarMonthMsgEntity>) DataSupport
								.where("account = ? and time = ?", mCardId,
										formatTime)
								.find(CarMonthMsgEntity.class);
						allPassMoney = 0;
						for (int i1 = 0; i1 < carMonthMsgList.size(); i1++) {
							CarMonthMsgEntity entity = carMonthMsgList.get(i1);
							allPassMoney += entity.getMonthMoney();
						}
						tvAllPassMoney.setText(String.format("%.2f", allPassMoney) + "元");						 
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						mCurrentFragment = new BaseFragmentMA( carMonthMsgList, 2,mHandler,currentPosition);
						ft.replace(R.id.fragment_month_account, mCurrentFragment);
						ft.commitAllowingStateLoss();
					}
				}else if(msg.what == WHAT_LOAD_NEW_PAGE){
					//上拉加载跟多
					if (isNetworkConnected()) {
					//判断是否有数据
					if(mIsHaveData){		
						// Load-more runs only when online and the last page had rows; offline it
						// just resets the click flag.
						currentPosition = msg.arg1;
						// After a failure the index stays put, so the same page is re-requested.
						// For example, page 2 fails, and the next pull asks for page 2 again.
						if (!isNetException) {							
							mPageIndex++;
						}
						String formatTime = getFormatTime(showYear, showMonth);
						startServerThread( mCardId,formatTime, cardType + "");
					}else{
				       ToastHelper.showToast(mContext, "没有更多数据了", 0);
					}
					}
					isOnceRequestClickButton = false;
			}else if(msg.what == WHAT_NOT_NET){//无网络状态,从数据库中获取数据
			    // Posted from onCreate when there is no network at start. Unlike the
			    // month-selected offline path, it leaves allPassMoney and its label untouched.
			    rlDialogParent.setVisibility(View.GONE);
			    ToastHelper.showToast(mContext, "无网络", 0);
			    String formatTime = getFormatTime(showYear, showMonth);
				carMonthMsgList = (ArrayList<CarMonthMsgEntity>) DataSupport
						.where("account = ? and time = ?", mCardId,
								formatTime)
						.find(CarMonthMsgEntity.class);					
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				mCurrentFragment = new BaseFragmentMA( carMonthMsgList, 2,mHandler,currentPosition);
				ft.replace(R.id.fragment_month_account, mCurrentFragment);
				ft.commitAllowingStateLoss();
				isOnceRequestClickButton = false;
			}else if(msg.what == 2){//网络正常，但伺服器出错
				if (!isDestroy) {
					// Only a month switch clears the screen and the chart; a failed load-more
					// keeps the rows already shown.
					if (isOnceRequestClickButton) {//点击时更换月份的时候需用清除界面显示
						carMonthMsgList.clear();
						currentPosition = 0;
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						mCurrentFragment = new BaseFragmentMA( carMonthMsgList, 2,mHandler,currentPosition);
						ft.replace(R.id.fragment_month_account, mCurrentFragment);
						ft.commitAllowingStateLoss();
						refreshBarChartViewWithData();//切换月份；刷新统计图
					}
					isNetException = true;
					rlDialogParent.setVisibility(View.GONE);
					ToastHelper.showToast(mContext, "无法连接到服务器", 0);		
				}
				isOnceRequestClickButton = false;
			}
			}

		};
		// The page listener posts to mHandler, so this runs after the handler exists and after
		// initView has found vpMonth.
		initViewPager();
		// First load uses the month set by initView directly, without passing through
		// WHAT_MONTH_SELECTED.
		if (isNetworkConnected()) {
			String formatTime = getFormatTime(showYear, showMonth);
			
			startServerThread( mCardId,formatTime, cardType + "");
		}else {
			Message obtain = new Message();
		      obtain.what = WHAT_NOT_NET;
		      mHandler.sendMessage(obtain);
		}
	}

	/**
	 * Rebuilds carMonthMsgList from mList: one zero row per plate in carIdSet, then each record's
	 * passMoney is added to the matching row and its colour copied. For example, records A 10.5, A
	 * 4.5 and B 3 give A 15.0 and B 3.0. A non-numeric passMoney throws NumberFormatException.
	 */
	private void formatList() {
		carMonthMsgList.clear();
		for (String carId : carIdSet) {
			CarMonthMsgEntity entity = new CarMonthMsgEntity();
			entity.setCarId(carId);
			entity.setTime(getFormatTime(showYear, showMonth));
			carMonthMsgList.add(entity);
		}

		for (int i = 0; i < mList.size(); i++) {
			PassMsgEntity entity = mList.get(i);
			float fare = Float.parseFloat(entity.getPassMoney());
			String carColor = entity.getCarColor();
			for (CarMonthMsgEntity entity1 : carMonthMsgList) {
				if (entity.getCarID().equals(entity1.getCarId())) {
					entity1.setMonthMoney(entity1.getMonthMoney() + fare);
					entity1.setCarColor(carColor);
				}
			}
		}
	}

    public void initViewPager() {
		TopMonthAdapter adapter = new TopMonthAdapter(monthViews);
		vpMonth.setAdapter(adapter);
		// 3000 is a multiple of 12, so this lands on index (currentMonth - 2) mod 12, which is
		// last month. For example, with currentMonth 5, position 3003 gives index 3, which is
		// month 4; with currentMonth 1, position 2999 gives index 11, which is December. The large
		// start leaves room to swipe backward.
		vpMonth.setCurrentItem(3000 - 1 + getCurrentMonth()-1);
		vpMonth.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				    // Fires for both swipes and onClick's setCurrentItem. It stops the fragment's
				    // scrolling and flags a month switch before handing the position to the
				    // handler.
				    Log.i("TAG","onPageSelected--position-->"+position);					 
					  //停掉滑动
					  if (mCurrentFragment != null) mCurrentFragment.stopScroll();		
					  isOnceRequestClickButton = true;
                      Message obtain = new Message();
                      obtain.what = WHAT_MONTH_SELECTED;
					  obtain.arg1 = position;
					  mHandler.sendMessage(obtain);
				
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Within one position, a shrinking pixel offset sets direction 1 (backward) and a
				// growing one sets 0 (forward); changeShowYear relies on this.
				if (position == lastPosition) {
					if (lastValue > positionOffsetPixels) {
						direction = 1;
					} else if (lastValue < positionOffsetPixels) {
						direction = 0;
					}
				}
				lastPosition = position;
				lastValue = positionOffsetPixels;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	

	/**
	 * Builds a "GetMonthBill" request with explicit page arguments and starts the thread directly,
	 * not on mThreadPool. It calls interruptThread on the previous request first.
	 */
	private void startServerThreadOld(String account, String yearmonth,
			String pageIndex, String pageSize, String type) {
		try {
			if (mCurrentServiceThread != null)
				mCurrentServiceThread.interruptThread();
			JSONObject object = new JSONObject();
			object.put("account", account);
			object.put("yearmonth", yearmonth);
			object.put("pageIndex", pageIndex);
			object.put("pageSize", pageSize);
			object.put("type", type);
			mCurrentServiceThread = new WebServiceThread(object, mHandler,
					"GetMonthBill", "/webservice/ETCNew.asmx");
			mCurrentServiceThread.start();// 网络访问放在子线程里面，返回結果在UI主线程Handler 的What=1中返回
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the page from mPageIndex and the fixed mPageSize. It calls interruptThread on the
	 * previous request before replacing it, then runs on the pool with replies going to mHandler.
	 */
	private void startServerThread(String account, String yearmonth, String type) {
		try {
			if (mCurrentServiceThread != null)
				mCurrentServiceThread.interruptThread();
			JSONObject object = new JSONObject();
			object.put("account", account);
			object.put("yearmonth", yearmonth);
			object.put("pageIndex", mPageIndex + "");
			object.put("pageSize", mPageSize);
			object.put("type", type);
			 mCurrentServiceThread = new WebServiceThread(object, mHandler, "GetMonthBillStatistics", "/webservice/ETCNew.asmx");
			mThreadPool.execute(mCurrentServiceThread);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests "GetMonthBillSum" without paging, with replies going to mHandler2.
	 */
	private void startServerThread2(String account, String yearmonth,
			String type) {
		try {
			if (mCurrentServiceThread2 != null)
				mCurrentServiceThread2.interruptThread();
			JSONObject object = new JSONObject();
			object.put("account", account);
			object.put("yearmonth", yearmonth);
			object.put("type", type);
			mCurrentServiceThread2 = new WebServiceThread(object, mHandler2,
					"GetMonthBillSum", "/webservice/ETCNew.asmx");
			mCurrentServiceThread2.start();// 网络访问放在子线程里面，返回結果在UI主线程Handler 的What=1中返回
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The what 1 and what 2 branches check isDestroy and skip their fragment and UI work for
		// replies that arrive after destruction.
		isDestroy = true;
		this.mHandler = null;
		this.mHandler2 = null;
		System.gc();
	    mThreadPool.shutdownNow();
	}

	/**
	 * The initial month is the newest allowed one, so the pager starts locked and the next label
	 * starts hidden.
	 */
	private void initView() {
		this.parentView = findViewById(R.id.ll_parent_view_ma);
		vpMonth = (CanotSlidingViewpager) findViewById(R.id.vp_month_account);
		tvLastMonth = (TextView) findViewById(R.id.tv_last_month_ma);
		tvLastMonth.setOnClickListener(this);
		tvNextMonth = (TextView) findViewById(R.id.tv_next_month_ma);
		tvNextMonth.setOnClickListener(this);
		llShowBarChart = (LinearLayout) findViewById(R.id.ll_barChart_horizontal);
		flFragmentContainer = (FrameLayout) findViewById(R.id.fragment_month_account);
		tvShowBarChart = (TextView) findViewById(R.id.head_rightTv2);
		tvShowBarChart.setVisibility(View.GONE);
		tvShowBarChart.setOnClickListener(this);
		tvShowBarChart.setText("图表");
		tvSkipToPassDetai = (TextView) findViewById(R.id.tv_toPassDetail_ma);
		tvSkipToPassDetai.getPaint().setAntiAlias(true);
		tvSkipToPassDetai.setOnClickListener(this);
		setHeadText("月账单");
		enabledBackBtn();
		tvAllPassMoney = (TextView) findViewById(R.id.tv_all_pass_money_am);
		tvAllDaiKouMoney = (TextView) findViewById(R.id.tv_all_daikou_money_am);
		// -----加载对话框第一行的显示-----
		ivDialogFirst = (ImageView) findViewById(R.id.iv_loading_first);
		Animation rotaAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.loading_rotate);
		ivDialogFirst.setAnimation(rotaAnim);
		rotaAnim.start();
		rlDialogParent = (RelativeLayout) findViewById(R.id.rl_dialog_loading_parent_ma);
        
		// The previous label shows the month before showMonth (currentMonth - 2), wrapping so that
		// currentMonth 1 gives 11 and currentMonth 2 gives 12.
		if (getCurrentMonth() == 1) {
			tvLastMonth.setText("11" + "月");// 显示上一个月
		} else if (getCurrentMonth() == 2) {
			tvLastMonth.setText("12" + "月");// 显示上一个月
		} else {
			tvLastMonth.setText(((getCurrentMonth()) - 2) + "月");// 显示上一个月
		}
		vpMonth.setScrollble(false);
		tvNextMonth.setVisibility(View.GONE);
		showMonth = getCurrentMonth() - 1;// 当前是下个月，所以请求上个月的用getCurrentMonth()-1
		showYear = getCurrentYear();
		if (getCurrentMonth() == 1) {
			showYear = getCurrentYear() - 1;
			showMonth = 12;
		}
		mInflater = LayoutInflater.from(this);
		// Every page label starts with the initial showYear; changeShowYear rewrites the selected
		// page's label when the year changes.
		for (int i = 0; i < 12; i++) {
			View view = mInflater.inflate(R.layout.item_viewpager_month, null);
			TextView textView = (TextView) view
					.findViewById(R.id.tv_month_item_vp_ma);
			textView.setText(showYear + "年" + (i + 1) + "月");
			monthViews.add(view);
		}
	}

	/**
	 * 获取登录类型及查询账号
	 */
	public void getUserInfo() {
		// Any exception while reading the login type or query id sends the user to LoginActivity.
		try {
			cardType = MySharedPreferences.getLoginType();
			mCardId = AccountHelper.getQueryId();
		} catch (Exception e) {
			skipToNextActivity(LoginActivity.class, true);
		}
	}

    /**
     * 切换标题
     * @param position
     * @param direction
     */
    public void changeShowYear(int position,int direction){
		// position is a 1-based month. Landing on 12 while moving backward lowers showYear by one,
		// and landing on 1 while moving forward raises it by one; the selected page's label is
		// rewritten with the result.
		TextView textByPosition = (TextView)monthViews.get(position-1).findViewById(R.id.tv_month_item_vp_ma);
		if(position == 12 && direction == 1){
			showYear--;
			textByPosition.setText((showYear)+"年"+(position)+"月");
		}else if(position == 1 && direction == 0){
			showYear++;
			textByPosition.setText((showYear)+"年"+(position)+"月");
		}else{
			textByPosition.setText((showYear)+"年"+(position)+"月");
		}
	}
	
	@Override
	public void onClick(View v) {
		// direction is set here before paging by one, because the year change in changeShowYear
		// depends on it for programmatic moves.
		if (v == tvLastMonth) {
			direction = 1;// 左面的textView向左方向箭头滑動是1
			int indexPosition = vpMonth.getCurrentItem();
			Log.i("TAG","indexPosition-->"+indexPosition);
			vpMonth.setCurrentItem(--indexPosition);
		} else if (v == tvNextMonth) {
			direction = 0;// 右面的textView向右方向箭头滑動是0
			int indexPosition = vpMonth.getCurrentItem();
			vpMonth.setCurrentItem(++indexPosition);
		} else if (v != tvSkipToPassDetai && v == tvShowBarChart) {
			showBarChartView();
		}
	}

	/**
	 * 显示统计图
	 */
	public void showBarChartView() {
		// Toggles between the list container and the chart container; the chart is rebuilt each
		// time it is shown.
		if (isShowBarChart) {// 当前显示统计图，切回列表
			isShowBarChart = false;
			llShowBarChart.setVisibility(View.GONE);
			flFragmentContainer.setVisibility(View.VISIBLE);
			tvShowBarChart.setText("图表");
		} else {
			isShowBarChart = true;
			llShowBarChart.setVisibility(View.VISIBLE);
			flFragmentContainer.setVisibility(View.GONE);
			tvShowBarChart.setText("列表");
			refreshBarChartViewWithData();// 刷新界面数据
		}
	}

	/**
	 * 显示柱状图
	 */
	public void refreshBarChartViewWithData() {
		// The old chart is removed first, so an empty list leaves the chart area blank instead of
		// showing stale bars.
		if (llShowBarChart.getChildAt(0) != null) {
			llShowBarChart.removeAllViews();// 切换界面之前，清除之前显示
		}
		System.out.println("carMonthMsgList--" + carMonthMsgList.size());
		if (carMonthMsgList != null && carMonthMsgList.size() != 0) {
			String[] legendTitles = { "通行费（单位：元）" };
			List<ArrayList<CarMonthMsgEntity>> dataSet = new ArrayList<ArrayList<CarMonthMsgEntity>>();
			// One series holds the whole list, and the stacked chart is built from it through the
			// BarChart helper.
			dataSet.add(carMonthMsgList);
			BarChart chart = new BarChart();
			XYMultipleSeriesDataset mDataset = chart.buildBarDataset(
					legendTitles, dataSet);
			XYMultipleSeriesRenderer renderer = chart.getRenderer2(mContext,
					carMonthMsgList);
			GraphicalView barChartView = ChartFactory.getBarChartView(mContext,
					mDataset, renderer, Type.STACKED);
			llShowBarChart.addView(barChartView, 0, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			llShowBarChart.setClickable(false);
		}
	}

	/**
	 * 获取当前年
	 * @return
	 */
	public int getCurrentYear(){
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.YEAR);
	}
	/**
	 * 获取当前月（1-12）
	 * @return
	 */
	public int getCurrentMonth(){
		// Calendar.MONTH is 0-based, hence the +1.
		Calendar calendar = Calendar.getInstance();
		return  calendar.get(Calendar.MONTH)+1;
	}
	
	/**
	 * 解析本月已产生的账单数据， 并插入到PassMsgEntity表中
	 *  类型=2表示月账单数据
	 */
	public boolean jsonParseOld(JSONObject object,ArrayList<PassMsgEntity> list){
		// Reads a "data" string with backslashes removed as a JSON array of pass records. It
		// returns false for a non-zero success code, an empty array or a JSON error.
		boolean flag = false ;
		try {
			int success = object.getInt("success");
			if(success == 0) {
				
					String replace = object.getString("data").replace("\\", "");
					 JSONArray jsonArr = new JSONArray(replace);
					if(jsonArr.length() == 0 ) {
						return false;
					}else if(jsonArr.length()>0){
						flag = true ;
					}
					 for(int i=0;i<jsonArr.length();i++){
						 JSONObject jo = jsonArr.getJSONObject(i);
						 Log.i("TAG",jo.toString());
						String date = jo.getString("n_trans_date");
						String time = PassMsgEntity.getStrTimeFromSecond(Integer.parseInt(jo.getString("n_trans_time")));
						String passMoney = jo.getString("d_toll");
						String enStation = jo.getString("vc_en_station");
						String exStation = jo.getString("vc_ex_station");
						String carId = jo.getString("vc_vehicle_code");
						int carColorInt = jo.getInt("vc_license_color");
						// vc_license_color codes 0 to 3 pick a colour label; any other code keeps
						// the code-0 label.
						String carColor = "蓝";
						switch (carColorInt) {
							case 0:
								carColor = "蓝";
								break;
							case 1:
								carColor = "黄";
								break;
							case 2:
								carColor = "黑";
								break;
							case 3:
								carColor = "白";
								break;
						}
						//给费用详情页面显示 当前时间
						int[] yearMonthDay = PassMsgEntity.getYearMonthDay(date);
						// Full timestamp built from the parsed year, month and day plus the time
						// derived from n_trans_time seconds, passed through
						// StringUtil.formatWithZero.
						String strFormatAllTime = StringUtil.formatWithZero(yearMonthDay[0]+"-"+yearMonthDay[1]+"-"+yearMonthDay[2]+" "+time);
						PassMsgEntity entity = new PassMsgEntity(null,strFormatAllTime, enStation, exStation, passMoney, "0", carId, 2);
						entity.setIntYear(yearMonthDay[0]);
						entity.setIntMonth(yearMonthDay[1]);
						entity.setIntDay(yearMonthDay[2]);
						entity.setCarColor(carColor);
						carIdSet.add(carId);
						list.add(entity);
					 }
					 // Replaces every stored selectType 2 row with the list just parsed.
					 DataSupport.deleteAll(PassMsgEntity.class, "selectType = ? ", "2");
					 DataSupport.saveAll(list);					 
				}			 
		}catch (JSONException e) {
			 e.printStackTrace();
             Log.e("TAG", "月账单-json解析错误->" + e.getMessage());
		}
		return flag  ;
	}

	/**连接服务器成功-->解析json*/
	public boolean jsonParse(JSONObject object,ArrayList<CarMonthMsgEntity> list){
		// success 0 means the reply is usable.
		boolean flag = false ;
		try {
			int success = object.getInt("success");
			if (success == 0) {
               JSONObject object2 = object.getJSONObject("data");
               // The total is taken before the array check, so an empty page still overwrites
               // allPassMoney. The double goes through a string to become a float.
               allPassMoney = Float.parseFloat(object2.getDouble("sum")+"");
               JSONArray array = object2.getJSONArray("carsBill");
				// Only a non-empty "carsBill" array returns true; a JSON error partway through may
				// still leave the rows appended before it.
				if(array.length() == 0 ) {
					return false;
				}else if(array.length()>0){
					flag = true ;
				}
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					float monthBill = Float.parseFloat(jo.getString("monthBill"));
					String carColor = jo.getString("carColor");
					String carNo = jo.getString("carNo");
					String etcId = jo.getString("etcId");					
					CarMonthMsgEntity carMonthMsgEntity = new CarMonthMsgEntity();
					carMonthMsgEntity.setAccount(mCardId+"");
					carMonthMsgEntity.setCarId(carNo+"");
					carMonthMsgEntity.setCarColor(carColor+"");
					carMonthMsgEntity.setMonthMoney(monthBill);
					carMonthMsgEntity.setEtcId(etcId);
					carMonthMsgEntity.setTime(getFormatTime(showYear, showMonth));
					list.add(carMonthMsgEntity) ;	
				}
				// Deletes every CarMonthMsgEntity row and then saves the whole accumulated list.
				// The table then holds only the latest month fetched, so offline lookups for other
				// months come back empty.
				DataSupport.deleteAll(CarMonthMsgEntity.class);
				DataSupport.saveAll(list);	
             }

		}catch (JSONException e) {
			e.printStackTrace();
            Log.e("TAG", "月账单-json解析错误->" + e.getMessage());
		}
		return flag ;
	
	}
	
	/**
	 * Parses "data" as a float total and returns 0 when success is non-zero or on any exception.
	 */
	public float jsonParse2(JSONObject object) {
		float totalMoney = 0;
		try {
			int success = object.getInt("success");
			if (success == 0) {
				String data = object.getString("data");
				totalMoney = Float.parseFloat(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return totalMoney;
	}

	/**
	 * Builds the year followed by a two-digit month. Months 1 to 9 get a leading "0", so month 3
	 * becomes "03" and month 11 stays "11".
	 */
	public String getFormatTime(int year, int month) {
		String yearStr = year + "";
		String monthStr = month + "";
		if (month >= 1 && month <= 9) {
			monthStr = "0" + month;
		}
		return yearStr + monthStr;
	}

	/**
	 * 计算dialog选中项与当前选中项的position差
	 * 
	 * @param positionOld
	 *            当前选中项position
	 * @param lastYear
	 *            dialog选中项year
	 * @param lastMonth
	 *            dialog选中项month
	 * @param showYear
	 *            当前选中项year
	 * @param showMonth
	 *            当前选中项month
	 * @return
	 */
	public int countPositionFromDialog(int positionOld, int lastYear,
			int lastMonth, int showYear, int showMonth) {
		// Works on absolute month counts (year × 12 + month). For example, positionOld 3003,
		// dialog month 4 and shown month 6 of the same year give 3003 + 2 = 3005.
		int oldTotalMonth = lastYear * 12 + lastMonth;
		int newTotalMonth = showYear * 12 + showMonth;
		int positionNew = positionOld + newTotalMonth - oldTotalMonth;
		return positionNew;
	}
}
