/*
 * Shows pass detail records in an UpListView, using its own access-records layout, and asks the
 * host for the next page when the user scrolls to the end. The data constructor takes the records,
 * a Handler and a start position. onResume looks up the views, binds a PassDetailAdapter, selects
 * that position and installs the scroll listener. A stop at the last row with getSlideDirection()
 * equal to 1 shows the footer; 2000 ms later the footer is hidden and message 1025 is posted with
 * the recorded position. isLoading stops the trigger from firing again until that delayed step has
 * run.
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
import com.alnero.etc.adapter.PassDetailAdapter;
import com.alnero.etc.entity.PassMsgEntity;
import com.alnero.support.widget.UpListView;

import java.util.ArrayList;

/**
 * 通行明细Fragment
 */

public class BaseFragmentPD extends Fragment{

    private boolean isLoading = false;  //防止多次进入滚动到底部事件
    private UpListView lvMain;
    private View mView;
    private ArrayList<PassMsgEntity> mList;
    private int mLastPosition;
    private View mListViewFooter;
    private int mType;
    private Handler mHandler;
    private int currentScrollPosition; //定位

    /**
     * The no-argument constructor gives an empty list and no Handler, so onResume returns early
     * and the listener that calls sendMsg is never installed.
     */
    public BaseFragmentPD(){
        mList = new ArrayList<>();
    }
    public BaseFragmentPD(ArrayList<PassMsgEntity> datas,  Handler handler, int position){
        mList = datas;
        mHandler = handler;
        currentScrollPosition = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_base_access_records,null);

        return mView;
    }

    private void initView() {
        lvMain = (UpListView)mView.findViewById(R.id.lv_fragment_access_records);
        mListViewFooter = mView.findViewById(R.id.footer_view_pd);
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
        // initView runs on every resume, finding the views again and replacing the adapter and
        // listener each time; before the first resume lvMain is null and stopScroll skips.
        initView();
        if (mList==null||mList.size()==0){
            return;
        }

        PassDetailAdapter adapter = new PassDetailAdapter(mView.getContext(),mList);
        lvMain.setAdapter(adapter);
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
                        if (lvMain.getSlideDirection() == 1 && lastVisibleItem == lvMain.getCount() - 1 && !isLoading) {
                            isLoading = true;
                            Log.i("TAG", "通行明细-滚动到最后");
                            // The saved position is both the arg1 of the later message and the row
                            // the next onResume selects; for 30 rows it is 29.
                            currentScrollPosition = lvMain.getLastVisiblePosition(); //记录页面
                            mListViewFooter.setVisibility(View.VISIBLE);
                            // The footer stays visible for 2000 ms, and because the runnable is
                            // posted on the list view, it runs on the UI thread.
                            lvMain.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mListViewFooter.setVisibility(View.GONE);
                                    sendMsg(1025,currentScrollPosition);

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
