/*
 * Shows one month's account detail rows in an UpListView and opens the pass detail screen for a
 * tapped row. The host supplies the rows, a month number, a Handler and a start position. onResume
 * looks up the views from the account-query layout, binds a MonthAccountAdapter, restores the
 * position and sets the click listener. Unlike the account query and pass detail list fragments,
 * it installs no scroll listener, so it sends no load-more message.
 */
package com.alnero.etc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alnero.etc.R;
import com.alnero.etc.activity.passDetail.PassDetailActivity;
import com.alnero.etc.adapter.MonthAccountAdapter;
import com.alnero.etc.entity.CarMonthMsgEntity;
import com.alnero.support.widget.UpListView;

import java.util.ArrayList;

/**
 * 月账户明细Fragment
 */

public class BaseFragmentMA extends Fragment{

    private boolean isLoading = false;
    private UpListView lvMain;
    private View mView;
    private ArrayList<CarMonthMsgEntity> mList;
    private int mLastPosition;
    protected View mListViewFooter;
    private int mMonth;
    private Handler mHandler;
    private int currentScrollPosition; //定位

    /**
     * Leaves the Handler null and the list empty; onResume then stops before binding anything.
     */
    public BaseFragmentMA(){
        mList = new ArrayList<>();
    }
    public BaseFragmentMA(ArrayList<CarMonthMsgEntity> datas, int month, Handler handler, int position){
        mList = datas;
        mMonth = month;
        mHandler = handler;
        currentScrollPosition = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_base_account_query,null);

        return mView;
    }

    private void initView() {
        lvMain = (UpListView)mView.findViewById(R.id.lv_fragment_base_aq);
        mListViewFooter = mView.findViewById(R.id.footer_view);
    }


    public void stopScroll(){
        if (lvMain!=null){
            //发送取消事件，停止列表滚动
            lvMain.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // lvMain is found only here, so stopScroll is a no-op until the fragment has resumed once.
        initView();
        if (mList==null||mList.size()==0){
            return;
        }

        MonthAccountAdapter adapter = new MonthAccountAdapter(mView.getContext(),mList);
        lvMain.setAdapter(adapter);
        lvMain.setSelection(currentScrollPosition);
        lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //月账户查询，跳转到通行明细，
                Intent intent = new Intent(getActivity(), PassDetailActivity.class);

                intent.putExtra("skipForEtcID", true);
                // The tap position is used directly as an index into mList, the same list the
                // adapter was built from. The row's time, ETC id and car id are passed as extras,
                // together with skipForEtcID set to true.
                intent.putExtra("strYearMonth", mList.get(position).getTime());
                intent.putExtra("etcId", mList.get(position).getEtcId());
                intent.putExtra("carId", mList.get(position).getCarId());
                getActivity().startActivity(intent);
            }
        });
    }



    /**
     * 发送消息
     */
    public void sendMsg(int what,int position) {
        // Requires the non-null Handler that only the data constructor provides.
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = position;
        mHandler.sendMessage(msg);
    }

}
