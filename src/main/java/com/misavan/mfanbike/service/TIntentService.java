/*
 * Handles push SDK callbacks in a service. Transmitted payloads and clicked notification URIs are
 * routed by their text to one of four places: a WebView hash-route load, a JavaScript router call,
 * a StrongReminderActivity launch, or a Message posted to THApplication. When a notification
 * arrives, the title, content or payload can start or stop ring services, wake the screen and
 * vibrate. Command results are mapped from numeric codes to string resources and posted as toast
 * Messages. The static cnt is shared by all callbacks as the launcher badge number: arrivals and
 * online-state changes raise it, while received data and clicks reset it.
 */
package com.misavan.mfanbike.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;
import com.misavan.mfanbike.R;
import com.misavan.mfanbike.StrongReminderActivity;
import com.misavan.mfanbike.THApplication;
import com.misavan.mfanbike.THApplication.THandler;
import com.misavan.mfanbike.customwebview.x5webview.X5WebViewJSInterface;
import com.misavan.mfanbike.push.BadgeNumberManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives callbacks from the push SDK and forwards their results to THApplication as Messages.
 * The what codes are THandler's. Router payloads that mention ringName open
 * StrongReminderActivity instead.
 */
public class TIntentService extends GTIntentService {
    private static final String TAG = "TIntentService";
    /**
     * Static, so the count persists across service instances in the same process. Notification
     * arrivals and online-state changes raise it, and received data and clicks zero it.
     */
    public static int cnt = 0;

