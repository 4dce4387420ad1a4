/*
 * Shows a paged list of messages for the logged-in card, fetched 15 at a time from a web service
 * and filtered by a category picked from a popup menu. Each request runs on a WebServiceThread
 * that is given mHandler, so replies, the offline fallback and next-page requests are all handled
 * in that handler on the main thread. The click handler, the scroll listener and the handler share
 * pageIndex, selectType, currentScrollPosition and the flags isLoading, isNetException,
 * mIsHaveData and isOnceRequestClickButton; each new query resets them before it starts a request.
 * jsonParse appends parsed entries to mList, which the adapter displays. Unfiltered replies also
 * refresh the local message database, which the offline path reads back by category.
 */
package com.alnero.etc.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.activity.personalcenter.LoginActivity;
import com.alnero.etc.adapter.MCListViewAdapter;
import com.alnero.etc.db.MessageDbHandler;
import com.alnero.etc.entity.BlackEntity;
import com.alnero.etc.entity.ComplainMsgEntity;
import com.alnero.etc.entity.MessageCommonEntity;
import com.alnero.etc.entity.PassMsgEntity;
import com.alnero.etc.entity.RechargeMsgEntity;
import com.alnero.etc.entity.TransferMsgEntity;
import com.alnero.etc.fragment.MyBaseFragment;
import com.alnero.etc.utils.ShowReloadUtil;
import com.alnero.etc.utils.TypeUtil;
import com.alnero.etc.webservice.WebServiceThread;
import com.alnero.support.widget.UpListView;
import com.alnero.support.utils.DensityUtil;
import com.alnero.support.utils.ShowLoadWindowUtil;
import com.alnero.support.utils.ToastHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the click listener for the header menu icon and for every item in the filter popup, and
 * all of them are routed through onClick.
 */
public class MessageCenterFragment extends MyBaseFragment implements View.OnClickListener {

    private MCListViewAdapter mAdapter;

    private Context mContext;

    private ImageView ivSelectMenu;
    private RelativeLayout rlMenuAll;
    private RelativeLayout rlMenuPass;
    private RelativeLayout rlMenuComplain;
    private RelativeLayout rlMenuRecharge;
    private RelativeLayout rlMenuTransfer;
    private RelativeLayout rlMenuBlacklist;
    private ImageView ivDialogFirst;

    private PopupWindow menuPop;
    /**
     * Lets the popup be built on the first menu-icon click only; later clicks reuse the same
     * menuPop.
     */
    boolean once = true;
    boolean onOff = false;
    private WebServiceThread mCurrentServiceThread;
    /**
     * 用于接受网络返回的信息
     **/
    private Handler mHandler;
    /**
     * These message codes are distinct from 1 and 2, which the handler treats as a server reply
     * and a failed request.
     */
    public static final int WHAT_LOAD_NEW_PAGE = 1281;
    public static final int WHAT_NOT_NET = 1024;

    private View mMainView;
    /**
     * Stays empty if getUserInfo fails, and is then sent as userInfo and used as the cache key.
     */
    private String mCardId = "";

    private ArrayList<MessageCommonEntity> mList;
    /**
     * 上拉加载部分
     **/
    protected View mListViewFooter;
    /**
     * Set in onDestroy so a late reply does not touch the list or adapter after the view is gone.
     */
    protected boolean isDestroy;

    /**
     * 滚动到的位置
     **/
    protected int currentScrollPosition;
    private int mLastPosition;

    private UpListView lvMessage;
    /**
     * 是否有数据
     */
    protected boolean mIsHaveData;
    private int pageIndex = 1; // 默认加载的页码
    private int cardType; // 卡类型
    /**
     * 0 is all messages, 1 pass, 2 complaint, 3 recharge, 4 transfer and 5 blacklist, matching the
     * popup items in onClick and the messageType values in jsonParse.
     */
    private int selectType = 0; // 查询条件分类编号
    private ShowReloadUtil reloadUtil;// 重新加载类
    /**
     * True after a failed request; while set, the next scroll-to-end asks for the same pageIndex
     * again instead of the next one.
     */
    private boolean isNetException; // 网络错误
    /**
     * Guards the scroll listener so only one next-page load is in flight; every handler branch
     * that ends a load clears it.
     */
    private boolean isLoading = false;
    /**
     * Marks the first request after a filter or reload click, so a failure on that request wipes
     * the old list instead of leaving stale results of another category.
     */
    private boolean isOnceRequestClickButton = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMainView = inflater.inflate(R.layout.activity_message_center, container, false);
        setHeadText(mMainView, "信息中心");

