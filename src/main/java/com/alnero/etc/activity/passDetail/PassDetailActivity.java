/*
 * Shows a user's toll pass records for one month and a date range within it, fetched page by page
 * from a web service and listed in a BaseFragmentPD. Each filter change (start date, end date,
 * month or vehicle) updates showMinTime, showMaxTime, mYear/mMonth, tempCardId or cardType, resets
 * pageIndex, currentPosition and mList, and then calls startServerThread. startServerThread builds
 * a JSON query and runs a WebServiceThread on the thread pool. Replies come back on mHandler: what
 * 1 carries the JSON, which jsonParse appends to mList and stores through LitePal before a new
 * fragment is swapped in, and what 2 reports a failed request. Next pages are asked for with a
 * WHAT_LOAD_NEW_PAGE message to the same handler, which every BaseFragmentPD is given, and a
 * missing network is reported through WHAT_NOT_NET.
 */
package com.alnero.etc.activity.passDetail;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.activity.personalcenter.LoginActivity;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.PassMsgEntity;
import com.alnero.etc.fragment.BaseFragmentPD;
import com.alnero.etc.utils.DateUtil;
import com.alnero.etc.utils.StringUtil;
import com.alnero.etc.webservice.WebServiceThread;
import com.alnero.support.utils.DatePickerDialogUtil;
import com.alnero.support.utils.ToastHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Also acts as the click listener for the date, month and vehicle controls, so every filter change
 * enters through onClick or, for the vehicle, through onActivityResult.
 */
