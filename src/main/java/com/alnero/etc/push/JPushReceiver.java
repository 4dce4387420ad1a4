/*
 * Handles a user opening a JPush notification by starting StartActivity in a new task with a
 * launch command that asks for the message center. It then broadcasts the same command under the
 * action "launchCommand". Every other JPush action is only logged.
 */
package com.alnero.etc.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alnero.etc.MyApplication;
import com.alnero.etc.activity.StartActivity;

public class JPushReceiver extends BroadcastReceiver {

    String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getExtras();
        Log.d(TAG, intent.getAction());
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d("TAG", "JPUSH推送。。。");
            Intent intent1 = new Intent();

            // 设置Intent的动作
            intent1.setAction(Intent.ACTION_MAIN);
            // 设置Intent的类目
            intent1.addCategory(Intent.CATEGORY_LAUNCHER);
            // 设置任务栈标志
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 设置启动类
            intent1.setClass(MyApplication.instance, StartActivity.class);

            //设置显示消息页面
            //设置推送命令
            intent1.putExtra("launchCommand", "launchCommandShowMeesageCenter");

            //启动Activity
            context.startActivity(intent1);

            //发送广播，提供接收者
            Intent sendIntent = new Intent();
            // The broadcast repeats the activity's extra, so a receiver already listening can act
            // on the command without the launch intent.
            sendIntent.setAction("launchCommand");
            sendIntent.putExtra("launchCommand", "launchCommandShowMeesageCenter");
            context.sendBroadcast(sendIntent);
        }
    }
}