        mContext = getActivity();

        // Runs before any request because cardType and mCardId are sent as parameters and used as
        // the cache key.
        getUserInfo();

        reloadUtil = new ShowReloadUtil(this);
        reloadUtil.setReloadView(mMainView, R.id.ll_show_data_mc, R.id.rl_reload_parent_mc);

        initView();
        mList = new ArrayList<MessageCommonEntity>();
        // The Handler is created on the main thread, so every message, including replies posted
        // from the worker thread, is processed there after onCreateView has returned.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // A successful reply; obj is the root JSON object, and the parsed entries are
                    // appended to mList rather than replacing it.
                    case 1:
                        isNetException = false;
                        JSONObject rootJson = (JSONObject) (msg.obj);
                        // mIsHaveData becomes false for an empty data array or a non-zero success
                        // code, which stops further next-page requests.
                        mIsHaveData = jsonParse(rootJson, mList);
                        ShowLoadWindowUtil.dismiss();
                        mListViewFooter.setVisibility(View.GONE);
                        if (!isDestroy) {
                            if (mIsHaveData) { // 有数据
                                mAdapter.notifyDataSetChanged();
                                // Restores the position the user had scrolled to, so appending a
                                // page does not jump the list back to the top.
                                lvMessage.setSelection(currentScrollPosition);
                            } else {
                                if (currentScrollPosition == 0) { // 当第一页就没有数据时
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        // The reload view is shown only when nothing at all is listed; a later
                        // page that comes back empty keeps the existing entries visible.
                        if (mList.size() == 0) {
                            reloadUtil.showReload();
                        } else {
                            reloadUtil.showDataView();
                        }
                        isOnceRequestClickButton = false;
                        isLoading = false;
                        break;
                    case 2: {
                        if (!isDestroy) {
                            // A request failure; paging state is only reset when the failed
                            // request was the first one after a button click.
                            if (isOnceRequestClickButton) { // 当点击按钮后,第一访问失败将清空原有数据
                                mList.clear();
                                pageIndex = 1;
                                currentScrollPosition = 0;
                                mAdapter.notifyDataSetChanged();
                            }
                            // Set so that the next WHAT_LOAD_NEW_PAGE retries the current
                            // pageIndex.
                            isNetException = true;
                            ShowLoadWindowUtil.dismiss();
                            ToastHelper.showToast(mContext, "无法连接到服务器", 0);
                            if (mList.size() == 0) {
                                reloadUtil.showReload();
                            } else {
                                reloadUtil.showDataView();
                            }
                        }
                        isOnceRequestClickButton = false;
                        isLoading = false;
                        break;
                    }
                    // Offline path; the list is replaced with cached entries for the current card,
                    // filtered by selectType.
                    case WHAT_NOT_NET:
                        ToastHelper.showToast(mContext, "无网络", 0);
                        if (selectType == 0) {
                            // A null filter loads every cached message for the card; types 1 to 4
                            // pass the category number.
                            mList = MessageDbHandler.findList(mContext, mCardId,
                                    null);
                        } else if (selectType == 1) {
                            mList = MessageDbHandler.findList(mContext, mCardId, 1);
                        } else if (selectType == 2) {
                            mList = MessageDbHandler.findList(mContext, mCardId, 2);
                        } else if (selectType == 3) {
                            mList = MessageDbHandler.findList(mContext, mCardId, 3);
                        } else if (selectType == 4) {
                            mList = MessageDbHandler.findList(mContext, mCardId, 4);
                        }
                        ShowLoadWindowUtil.dismiss();

                        // mList now refers to a new list, so the adapter must be pointed at it, or
                        // later appends in jsonParse would not reach the screen.
                        mAdapter.setmList(mList);

                        mAdapter.notifyDataSetChanged();
                        lvMessage.setSelection(currentScrollPosition);
                        if (mList.size() == 0) {
                            reloadUtil.showReload();

                        } else {
                            reloadUtil.showDataView();
                        }
                        isOnceRequestClickButton = false;
                        isLoading = false;
                        break;
                    case WHAT_LOAD_NEW_PAGE:

                        // Posted by the scroll listener with the last visible position in arg1;
                        // the network check runs here so an offline scroll just hides the footer.
                        if (isNetworkConnected()) { //网络正常的时候
                            if (mIsHaveData) {   // 加载新页数据
                                currentScrollPosition = msg.arg1; // 页滑动到的位置
                                // Example: page 2 fails, isNetException is true, and the next
                                // scroll-to-end sends pageindex 2 again; after a success, it sends
                                // page 3.
                                if (!isNetException) {
                                    pageIndex++;
                                }
                                ShowLoadWindowUtil.dismiss();
                                startServerThread(mCardId, "" + pageIndex, "" + cardType, selectType);
                            } else {
                                // The previous reply had no entries, so there are no more pages;
                                // the footer is hidden and no request is sent.
                                mListViewFooter.setVisibility(View.GONE);
                                isLoading = false;
                            }
                        } else {//网络不正常的时候
                            mListViewFooter.setVisibility(View.GONE);
                            isLoading = false;
                        }
                        isOnceRequestClickButton = false;
                        break;
                    default:
                        break;
                }
            }

            ;
        };
        // network
        ShowLoadWindowUtil.showLoadDialog(0.2F, mContext); //显示后在Handler中隐藏
        if (isNetworkConnected()) {
            selectType = 0;
            startServerThread(mCardId, "" + pageIndex, "" + cardType, selectType);
        } else {
            // The message is queued, not run at once, so mAdapter below already exists when the
            // handler reads the cache into it.
            Message msg = new Message();
            msg.what = WHAT_NOT_NET;
            mHandler.sendMessage(msg);
        }

