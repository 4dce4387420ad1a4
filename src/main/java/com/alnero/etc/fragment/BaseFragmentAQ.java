/*
 * Shows one page of account query results in an UpListView and asks its host for more when the
 * user scrolls to the last row. The host hands in the list, a Handler and a start position through
 * the data constructor. onResume then finds the views, binds an AccountQueryAdapter, restores that
 * position and installs a scroll listener. When scrolling stops at the bottom, a footer shows for
 * two seconds, and then sendMsg posts message 769 with the last visible position to the host's
 * Handler. The isLoading flag blocks a second trigger while that delay is pending.
 */
package com.alnero.etc.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.alnero.etc.R;
import com.alnero.etc.adapter.AccountQueryAdapter;
import com.alnero.etc.entity.AccountInfoEntity;
import com.alnero.support.widget.UpListView;

import java.util.ArrayList;

/**
 * 账户查询Fragment
 */

public class BaseFragmentAQ extends Fragment implements View.OnTouchListener {

    /**
     * Set when a bottom-of-list load starts and cleared only inside the delayed runnable, so it
     * blocks repeats for the whole 2000 ms window.
     */
    private boolean isLoading = false;  //防止多次进入滚动到底部事件
    private UpListView lvMain;
    private View mView;
    private ArrayList<AccountInfoEntity> mList;
    private int mLastPosition;
    private View mListViewFooter;
    private int mType;
    private Handler mHandler;
    private int currentScrollPosition; //定位

    /**
     * With this constructor mHandler stays null and the list is empty, so onResume returns before
     * any adapter or listener is set.
     */
    public BaseFragmentAQ(){
        mList = new ArrayList<>();
    }
    public BaseFragmentAQ(ArrayList<AccountInfoEntity> datas, int type, Handler handler, int position){
        mList = datas;
        mType = type;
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
        // Views are looked up here rather than in onCreateView, so lvMain is null until the first
        // resume and stopScroll does nothing before then.
        initView();
        if (mList==null||mList.size()==0){
            return;
        }

        AccountQueryAdapter adapter = new AccountQueryAdapter(mView.getContext(),mList);
        lvMain.setAdapter(adapter);
        // Restores either the position given to the constructor or the one recorded by the last
        // load-more trigger, because that trigger overwrites currentScrollPosition.
        lvMain.setSelection(currentScrollPosition);
        lvMain.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    case SCROLL_STATE_FLING://用户在手指离开屏幕之前，由于用力的滑了一下，使得屏幕产生了滚动的情况
                        break;
                    case SCROLL_STATE_IDLE://滚动停止
                        //判断是否滚动到底部
                        int lastVisibleItem = lvMain.getLastVisiblePosition();
                        // Example: with 20 rows, a stop where the last visible position is 19 and
                        // getSlideDirection() returns 1 triggers the load; a stop at position 18,
                        // or a second stop during the delay, does not.
                        if (lvMain.getSlideDirection() == 1 && lastVisibleItem == lvMain.getCount() - 1 && !isLoading) {
                            isLoading = true;
                            Log.i("TAG", "账户查询-滚动到最后");
                            currentScrollPosition = lastVisibleItem; //记录页面
                            mListViewFooter.setVisibility(View.VISIBLE);
                            lvMain.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mListViewFooter.setVisibility(View.GONE);
                                    sendMsg(769,currentScrollPosition);

                                    isLoading = false;
                                }
                            }, 2000);
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL://滑动开始滚动起来了,但还没完成
                        mLastPosition = lvMain.getLastVisiblePosition();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return false;
    }
    /**
     * 发送消息
     */
    public void sendMsg(int what,int position) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = position;
        mHandler.sendMessage(msg);
    }

}
