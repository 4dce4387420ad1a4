/*
 * Shows a card's account records for a chosen date range, one page at a time, in a fragment; the
 * tab buttons pick the record kind and the two date pickers set the range. Each of these reloads
 * from page 1 through startServerThread, which starts a WebServiceThread that reports back to
 * mHandler. The handler parses each response into the shared mList with jsonParse and swaps in a
 * new BaseFragmentAQ that is built from that list and a scroll position. The fragment asks for
 * further pages by posting WHAT_LOAD_NEW_PAGE. With no network, WHAT_NOT_NET rebuilds the list
 * from the LitePal table, and that table is filled only when TYPE_ALL responses are parsed. The
 * paging state lives in mList, pageIndex, currentPosition, isOnceRequestClickButton and
 * isNetException, and all of it is changed on the main thread, either in the handler or in the UI
 * callbacks.
 */
package com.alnero.etc.activity.accountQuery;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.activity.personalcenter.LoginActivity;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.AccountInfoEntity;
import com.alnero.etc.fragment.BaseFragmentAQ;
import com.alnero.etc.webservice.WebServiceThread;
import com.alnero.support.utils.ToastHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 账户查询activity
 *
 */
public class AccountQueryActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * The handler reads msg.arg1 as the list position to restore. It only requests the next page
     * when the network is up and the last parse found data.
     */
    public static final int WHAT_LOAD_NEW_PAGE = 0x301;//消息,滚到底部加载下一页
    /**
     * Posted by this activity whenever a reload is wanted while offline. The handler then clears
     * the paging state and shows records from the local database instead.
     */
    public static final int WHAT_NOT_NET = 0x400;//消息,没网络

    // 防止activity被回收后处理消息出现异常
    private boolean isDestroy = false; //判断Activity是否被销毁了
    private Context mContext;
    /**
     * Holds the result of the latest jsonParse call. A false value stops WHAT_LOAD_NEW_PAGE from
     * requesting more pages until a later parse finds data.
     */
    protected boolean mIsHaveData;

    /**
     * Both bounds keep a one-based month. The minimum starts 20 days before today and the maximum
     * starts at today, and the pickers keep min at or before max.
     */
    private MinTime showMinTime;//查询最小时间
    private MaxTime showMaxTime;//查询最大时间
    /**
     * The request currently in flight. Each startServerThread call replaces it after interrupting
     * the old one, and onDestroy interrupts the last one.
     */
    private WebServiceThread mCurrentServiceThread;

    private View parentView;
    private boolean isShowTimeBar = false;
    private TextView tvFromTime, tvToTime;
    private RelativeLayout rlTimeBar;
    /**
     * Each parsed page is appended to this one list, and the same list object is handed to every
     * new fragment. The offline path replaces the reference with the query result.
     */
    private ArrayList<AccountInfoEntity> mList;
    private BaseFragmentAQ mCurrentFragment;
    private TextView tvAll, tvYuFenPei, tvRecharge, tvQuanCun;
    private Handler mHandler;

    private String mCardId = "";
    /**
     * One-based page number. Refreshes reset it to 1, and WHAT_LOAD_NEW_PAGE increments it only
     * after a successful response.
     */
    private int pageIndex = 1;
    private String pageSize = "15";
    /**
     * Uses the same values as the TYPE_ constants below. It decides both the accountType sent to
     * the server and which branch jsonParse uses to read the reply.
     */
    private int accountType = 1;//充值-- 1  预分配-- 2  圈存-- 3 全部-- 4
    /**
     * Set by getUserInfo from the login type and sent with every request as a string.
     */
    private int cardType;
    /**
     * Rebuilt from scratch for every request in startServerThread.
     */
    private JSONObject param;
    private boolean isOnceRequestClickButton = false;//因为时间选择器会回调两次，所以就为每次点击按钮设置一个标识，
    // 表示本次请求是由于点击按钮产生的，而不是滚动产生的，然后根据这个标识来刷新数据
    private boolean isNetException;//判断是否是连接服务器异常，如果是这种状态，网络状态
    //，再滚动，应该一直叠加同一页的内容
    private ImageView ivDialogFirst;//初次加载请求数据动画
    private RelativeLayout rlDialogParent;//dialog加载父类
    /**
     * The list position reported by the fragment, passed to each new fragment. A value of 0 marks
     * a first load and changes which branch shows the no-more-data toast.
     */
    int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_query);
        mContext = this;

        // Set up before initView, because initView writes these dates into the two time labels.
        showMinTime = new MinTime(getFirstMinTime().year, getFirstMinTime().month, getFirstMinTime().day);//设置查询最小时间
        showMaxTime = new MaxTime(getCurrentYear(), getCurrentMonth(), getCurrentDay());//设置查询最大时间

        // Has to run before the first request so that mCardId and cardType are filled. If it
        // fails, it sends the user to the login screen instead.
        getUserInfo();
        initView();
        // Created before any request starts, because the handler and startServerThread both write
        // to it.
        mList = new ArrayList<AccountInfoEntity>();
        //消息回调
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Treated as a successful reply carrying a JSONObject in msg.obj. A refresh
                    // started by a button or picker clears the list here as well as in
                    // startServerThread.
                    case 1://服务器返回数据成功
                        if (isOnceRequestClickButton) {//如果是时间选择器请求刷新数据
                            mList.clear();
                            pageIndex = 1;
                            currentPosition = 0;
                        }
                        // 服务器返回数据成功 网络异常标识置为false
                        isNetException = false;

                        JSONObject json = (JSONObject) msg.obj;

                        // Appends the new rows to mList and records whether any data came back,
                        // which drives the paging below.
                        mIsHaveData = jsonParse(json, mList);//解析Json

                        // The loading overlay is hidden before the destroyed check, so it is
                        // hidden whether or not the activity is still alive.
                        rlDialogParent.setVisibility(View.GONE);//隐藏加载
                        if (!isDestroy) {//如果销毁了Activity 则什么都不干
                            // Example: a scroll at position 40 asks for page 4 and gets an empty
                            // array, so mIsHaveData is false and currentPosition is 40. The
                            // fragment is rebuilt at position 40 with the list unchanged, and the
                            // toast is shown.
                            if (!mIsHaveData && currentPosition != 0) {//没有更多数据
                                FragmentManager fragmentManager1 = getSupportFragmentManager();//fragment管理者
                                FragmentTransaction ft1 = fragmentManager1.beginTransaction();//事物
                                // The fragment is rebuilt from the whole list on every response
                                // rather than having rows appended to it. The position argument
                                // lets it return to where the user was.
                                mCurrentFragment = new BaseFragmentAQ(mList, TYPE_ALL, mHandler, currentPosition);//新建Fragment
                                ft1.replace(R.id.fragment_account_query, mCurrentFragment);//替换
                                ft1.commitAllowingStateLoss();
                                ToastHelper.showToast(mContext.getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT);
                            } else {//有数据,或者第一次加载数据
                                FragmentManager fragmentManager1 = getSupportFragmentManager();//fragment管理者
                                FragmentTransaction ft1 = fragmentManager1.beginTransaction();//事物
                                mCurrentFragment = new BaseFragmentAQ(mList, TYPE_ALL, mHandler, currentPosition);//新建Fragment
                                ft1.replace(R.id.fragment_account_query, mCurrentFragment);//替换
                                ft1.commitAllowingStateLoss();//提交
                                // This branch is reached on a first load with nothing found,
                                // because currentPosition 0 skips the first branch. The toast is
                                // shown here after an empty fragment is put in place.
                                if (currentPosition == 0 && !mIsHaveData) {//表示第一次加载，并且没有数据
                                    ToastHelper.showToast(mContext.getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT);
                                }
                            }
                        }

                        //置标志位,是否为请求数据点击再请求
                        isOnceRequestClickButton = false;

                        break;
                    // A failed refresh started by a click empties the shown list. A failed scroll
                    // load keeps the rows already shown and sets isNetException, so the next
                    // scroll asks for the same page again.
                    case 2://服务器返回失败
                        if (!isDestroy) {
                            if (isOnceRequestClickButton) {//如果是时间选择器请求刷新数据
                                mList.clear();
                                pageIndex = 1;
                                currentPosition = 0;
                                FragmentManager fragmentManager = getSupportFragmentManager();
                                FragmentTransaction ft = fragmentManager.beginTransaction();//事物
                                mCurrentFragment = new BaseFragmentAQ(mList, TYPE_ALL, mHandler, currentPosition);//新建Fragment
                                ft.replace(R.id.fragment_account_query, mCurrentFragment);
                                ft.commitAllowingStateLoss();

                            }
                            //置标志位,连接服务器异常
                            isNetException = true;

                            //dialog不显示
                            rlDialogParent.setVisibility(View.GONE);
                            //提示吐司
                            ToastHelper.showToast(mContext.getApplicationContext(), "无法连接到服务器", Toast.LENGTH_SHORT);


                        }
                        //置标志位,是否为请求数据点击再请求
                        isOnceRequestClickButton = false;
                        break;

                    // Example: page 2 is loaded and the user scrolls to the end, so pageIndex
                    // becomes 3. If page 3 fails, isNetException stays true and the next scroll
                    // requests page 3 again instead of 4.
                    case WHAT_LOAD_NEW_PAGE://加载下一页
                        if (isNetworkConnected()) {//如果网络不是断开的
                            if (mIsHaveData) {//确定有下一页数据
                                currentPosition = msg.arg1;//获取arg1位置，为fragment位置刷新做准备
                                if (!isNetException) {//如果不是网络异常情况
                                    pageIndex++;//页码递增（不是网络异常，才让页面滚动）
                                }
                                // The overlay is shown here and hidden again by the handler when
                                // the reply arrives.
                                rlDialogParent.setVisibility(View.VISIBLE);//显示加载
                                //启动线程
                                startServerThread(accountType, "" + pageIndex, pageSize, "" + cardType, false);
                            } else {
                                ToastHelper.showToast(mContext.getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT);
                            }
                        }

                        //置标志位,是否为请求数据点击再请求
                        isOnceRequestClickButton = false;
                        break;
                    // Resets the paging state and rebuilds the list from rows cached by earlier
                    // TYPE_ALL parses, filtered by card and date.
                    case WHAT_NOT_NET://没网
                        mList.clear();
                        pageIndex = 1;
                        currentPosition = 0;
                        rlDialogParent.setVisibility(View.GONE);//隐藏加载
                        ToastHelper.showToast(mContext.getApplicationContext(), "无网络", Toast.LENGTH_SHORT);

                        //从本地数据库加载数据
                        String fromDate = showMinTime.year + "-" + showMinTime.month + "-" + showMinTime.day;
                        // The day is raised by one so that records on the last chosen day still
                        // fall under the upper bound. SimpleDateFormat is lenient by default, so
                        // "2017-6-31" is read as July 1.
                        String toDate = showMaxTime.year + "-" + showMaxTime.month + "-" + (showMaxTime.day + 1);
                        // TYPE_ALL leaves out the type condition. The other kinds filter on the
                        // type value that jsonParse stored with each row.
                        if (accountType == 4) {
                            mList = (ArrayList<AccountInfoEntity>) DataSupport.where("cardId = ?  and date >= ? and date <= ? ",
                                    mCardId,"" + getLongTime(fromDate),
                                    "" + getLongTime(toDate)).find(AccountInfoEntity.class);
                        } else {
                            mList = (ArrayList<AccountInfoEntity>) DataSupport.where("type = ?   and cardId = ?  and date >= ? and date <= ? ",
                                    "" + accountType, mCardId, "" + getLongTime(fromDate),
                                    "" + getLongTime(toDate)).find(AccountInfoEntity.class);
                        }

                        // The fragment is built with currentPosition 0 because the offline list is
                        // a fresh result.
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();//事物
                        mCurrentFragment = new BaseFragmentAQ(mList, TYPE_ALL, mHandler, currentPosition);//新建Fragment
                        ft.replace(R.id.fragment_account_query, mCurrentFragment);
                        ft.commitAllowingStateLoss();

                        isOnceRequestClickButton = false;


                        break;

                    default:
                        break;
                }
            }
        };
        // When the quancunSucceed extra is set, the screen opens on the TYPE_QUANCUN tab before
        // the first request is sent.
        Intent it = getIntent();
        if (it != null) {
            boolean isQuanCunSuccess = it.getBooleanExtra("quancunSucceed", false);
            if (isQuanCunSuccess) {//如果圈存成功
                accountType = TYPE_QUANCUN;//请求账户查询的类型置为圈存
                upChangeViewColor(TYPE_QUANCUN);//改变按钮颜色
            }
        }
        // The first load always refreshes from page 1. When offline, it goes through the same
        // WHAT_NOT_NET path as the buttons do.
        if (isNetworkConnected()) {
            startServerThread(accountType, "" + pageIndex, pageSize, "" + cardType,true);
        } else {
            Message msg = new Message();
            msg.what = WHAT_NOT_NET;
            mHandler.sendMessage(msg);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        // Handler cases 1 and 2 check this flag, so a reply that is already being handled does not
        // touch fragments after destruction.
        isDestroy = true;
        if (mCurrentServiceThread != null) {
            mCurrentServiceThread.interruptThread();
        }
        // Passing null removes every pending message and callback on this handler, so no queued
        // reply or page request runs later.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Depends on showMinTime and showMaxTime already being set, because both labels are filled
     * from them.
     */
    private void initView() {
        setHeadText("充值查询");
        enabledBackBtn();

        parentView = findViewById(R.id.ll_parent_view_aq);//parentView
        //四个分类按钮
        tvAll = (TextView) findViewById(R.id.tv_account_query_all);//全部
        tvAll.setOnTouchListener(this);
        tvYuFenPei = (TextView) findViewById(R.id.tv_account_query_yufenpei);//预分配
        tvYuFenPei.setOnTouchListener(this);
        tvRecharge = (TextView) findViewById(R.id.tv_account_query_recharge);//充值
        tvRecharge.setOnTouchListener(this);
        tvQuanCun = (TextView) findViewById(R.id.tv_account_query_quancun);//圈存
        tvQuanCun.setOnTouchListener(this);


        rlTimeBar = (RelativeLayout) findViewById(R.id.rl_time_account_query);
        //两个时间按钮
        tvFromTime = (TextView) findViewById(R.id.tv_fromTime_account_query);
        tvFromTime.setOnClickListener(this);
        tvToTime = (TextView) findViewById(R.id.tv_toTime_account_query);
        tvToTime.setOnClickListener(this);

        //设置tv显示内容
        tvToTime.setText(showMaxTime.year + "-" + showMaxTime.month + "-" + showMaxTime.day);
        // The labels show unpadded dates such as 2017-6-9, the same form the pickers and
        // getLongTime use.
        tvFromTime.setText(showMinTime.year + "-" + showMinTime.month + "-" + showMinTime.day);

        //初次点击动画加载
        ivDialogFirst = (ImageView) findViewById(R.id.iv_loading_first);
        // The spinner starts rotating here. The whole overlay is then shown or hidden through
        // rlDialogParent instead of stopping the animation.
        Animation aniRotate = AnimationUtils.loadAnimation(mContext, R.anim.loading_rotate);
        ivDialogFirst.setAnimation(aniRotate);
        aniRotate.start();
        // The loading overlay. Every request path makes it visible, and the handler hides it on
        // success, failure and the offline path.
        rlDialogParent = (RelativeLayout) findViewById(R.id.rl_dialog_loading_parent_aq);

    }

    /**
     * These values are the ones sent as accountType and stored by setType on parsed rows. TYPE_ALL
     * has no row type of its own.
     */
    private static final int TYPE_CHONGZHI = 1;
    private static final int TYPE_YUFENPEI = 2;
    private static final int TYPE_QUANCUN = 3;
    private static final int TYPE_ALL = 4;

    /**
     * web service 启动线程
     *
     * @param accountType 账户类型： 充值--->TYPE_CHONGZHI，预分配-->TYPE_YUFENPEI，圈存-->TYPE_QUANCUN，全部--->TYPE_ALL
     * @param pageIndex   页码
     * @param pageSize    页容量
     * @param cardType    卡类型
     * @param isRefresh   是否先清空已有数据
     */
    private void startServerThread(int accountType, String pageIndex, String pageSize, String cardType,boolean isRefresh) {

        //结束上次请求
        if (mCurrentServiceThread != null) {
            // Only the newest request is kept. The old thread is asked to stop through
            // interruptThread before the replacement starts.
            mCurrentServiceThread.interruptThread();
        }

        // isRefresh empties the list and starts again from page 1 before the request goes out. The
        // handler also clears it on the response when isOnceRequestClickButton is set.
        if(isRefresh){
            mList.clear();
            this.pageIndex = 1;
            // The parameter pageIndex hides the field of the same name. So this.pageIndex resets
            // the field, and the plain assignment changes only the string that is sent.
            pageIndex = "1";
        }

        // The dates are sent unpadded, for example "2017-6-9". Unlike the offline query, the upper
        // date is not raised by a day.
        String fromDate = showMinTime.year + "-" + showMinTime.month + "-" + showMinTime.day;
        String toDate = showMaxTime.year + "-" + showMaxTime.month + "-" + showMaxTime.day;

        try {
            param = new JSONObject();
            param.put("cardId", mCardId);
            param.put("rechargeMinTime", fromDate);
            param.put("rechargeMaxTime", toDate);
            param.put("accountType", "" + accountType);
            // The pageIndex is sent as is. A refresh request has already been reset to page 1
            // above.
            param.put("pageindex", pageIndex);
            param.put("pagesize", pageSize);
            param.put("cardType", cardType);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The thread is given the handler, and its results come back to the handler's cases;
        // "AccountFind" is passed through as the operation name.
        mCurrentServiceThread = new WebServiceThread(param, mHandler, "AccountFind");
        mCurrentServiceThread.start();
    }

    /**
     * 解析json方法
     *
     * @param json
     * @param mList 解析结果存放的列表
     */
    public boolean jsonParse(JSONObject json, ArrayList<AccountInfoEntity> mList) {
        // 取到非空数据前出错返回false，解析条目时出错返回true
        boolean isHaveData = false;
        try {
            // A success value of 0 means the call worked. Any other value returns false before the
            // data field is read.
            int success = json.getInt("success");
            if (success != 0) {//想服务器返回数据，判断判断是否成功

                return isHaveData = false;
            } else if (accountType == TYPE_CHONGZHI) {
                // For the three single kinds, data is a flat array. For TYPE_ALL it is an object
                // holding three arrays.
                JSONArray data = json.getJSONArray("data");
                if (data.length() == 0) {//数据为空
                    return isHaveData = false;
                } else {
                    isHaveData = true;

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObj = data.getJSONObject(i);
                        //充值时间
                        String rechargeTime = jsonObj.getString("rechargeTime");
                        //充值金额
                        String rechargeMoney = jsonObj.getString("rechargeMoney");
                        //充值类别（服务费，高速费）
                        String rechargeSource = jsonObj.getString("rechargeSource");
                        //充值方式（刷卡，现金等）
                        String rechargeMethods = jsonObj.getString("rechargeMethods");


                        // Amounts arrive as strings and are shown with two decimals, for example
                        // "12.5" becomes "12.50".
                        String money = String.format("%.2f", Float.parseFloat(rechargeMoney));

                        AccountInfoEntity entity = new AccountInfoEntity();
                        entity.setLetfTopContent("充值（" + rechargeSource + "）");
                        entity.setRightBottomContent("" + rechargeMethods);
                        entity.setTime("" + rechargeTime);
                        entity.setMoney("" + money);
                        // The row type matches TYPE_CHONGZHI. These rows get no cardId or date, so
                        // they never match the offline query.
                        entity.setType(1);

                        mList.add(entity);
                    }
                    return isHaveData;
                }
            } else if (accountType == TYPE_YUFENPEI) {
                JSONArray data = json.getJSONArray("data");
                if (data.length() == 0) {//数据为空
                    return isHaveData = false;
                } else {
                    // Set to true as soon as the array is non-empty, even if the filter below
                    // keeps none of its entries. Paging therefore goes on after a page of only
                    // failed records.
                    isHaveData = true;

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObj = data.getJSONObject(i);
                        //充值时间
                        String allocationTime = jsonObj.getString("allocationTime");
                        //金额
                        String allocationMoney = jsonObj.getString("allocationMoney");
                        //来源（服务费，高速费）
                        String allocationSource = jsonObj.getString("allocationSource");
                        //id
                        String allocationId = jsonObj.getString("allocationId");
                        //卡号
                        String carNo = jsonObj.getString("carNo");
                        //状态
                        String allocationType = jsonObj.getString("allocationType");

                        String money = String.format("%.2f", Float.parseFloat(allocationMoney));

                        AccountInfoEntity entity = new AccountInfoEntity();
                        entity.setLetfTopContent("预分配（" + allocationSource + "）");
                        entity.setRightBottomContent("" + carNo);
                        entity.setTime("" + allocationTime);
                        entity.setMoney("" + money);
                        entity.setType(2);
                        // Only entries whose allocationType text contains the success marker are
                        // listed. The others are parsed and then dropped.
                        if (allocationType.contains("成功")) {
                            mList.add(entity);
                        }
                    }
                    return isHaveData;
                }
            } else if (accountType == TYPE_QUANCUN) {
                JSONArray data = json.getJSONArray("data");
                if (data.length() == 0) {//数据为空
                    return isHaveData = false;
                } else {
                    isHaveData = true;

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObj = data.getJSONObject(i);
                        //充值时间
                        String transferTime = jsonObj.getString("transferTime");
                        //金额
                        String transferMoney = jsonObj.getString("transferMoney");
                        //来源（服务费，高速费）
                        String transferMeans = jsonObj.getString("transferMeans");
                        //id
                        String transferId = jsonObj.getString("transferId");
                        //卡号
                        String carNo = jsonObj.getString("carNo");


                        String money = String.format("%.2f", Float.parseFloat(transferMoney));

                        AccountInfoEntity entity = new AccountInfoEntity();
                        entity.setLetfTopContent("圈存（" + transferMeans + "）");
                        entity.setRightBottomContent("" + carNo);
                        entity.setTime("" + transferTime);
                        entity.setMoney("" + money);
                        entity.setType(3);


                        mList.add(entity);
                    }
                    return isHaveData;
                }
            } else if (accountType == TYPE_ALL) {
                // In the combined reply, one page holds up to three arrays, and they are appended
                // in the order shown here: the TYPE_CHONGZHI entries, then TYPE_YUFENPEI, then
                // TYPE_QUANCUN.
                JSONObject listData = json.getJSONObject("data");
                JSONArray dataCZ = listData.getJSONArray("jsonDataCZ");//充值
                JSONArray dataYFP = listData.getJSONArray("jsonDataYFP");//预分配
                JSONArray dataQC = listData.getJSONArray("jsonDataQC");//圈存
                // The reply counts as empty only when all three arrays are empty. One non-empty
                // array is enough to keep paging.
                if (dataCZ.length() == 0 && dataYFP.length() == 0 && dataQC.length() == 0) {//数据为空
                    return isHaveData = false;
                } else {
                    isHaveData = true;
                    //充值
                    if (dataCZ.length() != 0) {

                        for (int i = 0; i < dataCZ.length(); i++) {
                            JSONObject jsonObj = dataCZ.getJSONObject(i);
                            //充值时间
                            String rechargeTime = jsonObj.getString("rechargeTime");
                            //充值金额
                            String rechargeMoney = jsonObj.getString("rechargeMoney");
                            //充值类别（服务费，高速费）
                            String rechargeSource = jsonObj.getString("rechargeSource");
                            //充值方式（刷卡，现金等)
                            String rechargeMethods = jsonObj.getString("rechargeMethods");

                            String money = String.format("%.2f", Float.parseFloat(rechargeMoney));

                            AccountInfoEntity entity = new AccountInfoEntity();
                            entity.setLetfTopContent("充值");
                            entity.setRightBottomContent("" + rechargeSource);
                            entity.setTime("" + rechargeTime);
                            entity.setMoney("" + money);
                            entity.setType(1);
                            // The cardId and epoch date are set only on combined rows. The offline
                            // WHAT_NOT_NET query filters on exactly these two fields.
                            entity.setCardId(mCardId);
                            entity.setDate(AccountInfoEntity.getLongDate(rechargeTime));

                            mList.add(entity);
                        }
                    }

                    //预分配
                    if (dataYFP.length() != 0) {

                        for (int i = 0; i < dataYFP.length(); i++) {
                            JSONObject jsonObj = dataYFP.getJSONObject(i);
                            //时间
                            String tansferTime = jsonObj.getString("transferTime");
                            //金额
                            String tansferMoney = jsonObj.getString("transferMoney");
                            //来源（服务费，高速费）
                            String tansferMeans = jsonObj.getString("transferMeans");
                            //id
                            String tansferId = jsonObj.getString("transferId");
                            //卡号
                            String carNo = jsonObj.getString("carNo");

                            String money = String.format("%.2f", Float.parseFloat(tansferMoney));

                            AccountInfoEntity entity = new AccountInfoEntity();
                            entity.setLetfTopContent("预分配（" + tansferMeans + "）");
                            entity.setRightBottomContent("" + carNo);
                            entity.setTime("" + tansferTime);
                            entity.setMoney("" + money);
                            entity.setType(2);
                            entity.setCardId(mCardId);
                            entity.setDate(AccountInfoEntity.getLongDate(tansferTime));

                            mList.add(entity);

                        }
                    }
                    // 圈存
                    if (dataQC.length() != 0) {

                        for (int i = 0; i < dataQC.length(); i++) {
                            JSONObject jsonObj = dataQC.getJSONObject(i);
                            String transferTime = jsonObj.getString("transferTime");
                            String transferMoney = jsonObj.getString("transferMoney");
                            String transferMeans = jsonObj.getString("transferMeans");
                            String transferId = jsonObj.getString("transferId");
                            String carNo = jsonObj.getString("carNo");

                            String money = String.format("%.2f", Float.parseFloat(transferMoney));
                            AccountInfoEntity entity = new AccountInfoEntity();
                            entity.setLetfTopContent("圈存（" + transferMeans + "）");
                            entity.setRightBottomContent("" + carNo);
                            entity.setTime("" + transferTime);
                            entity.setMoney("" + money);
                            entity.setType(3);
                            entity.setCardId(mCardId);
                            entity.setDate(AccountInfoEntity.getLongDate(transferTime));


                            mList.add(entity);
                        }
                    }

                    //将mList数据放入到数据库中
                    DataSupport.deleteAll(AccountInfoEntity.class);
                    // The table is wiped first and then refilled with the whole of mList, which
                    // holds every page loaded since the last refresh. So the cache always mirrors
                    // the current combined list.
                    DataSupport.saveAll(mList);

                    return isHaveData;
                }
            } else {
                // An accountType outside 1 to 4 returns false without reading the data.
                return isHaveData = false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("TAG", "账户查询-json解析错误-->"+e.getMessage());
            // Rows added before the failing entry stay in mList even though an error occurred.
            return isHaveData;

        }
    }

    @Override
    public void onClick(View v) {

        // Both pickers reload only once the chosen date passes its range check.
        if (v == tvFromTime) {

            DatePickerDialog dialog = new DatePickerDialog(
                    mContext, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                // Each dialog gets its own listener, so this flag lets each dialog apply a date at
                // most once.
                private boolean fired = false;

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    if (fired) {
                        return;
                    }
                    rlDialogParent.setVisibility(View.VISIBLE);//显示加载

                    // A start date later than the maximum is rejected and nothing is reloaded.
                    String maxDate = showMaxTime.year + "-" + showMaxTime.month + "-" + showMaxTime.day;//最大时间
                    // DatePicker months are zero-based, so 1 is added to match the one-based
                    // months kept in MinTime and MaxTime.
                    String pickedDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;//选择的时间

                    long longTime1 = getLongTime(pickedDate); // 用户选择的时间
                    long longTime2 = getLongTime(maxDate);//最大时间

                    // Dates are compared as epoch milliseconds from getLongTime. A start date
                    // equal to the maximum is allowed.
                    if (longTime1 > longTime2) {
                        rlDialogParent.setVisibility(View.GONE);//隐藏加载
                        ToastHelper.showToast(mContext, "设置无效：必须小于或等于最大时间", Toast.LENGTH_LONG);
                    } else {
                        showMinTime = new MinTime(year, monthOfYear + 1, dayOfMonth);//设置查询最小时间
                        tvFromTime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        if (mCurrentFragment != null) {
                            // Scrolling is stopped before the reload, so the old fragment does not
                            // ask for another page while the list is being reset.
                            mCurrentFragment.stopScroll();
                        }
                        if (isNetworkConnected()) {//判断是否有网络连接
                            isOnceRequestClickButton = true;//设置为请求数据
                            // The current pageIndex is passed, but isRefresh set to true makes
                            // startServerThread send page 1.
                            startServerThread(accountType, "" + pageIndex, pageSize, "" + cardType,true);
                        } else {//无网络
                            Message msg = new Message();
                            msg.what = WHAT_NOT_NET;
                            mHandler.sendMessage(msg);
                        }
                    }

                    fired = true;
                }
            }, showMinTime.year, showMinTime.month - 1, showMinTime.day);
            dialog.show();
            // Once the dialog is open, touches outside it do not dismiss it, so a date must be
            // chosen or the dialog cancelled.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        } else if (v == tvToTime) {

            //DatePickerDialog的第二个构造参数指定了样式，使用系统提供的一个样式
            DatePickerDialog dialog2 = new DatePickerDialog(
                    mContext, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                private boolean fired = false;

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    if (fired) {
                        return;
                    }

                    rlDialogParent.setVisibility(View.VISIBLE);//显示加载
                    String fromDate = showMinTime.year + "-" + showMinTime.month + "-" + showMinTime.day;//最小时间
                    String toDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;//选择的时间
                    // Built with getCurrent methods that already return a one-based month, so it
                    // has the same form as the picker dates.
                    String currentDate = getCurrentYear() + "-" + getCurrentMonth() + "-" + getCurrentDay();//当前时间

                    long longTime1 = getLongTime(toDate);
                    long longTime2 = getLongTime(fromDate);
                    long longTime3 = getLongTime(currentDate);

                    //判断设置无效时间
                    if (longTime1 < longTime2) {
                        rlDialogParent.setVisibility(View.GONE);//隐藏加载
                        ToastHelper.showToast(mContext, "设置无效：必须大于或等于最小时间", Toast.LENGTH_LONG);
                    } else if (longTime1 > longTime3) {//如果设置的最大时间大于当前时间
                        // A maximum later than today is not rejected. It is clamped to today, and
                        // the reload still goes ahead.
                        ToastHelper.showToast(mContext, "设置无效：最大时间不得超过当前时间", Toast.LENGTH_LONG);
                        //设置最大时间等于当前时间
                        showMaxTime = new MaxTime(getCurrentYear(), getCurrentMonth(), getCurrentDay());
                        // The label shows today's date rather than the date that was picked,
                        // matching the clamped showMaxTime.
                        tvToTime.setText("" + getCurrentYear() + "-" + getCurrentMonth() + "-" + getCurrentDay());
                        //更新数据
                        if (mCurrentFragment != null) {
                            mCurrentFragment.stopScroll();
                        }

                        if (isNetworkConnected()) {//判断是否有网络连接
                            isOnceRequestClickButton = true;//设置为请求数据
                            startServerThread(accountType, "" + pageIndex, pageSize, "" + cardType,true);
                        } else {//无网络
                            Message msg = new Message();
                            msg.what = WHAT_NOT_NET;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        // A valid pick is stored with a one-based month.
                        showMaxTime = new MaxTime(year, monthOfYear + 1, dayOfMonth);
                        tvToTime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        //更新数据
                        if (mCurrentFragment != null) {
                            mCurrentFragment.stopScroll();
                        }

                        if (isNetworkConnected()) {//判断是否有网络连接
                            isOnceRequestClickButton = true;//设置为请求数据
                            startServerThread(accountType, "" + pageIndex, pageSize, "" + cardType,true);
                        } else {//无网络
                            Message msg = new Message();
                            msg.what = WHAT_NOT_NET;
                            mHandler.sendMessage(msg);
                        }
                    }
                    fired = true;
                }
            }, showMaxTime.year, showMaxTime.month - 1, showMaxTime.day);
            dialog2.show();
            dialog2.setCanceledOnTouchOutside(false);
            dialog2.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * 手指抬起 字体颜色背景改变
     *
     * @param whatTextView 哪个item（-1为全部）
     */
    public void upChangeViewColor(int whatTextView) {
        // The all tab is selected with -1 here, while requests use TYPE_ALL (4). Colours are
        // opaque ARGB, white for the selected tab and black for the rest.
        if (whatTextView == -1) {//全部
            tvAll.setTextColor(0xffffffff);
            tvAll.setBackgroundResource(R.drawable.btn_left_dark_aq);
            // 设置方形边框效果
            tvRecharge.setTextColor(0xff000000);
            tvRecharge.setBackgroundResource(R.drawable.border_selector_item_middle);
            tvYuFenPei.setTextColor(0xff000000);
            tvYuFenPei.setBackgroundResource(R.drawable.border_selector_item_middle);
            tvQuanCun.setTextColor(0xff000000);
            tvQuanCun.setBackgroundResource(R.drawable.border_selector_item_next_right);


        } else if (whatTextView == TYPE_CHONGZHI) {//充值
            // 设置方形边框效果
            tvAll.setTextColor(0xff000000);
            tvAll.setBackgroundResource(R.drawable.border_selector_item_left);

            tvRecharge.setTextColor(0xffffffff);
            tvRecharge.setBackgroundResource(R.drawable.btn_left_dark_aq);

            // 设置方形边框效果
            tvYuFenPei.setTextColor(0xff000000);
            tvYuFenPei.setBackgroundResource(R.drawable.border_selector_item_middle);

            // 设置方形边框效果
            tvQuanCun.setTextColor(0xff000000);
            tvQuanCun.setBackgroundResource(R.drawable.border_selector_item_next_right);
        } else if (whatTextView == TYPE_YUFENPEI) {//预分配
            // 设置方形边框效果
            tvAll.setTextColor(0xff000000);
            tvAll.setBackgroundResource(R.drawable.border_selector_item_left);

            // 设置方形边框效果
            tvRecharge.setTextColor(0xff000000);
            tvRecharge.setBackgroundResource(R.drawable.border_selector_item_left);

            tvYuFenPei.setTextColor(0xffffffff);
            tvYuFenPei.setBackgroundResource(R.drawable.btn_middle_dark_aq);

            // 设置方形边框效果
            tvQuanCun.setTextColor(0xff000000);
            tvQuanCun.setBackgroundResource(R.drawable.border_selector_item_next_right);
        } else if (whatTextView == TYPE_QUANCUN) {//圈存
            // 设置方形边框效果
            tvAll.setTextColor(0xff000000);
            tvAll.setBackgroundResource(R.drawable.border_selector_item_left);

            // 设置方形边框效果
            tvRecharge.setTextColor(0xff000000);
            tvRecharge.setBackgroundResource(R.drawable.border_selector_item_left);

            // 设置方形边框效果
            tvYuFenPei.setTextColor(0xff000000);
            tvYuFenPei.setBackgroundResource(R.drawable.border_selector_item_middle);

            tvQuanCun.setTextColor(0xffffffff);
            tvQuanCun.setBackgroundResource(R.drawable.btn_right_dark_aq);
        }


    }

    /**
     * 手指按下
     *
     * @param whatTextView 哪个item（-1为全部）
     */
    public void pressDownChangeViewColor(int whatTextView) {
        // Sets the same tab layout as upChangeViewColor, but gives the pressed tab a light
        // background; the release then swaps it for the dark one.
        if (whatTextView == -1) {//全部
            tvAll.setTextColor(0xffffffff);
            tvAll.setBackgroundResource(R.drawable.btn_left_light_aq);

            // 设置方形边框效果
            tvRecharge.setTextColor(0xff000000);
            tvRecharge.setBackgroundResource(R.drawable.border_selector_item_middle);
            tvYuFenPei.setTextColor(0xff000000);
            tvYuFenPei.setBackgroundResource(R.drawable.border_selector_item_middle);
            tvQuanCun.setTextColor(0xff000000);
            tvQuanCun.setBackgroundResource(R.drawable.border_selector_item_next_right);


        } else if (whatTextView == TYPE_CHONGZHI) {//充值
            // 设置方形边框效果
            tvAll.setTextColor(0xff000000);
            tvAll.setBackgroundResource(R.drawable.border_selector_item_left);

            tvRecharge.setTextColor(0xffffffff);
            tvRecharge.setBackgroundResource(R.drawable.btn_left_light_aq);

            // 设置方形边框效果
            tvYuFenPei.setTextColor(0xff000000);
            tvYuFenPei.setBackgroundResource(R.drawable.border_selector_item_middle);

            // 设置方形边框效果
            tvQuanCun.setTextColor(0xff000000);
            tvQuanCun.setBackgroundResource(R.drawable.border_selector_item_next_right);
        } else if (whatTextView == TYPE_YUFENPEI) {//预分配
            // 设置方形边框效果
            tvAll.setTextColor(0xff000000);
            tvAll.setBackgroundResource(R.drawable.border_selector_item_left);

            // 设置方形边框效果
            tvRecharge.setTextColor(0xff000000);
            tvRecharge.setBackgroundResource(R.drawable.border_selector_item_left);

            tvYuFenPei.setTextColor(0xffffffff);
            tvYuFenPei.setBackgroundResource(R.drawable.btn_middle_light_aq);

            // 设置方形边框效果
            tvQuanCun.setTextColor(0xff000000);
            tvQuanCun.setBackgroundResource(R.drawable.border_selector_item_next_right);
        } else if (whatTextView == TYPE_QUANCUN) {//圈存
            // 设置方形边框效果
            tvAll.setTextColor(0xff000000);
            tvAll.setBackgroundResource(R.drawable.border_selector_item_left);

            // 设置方形边框效果
            tvRecharge.setTextColor(0xff000000);
            tvRecharge.setBackgroundResource(R.drawable.border_selector_item_left);

            // 设置方形边框效果
            tvYuFenPei.setTextColor(0xff000000);
            tvYuFenPei.setBackgroundResource(R.drawable.border_selector_item_middle);

            tvQuanCun.setTextColor(0xffffffff);
            tvQuanCun.setBackgroundResource(R.drawable.btn_right_light_aq);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Press and release are handled separately. Only the release changes accountType and
        // starts a refresh.
        if (v == tvAll) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressDownChangeViewColor(-1);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                upChangeViewColor(-1);
                // The colour call uses -1 and the request uses TYPE_ALL. The two code sets differ
                // only for this tab.
                accountType = TYPE_ALL;

                if (mCurrentFragment != null) {
                    mCurrentFragment.stopScroll();
                }
                rlDialogParent.setVisibility(View.VISIBLE);//显示加载
                // The flag is set before the network check. When offline, the WHAT_NOT_NET handler
                // clears it.
                isOnceRequestClickButton = true;//设置为请求数据
                if (isNetworkConnected()) {//网络没有断开
                    startServerThread(accountType, "" + pageIndex, pageSize, "" + cardType,true);
                } else {//网络断了

                    //发消息加载提示
                    Message msg = new Message();
                    msg.what = WHAT_NOT_NET;
                    mHandler.sendMessage(msg);
                }

            }
        } else if (v == tvRecharge) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressDownChangeViewColor(TYPE_CHONGZHI);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                upChangeViewColor(TYPE_CHONGZHI);
                accountType = TYPE_CHONGZHI;

                if (mCurrentFragment != null) {
                    mCurrentFragment.stopScroll();
                }
                rlDialogParent.setVisibility(View.VISIBLE);//显示加载
                isOnceRequestClickButton = true;//设置为请求数据
                if (isNetworkConnected()) {//网络没有断开
                    startServerThread(accountType, "" + pageIndex, pageSize, "" + cardType,true);
                } else {//网络断了
                    //发消息加载提示
                    Message msg = new Message();
                    msg.what = WHAT_NOT_NET;
                    mHandler.sendMessage(msg);
                }

            }
        } else if (v == tvYuFenPei) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressDownChangeViewColor(TYPE_YUFENPEI);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                upChangeViewColor(TYPE_YUFENPEI);
                accountType = TYPE_YUFENPEI;

                if (mCurrentFragment != null) {
                    mCurrentFragment.stopScroll();
                }
                rlDialogParent.setVisibility(View.VISIBLE);//显示加载
                isOnceRequestClickButton = true;//设置为请求数据
                if (isNetworkConnected()) {//网络没有断开
                    startServerThread(accountType, "" + pageIndex, pageSize, "" + cardType,true);
                } else {//网络断了
                    //发消息加载提示
                    Message msg = new Message();
                    msg.what = WHAT_NOT_NET;
                    mHandler.sendMessage(msg);
                }

            }
        } else if (v == tvQuanCun) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressDownChangeViewColor(TYPE_QUANCUN);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                upChangeViewColor(TYPE_QUANCUN);
                accountType = TYPE_QUANCUN;

                if (mCurrentFragment != null) {
                    mCurrentFragment.stopScroll();
                }
                rlDialogParent.setVisibility(View.VISIBLE);//显示加载
                isOnceRequestClickButton = true;//设置为请求数据
                if (isNetworkConnected()) {//网络没有断开
                    startServerThread(accountType, "" + pageIndex, pageSize, "" + cardType,true);
                } else {
                    //发消息加载提示
                    Message msg = new Message();
                    msg.what = WHAT_NOT_NET;
                    mHandler.sendMessage(msg);
                }

            }
        }
        // Returning false leaves the touch event unconsumed, so the view goes on handling it as
        // usual.
        return false;
    }

    public void getUserInfo() {

        try {
            // The stored login type is reduced by one before being sent as cardType.
            cardType = MySharedPreferences.getLoginType() - 1;
            mCardId = AccountHelper.getQueryId();
        } catch (Exception e) {
            // Any exception while reading the stored user data sends the user to LoginActivity
            // instead of loading records.
            skipToNextActivity(LoginActivity.class, true);
        }

    }

    /**
     * 获取当前年份
     *
     * @return
     */
    public int getCurrentYear() {
        Calendar a = Calendar.getInstance();
        int currentYear = a.get(Calendar.YEAR);

        return currentYear;
    }

    /**
     * 获取当前月份
     *
     * @return
     */
    public int getCurrentMonth() {
        Calendar a = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added to give a one-based month.
        int currentMonth = a.get(Calendar.MONTH) + 1;

        return currentMonth;
    }

    /**
     * 获取当前日期
     *
     * @return
     */
    public int getCurrentDay() {
        Calendar a = Calendar.getInstance();
        int currentDay = a.get(Calendar.DATE);

        return currentDay;
    }

    /**
     * 获取第一次最小时间（为当前时间减20天）
     */
    public MinTime getFirstMinTime() {

        long lTime = System.currentTimeMillis();
        // 20 days is 1,728,000,000 ms, which is still inside the int range before it is subtracted
        // from the long.
        lTime = lTime - 20 * 24 * 60 * 60 * 1000;
        Date date = new Date(lTime);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // The month is converted to one-based to match the other date holders.
        MinTime firstMinTime = new MinTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));

        return firstMinTime;
    }

    /**
     * 获取查询最大时间类对象
     */
    class MaxTime {
        /**
         * Month is one-based. The fields are read directly by the pickers, the labels and the
         * request builders.
         */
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
     * 获取查询最小时间类对象
     */
    class MinTime {
        /**
         * Month is one-based, the same as MaxTime.
         */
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
     * 时间格式 2017-06-09（需要计算的事件的格式）
     *
     * @param time
     * @return
     */
    public long getLongTime(String time) {
        long l = 0;
        // Unpadded input such as "2017-6-9" parses, because numeric fields accept any number of
        // digits, and lenient parsing rolls out-of-range days over into the next month.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            l = sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Returns 0 when the text cannot be parsed, and that value then takes part in the range
        // comparisons.
        return l;
    }
}
