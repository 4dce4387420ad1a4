/*
 * Lists the account's bank signings page by page, following the same flow as the appointment list.
 * onCreate reads cached BankSignEntity rows from LitePal and requests page 1 through
 * startWebService, and MyHandler turns each reply into entities in the shared list. The screen
 * reuses the appointments layout and its view ids. A page-1 reply replaces the account's cached
 * rows, and scrolling up to the last row while scroll is true fetches the next page after a 1.5 s
 * delay. Tapping a row hands the whole entity to MyBankSignDetailActivity.
 */
package com.alnero.etc.activity.personalcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.R;
import com.alnero.etc.adapter.MyBankSignAdapter;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.BankSignEntity;
import com.alnero.support.widget.UpListView;
import com.alnero.support.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 我的签约
 */

public class MyBankSignActivity extends BaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    UpListView listview;
    MyBankSignAdapter adapter;
    /**
     * Shared by the adapter and MyHandler; after the first setAdapter call it is only cleared and
     * appended to, never reassigned.
     */
    List<BankSignEntity> list = new ArrayList<BankSignEntity>();

    /**
     * Last requested page; raised by the scroll path and rolled back on a failed reply, never
     * below 1.
     */
    int pageIndex = 1;// 加载数据页
    RelativeLayout footerLayout;

    RelativeLayout noMessageLayout;
    TextView nomessageTv;
    /**
     * Guards the load-more trigger. It is cleared while a load is pending, until its reply arrives,
     * and when a reply has fewer than 15 rows.
     */
    boolean scroll = true;
    RelativeLayout loadLayout;
    TextView loadmore_text;
    MyHandler aHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses activity_my_appointments, so every id looked up in initView comes from that
        // layout.
        setContentView(R.layout.activity_my_appointments);
        aHandler = new MyHandler();
        initView();
        //从数据库取出签约信息
        list = DataSupport.where("bintUserId=?",AccountHelper.getQueryId()).find(BankSignEntity.class);
        initData();
    }

    public void initView() {
        loadLayout = (RelativeLayout) findView(R.id.myappointments_list_loadLayout);
        noMessageLayout = (RelativeLayout) findView(R.id.myappointments_nomessage);
        nomessageTv = (TextView) findView(R.id.nomessage_Tv);
        listview = (UpListView) findView(R.id.myappointmentsListView);
        listview.setOnItemClickListener(this);
        listview.setOnScrollListener(this);

        setHeadText("我的签约");
        enabledBackBtn();
        footerLayout = (RelativeLayout) findView(R.id.myappointments_list_footer);
        loadmore_text = (TextView) findView(R.id.pull_to_refresh_loadmore_text);

        noMessageLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the empty-state layout swaps it for the loading layout and restarts
                // from page 1.
                noMessageLayout.setVisibility(View.GONE);
                loadLayout.setVisibility(View.VISIBLE);
                //重新加载数据
                initData();
                return false;
            }
        });
    }

    /**
     * 调用签约查询接口
     */
    public void initData() {
        if (isNetworkConnected()) {
            noMessageLayout.setVisibility(View.GONE);
            startServiceThread(1);
        } else {
            // Offline: the cached rows are still shown, and the error text appears only when there
            // are none.
            loadLayout.setVisibility(View.GONE);
            ToastHelper.showToast(CTX.getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT);
            setNoMessage("网络连接错误，请连接网络后点击刷新");
            setAdapter();
        }
    }

    /**
     * 显示没有数据
     */
    public void setNoMessage(String str) {
        if (list.size() == 0) {
            noMessageLayout.setVisibility(View.VISIBLE);
            nomessageTv.setText(str);
        } else {
            noMessageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 查询指定页的签约
     */
    public void startServiceThread(int index) {
        JSONObject obj = new JSONObject();
        try {
            // The request is keyed by the registered account's id under userId and asks for 15
            // rows per page; the handler's short-page check depends on that 15.
            obj.put("userId", AccountHelper.getRegAccount().getUaAccountId()); //查询账号
            obj.put("pageIndex", index);//第几页
            obj.put("pageSize", 15); //一页多少条
            startWebService(aHandler, "OnlineSignFind", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isNetworkConnected()) {
            // The whole entity at position is passed under the key BankSignEntity, which is the
            // key MyBankSignDetailActivity reads.
            skipToNextActivityExtra(MyBankSignDetailActivity.class,
                false, "BankSignEntity", list.get(position));
        } else {
            ToastHelper.showToast(CTX.getApplicationContext(), "无法连接网络", Toast.LENGTH_SHORT);
        }
    }


    public void setAdapter() {
        // The adapter is built once; later calls only notify it of in-place changes to list.
        if (adapter == null) {
            adapter = new MyBankSignAdapter(CTX, list);
            listview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 向上滑动到底部时加载下一页
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
            && listview.getSlideDirection() == 1
            && listview.getLastVisiblePosition() == listview.getCount() - 1 && scroll) {
            // Cleared at once so that repeated idle events at the bottom cannot start a second
            // load during the 1500 ms wait.
            scroll = false;
            footerLayout.setVisibility(View.VISIBLE);
            // Sampled once, so the footer text and the delayed action agree.
            final boolean isConnected = mApp.isNetworkConnected();
            if (isConnected) {
                loadmore_text.setText("正在加载中...");
            } else {
                loadmore_text.setText("无法连接网络...");
            }
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    footerLayout.setVisibility(View.GONE);
                    if (isConnected) {
                        pageIndex += 1;
                        startServiceThread(pageIndex);
                    } else {
                        // Offline: no request is sent and pageIndex is unchanged, so the same page
                        // is tried on the next bottom scroll.
                        scroll = true;
                    }
                }
            }, 1500);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Bound to the main thread when created in onCreate; what 1 carries the JSON reply in obj, and
     * what 2 is handled as a failed call.
     */
    class MyHandler extends Handler {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 1:

                    loadLayout.setVisibility(View.GONE);
                    JSONObject obj = (JSONObject) msg.obj;
                    // Set before parsing; a reply shorter than 15 rows clears it again below, e.g.
                    // 4 rows stops paging.
                    scroll = true;
                    try {
                        // Only a success value of 0 is processed; a non-numeric value is logged
                        // and changes nothing else.
                        int flag = Integer.parseInt(obj.getString("success"));

                        if (flag == 0) {
                            if (pageIndex == 1) {
                                // A page-1 reply replaces the cache: stored rows whose bintUserId
                                // matches the query id are deleted, and the list restarts empty.
                                DataSupport.deleteAll(BankSignEntity.class,"bintUserId=?", AccountHelper.getQueryId());
                                list.clear();
                            }
                            try {
                                JSONArray array = obj.getJSONArray("data");
                                if (array == null || array.length() < 15) {
                                    //没有更多数据，设置监听滑动也没用。
                                    scroll = false;
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject data = array.getJSONObject(i);
                                    BankSignEntity entity = new BankSignEntity();
                                    // All eight fields are read with getString, so a row missing
                                    // any one of them throws and ends the loop in the catch below.
                                    entity.setBintUserId(data.getString("bintUserId"));
                                    entity.setStrCarNo(data.getString("strCarNo"));
                                    entity.setDtUpdateTime(data.getString("dtUpdateTime"));
                                    entity.setStrCustomerName(data.getString("strCustomerName"));
                                    entity.setStrPhone(data.getString("strPhone"));
                                    entity.setStrBank(data.getString("strBank"));
                                    entity.setStrSerialNum(data.getString("strSerialNum"));
                                    entity.setStrWxCode(data.getString("strWxCode"));
                                    list.add(entity);
                                }
                                // Only page 1 is written to the cache, while list holds nothing
                                // but page-1 rows.
                                if (list.size() > 0 && pageIndex == 1) {
                                    DataSupport.saveAll(list);
                                }
                                // The empty message is only updated for page 1; later pages append
                                // to a list that already holds page-1 rows.
                                if (pageIndex == 1) {
                                    setNoMessage("还没有数据，请点击刷新");
                                }
                                setAdapter();
                            } catch (Exception e) {
                                setNoMessage("还没有数据，请点击刷新");
                            }
                        } else {
                            ToastHelper.showToast(CTX.getApplicationContext(),
                                "数据有误，请稍后重试", Toast.LENGTH_SHORT);
                            setAdapter();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 2:
                    loadLayout.setVisibility(View.GONE);
                    ToastHelper.showToast(CTX.getApplicationContext(), "服务器连接错误", Toast.LENGTH_SHORT);
                    scroll = true;
                    // Rolls back the page raised by the scroll path, e.g. a failed page 2 returns
                    // it to 1 so the next bottom scroll asks for page 2 again.
                    if (pageIndex > 1) {
                        pageIndex -= 1;
                    }
                    setNoMessage("还没有数据，请点击刷新");
                    setAdapter();
                    break;
                default:
                    break;
            }
        }
    }
}
