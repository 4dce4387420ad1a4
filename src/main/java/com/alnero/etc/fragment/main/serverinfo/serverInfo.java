/*
 * Shows a list of type-3 information entries. Rows cached in the LitePal table appear first, then
 * page 1 is requested from the "ReleaseInformationDetail" service in pages of 15. Replies arrive
 * as Messages in ServerHandler, which rebuilds or extends the shared list, caches page 1 and
 * refreshes the adapter. Scrolling to the end requests the next page; the scroll flag gates this
 * and pageIndex numbers it, and the handler steps pageIndex back on failure. After the network is
 * lost, touching the empty view, or the list before any page was requested, tries again.
 */
package com.alnero.etc.fragment.main.serverinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnero.etc.MyApplication;
import com.alnero.etc.R;
import com.alnero.etc.activity.serverinfo.NewsDetailActivity;
import com.alnero.etc.adapter.serverInfoAdapter;
import com.alnero.etc.entity.ServerInfoEntity;
import com.alnero.etc.fragment.MyBaseFragment;
import com.alnero.support.widget.UpListView;
import com.alnero.support.utils.LoadingWindowUtil;
import com.alnero.support.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Acts as its own item-click, scroll and touch listener on the list, so those callbacks share the
 * fields below directly.
 */
public class serverInfo extends MyBaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        View.OnTouchListener {


    View mainView;
    Context context;
    serverInfoAdapter adapter;


    /**
     * After init the handler only changes this instance in place (clear, add) and never reassigns
     * it, so the reference given to the adapter stays the one being filled.
     */
    List<ServerInfoEntity> list = new ArrayList<>();
    /**
     * Created in onCreateView on the UI thread, so the replies it handles run on that thread and
     * may update views.
     */
    ServerHandler sHandler;

    UpListView listview;
    TextView loadmore_text;
    RelativeLayout footerLayout;
    /**
     * Gates load-more. It is cleared while page 1 is pending, while a load-more is pending until
     * its reply arrives and after a page shorter than 15 items, which marks the last page.
     */
    boolean scroll = true;

    //用户网络未连接时，第二次触摸，更新数据
    boolean touch;
    //分页码
    int pageIndex;

    MyApplication mapp;