        // Wraps the same mList that jsonParse appends to, so notifyDataSetChanged is enough to
        // show new entries.
        mAdapter = new MCListViewAdapter(mContext, mList);
        lvMessage.setAdapter(mAdapter);

        lvMessage.setOnScrollListener(new AbsListView.OnScrollListener() {
            //scrollstate = SCROLL_STATE_IDLE 停止滑动， scrollstate = SCROLL_STATE_TOUCH_SCROLL 手指滑动不放手，  scrollstate = SCROLL_STATE_FLING 在用户不再有滑动动作，视图还在惯性滑动中的状态。
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        mLastPosition = lvMessage.getLastVisiblePosition();
                        break;
                    case SCROLL_STATE_IDLE:
                        // 加载更多网络数据
                        int currentLastVisiblePosition = lvMessage.getLastVisiblePosition();
                        // 上拉且在最后一条时加载数据
                        if (lvMessage.getSlideDirection() == 1 && currentLastVisiblePosition == lvMessage.getCount() - 1 && !isLoading) {
                            // Set before the message is sent so that further idle events during
                            // the load cannot queue a second page request.
                            isLoading = true;
                            Log.i("TAG", "信息中心-滚动到最后");
                            // Saved so the handler can scroll back here after the new page is
                            // appended.
                            currentScrollPosition = lvMessage.getLastVisiblePosition(); // 当最后一页滑到最后时，的位置
                            mListViewFooter.setVisibility(View.VISIBLE);
                            sendMsg(WHAT_LOAD_NEW_PAGE, currentScrollPosition);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // list
        lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MCListViewAdapter.ViewHolder holder = (MCListViewAdapter.ViewHolder) view.getTag();
                TextView tvPassMoney = holder.tvPassMoney;

                // Records the tapped row in the adapter and redraws so the adapter can render that
                // row differently.
                mAdapter.setIndex(position);
                mAdapter.notifyDataSetChanged();
            }

        });

