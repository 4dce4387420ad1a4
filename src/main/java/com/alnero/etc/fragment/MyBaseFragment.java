/*
 * Shared base for fragments that need the signed-in account id, a lookup from menu number to
 * screen, web service calls and a header setup. getQueryId reads the login type from
 * MySharedPreferences and takes the id from the matching account in AccountHelper. getClass maps a
 * menu number to the Activity class to launch. Both startWebService variants run a BaseWebService
 * task on AsyncTask's thread pool, so several requests can run in parallel, and pass the given
 * Handler to the task. setHeadText fills the title and hides the back button.
 */
package com.alnero.etc.fragment;

import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.activity.AddMenuActivity;
import com.alnero.etc.activity.accountQuery.AccountQueryActivity;
import com.alnero.etc.activity.banksign.BankSignActivity;
import com.alnero.etc.activity.banliwd.BanliWdActivity;
import com.alnero.etc.activity.cardinfo.TypeActivity;
import com.alnero.etc.activity.chanpinjieshao.ProductIntroductionActivity;
import com.alnero.etc.activity.cloudService.CloudService;
import com.alnero.etc.activity.monthaccount.MonthAccountActivity;
import com.alnero.etc.activity.passDetail.PassDetailActivity;
import com.alnero.etc.activity.quancun.QuanCunTypeActivity;
import com.alnero.etc.activity.rateQuery.RateQueryActivity;
import com.alnero.etc.activity.recharge.RechargeActivity;
import com.alnero.etc.activity.trafficinfo.TrafficInfoActivity;
import com.alnero.etc.activity.yufenpei.YuFenPeiActivity;
import com.alnero.etc.activity.yuyuehandler.YuyueHandlerActivity;
import com.alnero.etc.base.BaseWebService;

import org.json.JSONObject;

public class MyBaseFragment extends Fragment {

    /**
     * Type 1 returns the registered account's id, 2 the user account's customer id, and 3 the card
     * account's id; any other type returns null, so callers must handle null.
     */
    public String getQueryId(){
        int type = MySharedPreferences.getLoginType();
        if (type == 1) {//注册账户
            return AccountHelper.getRegAccount().getUaAccountId();
        } else if (type == 2) {//用户账户
            return AccountHelper.getUserAccount().getCustomerId();
        } else if (type == 3) {//卡账户
            return AccountHelper.getCardAccount().getCardAccountId();
        }
        return null;
    }


    /**
     * Overloads Object.getClass() with an int parameter, so getClass() with no argument still
     * returns the runtime class. Numbers 1 to 14 each map to one screen; 0 and every unlisted
     * number, for example 15 or -1, go to AddMenuActivity, so the result is never null.
     */
    public Class getClass(int i){
        Class aClass = null;
        switch (i){
            //账户查询
            case 1:
                aClass = AccountQueryActivity.class;
                break;
            //通行记录
            case 2:
                aClass = PassDetailActivity.class;
                break;
            //账户明细
            case 3:
                aClass = MonthAccountActivity.class;
                break;
            //账户充值
            case 4:
                aClass = RechargeActivity.class;
                break;
            //预分配
            case 5:
                aClass = YuFenPeiActivity.class;
                break;
            //圈存
            case 6:
                aClass = QuanCunTypeActivity.class;
                break;
            //预约办理
            case 7:
                aClass = YuyueHandlerActivity.class;
                break;
            //办理网点
            case 8:
                aClass = BanliWdActivity.class;
                break;
            //产品介绍
            case 9:
                aClass = ProductIntroductionActivity.class;
                break;
            //卡片信息
            case 10:
                aClass = TypeActivity.class;
                break;
            //交通资讯
            case 11:
                aClass = TrafficInfoActivity.class;
                break;
            //费率查询
            case 12:
                aClass = RateQueryActivity.class;
                break;
            //银行签约
            case 13:
                aClass = BankSignActivity.class;
                break;
            //云端服务
            case 14:
                aClass = CloudService.class;
                break;

            //添加菜单
            case 0:
            default:
                aClass = AddMenuActivity.class;
                break;
        }
        return aClass;
    }

    /**
     * 网络请求
     * @param handler 消息处理器
     * @param webServiceName 方法名称
     * @param jsonObject 参数
     */
    public static void startWebService(Handler handler,String webServiceName,JSONObject jsonObject) {
        //启动异步任务执行耗时请求
        new BaseWebService(jsonObject,handler,webServiceName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
    }

    /**
     * 网络请求
     * @param handler 消息处理器
     * @param webServiceName 方法名称
     * @param jsonObject 参数
     */
    public void startWebService(Handler handler,String webServiceName,JSONObject jsonObject,String method) {
        //启动异步任务执行耗时请求
        new BaseWebService(jsonObject,handler,webServiceName,method).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
    }

    /**
     * 设置头文本
     */
    protected void setHeadText(View searchRecordsView, String headText) {
        // Expects searchRecordsView to contain both a tvHead TextView and an ibBack view; if
        // either id is absent, findViewById returns null and the call below it fails.
        TextView tvHead = (TextView) searchRecordsView.findViewById(R.id.tvHead);
        tvHead.setText(headText);
        //隐藏返回键
        searchRecordsView.findViewById(R.id.ibBack).setVisibility(View.GONE);
    }
}