    /**
     * Only logs the pid and changes no state.
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG, "onReceiveServicePid -> " + pid);
    }

    /**
     * Handles a transmitted (non-notification) message. It acknowledges the message to the SDK,
     * clears all notifications and the badge, then dispatches the payload text by prefix. A null
     * payload is only logged.
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkgName = msg.getPkgName();
        String cid = msg.getClientId();

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        // The feedback is sent before the payload is inspected, so a null payload is acknowledged
        // too.
        Log.d(TAG, "call sendFeedbackMessage = " + ((result) ? "success" : "failed"));

        Log.d(TAG, "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid
                + "\npkg = " + pkgName + "\ncid = " + cid);
        String data = null;
        if (payload == null) {
            Log.e(TAG, "receiver payload = null");
        } else {
             // Decoded with the platform default charset, which is UTF-8 on Android.
             data = new String(payload);

            // Log payload to see what we're receiving
            Log.d(TAG, "receiver payload = " + data);
            // Every visible notification of the app is removed once data arrives, so the badge
            // reset below matches an empty tray.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();

            BadgeNumberManager.from(context).setBadgeNumber(0);
            // cnt is zeroed before the check below. So a payload equal to push_transmission_data
            // becomes that text plus "-0", and cnt ends at 1.
            cnt=0;
            if (data.equals(getResources().getString(R.string.push_transmission_data))){
                data = data + "-" + cnt;
                cnt++;
            }


            // Prefix order matters: "http" is tested before "router:", and anything else falls
            // through to THApplication.
            if (data.startsWith("http")){
                // If payload is a URL (deep link), load it inside WebView
                Log.d(TAG, "this is a url msg payload = " + data);
                String urlPath = data.substring(data.indexOf(":")+1);
                X5WebViewJSInterface.getX5WebView().loadWebUrl("file:///android_asset/index.html" + "#/" + urlPath);
                return;

            }else if (data.startsWith("router:")){
                //call javascript function
                String routerMsg = data.substring(7);
                // routerMsg is data without its 7-character "router:" prefix, but the ringName
                // test runs on the whole payload. Without ringName, JSONObject.quote escapes
                // quotes and backslashes so routerMsg reaches nativeCallJsWithRouter as one JS
                // string literal.
                if (!data.contains("ringName")) {
                    // Call appropriate JS function for other router messages
                    X5WebViewJSInterface.getX5WebView().evaluateJavascript("nativeCallJsWithRouter(" + JSONObject.quote(routerMsg) + ")", null);
                } else {
                    // Parse JSON payload only if it contains 'ringName'
                    try {
                        if (routerMsg != null && routerMsg.contains("ringName")) {
                            Log.d(TAG, "routerMsg for JSON routerMsg: " + routerMsg);

                            // routerMsg must be a JSON object containing a params object with a
                            // userName. getJSONObject and getString throw JSONException when
                            // either is absent; the catch only logs it, so no activity starts.
                            // title uses optString, so a missing title yields an empty string and
                            // the task wording.
                            JSONObject jsonObject = new JSONObject(routerMsg);
                            JSONObject paramsObject = jsonObject.getJSONObject("params");

                            // Extract userName and title from the payload
                            String userName = paramsObject.getString("userName"); // from JSON params
                            String title = paramsObject.optString("title");
                            Log.d(TAG, "Parsed ringName: " + userName);



                            // Start StrongReminderActivity
                            Intent activityIntent = new Intent(context, StrongReminderActivity.class);
                            // NEW_TASK is needed to start an activity from a non-activity context.
                            // SINGLE_TOP reuses an instance already on top instead of stacking a
                            // second one.
                            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            activityIntent.putExtra("userName", userName);
                            activityIntent.putExtra("payload", routerMsg);
                            // Only this one literal title selects the event wording and button.
                            // Any other title, including an empty one, selects the task wording.
                            if ("事件中枢".equals(title)) {
                                activityIntent.putExtra("title", "收到一条事件");
                                activityIntent.putExtra("buttonName", "查看事件");
                            } else {
                                activityIntent.putExtra("title", "发来一条任务");
                                activityIntent.putExtra("buttonName", "查看任务");
                            }

                            context.startActivity(activityIntent);

                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Error parsing JSON routerMsg", e);
                    } catch (Exception e) {
                        Log.e(TAG, "Unexpected error occurred", e);
                    }
                }
                return;

            }else{
                // Any other text payload goes to the application.
                sendMessage(data, THandler.RECEIVE_MESSAGE_DATA);
            }




        }
        // Reached only for a null payload or the fall-through branch, because the http and router
        // branches return first.
        Log.d(TAG, "----------------------------------------------------------------------------------------------");
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
        // Stored in the "sp_name" preferences under "gt_clientid", then also forwarded.
        SharedPreferences.Editor editor = getSharedPreferences("sp_name", MODE_PRIVATE).edit();
        // Each new client id overwrites the previous one under the same key.
        editor.putString("gt_clientid", clientid);
        editor.apply(); // apply writes asynchronously, unlike commit
        sendMessage(clientid, THandler.RECEIVE_CLIENT_ID);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
        // Forwarded, and both online and offline transitions raise the badge count.
        sendMessage(String.valueOf(online), THandler.RECEIVE_ONLINE_STATE);
        // For example, starting from 0, an offline then an online transition leaves the badge at
        // 2.
        cnt++;
        BadgeNumberManager.from(context).setBadgeNumber(cnt);
    }

    /**
     * Each cast relies on the SDK sending the matching subclass for that action code. Any other
     * action is ignored.
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);
        int action = cmdMessage.getAction();
        if (action == 10009) { // set tag result
            setTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10010) { // bind alias result
            bindAliasResult((BindAliasCmdMessage) cmdMessage);
        } else if (action == 10011) { // unbind alias result
            unbindAliasResult((UnBindAliasCmdMessage) cmdMessage);
        } else if (action == 10006) { // third-party feedback
            feedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }


    /**
     * Runs when a notification reaches the device, before any click. It raises the badge and may
     * start or stop TrtcService ringing based on title and content. It then looks for a router
     * payload; one containing ringName starts RingService, wakes the device and opens
     * StrongReminderActivity.
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        Log.d(TAG, "onNotificationMessageArrived -> " + "appid = " + msg.getAppid() + "\ntaskid = " + msg.getTaskId()
                + "\nmessageid = " + msg.getMessageId() + "\npkg = " + msg.getPkgName() + "\ncid = " + msg.getClientId()
                + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent() + "\npayload = " + msg.getPayload());

            cnt++;
            BadgeNumberManager.from(context).setBadgeNumber(cnt);
        // Both the title and the content suffix must match. A null content skips the branch
        // instead of throwing.
        if ("通话请求".equals(msg.getTitle())) {
            if (msg.getContent() != null && msg.getContent().endsWith("通话邀请")) {
                // TrtcService receives its command through the ringCommand extra: startBackRing
                // here, stopBackRing in the branch below.
                Intent ringIntent = new Intent(this, TrtcService.class);
                ringIntent.putExtra("ringCommand", "startBackRing");
                startService(ringIntent);
                vibrateAndWakeLock();
            }
        }
        if ("取消音视频通话".equals(msg.getTitle())) {
            if (msg.getContent() != null && msg.getContent().endsWith("取消音视频通话")) {
                Intent ringIntent = new Intent(this, TrtcService.class);
                ringIntent.putExtra("ringCommand", "stopBackRing");
                startService(ringIntent);
            }
        }


        // A payload containing "router:" is cut to the text after it, through the first "}}". If
        // that cut fails or the payload was null, the intent URI is tried the same way. A non-null
        // payload without "router:" is kept as is.
        String payload = msg.getPayload();

        if (payload != null && payload.contains("router:")) {
            payload = extractPayload(payload);
        }
        if (payload == null) {
            payload = extractPayload(msg.getIntentUri());
        }

        Log.d(TAG, "Extracted payload: " + payload);

        // Unlike the click path, every field here is required, title included. A missing ringName,
        // ringUrl, userName or title throws JSONException before RingService starts, so neither
        // the ring nor the activity happens.
        if (payload != null && payload.contains("ringName")) {
            try {
                Log.d(TAG, "Payload for JSON parsing: " + payload);

                JSONObject jsonObject = new JSONObject(payload);
                JSONObject paramsObject = jsonObject.getJSONObject("params");

                // Extract ringName from the payload
                String ringName = paramsObject.getString("ringName");
                String ringUrl = paramsObject.getString("ringUrl");
                String userName = paramsObject.getString("userName"); // from JSON params
                String title = paramsObject.getString("title");

                Log.d(TAG, "Parsed ringName: " + ringName);
                Log.d(TAG, "Parsed ringUrl: " + ringUrl);

                // Start the RingService with the extracted ringName
                Intent serviceIntent = new Intent(context, RingService.class);
                serviceIntent.putExtra("ringCommand", "startRing");
                serviceIntent.putExtra("ringName", ringName);
                serviceIntent.putExtra("ringUrl", ringUrl);
                // The ring is started before the activity, and vibrateAndWakeLock turns the screen
                // on if it is off.
                context.startService(serviceIntent);
                vibrateAndWakeLock();

                // Start StrongReminderActivity
                Intent activityIntent = new Intent(context, StrongReminderActivity.class);
                // Set flags to keep the activity visible across tasks
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activityIntent.putExtra("userName", userName);
                // The whole extracted JSON is passed through, so StrongReminderActivity gets the
                // same text that was parsed here.
                activityIntent.putExtra("payload", payload);
                if ("事件中枢".equals(title)) {
                    activityIntent.putExtra("title", "收到一条事件");
                    activityIntent.putExtra("buttonName", "查看事件");
                } else {
                    activityIntent.putExtra("title", "发来一条任务");
                    activityIntent.putExtra("buttonName", "查看任务");
                }

                context.startActivity(activityIntent);
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing JSON payload", e);
            } catch (Exception e) {
                Log.e(TAG, "Unexpected error occurred", e);
            }
        }
    }

    /**
     * Returns the text after the first "router:" up to and including the first "}}" after it. It
     * returns null if the input is null or either marker is missing. For example, x
     * router:{"params":{"a":1}} y gives {"params":{"a":1}}. Any earlier "}}" ends the result, so
     * the outer object must close with the first such pair.
     */
    private static String extractPayload(String intentUri) {
        if (intentUri == null) return null;

        String startMarker = "router:";
        String endMarker = "}}";

        int startIndex = intentUri.indexOf(startMarker);
        if (startIndex == -1) return null;
        startIndex += startMarker.length();

        int endIndex = intentUri.indexOf(endMarker, startIndex);
        if (endIndex == -1) return null;
        // Moving the end index past the marker keeps the closing braces in the result.
        endIndex += endMarker.length();

        return intentUri.substring(startIndex, endIndex);
    }