        return mMainView;
    }

    public View getmMainView() {
        return mMainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
        // Pending messages are removed below, but a reply that is already being delivered still
        // checks this flag.
        isDestroy = true;
        ShowLoadWindowUtil.dismiss();
        // 移除尚未处理的消息，不再去做界面控件的赋值工作

        if (mHandler != null) {
            // A null token removes every pending callback and message for this handler, including
            // queued WHAT_NOT_NET or next-page messages.
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        // Reuses the shared header's right icon as the filter-menu button and makes it visible.
        ivSelectMenu = (ImageView) mMainView.findViewById(R.id.head_rightIv);
        ivSelectMenu.setVisibility(View.VISIBLE);
        ivSelectMenu.setImageResource(R.drawable.popup_dot);
        ivSelectMenu.setScaleType(ImageView.ScaleType.CENTER);
        ivSelectMenu.setOnClickListener(this);

        lvMessage = (UpListView) mMainView.findViewById(R.id.lv_message_center);
        /**上拉加载**/
        mListViewFooter = mMainView.findViewById(R.id.footer_view_mc);
    }

    @SuppressWarnings("all")
    public void getUserInfo() {
        try {
            // Any exception while reading the login type or query id sends the user to
            // LoginActivity; the defaults (cardType 0, empty mCardId) are kept.
            cardType = MySharedPreferences.getLoginType();
            mCardId = getQueryId();

        } catch (Exception e) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {

        // The popup items only exist after initMenuPopupWindow, so the menu-item branches below
        // can only fire once menuPop has been built.
        if (v == ivSelectMenu) {
            if (once) {
                initMenuPopupWindow();
                once = false;
            }
            menuPop.showAsDropDown(ivSelectMenu, 0, 0);
        } else if (v == rlMenuAll) {// 全部信息
            // Each filter item drops the current list and restarts paging from page 1 with its own
            // selectType before requesting.
            isOnceRequestClickButton = true;
            reloadUtil.showDataView();
            menuPop.dismiss();
            ShowLoadWindowUtil.showLoadDialog(0.2F, mContext);
            mList.clear();

            pageIndex = 1;
            currentScrollPosition = 0;
            selectType = 0;
            if (isNetworkConnected()) {
                startServerThread(mCardId, "" + pageIndex, "" + cardType,
                        selectType);
            } else {
                Message msg = new Message();
                msg.what = WHAT_NOT_NET;
                mHandler.sendMessage(msg);
            }
        } else if (v == rlMenuPass) {// 通行
            isOnceRequestClickButton = true;
            reloadUtil.showDataView();
            menuPop.dismiss();
            ShowLoadWindowUtil.showLoadDialog(0.2F, mContext);
            mList.clear();

            pageIndex = 1;
            currentScrollPosition = 0;
            selectType = 1;
            if (isNetworkConnected()) {
                startServerThread(mCardId, "" + pageIndex, "" + cardType,
                        selectType);
            } else {
                Message msg = new Message();
                msg.what = WHAT_NOT_NET;
                mHandler.sendMessage(msg);
            }
        } else if (v == rlMenuComplain) {// 投诉
            isOnceRequestClickButton = true;
            reloadUtil.showDataView();
            menuPop.dismiss();
            ShowLoadWindowUtil.showLoadDialog(0.2F, mContext);
            mList.clear();

            pageIndex = 1;
            currentScrollPosition = 0;
            selectType = 2;
            if (isNetworkConnected()) {
                startServerThread(mCardId, "" + pageIndex, "" + cardType,
                        selectType);
            } else {
                Message msg = new Message();
                msg.what = WHAT_NOT_NET;
                mHandler.sendMessage(msg);
            }
        } else if (v == rlMenuRecharge) {// 充值
            isOnceRequestClickButton = true;
            reloadUtil.showDataView();
            menuPop.dismiss();
            ShowLoadWindowUtil.showLoadDialog(0.2F, mContext);
            mList.clear();

            pageIndex = 1;
            currentScrollPosition = 0;
            selectType = 3;
            if (isNetworkConnected()) {
                startServerThread(mCardId, "" + pageIndex, "" + cardType,
                        selectType);
            } else {
                Message msg = new Message();
                msg.what = WHAT_NOT_NET;
                mHandler.sendMessage(msg);
            }
        } else if (v == rlMenuTransfer) {// 划拨
            isOnceRequestClickButton = true;
            reloadUtil.showDataView();
            menuPop.dismiss();
            ShowLoadWindowUtil.showLoadDialog(0.2F, mContext);
            mList.clear();

            pageIndex = 1;
            currentScrollPosition = 0;
            selectType = 4;
            if (isNetworkConnected()) {
                startServerThread(mCardId, "" + pageIndex, "" + cardType,
                        selectType);
            } else {
                Message msg = new Message();
                msg.what = WHAT_NOT_NET;
                mHandler.sendMessage(msg);
            }
        } else if (v == rlMenuBlacklist) {
            isOnceRequestClickButton = true;
            reloadUtil.showDataView();
            menuPop.dismiss();
            ShowLoadWindowUtil.showLoadDialog(0.2F, mContext);
            mList.clear();

            pageIndex = 1;
            currentScrollPosition = 0;
            selectType = 5;
            if (isNetworkConnected()) {
                startServerThread(mCardId, "" + pageIndex, "" + cardType,
                        selectType);
            } else {
                Message msg = new Message();
                msg.what = WHAT_NOT_NET;
                mHandler.sendMessage(msg);
            }
        } else if (v.getId() == R.id.btnReload) {
            // Reload keeps the current selectType and list, restarts at page 1, and relies on
            // isOnceRequestClickButton to clear the list if this request fails.
            isOnceRequestClickButton = true;
            pageIndex = 1;
            currentScrollPosition = 0;
            reloadUtil.showClickloadingView();
            Log.d("TAG", "RELOAD");
            /*加载*/
            if (isNetworkConnected()) {
                startServerThread(mCardId, "" + pageIndex, "" + cardType,
                        selectType);
            } else {
                Message msg = new Message();
                msg.what = WHAT_NOT_NET;
                mHandler.sendMessage(msg);
            }
        }
    }

    /****
     * 获取信息中心列表数据
     *
     * @param userInfo 用户信息
     * @param pageIndex 第几页数据
     * @param cardType 卡类型
     * @param selectType 查询条件分类编号
     */
    private void startServerThread(String userInfo, String pageIndex, String cardType,
                                   int selectType) {
        try {
            // Any earlier request is told to stop before it is replaced, so a slow reply for an
            // old filter or page is less likely to be appended to the new list.
            if (mCurrentServiceThread != null) {
                mCurrentServiceThread.interruptThread();
            }
            JSONObject params = new JSONObject();
            params.put("userInfo", userInfo);
            params.put("userType", cardType);
            // The page size is fixed at 15 and sent as a number, while the other values are sent
            // as strings.
            params.put("pagesize", 15);
            params.put("pageindex", pageIndex);
            params.put("type", selectType + "");

            // mHandler receives the outcome; a JSONException from building params is only printed,
            // so no thread is started.
            mCurrentServiceThread = new WebServiceThread(params, mHandler,
                    "GetMessageInfo_v1", "/webservice/ETCNew.asmx");
            mCurrentServiceThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*** json解析
     * @param rootJson
     * @param listMessage*/
    @SuppressWarnings("all")
    public boolean jsonParse(JSONObject rootJson, ArrayList<MessageCommonEntity> listMessage) {
        boolean result = false;
        /*保存数据库的用的*/
        ArrayList<MessageCommonEntity> listSaveDB = new ArrayList<MessageCommonEntity>();
        try {
            // Only success 0 is parsed; any other code returns false and leaves the list
            // untouched.
            int success = rootJson.getInt("success");
            JSONArray jsonArray;
            switch (success) {
                case 0:
                    jsonArray = rootJson.getJSONArray("data");
                    // An empty page returns false, so scrolling to the end stops requesting
                    // further pages.
                    if (jsonArray.length() == 0) {
                        return result;
                    }
                    // 从这里起即使解析出错也视为有数据
                    result = true;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // getString throws if a key is missing, which ends the loop; entries added
                        // before that stay in the list but the cache step is skipped.
                        String userId = jsonObject.getString("userId");
                        String sIssuer = "";
                        // A record without sIssuer keeps the empty default.
                        if (jsonObject.has("sIssuer")) {
                            sIssuer = jsonObject.getString("sIssuer");
                        }
                        String messageTime = jsonObject.getString("messageTime");
                        String messageType = jsonObject.getString("messageType");
                        String messageJson = jsonObject.getString("messageJson");
                        String messageContent = jsonObject.getString("messageContent");
                        // The nested JSON may arrive escaped once more; it is then unescaped a
                        // single level before parsing, keeping escapes inside string values.
                        JSONObject json = parseMessageJson(messageJson);
                        // Any messageType other than 1 to 5 is skipped without adding an entry.
                        if (messageType.equals("1")) {
                            String cardId = json.getString("cardId");
                            String currentTime = json.getString("currentTime");
                            String withholdTime = json.getString("withholdTime");
                            String withholdMoney = json.getString("withholdMoney");
                            String entrance = json.getString("entrance");
                            String export = json.getString("export");
                            String carNo = json.getString("carNo");
                            PassMsgEntity passMsg = new PassMsgEntity(currentTime,
                                    withholdTime, entrance, export, withholdMoney, null, carNo + "[蓝]", 3);
                            passMsg.setCardId(cardId);
                            // The entity's populated slot and its type number both match
                            // messageType, and that type is later used as the cache category.
                            MessageCommonEntity entity = new MessageCommonEntity(passMsg, null, null, null, 1);
                            listMessage.add(entity);
                            listSaveDB.add(entity); // 保存数据库的用的
                        } else if (messageType.equals("2")) {
                            String complaintContent = json.getString("complaintContent");
                            String complaintTime = json.getString("complaintTime");
                            String handlerInfo = json.getString("handlerInfo");
                            ComplainMsgEntity complainMsg = new ComplainMsgEntity(userId,
                                    messageTime, complaintContent, handlerInfo);
                            MessageCommonEntity entity = new MessageCommonEntity(null, complainMsg, null, null, 2);
                            listMessage.add(entity);
                            listSaveDB.add(entity); // 保存数据库的用的
                        } else if (messageType.equals("3")) {
                            String accountId = json.getString(
                                    "accountId");
                            String rechargeMoney = json.getString(
                                    "rechargeMoney");
                            // Trimmed first, so " A" still matches the fixed labels below.
                            String rechargeSource = json.getString(
                                    "rechargeSource").trim();
                            String rechargeMethods = json.getString(
                                    "rechargeMethods").trim();
                            // If rechargeSource or rechargeMethods is not a handled value, that one
                            // keeps its raw trimmed text.
                            try {
                                if ("A".equals(rechargeSource)) {
                                    rechargeSource = "支付宝服务窗";
                                } else if ("B".equals(rechargeSource)) {
                                    rechargeSource = "微信公众号";
                                } else {
                                    // Example: "7" is parsed to 7 and replaced with
                                    // TypeUtil.getStringType(7); "C" throws NumberFormatException
                                    // and stays as "C".
                                    rechargeSource = TypeUtil.getStringType(Integer.parseInt(rechargeSource));
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            try {
                                rechargeMethods = TypeUtil.getStringType(Integer.parseInt(rechargeMethods));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            RechargeMsgEntity rechargeMsg = new RechargeMsgEntity(userId,
                                    messageTime, rechargeSource, rechargeMethods, accountId, rechargeMoney);
                            MessageCommonEntity entity = new MessageCommonEntity(null, null, rechargeMsg, null, 3);
                            listMessage.add(entity);
                            listSaveDB.add(entity); // 保存数据库的用的
                        } else if (messageType.equals("4")) {
                            String accountId = json.getString("cardAcountId");
                            String transferMeans = json.getString("transferMeans");
                            String transferMoney = json.getString("transferMoney");
                            String transferMoneyACard = json.getString("cardNo");
                            String transferWay = json.getString("transferWay");
                            TransferMsgEntity transferMsg = new TransferMsgEntity(userId,
                                    messageTime, transferMeans, transferWay, sIssuer + accountId, transferMoneyACard, transferMoney);
                            MessageCommonEntity entity = new MessageCommonEntity(null, null, null, transferMsg, 4);
                            listMessage.add(entity);
                            listSaveDB.add(entity); // 保存数据库的用的
                        } else if (messageType.equals("5")) {
                            String cardId = json.getString("cardId");
                            String sIssuerBlack = json.getString("sIssuer");
                            // getInt throws if origin is missing or not numeric, which aborts the
                            // rest of the page.
                            int origin = json.getInt("origin");
                            String createTime = json.getString("createTime");
                            String bankName = json.getString("bankName");
                            String carNumber = json.getString("carNo");
                            String reason = json.getString("reason");

                            BlackEntity blackEntity = new BlackEntity();
                            blackEntity.setRemindTime(messageTime);
                            blackEntity.setCreateTime(createTime);
                            blackEntity.setAccountId(userId);
                            blackEntity.setBank(bankName);
                            blackEntity.setBankNo("");
                            blackEntity.setCardId(cardId);
                            blackEntity.setsIssuer(sIssuerBlack);
                            blackEntity.setOrigin(origin);
                            blackEntity.setCarColor(1); // 都设为蓝色
                            blackEntity.setCarNo(carNumber);
                            blackEntity.setReason(reason);

                            // Blacklist entries use the six-argument constructor, with the
                            // BlackEntity in the fifth slot.
                            MessageCommonEntity entity = new MessageCommonEntity(null, null, null, null, blackEntity, 5);
                            listMessage.add(entity);
                            listSaveDB.add(entity); // 保存数据库的用的
                        }
                    }

                    // Only unfiltered replies touch the cache, so the offline view for a filter
                    // reads entries saved from "all" replies, split by their type.
                    if (selectType == 0) { // 当为全部数据时将重置此缓存
                        // The card's cache is cleared and refilled from this reply alone,
                        // including when the reply is a later page.
                        MessageDbHandler.deleteAll(mContext, mCardId);
                        for (int i = 0; i < listSaveDB.size(); i++) { // 将数据放在数据库
                            long saveType = listSaveDB.get(i).getType();
                            // The type is passed as a string so that the offline query for
                            // categories 1 to 4 can filter on it.
                            MessageDbHandler.saveEntity(mContext.getApplicationContext(), listSaveDB.get(i),
                                    mCardId, saveType + "");
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("TAG", "信息中心-json解析错误->" + e.getMessage());
        }
        return result;
    }


    private static JSONObject parseMessageJson(String messageJson) throws JSONException {
        try {
            // The nested message is normally a plain JSON object string and parses here directly.
            return new JSONObject(messageJson);
        } catch (JSONException e) {
            // Wrapping the text in quotes makes the tokener read it as a JSON string literal,
            // which removes one level of backslash escaping; if the result still is not an object,
            // the second parse throws to jsonParse.
            Object unescaped = new JSONTokener("\"" + messageJson + "\"").nextValue();
            return new JSONObject(String.valueOf(unescaped));
        }
    }

    /**
     * 发送Message
     */
    public void sendMsg(int what, int value) {
        // Builds a plain Message carrying the value in arg1; the handler reads arg1 only for
        // WHAT_LOAD_NEW_PAGE.
        try {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = value;
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isNetworkConnected() {
        boolean result = false;
        try {
            // If the fragment is detached, getActivity returns null and the exception is caught,
            // so this reports no network.
            ConnectivityManager cManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = cManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public void initMenuPopupWindow() {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.menu_window, null);
        // The popup is sized to its content and shown below the menu icon from onClick.
        menuPop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background plus outside-touchable and focusable lets a tap outside the popup or the
        // back key dismiss it.
        menuPop.setBackgroundDrawable(new BitmapDrawable());
        menuPop.setOutsideTouchable(true);
        menuPop.setFocusable(true);
        menuPop.setAnimationStyle(R.style.popWindowAnim);
        DensityUtil.dip2px(mContext, 20.0F);
        // Each item is wired to this fragment, and onClick tells them apart by comparing the view
        // with these fields.
        rlMenuAll = (RelativeLayout) popView.findViewById(R.id.rl_menu_msg_select_all);
        rlMenuAll.setOnClickListener(this);
        rlMenuPass = (RelativeLayout) popView.findViewById(R.id.rl_menu_msg_select_pass);
        rlMenuPass.setOnClickListener(this);
        rlMenuComplain = (RelativeLayout) popView.findViewById(R.id.rl_menu_msg_select_complain);
        rlMenuComplain.setOnClickListener(this);
        rlMenuRecharge = (RelativeLayout) popView.findViewById(R.id.rl_menu_msg_select_recharge);
        rlMenuRecharge.setOnClickListener(this);
        rlMenuTransfer = (RelativeLayout) popView.findViewById(R.id.rl_menu_msg_select_transfer);
        rlMenuTransfer.setOnClickListener(this);
        rlMenuBlacklist = (RelativeLayout) popView.findViewById(R.id.rl_menu_msg_select_blacklist);
        rlMenuBlacklist.setOnClickListener(this);
    }
}