    RelativeLayout noMessageLayout;
    TextView noMessageTv;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_serverinfo, container, false);
        context = getActivity();
        listview = (UpListView) mainView.findViewById(R.id.frag_serverinfoListView);
        sHandler = new ServerHandler();
        mapp = (MyApplication) getActivity().getApplication();

        init();
        listview.setOnTouchListener(this);
        listview.setOnScrollListener(this);
        listview.setOnItemClickListener(this);
        return mainView;
    }


    public void init() {
        footerLayout = (RelativeLayout) mainView.findViewById(R.id.frag_serverListView_footer);
        loadmore_text = (TextView) mainView.findViewById(R.id.pull_to_refresh_loadmore_text);


        noMessageLayout = (RelativeLayout) mainView.findViewById(R.id.frag_serverinfo_nomessage);
        noMessageLayout.setVisibility(View.GONE);
        noMessageTv = (TextView) mainView.findViewById(R.id.nomessage_Tv);
        noMessageLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                noMessageLayout.setVisibility(View.GONE);
                initData();
                return false;
            }
        });


        // Cached type-3 rows are shown before any reply; an adapter is only created when there are
        // some, so an empty cache leaves the list without one until the first reply.
        list = DataSupport.where("type = ?", "3").find(ServerInfoEntity.class);
        if (list.size() > 0) {
            setAdapter();
        }

        initData();
    }

    public void initData() {
        boolean b = mapp.isNetworkConnected();

        // Offline, a short query window is shown for 500 ms, then touch is armed so a later touch
        // on the list can retry, and the empty view explains the state if nothing is listed.
        if (!b) {
            LoadingWindowUtil.show(context, listview, false, "正在查询...");
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadingWindowUtil.dismiss();
                    touch = true;
                    ToastHelper.showToast(context, "网络未连接", 0);

                    setNoMessage("网络未连接，可触摸刷新");
                }
            }, 500L);
        } else {
            // The empty view shows only when nothing is listed, so a retry asks for page 1 again.
            pageIndex = 1;
            // Blocks load-more while page 1 is pending; the reply handler sets the flag again.
            scroll = false;
            startWebService(pageIndex);
        }
    }

    /**
     * Reopens load-more and undoes the increment made for the failed page, so the next scroll asks
     * for that page again: a failed page 3 leaves pageIndex at 2, and the next load-more requests
     * 3. Page 1 is never stepped below 1.
     */
    private void onPageFailed() {
        scroll = true;
        if (pageIndex > 1) {
            pageIndex--;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any loading window still up so it does not outlive the visible fragment.
        LoadingWindowUtil.dismiss();
    }

    /**
     * 查询数据
     */
    public void startWebService(int pageIndex) {
        // Request body: 15 items per page, the page number counted from 1, and information type 3,
        // the same type used for the local cache.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("pagesize", 15);
            jsonObj.put("pageindex", pageIndex);
            jsonObj.put("informationType", "3");

            startWebService(sHandler, "ReleaseInformationDetail", jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Creates the adapter once, on the first non-empty cache or first reply, and afterwards only
     * notifies it, since list is filled in place.
     */
    public void setAdapter() {
        if (adapter == null) {
            adapter = new serverInfoAdapter(context, list);
            listview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Shows the empty view with the given text only while nothing is listed, otherwise hides it,
     * so a reply that brings rows clears an earlier message.
     */
    public void setNoMessage(String _title) {
        if (list.size() == 0) {
            noMessageLayout.setVisibility(View.VISIBLE);
            noMessageTv.setText(_title);
        } else {
            noMessageLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Case 1 carries a JSON reply whose "success" string must parse to 0 before its data is used.
     * Case 2 is treated as a failed page. Case 3 shows the loading window only for page 1, so
     * later pages load without it.
     */
    class ServerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LoadingWindowUtil.dismiss();
                    JSONObject jsonObj1 = (JSONObject) msg.obj;
                    try {
                        int code = Integer.parseInt(jsonObj1.getString("success"));
                        if (code == 0) {
                            JSONArray jsonArray = jsonObj1.getJSONArray("data");
                            // A full page means more may follow: 15 items keep load-more open,
                            // while 9 items mark the last page and close it.
                            scroll = jsonArray != null && jsonArray.length() >= 15;
                            if (pageIndex == 1) {
                                // A page-1 reply replaces everything, including rows that were
                                // shown from the cache.
                                list.removeAll(list);
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject ob = jsonArray.getJSONObject(i);
                                ServerInfoEntity entity = new ServerInfoEntity();
                                entity.setType(3);
                                entity.setContent(ob.getString("content"));
                                entity.setTitle(ob.getString("title"));
                                // Keeps the first ten characters of createDate, so a "yyyy-MM-dd
                                // HH:mm:ss" value becomes "yyyy-MM-dd".
                                entity.setTime(ob.getString("createDate").substring(0, 10));
                                entity.setBmUrl(ob.getString("fileUrl"));
                                list.add(entity);
                            }
                            // Only page 1 is cached: the stored type-3 rows are deleted and
                            // replaced by the fresh list, so the cache never holds more than the
                            // first page.
                            if (pageIndex == 1) {
                                String[] args = {"type=?", "3"};
                                DataSupport.deleteAll(ServerInfoEntity.class, args);
                                DataSupport.saveAll(list);
                            }
                            setAdapter();
                            setNoMessage("没有数据，可触摸刷新");
                        } else {
                            // A non-zero success code counts as a failed page.
                            onPageFailed();
                            setNoMessage("没有数据，可触摸刷新");
                        }
                    } catch (NumberFormatException e) {
                        onPageFailed();
                        e.printStackTrace();
                    } catch (JSONException e) {
                        scroll = true;
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    LoadingWindowUtil.dismiss();
                    onPageFailed();
                    setNoMessage("没有数据，可触摸刷新");
                    break;
                case 3:
                    if (pageIndex == 1) {
                        LoadingWindowUtil.show(context, listview, false, "正在查询...");
                    }
                    break;
            }
        }
    }


    /**
     * position indexes list directly; the chosen entity is sent to the detail screen as a
     * Serializable extra named "serverinfo".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("serverinfo", list.get(position));
        intent.putExtras(b);
        context.startActivity(intent);
    }

    /**
     * Load-more fires when scrolling stops, the list last slid in direction 1 and its last item is
     * visible. Clearing scroll first blocks repeats. After 1500 ms of footer text the next page is
     * requested, or, when offline, the gate is simply reopened. Example: after a 15-item page 1,
     * reaching the end requests page 2.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (listview.getSlideDirection() == 1) {
                if (listview.getLastVisiblePosition() == listview.getCount() - 1) {
                    if (scroll) {
                        scroll = false;
                        footerLayout.setVisibility(View.VISIBLE);
                        final boolean f = mapp.isNetworkConnected();
                        if (f) {
                            loadmore_text.setText("正在加载中...");
                        } else {
                            loadmore_text.setText("网络出错啦...");
                        }
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                footerLayout.setVisibility(View.GONE);
                                if (f) {
                                    // Incremented before the call, so pageIndex already names the
                                    // pending page when its reply arrives, which onPageFailed
                                    // relies on to step back.
                                    startWebService(++pageIndex);
                                } else {
                                    scroll = true;
                                }
                            }
                        }, 1500L);
                    }
                }
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }


    /**
     * A press while offline arms a retry. On release, if the device is online again, page 1 is
     * requested only when pageIndex is still 0, meaning no online request has been made yet.
     * Returns false so the list still scrolls and handles clicks.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int a = event.getAction();
        switch (a) {
            case MotionEvent.ACTION_DOWN:
                boolean b = mapp.isNetworkConnected();
                if (!b) {
                    touch = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touch) {
                    if (mapp.isNetworkConnected()) {
                        touch = false;
                        if (pageIndex == 0) {
                            pageIndex++;
                            scroll = false;
                            startWebService(pageIndex);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }
}
