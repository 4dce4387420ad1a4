/*
 * Registers the device with JPush under an alias built from the current login type and its
 * matching account id. When there is no valid login or account, it clears the alias, tags and
 * notifications instead. The alias is stored statically only after JPush reports success, and the
 * caller is told the outcome through OnInitListener.
 */
package com.alnero.etc.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alnero.etc.base.BaseContext;
import com.alnero.support.utils.ToastHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * JPush的帮助类
 */
public class JPushHelper {

    private static Set<String> TAGS;
    /**
     * Holds the alias JPush confirmed on success; clear() sets it to "".
     */
    private static String ALIAS;

    /**
     * @return the alias
     */
    public static String getAlias() {
        return ALIAS;
    }

    /**
     * @return the tags
     */
    public static Set<String> getTags() {
        return TAGS;
    }


    /**
     * 把逗号分隔的字符串转换为Tag集合
     */
    public static Set<String> toTagsSet(String tags) {
        // Returns null for null or empty input. Otherwise it splits on commas without trimming, so
        // "a, b" gives "a" and " b", and duplicates collapse in the set.
        Set<String> _tags = null;
        if(tags != null && !TextUtils.isEmpty(tags)) {
            String[] ts = tags.split(",");
            _tags = new HashSet<String>(Arrays.asList(ts));
            return _tags;
        }
        return _tags;
    }

    /**
     * 初始化推送
     *
     * @param context
     */
    public static void init(final Context context, final OnInitListener listener) {
        // Only login types 1 to 3 have an account to register; any other value, such as 0, clears
        // push state instead.
        int loginType = BaseContext.getLoginType();
        //不是已经登陆了，就不能注册接收推送
        if (loginType < 1 || loginType > 3) {
            clear(context);
            return;
        }
        String accountId = null;
        switch (loginType) {
            case 1:
                accountId = BaseContext.getRegistAccountId();
                break;
            case 2:
                accountId = BaseContext.getUserAccountId();
                break;
            case 3:
                accountId = BaseContext.getCardAccountId();
                break;
        }
        // A missing account id for a valid type is reported to the user and also clears push
        // state.
        if (accountId == null) {
            ToastHelper.showToast(context, "无法注册推送功能", 0);
            clear(context);
            return;
        }
        // Example: login type 2 with account id 42 gives the alias "2_42".
        String alias = loginType + "_" + accountId;
        Log.i("JPush",alias);

        // Tags are passed as null. The result arrives later in gotResult, and only return code 0
        // stores the alias and clears shown notifications.
        JPushInterface.setAliasAndTags(context, alias, null,
                new TagAliasCallback() {
                    @Override
                    public void gotResult(int returnCode, String alias, Set<String> tags) {
                        switch (returnCode) {
                            case 0:
                                ALIAS = alias;
                                JPushInterface.clearAllNotifications(context);
                                if (listener != null)
                                    listener.onFinish();
                                break;
                            default:
                                if (listener != null)
                                    listener.onError();
                        }
                    }
                });
    }

    /**
     * 清空所有通知，清空Tags 和Alias
     *
     * @param context
     */
    public static void clear(Context context) {
        ALIAS = "";
        if (TAGS != null)
            TAGS.clear();
        JPushInterface.clearAllNotifications(context);
        // Sends the empty alias together with TAGS, which may be null if nothing set it.
        JPushInterface.setAliasAndTags(context, ALIAS, TAGS);
    }

    /**
     * 推送初始化结果的回调
     */
    public interface OnInitListener {
        void onFinish();

        void onError();
    }
}
