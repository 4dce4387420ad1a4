/*
 * Dispatches each broadcast by its action, comparing it against entries of a string table that is
 * built once when the class loads. Depending on the action, it runs startup tasks, sends reports
 * on package data or network changes, starts an activity for a downloaded file, or marks a stored
 * message as removed. Other actions show a styled toast or forward the intent's extras to a
 * receiver. The branches share static state: pendingMessage, the restart flags on PushService and
 * NetworkStatus.connected. The configuration check runs before any branch, so nothing happens
 * while it is off.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.PushConfig;
import cn.jpush.android.api.MessageHandler;
import cn.jpush.android.data.FilePayload;
import cn.jpush.android.data.MessageIndex;
import cn.jpush.android.data.MessageStore;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.data.PushPayload;
import cn.jpush.android.util.BootTasks;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.Prefs;
import cn.jpush.android.util.PushUtil;
import cn.jpush.android.util.StringUtil2;

import java.io.File;

public class PushReceiver extends BroadcastReceiver {

    /**
     * Filled once in the static block; onReceive reads fixed positions from it for actions, extra
     * keys and text pieces.
     */
    private static final String[] strings;

    /**
     * Processed again on every connected network broadcast; onReceive only reads it and never
     * clears it.
     */
    public static PushPayload pendingMessage = null;

    static {
        String[] values = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };
        // Each entry is replaced in place by its decoded form before the array is published in the
        // static field.
        for (int n = 0; n < values.length; n++) {
            values[n] = decode(values[n]);
        }
        strings = values;
    }

    // XORs each character with a five-value key repeating by position
    private static String decode(String value) {
        // Character n uses the key chosen by n % 5, so index 7 gets the third key; the result is
        // interned, so equal decoded strings share one instance.
        char[] chars = value.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        new StringBuilder(strings[17]).append(action).toString();
        Logger.verbose();

        // Returns before reading the action, so a disabled configuration silences every branch,
        // including the network handling.
        if (!PushConfig.isEnabled(context.getApplicationContext()))
            return;

        if (null == action)
            return;

        if (action.equals(strings[27])) {

            // Prefs is initialised before the boot tasks run, and the service start is only
            // scheduled, 500 ms later, if PushService reports ready.
            Prefs.init(context);
            BootTasks.run(context);
            if (PushService.isReady()) {
                ServiceInterface.startServiceDelayed(context, 500);
            } else {
                Logger.debug();
            }
        } else if (action.equals(strings[18])) {
            String intentData = intent.getDataString();
            intentData = intentData.replace(strings[25], "");
            String msgid = MessageIndex.lookup(context, intentData);
            // The received report is sent before the index lookup, so it goes out even when no
            // message id is found.
            ServiceInterface.sendReport(context, ReportFactory.received(intentData));

            try {
                if (!TextUtils.isEmpty(msgid)) {

                    String[] msgs = msgid.split("");
                    if (msgs.length <=0 )
                        return;

                    // Positions in msgs are read as sender id, token and app key; missing
                    // positions keep empty defaults.
                    String msgIdSender = msgs[0];
                    ServiceInterface.reportMessageStatus(msgIdSender, 1002, context);

                    String token = "";
                    String appkey = "";
                    if (msgs.length >= 2)
                        token = msgs[1];

                    if (msgs.length >= 3)
                        appkey = msgs[2];

                    Logger.error();

                    // Status 1100 is reported only when the token differs from strings[0] and
                    // package verification fails; reportId still runs afterwards either way.
                    if (!token.equals(strings[0])
                            && !PushUtil.verifyPackage(context, intentData, token)) {
                        Logger.verbose();
                        ServiceInterface.reportMessageStatus(msgIdSender, 1100, context);
                    }

                    // A non-empty app key takes precedence over the sender id as the reported id.
                    if(!StringUtil2.isEmpty(appkey)){
                        MessageHandler.reportId(context, appkey);
                    }else{
                        MessageHandler.reportId(context, msgIdSender);
                    }
                }
            } catch (Exception e) {
                // Any exception in parsing or reporting ends the branch after a log call, and it
                // is not rethrown.
                e.getMessage();
                Logger.error();
                return;
            }

        } else if (action.equals(strings[5])) {
            String intentData = intent.getDataString();
            intentData = intentData.replace(strings[25], "");
            ServiceInterface.sendReport(context, ReportFactory.dropped(intentData));
        } else if (action.equals(strings[34])) {
            // A restart needs both the restart-on-time-change flag and a ready service.
            if (PushService.restartOnTimeChange) {
                if (PushService.isReady()) {
                    ServiceInterface.restart(context);
                }
            }
        } else if(action.equals(strings[41])){

            PushPayload payload ;

            payload = (PushPayload) intent.getSerializableExtra(strings[13]);

            if(null != payload && payload.isDownloadable()){
                ServiceInterface.reportMessageStatus(payload.messageId, 1015, context);
                // The cast relies on every downloadable payload being a FilePayload; another
                // subtype would throw ClassCastException here.
                FilePayload apk = (FilePayload) payload;
                Intent intent2 = new Intent();
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // receiver context rather than an activity.
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.setAction(strings[44]);
                Uri data = Uri.fromFile(new File(apk.filePath));
                intent2.setDataAndType(data, strings[7]);
                context.startActivity(intent2);
            }

        } else if (action.startsWith(strings[9])) {
            int alarmId = intent.getIntExtra(strings[39], 0);

            new StringBuilder(strings[11]).append(alarmId).toString();
            Logger.verbose();

            // The stop and release checks apply only when the alarm id extra is absent or zero;
            // any other id skips straight to the message lookup.
            if (alarmId == 0) {

                if (ServiceInterface.isPushStopped(context)) {
                    Logger.debug();
                    return;
                }

                if (!PushUtil.checkReleaseAllowed(context)) {
                    Logger.debug();
                    return;
                }
            }
            String msgId = intent.getStringExtra(strings[37]);
            // if the msgid's not parsed from intent , just return.
            if (StringUtil2.isEmpty(msgId))
                return;

            String appKey = intent.getStringExtra(strings[20]);
            PushMessage message = MessageStore.find(context, msgId, intent.getStringExtra(strings[38]), appKey,
                    intent.getStringExtra(strings[3]));

            if (null == message) {
                Logger.warn();
                return;
            }

            // Only removable messages are flagged and saved, but the broadcast is aborted for
            // every message that is found, keeping it from lower-priority receivers of an ordered
            // broadcast.
            if (message.removable) {
                message.removed = true;
                MessageStore.save(context, message);
            }
            abortBroadcast();
        } else if (action.startsWith(strings[46])) {

            if (intent.getBooleanExtra(strings[19], false)) {
                String msgtoast = intent.getStringExtra(strings[23]);
                int orientation = intent.getIntExtra(strings[22], -1);
                // An orientation of -1, also the default when the extra is missing, gives a plain
                // long toast whose text is replaced by the title when a title is present.
                if (orientation == -1) {
                    String title = intent.getStringExtra(strings[32]);

                    Toast toast2 = Toast.makeText(context,  msgtoast, Toast.LENGTH_LONG);
                    // The text is restyled only when the toast view is a LinearLayout whose first
                    // child is a TextView; otherwise the default toast is shown unchanged.
                    if(toast2.getView() instanceof LinearLayout) {
                        LinearLayout ll = (LinearLayout) toast2.getView();
                        View view = ll.getChildAt(0);
                        if(view instanceof TextView){
                            TextView tv = (TextView) view;
                            if (!StringUtil2.isEmpty(title)) {
                                tv.setText(title);
                            }
                            tv.setTextSize(13);
                        }
                    }
                    toast2.show();
                    return;
                }

                // The styled variant needs message text, because its first colored span is sized
                // by msgtoast.
                if (StringUtil2.isEmpty(msgtoast)) {
                    return;
                }

                String i_str = strings[4];
                String keep = strings[26], s_blank = strings[8], drop = strings[36];

                // Orientations 1 and 2 swap in other keep and drop pieces; any other value keeps
                // the defaults from strings[26] and strings[36], and s_blank is the same in every
                // case.
                switch (orientation){
                    case 1:
                        keep = strings[12];
                        s_blank = strings[8];
                        drop = strings[21];
                        break;
                    case 2:
                        keep = strings[28];
                        s_blank = strings[8];
                        drop = strings[1];
                        break;
                }
                String text = i_str + msgtoast + keep + s_blank + drop + strings[16];
                SpannableStringBuilder quickApps = new SpannableStringBuilder(text);

                // Spans index into text in order. With i_str of 3 characters and a 4-character
                // message, the first span is [3,7).
                int start = i_str.length();
                int end = start + msgtoast.length();
                quickApps.setSpan(new ForegroundColorSpan(0xFF3197FF), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // the highlighted part of keep leaves out its first and last two characters
                start = end + 2;
                // The span starts two characters into keep and ends where keep ends: a 6-character
                // keep gives [9,13). keep must be at least two characters long, or end falls
                // before start.
                end = start + keep.length() - 2;
                quickApps.setSpan(new ForegroundColorSpan(0xFF3197FF), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // drop starts right after s_blank, so with a 1-character s_blank and a 5-character
                // drop the span is [14,19), which ends before the strings[16] tail.
                start = end + s_blank.length();
                end = start + drop.length();

                quickApps.setSpan(new ForegroundColorSpan(0xFF3197FF), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The toast is created with the plain message, and its TextView text is then
                // replaced by the spanned version.
                Toast toast = Toast.makeText(context, msgtoast, Toast.LENGTH_LONG);

                if(toast.getView() instanceof LinearLayout) {
                    LinearLayout ll = (LinearLayout) toast.getView();
                    View view = ll.getChildAt(0);
                    if(view instanceof TextView){
                        TextView tv = (TextView) view;
                        tv.setText(quickApps);
                        tv.setTextSize(13);
                    }
                }
                toast.show();
                return;
            }

            String msgId = intent.getStringExtra(strings[45]);
            if (!StringUtil2.isEmpty(msgId)) {
                String jsonContent = intent.getStringExtra(strings[42]);

                new StringBuilder(strings[40]).append(jsonContent).toString();
                Logger.verbose();
                // Status 1000 is reported unless jsonContent is present but empty; a null or
                // non-empty value both trigger it.
                if (!(null != jsonContent && "".equals(jsonContent))) {
                    ServiceInterface.reportMessageStatus(msgId, 1000, context);
                }
            }

            // When a matching receiver exists, the intent's extras are forwarded with a category
            // set to the callback action, or to the package name if none is given.
            if(PushUtil.hasReceiver(context, strings[2], true)){
                Intent intent0 = new Intent(strings[2]);

                intent0.putExtras(intent.getExtras());

                String callBackAction = intent.getStringExtra(strings[35]);
                if (StringUtil2.isEmpty(callBackAction)) {
                    // optional param for callback action
                    callBackAction = context.getPackageName();
                }

                intent0.addCategory(callBackAction);

                new StringBuilder(strings[29]).append(callBackAction).toString();
                Logger.debug();

                // Only receivers holding the permission named callBackAction plus strings[14] get
                // the forwarded broadcast.
                context.sendBroadcast(intent0, callBackAction + strings[14]);
                return;
            }

            // Reached only when no receiver matched; the missing receiver is handed to PushUtil.
            Logger.infoWithTag(strings[15], strings[30]);
            PushUtil.handleMissingReceiver(context);
        } else if (action.equalsIgnoreCase(strings[24])) {

            NetworkInfo network = (NetworkInfo) intent.getParcelableExtra(strings[31]);
            if (network == null)
                return;

            new StringBuilder(strings[6]).append(network.toString()).toString();
            Logger.verbose();
            
            // A true value for this extra is handled as a disconnect, whatever state the
            // NetworkInfo reports.
            if(intent.getBooleanExtra(strings[43],false)){
                Logger.info();
                
                NetworkStatus.connected = false;
                ServiceInterface.onNetworkDisconnected(context);
                return;
            }

            // On connect, the service is notified first, then the flag is set, pending downloads
            // resume, a delayed start is scheduled for 3000 ms if restartOnConnect is set, and
            // finally any pending message is processed.
            if (NetworkInfo.State.CONNECTED == network.getState()) {
                ServiceInterface.onNetworkConnected(context);
                Logger.info();
                NetworkStatus.connected = true;
                if (DownloadService.hasPendingDownloads()) {
                    DownloadService.resumeDownloads(context);
                }

                if (PushService.restartOnConnect) {
                    ServiceInterface.startServiceDelayed(context, 3000);
                }
                
                if(pendingMessage != null){
                    MessageHandler.processMessage(context, pendingMessage);
                }

            } else if (NetworkInfo.State.DISCONNECTED == network.getState()) {
                Logger.info();
                NetworkStatus.connected = false;
                ServiceInterface.onNetworkDisconnected(context);
            } else {
                // States other than connected and disconnected are only logged and change no
                // shared state.
                new StringBuilder(strings[33]).append(network.getState())
                        .append(strings[10]).toString();
                Logger.info();
            }
        }

    }
}