public class PassDetailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Cached pool: every request runs as its own WebServiceThread task on it.
     */
    private ExecutorService mThreadPool;
    /**
     * Latest request started; startServerThread and onDestroy interrupt it before anything newer
     * replaces it.
     */
    private WebServiceThread mCurrentServiceThread;
    private WebServiceThread mCurrentServiceThread2;
    /**
     * Calendar month 1 to 12, not 0-based. Both branches of onCreate overwrite these values before
     * first use. They feed the "yearmonth" request field through getFormatYearMonth, the month
     * label, and the starting value of the month picker.
     */
    private int mYear = 2015 ,mMonth = 5;
    private TextView tvFromTime,tvToTime,tvBarSelectCar;//起始时间、结束时间和所选车辆
    private RelativeLayout rlTimeBar;//时间线
    private RelativeLayout rlDialogParent,rlSelectBg;
    private ImageView ivDialogFirst;//加载动画
    private Context mContext;//上下文
    private boolean isShowTimeBar = false;//是否显示时间进度条--一开始不显示
    /**
     * Query ID read by getUserInfo, and read again when "all vehicles" is chosen.
     */
    public String mCardId = "";//ETCID
    /**
     * Account actually sent with every request; jsonParse also tags stored rows with it and
     * deletes earlier rows by it.
     */
    private String tempCardId = "";//ETCID
    /**
     * Login type from preferences, the type returned by the vehicle picker for "all", or 3 when a
     * single card is chosen; it is sent as the "type" field.
     */
    public  int cardType;//判断是ETC还是车牌
    /**
     * 1-based page number. Every filter change resets it to 1, and only WHAT_LOAD_NEW_PAGE
     * advances it.
     */
    protected int pageIndex = 1;
    private String pageSize = "15";//每页显示的数量
    /**
     * Rows from every page loaded so far under the current filter; each new fragment receives this
     * same list.
     */
    private ArrayList<PassMsgEntity> mList;
    /**
     * Total taken from the reply's "msg" field and shown in tvBarAllPassMoney with two decimals,
     * e.g. 35.5 gives "35.50元".
     */
    private float allPassMoney = 0;//共花费金额
    private TextView tvBarAllPassMoney;//显示花销额
    /**
     * Set by a failed reply (what 2) and cleared by a received one (what 1); while it is set, the
     * next page request repeats the same pageIndex instead of moving on.
     */
    private boolean isNetException;//判断网络异常
    private TextView tvSelectMonth;//选择月份
    private LinearLayout llSelectCar;//选择车辆
    /**
     * Set when the user changes a filter and cleared when a reply arrives; the failure branch of
     * mHandler reads it to decide whether to rebuild an empty list.
     */
    private boolean isOnceRequestClickButton = false;//判断是否点击了按钮
    /**
     * Result of the last jsonParse; WHAT_LOAD_NEW_PAGE is ignored while it is false.
     */
    private boolean mIsHaveData = false;//判断是否还有数据
    private BaseFragmentPD mCurrentFragment;//当前Fragment
    /**
     * Request and result codes for SelectCarActivity; onActivityResult acts only on this exact
     * pair.
     */
    public static final int SELECT_CAR_REQUEST = 0x200;
    public static final int SELECT_CAR_RESULT = 0x300;
    /**
     * List position handed to each new fragment: 0 after a filter change, otherwise arg1 of the
     * last WHAT_LOAD_NEW_PAGE message.
     */
    private int currentPosition;

    /**
     * True when the launching intent carries "skipForEtcID"; the screen then opens on one card and
     * the month given by the caller.
     */
    private boolean isSkipFromMAForEtcID;
    String strCarNum;
    /**
     * Set in onDestroy; mHandler checks it before touching fragments.
     */
    protected boolean isDestroy = false;

    /**
     * 1024 and 1025, distinct from the what values 1 and 2 that carry server replies in mHandler.
     */
    public static final int WHAT_NOT_NET = 1<<10;
    public static final int WHAT_LOAD_NEW_PAGE = (1<<10) + 1;

    /**
     * Sets the initial card, type and date range, builds the views, then either starts the first
     * request or posts WHAT_NOT_NET so the handler hides the loading overlay and shows a toast.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_detail);
        mContext = PassDetailActivity.this;
        mList = new ArrayList<PassMsgEntity>();

        isSkipFromMAForEtcID = getIntent().getBooleanExtra("skipForEtcID",false);
        mThreadPool = Executors.newCachedThreadPool();//创建线程池

        String strYearMonth,etcId, CarId;
        int minYear,minMonth;

        // Caller-chosen card and month: the range covers the whole month and the type is forced to
        // 3.
        if (isSkipFromMAForEtcID){
            strYearMonth = getIntent().getStringExtra("strYearMonth");
            etcId = getIntent().getStringExtra("etcId");
            CarId = getIntent().getStringExtra("carId");

            tvBarSelectCar = (TextView) findViewById(R.id.tv_pass_detail_bar_select_car);
            tvBarSelectCar.setText(CarId);

            // "yyyyMM" text, e.g. "201607" gives {2016, 7}; a string that cannot be parsed leaves
            // {0, 0}.
            int[] time = parseYearMonth(strYearMonth);
            minYear = time[0];
            minMonth = time[1];

            // Called for its preference reads and its login redirect on failure; the card and type
            // it sets are then overwritten by the intent's values.
            getUserInfo();
            tempCardId = etcId;
            cardType = 3;

            // For 201602 the range runs from 2016-2-1 to the last day of February that DateUtil
            // reports.
            showMinTime = new MinTime(minYear,minMonth,1);
            showMaxTime = new MaxTime(minYear,minMonth, DateUtil.getLastDayOfMonth(minYear,minMonth));

            mYear = minYear;
            mMonth = minMonth;

        } else {
            // Default: the current month from its first day up to today, for the logged-in
            // account.
            getUserInfo();
            tempCardId = mCardId;
            showMinTime = new MinTime(getCurrentYear(),getCurrentMonth(),1);//设置最小时间
            showMaxTime = new MaxTime(getCurrentYear(),getCurrentMonth(),getCurrentDay());//设置最大时间

            mYear = getCurrentYear();
            mMonth = getCurrentMonth();

            // e.g. year 2016, month 6 gives "201606".
            strYearMonth = getFormatYearMonth(mYear,mMonth);
        }

        // Has to come after showMinTime and showMaxTime are set, because initView writes them into
        // the date labels, and before any handler message, which uses rlDialogParent.
        initView();//初始化View
        if (isNetworkConnected()) {//判断网络是否连接
            //开始发起网络请求
            startServerThread(tempCardId, pageIndex + "", pageSize, cardType + "",strYearMonth );
        } else {
            Message msg = new Message();
            msg.what = WHAT_NOT_NET;
            mHandler.sendMessage(msg);
        }
    }

    //获取所选车牌ETC的信息
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches clear mList and reset paging before requesting, so the new vehicle's rows
        // never mix with the old ones.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_CAR_REQUEST && resultCode == SELECT_CAR_RESULT){
            boolean selectAll = data.getBooleanExtra("isAll", false);
            // "All vehicles": the account is the user's query ID again and the type comes from the
            // result, with 0 if the extra is missing.
            if (selectAll) {
                int cardType1 = data.getIntExtra("cardType", 0);
                mList.clear();
                pageIndex = 1;
                currentPosition = 0;
                mCardId = AccountHelper.getQueryId();
                tempCardId = mCardId;
                tvBarSelectCar.setText("所有车辆");
                cardType = cardType1;
                if (isNetworkConnected()) {
                    rlDialogParent.setVisibility(View.VISIBLE);
                    startServerThread(mCardId, pageIndex + "", pageSize, cardType + "",getFormatYearMonth(mYear,mMonth));
                } else {
                    Message msg = new Message();
                    msg.what = WHAT_NOT_NET;
                    mHandler.sendMessage(msg);
                }

            } else {
                // Single vehicle: "cardNum" is the account sent to the server and "plateNum" is
                // only shown in the bar.
                String etcId = data.getStringExtra("cardNum");
                strCarNum = data.getStringExtra("plateNum");
                tvBarSelectCar.setText(strCarNum);
                mList.clear();
                pageIndex = 1;
                currentPosition = 0;
                tempCardId = etcId;
                cardType = 3;
                if (isNetworkConnected()) {
                    rlDialogParent.setVisibility(View.VISIBLE);
                    startServerThread(etcId, pageIndex + "", pageSize, cardType + "",getFormatYearMonth(mYear,mMonth));
                } else {
                    Message msg = new Message();
                    msg.what = WHAT_NOT_NET;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     *  根据用户输入的条件开启线程
     * @param cardNum
     * @param pageIndex
     * @param pageSize
     * @param cardType
     * @param yearMonth
     */
    private void startServerThread(String cardNum, String pageIndex, String pageSize, String cardType,String yearMonth) {
        // The pageIndex parameter shadows the field of the same name. The start and end dates are
        // always taken from showMinTime and showMaxTime rather than from the parameters. For
        // 2016-6-1 to 2016-6-19 the body carries start "20160601" and end "20160619". The thread
        // is given mHandler, whose cases 1 and 2 handle its reply.
        try {
            // Interrupting the old request first keeps a slower earlier reply from being handled
            // under the new filter.
            if (mCurrentServiceThread != null) {
                mCurrentServiceThread.interruptThread();//中断这个服务
            }

            String start = getFormatTime(showMinTime.year, showMinTime.month, showMinTime.day);
            String end = getFormatTime(showMaxTime.year, showMaxTime.month, showMaxTime.day);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("account", cardNum);
            jsonObject.put("yearmonth",yearMonth);
            jsonObject.put("start", start);
            jsonObject.put("end", end);
            jsonObject.put("pageIndex", (pageIndex));
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("type", cardType);
            //用jsonObject对象开启服务
            mCurrentServiceThread = new WebServiceThread(jsonObject, mHandler, "GetPayInfo", "/webservice/ETCNew.asmx");
            mThreadPool.execute(mCurrentServiceThread);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        // tvBarSelectCar is looked up here because only the caller-chosen branch of onCreate finds
        // it earlier.
        tvBarAllPassMoney = (TextView) findViewById(R.id.tv_pass_detail_all_pass_money);
        tvBarAllPassMoney.setText(String.format("%.2f", allPassMoney) + "元");
        tvBarSelectCar = (TextView) findViewById(R.id.tv_pass_detail_bar_select_car);

        llSelectCar = (LinearLayout) findViewById(R.id.ll_access_records_select_car);
        llSelectCar.setOnClickListener(this);

        setHeadText("通行明细");
        enabledBackBtn();
        rlTimeBar = (RelativeLayout) findViewById(R.id.rl_time_access_records);
        tvToTime = (TextView) findViewById(R.id.tv_toTime_access_records);//最大时间
        tvToTime.setOnClickListener(this);
        tvFromTime = (TextView) findViewById(R.id.tv_fromTime_access_records);//最小时间
        tvFromTime.setOnClickListener(this);
        // Dates are shown unpadded, e.g. 2016-6-1; getLongTime parses this same form when ranges
        // are compared.
        tvFromTime.setText(showMinTime.year + "-" + showMinTime.month + "-" + showMinTime.day);
        tvToTime.setText(showMaxTime.year + "-" + showMaxTime.month + "-" + showMaxTime.day);

        rlSelectBg = (RelativeLayout) findViewById(R.id.rl_access_records_select_bg);

        tvSelectMonth = (TextView) findViewById(R.id.tv_select_month_access_records);
        tvSelectMonth.setOnClickListener(this);
        tvSelectMonth.setText(mYear+"年"+mMonth+"月");

        ivDialogFirst = (ImageView) findViewById(R.id.iv_loading_first);
        // The spinner animation starts right away; rlDialogParent is the overlay that is made
        // visible around each request and hidden by mHandler.
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.loading_rotate);
        ivDialogFirst.setAnimation(animation);
        animation.start();
        rlDialogParent = (RelativeLayout) findViewById(R.id.rl_dialog_loading_parent_pd);
    }

    /**
     * isDestroy is checked by mHandler. onDestroy also interrupts the current request and drops
     * pending messages, so no later response is handled.
     */
    protected void onDestroy() {
        // removeCallbacksAndMessages(null) also cancels the 1500 ms delayed request that the
        // end-date picker can post on mHandler.
        super.onDestroy();
        System.gc();
        isDestroy = true;
        if (mCurrentServiceThread != null) {
            mCurrentServiceThread.interruptThread();
        }
        mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * 点击事件：选择起始时间、结束时间、车辆或月份后重新请求数据
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Every date branch follows the same sequence: check the picked date, adjust the other end
        // of the range so both stay in one month, move the month label, stop the fragment's
        // scrolling, reset paging and mList, then request page 1.
        if (v == tvFromTime) {//选择起始时间
            // DatePicker months are 0-based, so the dialog opens on showMinTime.month - 1 and
            // every callback adds 1 back.
            DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, DatePickerDialog.THEME_HOLO_LIGHT,
                    new DatePickerDialog.OnDateSetListener() {
                        // fired is set after any pick, valid or not, so this dialog's listener
                        // acts at most once.
                        private boolean fired = false;
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            if (fired) return;
                            //要显示开始选择时间Dialog
                            rlDialogParent.setVisibility(View.VISIBLE);
                            String maxTime = showMaxTime.year + "-" + showMaxTime.month + "-" + showMaxTime.day;
                            String minTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                            // getLongTime gives midnight of each date, so a start equal to the end
                            // is allowed; a date it cannot parse becomes 0.
                            if (getLongTime(minTime) > getLongTime(maxTime)) {//如果设置的时间是在最大时间的后面--设置不合法
                                rlDialogParent.setVisibility(View.GONE);
                                ToastHelper.showToast(mContext, "设置无效：必须小于或等于最大时间", Toast.LENGTH_LONG);
                            } else {//如果是在最大时间前面--设置合法
                                // If the new start falls in another month, the end moves to that
                                // month's last day. Example: range 2016-6-10 to 2016-6-19, picking
                                // 2016-5-3 gives 2016-5-3 to 2016-5-31.
                                if (!isSelectTimeInSameMonth(showMinTime.year, showMinTime.month, year, (monthOfYear + 1))) {//跨月份
                                    showMaxTime = new MaxTime(year, (monthOfYear + 1), DateUtil.getLastDayOfMonth(year,(monthOfYear + 1)));
                                    tvToTime.setText(year + "-" + (monthOfYear + 1) + "-" + DateUtil.getLastDayOfMonth(year,(monthOfYear + 1)));
                                }
                                // The month label and the "yearmonth" request field follow the
                                // start date.
                                mYear = year;//显示本页面最上方选择月份日期
                                mMonth = (monthOfYear + 1);
                                tvSelectMonth.setText(mYear+"年"+mMonth+"月");
                                showMinTime = new MinTime(year, monthOfYear + 1, dayOfMonth);
                                tvFromTime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                                if (mCurrentFragment != null){
                                    mCurrentFragment.stopScroll();
                                }
                                pageIndex = 1;
                                currentPosition = 0;
                                mList.clear();
                                if (isNetworkConnected()) {
                                    startServerThread(tempCardId, pageIndex + "", pageSize, cardType + "",getFormatYearMonth(mYear,mMonth));
                                } else {
                                    Message msg = new Message();
                                    msg.what = WHAT_NOT_NET;
                                    mHandler.sendMessage(msg);
                                }
                            }
                            fired = true;
                        }
                    }
                    , showMinTime.year, showMinTime.month - 1, showMinTime.day);
            datePickerDialog.show();
            datePickerDialog.setCanceledOnTouchOutside(false);
            datePickerDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else if (v == tvToTime) {//选择结束时间
            // Opens on the current end date. A pick is rejected if it is before the start, clamped
            // to today if it is after today, and accepted otherwise.
            DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, DatePickerDialog.THEME_HOLO_LIGHT,
                    new DatePickerDialog.OnDateSetListener() {
                        private boolean fired = false;
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            if (fired) {
                                return;
                            }

                            rlDialogParent.setVisibility(View.VISIBLE);
                            //最小时间
                            String minTime = showMinTime.year + "-" + showMinTime.month + "-" + showMinTime.day;
                            //设置的最大时间
                            String maxTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

                            if (getLongTime(maxTime) < getLongTime(minTime)) {
                                //如果最大时间小于最小时间，则不合法
                                rlDialogParent.setVisibility(View.GONE);
                                ToastHelper.showToast(mContext, "设置无效：必须大于或等于最小时间", Toast.LENGTH_LONG);
                            } else if (getLongTime(maxTime) > getLongTime(getCurrentYear() + "-" + getCurrentMonth() + "-" + getCurrentDay())) {//设置的时间要大于今天的时间，则不合法
                                ToastHelper.showToast(mContext, "设置无效：最大时间不得超过当前时间", Toast.LENGTH_LONG);
                                if (!isSelectTimeInSameMonth(showMaxTime.year, showMaxTime.month, year, (monthOfYear + 1))) {
                                    showMinTime = new MinTime(getCurrentYear(), getCurrentMonth(), 1);
                                    tvFromTime.setText(getCurrentYear() + "-" + getCurrentMonth() + "-" + 1);
                                }
                                mYear = getCurrentYear();
                                mMonth = getCurrentMonth();
                                tvSelectMonth.setText(mYear+"年"+mMonth+"月");
                                showMaxTime = new MaxTime(getCurrentYear(),getCurrentMonth(),getCurrentDay());
                                tvToTime.setText(getCurrentYear() + "-" + getCurrentMonth() + "-"+ getCurrentDay());

                                if (mCurrentFragment != null) {
                                    mCurrentFragment.stopScroll();
                                }
                                pageIndex = 1;
                                currentPosition = 0;
                                mList.clear();
                                if (isNetworkConnected()) {
                                    // Delayed 1500 ms on mHandler, so the request starts after the
                                    // toast appears; onDestroy's message removal drops it if the
                                    // screen closes first.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startServerThread(tempCardId, pageIndex + "", pageSize, cardType + "",getFormatYearMonth(mYear,mMonth));
                                            isOnceRequestClickButton = true;
                                        }
                                    }, 1500);
                                } else {
                                    Message msg = new Message();
                                    msg.what = WHAT_NOT_NET;
                                    mHandler.sendMessage(msg);
                                }

                            } else {
                                //下面判断为合法的情况
                                if (!isSelectTimeInSameMonth(showMaxTime.year, showMaxTime.month, year, (monthOfYear + 1))) {
                                    //跨月份了
                                    showMinTime = new MinTime(year, (monthOfYear + 1), 1);
                                    tvFromTime.setText(year + "-" + (monthOfYear + 1) + "-" + 1);
                                }
                                mYear = year;//大时间的年和月
                                mMonth = (monthOfYear + 1);
                                tvSelectMonth.setText(mYear+"年"+mMonth+"月");
                                showMaxTime = new MaxTime(year, (monthOfYear + 1), dayOfMonth);
                                tvToTime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

                                if (mCurrentFragment != null) {
                                    mCurrentFragment.stopScroll();
                                }
                                pageIndex = 1;
                                currentPosition = 0;
                                mList.clear();
                                if (isNetworkConnected()) {
                                    isOnceRequestClickButton = true;
                                    startServerThread(tempCardId, pageIndex + "", pageSize, cardType + "",getFormatYearMonth(mYear,mMonth));
                                } else {
                                    Message msg = new Message();
                                    msg.what = WHAT_NOT_NET;
                                    mHandler.sendMessage(msg);
                                }
                            }
                            fired = true;
                        }
                    }
                    , showMaxTime.year, showMaxTime.month - 1, showMaxTime.day);
            datePickerDialog.show();
            datePickerDialog.setCanceledOnTouchOutside(false);
            datePickerDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else if (llSelectCar == v) {

            // Stopping the list scroll first keeps the current fragment from asking for another
            // page while the picker is open.
            if (mCurrentFragment != null) {
                mCurrentFragment.stopScroll();
            }

            isOnceRequestClickButton = true;
            // The chosen vehicle comes back in onActivityResult.
            Intent intent = new Intent(PassDetailActivity.this, SelectCarActivity.class);
            startActivityForResult(intent, SELECT_CAR_REQUEST);
        } else if (v == tvBarAllPassMoney || rlSelectBg == v) {

        } else if (tvSelectMonth == v) {//选择月份事件
            //调节本界面月份的
            DatePickerDialog dateDlg = new DatePickerDialog(mContext, DatePickerDialog.THEME_HOLO_LIGHT,
                    new DatePickerDialog.OnDateSetListener() {
                        private boolean fired = false;
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            if (fired){
                                return;
                            }
                            //  要判断条件 && 显示正在加载数据的Dialog
                            if (isValidTime(year,(monthOfYear + 1))){//判断所选年月是否合法
                                rlDialogParent.setVisibility(View.VISIBLE);//请求加载更多的Dialog
                                mYear = year;
                                mMonth = (monthOfYear+1);
                                // The start date, the end date and the month label all move to the
                                // picked month. The end is today for the current month and the
                                // last day of the month otherwise.
                                showMinTime = new MinTime(year,(monthOfYear+1),dayOfMonth);
                                // With today 2016-6-19, picking June 2016 ends the range on the
                                // 19th, while picking February 2016 ends it on the last day
                                // DateUtil gives for that month.
                                int lastDay = isSelectTimeInSameMonth(year, (monthOfYear+1), getCurrentYear(), getCurrentMonth())
                                        ? getCurrentDay() : DateUtil.getLastDayOfMonth(year,(monthOfYear+1));
                                showMaxTime = new MaxTime(year,(monthOfYear+1),lastDay);
                                tvFromTime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                                tvToTime.setText(year + "-" + (monthOfYear + 1) + "-" + lastDay);
                                tvSelectMonth.setText(mYear+"年"+mMonth+"月");

                                if (mCurrentFragment != null) {
                                    mCurrentFragment.stopScroll();
                                }

                                pageIndex = 1;
                                currentPosition = 0;
                                mList.clear();
                                if (isNetworkConnected()) {
                                    isOnceRequestClickButton = true;
                                    startServerThread(tempCardId,pageIndex+"",pageSize,cardType+"",getFormatYearMonth(mYear,mMonth));
                                }else{
                                    Message msg = new Message();
                                    msg.what = WHAT_NOT_NET;
                                    mHandler.sendMessage(msg);
                                }
                                fired = true;
                            } else {
                                ToastHelper.showToast(mContext, "设置无效：必须小于或等于当前年月",Toast.LENGTH_LONG);
                            }
                        }
                    },mYear, mMonth-1, 1);
            dateDlg.show();
            dateDlg.setCanceledOnTouchOutside(false);
            dateDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            DatePickerDialogUtil.hideItem(dateDlg, 2);
        }
    }

    /**
     * Created without a Looper on the thread that builds the activity, so handleMessage runs on
     * the UI thread and can change views and fragments.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_NOT_NET://无网络
                    // Only hides the overlay and shows a toast; mList and pageIndex are left as
                    // they were.
                    currentPosition = 0;//没有网络，改变当前位置
                    rlDialogParent.setVisibility(View.GONE);//隐藏dialog
                    ToastHelper.showToast(mContext.getApplicationContext(), "无网络", Toast.LENGTH_SHORT);
                    break;

                case WHAT_LOAD_NEW_PAGE:
                    //加载下一页，仅在有网络且还有数据时请求
                    if (isNetworkConnected()){
                        if (mIsHaveData){
                            // arg1 is taken as the list position that the next fragment restores.
                            currentPosition = msg.arg1;
                            // After a failed reply the page number is kept, so the same page is
                            // asked for again.
                            if (!isNetException){
                                pageIndex ++;
                            }
                            rlDialogParent.setVisibility(View.VISIBLE);
                            startServerThread(tempCardId,pageIndex + "",pageSize,cardType + "",getFormatYearMonth(mYear,mMonth));
                        }
                    }
                    break;
                case 1://服务器返回了数据
                    isNetException = false;
                    isOnceRequestClickButton = false;
                    // Reply body; jsonParse appends its rows to mList and returns whether this
                    // page had any.
                    JSONObject json = (JSONObject) msg.obj;
                    Log.i("TAG", "通行明细-json"+json.toString());
                    mIsHaveData = jsonParse(json, mList);//取得数据并且解析是否有更多的数据可以显示

                    rlDialogParent.setVisibility(View.GONE);//关闭刷新数据的Dialog
                    // The overlay is hidden and mList updated even after destroy; only the
                    // fragment transaction is skipped.
                    if(isDestroy){//界面已销毁则不再切换Fragment
                        return;
                    }
                    // Both branches replace the fragment with one built on the whole accumulated
                    // mList and currentPosition; they differ only in how the total label is
                    // refreshed and in the "no more data" toast.
                    if (mIsHaveData){
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        mCurrentFragment = new BaseFragmentPD(mList,mHandler,currentPosition);
                        fragmentTransaction.replace(R.id.fragment_access_records, mCurrentFragment);
                        fragmentTransaction.commitAllowingStateLoss();
                        tvBarAllPassMoney.setText(String.format("%.2f", allPassMoney) + "元");
                    } else {
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        mCurrentFragment = new BaseFragmentPD(mList,mHandler,currentPosition);
                        fragmentTransaction.replace(R.id.fragment_access_records, mCurrentFragment);
                        fragmentTransaction.commitAllowingStateLoss();
                        // On a later page that comes back empty, the label keeps the total from
                        // earlier pages even though jsonParse has reset allPassMoney.
                        if (pageIndex == 1) {
                            tvBarAllPassMoney.setText(String.format("%.2f", allPassMoney) + "元");
                        }
                        ToastHelper.showToast(mContext.getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT);
                    }

                    break;
                case 2://请求服务器失败
                    if(!isDestroy){
                        // isOnceRequestClickButton is set by a user-driven change and cleared when
                        // a response arrives. Until then, a failed request empties the list and
                        // rebuilds the fragment at position 0.
                        if (isOnceRequestClickButton){//如果有按钮点击事件---重新加载数据
                            mList.clear();
                            currentPosition = 0;
                            pageIndex = 1;
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            mCurrentFragment = new BaseFragmentPD(mList,mHandler,currentPosition);
                            fragmentTransaction.replace(R.id.fragment_access_records, mCurrentFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                        // Makes the next WHAT_LOAD_NEW_PAGE retry the current page instead of
                        // skipping it.
                        isNetException = true;

                        rlDialogParent.setVisibility(View.GONE);//关闭刷新页面的Dialog
                        ToastHelper.showToast(mContext.getApplicationContext(), "无法连接到服务器", Toast.LENGTH_SHORT);
                    }

                    break;

                default:
                    break;
            }
        };
    };


    /**
     * 解析通行记录，每条记录包含交易日期、交易时间、金额、入口站点、出口站点和车牌
     * n_trans_date---交易日期 n_trans_time---交易时间
     * d_toll---交易金额 vc_en_station---入口站点 vc_ex_station---出口站点
     * vc_vehicle_code---车牌
     *
     * @param jsonObject
     * @param items
     * @return
     */
    public boolean jsonParse(JSONObject jsonObject, ArrayList<PassMsgEntity> items) {
        // The total is reset first. A failed, empty or unparsable response therefore leaves
        // allPassMoney at 0, but the bar text is only refreshed when data arrives or the first
        // page comes back empty.
        allPassMoney = 0f;//设置总金额为0
        // Stays false unless the reply succeeds and its data array has at least one element.
        boolean hasData = false;
        try {
            // A missing "success" key throws JSONException, which the catch below turns into a
            // false return.
            int success = jsonObject.getInt("success");//success==0---按正常业务请求成功。
            if (success != 0) {//请求不成功直接返回false
                return false;
            }

            //一次请求回来的总金额
            allPassMoney = Float.parseFloat(jsonObject.getString("msg"));

            // "data" holds a JSON array encoded as a string; backslashes are removed before it is
            // parsed.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("data").replace("\\", ""));
            if (jsonArray.length() == 0) {//如果列表为空
                return false;
            }
            hasData = true;

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject object = jsonArray.getJSONObject(i);
                //该交易日期  整型数组(0:年,1:月,2:日)
                int[] yearMonthDay = PassMsgEntity.getYearMonthDay(object.getString("n_trans_date"));
                //时间  从0:00:00算起的秒数
                String strTime = PassMsgEntity.getStrTimeFromSecond(Integer.parseInt(object.getString("n_trans_time")));
                String d_toll = object.getString("d_toll");
                //该入口站点
                String vc_en_station = object.getString("vc_en_station");
                //该出口站点
                String vc_ex_station = object.getString("vc_ex_station");
                String vc_vehicle_code = object.getString("vc_vehicle_code");

                String dateAndTime = yearMonthDay[0] + "-" + yearMonthDay[1] + "-" + yearMonthDay[2] + " " + strTime;
                dateAndTime = StringUtil.formatWithZero(dateAndTime);//上面的时间会拼接出如-7-1 8:39:09 这样的格式，所以这里再次对时间进行格式上的修改

                //金额为 d_toll
                PassMsgEntity entity = new PassMsgEntity(null, dateAndTime, vc_en_station,vc_ex_station , d_toll, "0", vc_vehicle_code, 1);
                // Tagging each row with the current account lets the deleteAll below find this
                // card's rows on the next reply.
                entity.setCardId(tempCardId);
                // Stored as a millisecond timestamp parsed from the zero-padded date and time
                // string.
                long longDate1 = PassMsgEntity.getLongDate(dateAndTime);
                entity.setDate(longDate1);
                items.add(entity);
            }

            //将selectType为1并且cardId为当前cardId的数据从数据库中删除
            DataSupport.deleteAll(PassMsgEntity.class,"selectType = ? and cardId = ?","1",tempCardId);
            DataSupport.saveAll(items);//将items里面的数据全部写进数据库

        } catch (Exception e) {
            // Any failure, such as a missing key, a bad number or a database error, is only
            // logged, and the method returns hasData as it stood.
            e.printStackTrace();
            Log.e("TAG", "通行明细-json解析错误"+e.getMessage());
        }
        return hasData;
    }

    /**
     * 获取本地登录类型和查询ID
     */
    public void getUserInfo() {
        // Both values come from local storage; if reading them throws, the user is sent to
        // LoginActivity.
        try {
            cardType = MySharedPreferences.getLoginType();
            mCardId = AccountHelper.getQueryId();
        } catch (Exception e) {
            skipToNextActivity(LoginActivity.class, true);
        }
    }


    public int getCurrentYear() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        return year;
    }

    /**
     * Calendar.MONTH is 0-based, so 1 is added to get 1 to 12.
     */
    public int getCurrentMonth() {
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH) + 1;
        return month;
    }

    /**
     * Day of the month, 1 to 31.
     */
    public int getCurrentDay() {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DATE);
        return day;
    }

    /**
     * Current date range, with months 1 to 12; startServerThread sends it as "start" and "end",
     * and the pickers keep both ends in one month.
     */
    private MinTime showMinTime;
    private MaxTime showMaxTime;

    /**
     * Plain holder for the start of the range; a new instance replaces the old one on every
     * change.
     */
    class MinTime {
        int year;
        int month;
        int day;

        public MinTime(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }
    }

    /**
     * Plain holder for the end of the range, built the same way as MinTime.
     */
    class MaxTime {
        int year;
        int month;
        int day;

        public MaxTime(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }
    }

    /**
     * 用来初始化最小时间,今日之前20天
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public MinTime getFirstMinTime() {
        // 20 days is 20 × 86,400,000 = 1,728,000,000 ms, which still fits in an int before it is
        // widened to long.
        long firstTime = System.currentTimeMillis() - 20 * 24 * 60 * 60 * 1000;
        Date date = new Date(firstTime);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        MinTime minTime = new MinTime(year, month, day);
        return minTime;
    }

    /**
     * 抽取出重复的代码（时间戳格式化）
     *
     * @param time
     *            2015-6-25
     * @return 时间戳
     */
    @SuppressLint("SimpleDateFormat")
    public long getLongTime(String time) {
        // Returns midnight of the date in the default time zone, or 0 when the text cannot be
        // parsed; unpadded input such as "2015-6-25" parses too.
        long longTime = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dateMinTime = sdf.parse(time);
            longTime = dateMinTime.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return longTime;
    }

    /**
     * 以2016年6月19日为例
     * @param year
     * @param month
     * @param day
     * @return 表示已年月日为参数的格式化字符串(20160619)
     */
    public String getFormatTime(int year,int month,int day){
        String tempYear = year+"";
        String tempMonth,tempDay;
        if (month >= 1&&month<=9) {
            tempMonth = "0"+month;
        } else {
            tempMonth = month+"";
        }
        tempYear = tempYear + tempMonth;

        if (day >= 1&&day<=9) {
            tempDay = "0"+day;
        } else {
            tempDay = day+"";
        }
        tempYear = tempYear + tempDay;
        return tempYear;
    }

    /**
     * @param year
     * @param month
     * @return yyyyMM
     */
    public String getFormatYearMonth(int year,int month){
        // Zero-pads months 1 to 9 only, e.g. (2016, 7) gives "201607" and (2016, 11) gives
        // "201611".
        String temp = ""+year;
        if (month>=1&&month<=9){
            temp+="0"+month;
        }else {
            temp+=month;
        }
        return temp;
    }

    /**
     *
     * @param year
     * @param month
     * @return 年月都小于等于本月时为正确
     */
    public boolean isValidTime(int year, int month) {

        // With the current month 2016-6: (2016, 7) is false, while (2016, 6) and (2015, 12) are
        // true.
        int currentYear = getCurrentYear();
        int currentMonth = getCurrentMonth();
        //先比较年
        if (year > currentYear) {
            return false;
        } else {
            //比较月
            if (year== currentYear && month > currentMonth) {
                return false;
            }
        }
        return true;
    }

    /**
     * 解析201607的成2016，7
     * 把要跳转到通行明细界面的时间最小值设置为要跳转的时间线的1日，最大值设置为时间线日期的截止日期一天
     * @param strYearMonth
     * @return
     */
    private int[] parseYearMonth(String strYearMonth) {
        // Uses the default calendar; on a parse failure the exception is only printed and {0, 0}
        // is returned.
        int[]temp = new int[2];
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        try {
            Calendar c = Calendar.getInstance();
            Date parse = sdf.parse(strYearMonth);
            c.setTime(parse);
            temp[0] = c.get(Calendar.YEAR);
            temp[1] = c.get(Calendar.MONTH)+1;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return temp;
    }



    /**
     * True only when both the year and the month match; the day is ignored.
     */
    private boolean isSelectTimeInSameMonth(int year1,int month1,int year2,int month2){
        return (year1 == year2)&&(month1==month2);
    }
}