    /**
     * Turns the screen on if it is off, then vibrates three times.
     */
    private void vibrateAndWakeLock() {
        // 屏幕亮起
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn()) {
            // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on, rather than only
            // keep an already-lit screen on.
            PowerManager.WakeLock wl = pm.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "myapp:TIntentService");
            wl.acquire(10000); // 10 seconds, released by the timeout
        }

        // 振动
        Vibrator v = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        if (v != null && v.hasVibrator()) {
            // 震动 -> 停顿 -> 震动 -> 停顿 -> 震动
            long[] pattern = {0, 1000, 500, 1000, 500, 1000};
            // The pattern values are milliseconds, alternating off and on, starting with a 0 ms
            // delay. That gives three 1000 ms pulses with 500 ms pauses, 4000 ms in total; repeat
            // index -1 plays it once.
            v.vibrate(pattern, -1);
        }
    }

    /**
     * Mirrors onReceiveMessageData but reads the notification's intent URI instead of a payload.
     * The badge and cnt are cleared even when the URI is null.
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        String pkgName = msg.getPkgName();
        String cid = msg.getClientId();
        String intentUri = msg.getIntentUri(); // Get the intentUri here

        // The badge and its count are cleared on every click.
        BadgeNumberManager.from(context).setBadgeNumber(0);
        cnt = 0;


        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        Log.d(TAG, "call sendFeedbackMessage = " + ((result) ? "success" : "failed"));

        Log.d(TAG, "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid
                + "\npkg = " + pkgName + "\ncid = " + cid);
        String data = null;
        if (intentUri == null) {
            Log.e(TAG, "receiver payload = null");
        } else {
            // Use the intentUri for further processing
            data = intentUri;

            // Log payload to see what we're receiving
            Log.d(TAG, "receiver payload = " + data);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            cnt=0;
            if (data.equals(getResources().getString(R.string.push_transmission_data))){
                data = data + "-" + cnt;
                cnt++;
            }


            if (data.startsWith("http")){
                // If payload is a URL (deep link), load it inside WebView
                Log.d(TAG, "this is a url msg payload = " + data);
                String urlPath = data.substring(data.indexOf(":")+1);
                X5WebViewJSInterface.getX5WebView().loadWebUrl("file:///android_asset/index.html" + "#/" + urlPath);
                return;

            }else if (data.contains("router:")){
                //call javascript function
                String routerMsg = extractPayload(msg.getIntentUri());
                // Here "router:" may appear anywhere in the URI, and the message is cut by
                // extractPayload rather than by a prefix strip. When extraction returns null, the
                // else branch runs but its inner check fails, so nothing happens.
                if (routerMsg != null && !routerMsg.contains("ringName")) {
                    // Call appropriate JS function for other router messages
                    X5WebViewJSInterface.getX5WebView().evaluateJavascript("nativeCallJsWithRouter(" + JSONObject.quote(routerMsg) + ")", null);
                } else {
                    // Parse JSON payload only if it contains 'ringName'
                    try {
                        if (routerMsg != null && routerMsg.contains("ringName")) {
                            Log.d(TAG, "routerMsg for JSON routerMsg: " + routerMsg);

                            JSONObject jsonObject = new JSONObject(routerMsg);
                            JSONObject paramsObject = jsonObject.getJSONObject("params");

                            // Extract userName and title from the payload
                            String userName = paramsObject.getString("userName"); // from JSON params
                            String title = paramsObject.optString("title");
                            Log.d(TAG, "Parsed ringName: " + userName);



                            // Start StrongReminderActivity
                            Intent activityIntent = new Intent(context, StrongReminderActivity.class);
                            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            activityIntent.putExtra("userName", userName);
                            activityIntent.putExtra("payload", routerMsg);
                            if ("事件中枢".equals(title)) {
                                activityIntent.putExtra("title", "收到一条事件");
                                activityIntent.putExtra("buttonName", "查看事件");
                            } else {
                                activityIntent.putExtra("title", "发来一条任务");
                                activityIntent.putExtra("buttonName", "查看任务");
                            }

                            context.startActivity(activityIntent);

                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Error parsing JSON routerMsg", e);
                    } catch (Exception e) {
                        Log.e(TAG, "Unexpected error occurred", e);
                    }
                }
                return;

            }else{
                // Any other non-null URI is forwarded whole as RECEIVE_MESSAGE_DATA.
                sendMessage(data, THandler.RECEIVE_MESSAGE_DATA);
            }



        }
        Log.d(TAG, "----------------------------------------------------------------------------------------------");


    }

    private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        // text holds a string resource id, which is resolved through getResources only when
        // posting and logging.
        int text = R.string.add_tag_unknown_exception;
        // Integer.parseInt throws NumberFormatException on a null or non-numeric code. Codes not
        // listed keep the unknown-exception text. The chosen text is shown as a toast.
        switch (Integer.parseInt(code)) {
            case 0:
                text = R.string.add_tag_success;
                break;

            case 20001:
                text = R.string.add_tag_error_count;
                break;

            case 20002:
                text = R.string.add_tag_error_frequency;
                break;

            case 20003:
                text = R.string.add_tag_error_repeat;
                break;

            case 20004:
                text = R.string.add_tag_error_unbind;
                break;

            case 20005:
                text = R.string.add_tag_unknown_exception;
                break;

            case 20006:
                text = R.string.add_tag_error_null;
                break;

            case 20008:
                text = R.string.add_tag_error_not_online;
                break;

            case 20009:
                text = R.string.add_tag_error_black_list;
                break;

            case 20010:
                text = R.string.add_tag_error_exceed;
                break;

            case 20011:
                text = R.string.add_tag_error_tagIllegal;
                break;

            default:
                break;
        }

        sendMessage(getResources().getString(text), THandler.SHOW_TOAST);
        Log.d(TAG, "settag result sn = " + sn + ", code = " + code
                + ", text = " + getResources().getString(text));
    }

    /**
     * Follows the same scheme as setTagResult, over the alias code set. Unlisted codes keep the
     * unknown-exception text, and a non-numeric code throws NumberFormatException out of the
     * callback.
     */
    private void bindAliasResult(BindAliasCmdMessage bindAliasCmdMsg) {
        String sn = bindAliasCmdMsg.getSn();
        String code = bindAliasCmdMsg.getCode();

        int text = R.string.bind_alias_unknown_exception;
        switch (Integer.parseInt(code)) {
            case 0:
                text = R.string.bind_alias_success;
                break;
            case 30001:
                text = R.string.bind_alias_error_frequency;
                break;
            case 30002:
                text = R.string.bind_alias_error_param_error;
                break;
            case 30003:
                text = R.string.bind_alias_error_request_filter;
                break;
            case 30005:
                text = R.string.bind_alias_error_cid_lost;
                break;
            case 30006:
                text = R.string.bind_alias_error_connect_lost;
                break;
            case 30007:
                text = R.string.bind_alias_error_alias_invalid;
                break;
            case 30008:
                text = R.string.bind_alias_error_sn_invalid;
                break;
            default:
                break;
        }

        sendMessage(getResources().getString(text), THandler.SHOW_TOAST);
        Log.d(TAG, "bindAlias result sn = " + sn + ", code = " + code
                + ", text = " + getResources().getString(text));
    }

    /**
     * Uses the same codes as bindAliasResult but maps them to the unbind strings.
     */
    private void unbindAliasResult(UnBindAliasCmdMessage unBindAliasCmdMessage) {
        String sn = unBindAliasCmdMessage.getSn();
        String code = unBindAliasCmdMessage.getCode();

        int text = R.string.unbind_alias_unknown_exception;
        switch (Integer.parseInt(code)) {
            case 0:
                text = R.string.unbind_alias_success;
                break;
            case 30001:
                text = R.string.unbind_alias_error_frequency;
                break;
            case 30002:
                text = R.string.unbind_alias_error_param_error;
                break;
            case 30003:
                text = R.string.unbind_alias_error_request_filter;
                break;
            case 30005:
                text = R.string.unbind_alias_error_cid_lost;
                break;
            case 30006:
                text = R.string.unbind_alias_error_connect_lost;
                break;
            case 30007:
                text = R.string.unbind_alias_error_alias_invalid;
                break;
            case 30008:
                text = R.string.unbind_alias_error_sn_invalid;
                break;
            default:
                break;
        }

        sendMessage(getResources().getString(text), THandler.SHOW_TOAST);
        Log.d(TAG, "unbindAlias result sn = " + sn + ", code = " + code
                + ", text = " + getResources().getString(text));
    }

    /**
     * Only logs the fields; it changes no state and posts nothing to the application.
     */
    private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        Log.d(TAG, "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result
                + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }

    /**
     * Takes a Message from the shared pool; what is one of THandler's codes.
     */
    private void sendMessage(String data, int what) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = data;
        THApplication.sendMessage(msg);
    }

}
