/*
 * Holds process-wide state and start-up work for the app. On start it checks a mark file in
 * internal storage to judge whether the previous run ended abnormally. If more than a minute
 * passed since the recorded time, it posts a report to the backend with a token from a second
 * file. It registers an IM push listener that turns incoming messages into system notifications
 * and routes notification clicks into the shared web view, falling back to MainActivity. It also
 * counts started activities to tell the web page when the app goes to the background and to
 * broadcast when the app returns. The static cid, online-state and payload fields are updated by
 * THandler messages.
 */
package com.misavan.mfanbike;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.igexin.sdk.PushManager;
import com.misavan.mfanbike.customwebview.x5webview.X5WebViewJSInterface;
import com.misavan.mfanbike.data.model.UserAppProcessLog;
import com.misavan.mfanbike.utils.AppConstant;
import com.misavan.mfanbike.utils.FileUtils;
import com.misavan.mfanbike.utils.GaodeKeyManager;
import com.misavan.mfanbike.utils.GsonUtils;
import com.misavan.mfanbike.utils.OkHttpCallback;
import com.misavan.mfanbike.utils.OkHttpUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.qcloud.tim.push.TIMPushListener;
import com.tencent.qcloud.tim.push.TIMPushManager;
import com.tencent.qcloud.tim.push.TIMPushMessage;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class THApplication extends Application {
    /**
     * Collects every RECEIVE_MESSAGE_DATA payload, one per line, for the life of the process.
     */
    public static StringBuilder payloadData = new StringBuilder();
    public String TAG = "THApplication";
    public  static String cid = "";
    public static String isCIDOnLine = "";
    private static THApplication thApplication;

    // ---------------- 杀进程检测相关 ----------------
    private static final String ALIVE_MARK_PATH = "app_alive_mark.txt"; // 内部存储路径
    private static final String ALIVE_MARK_PATHTOKEN = "app_alive_markToken.txt"; // 内部存储路径

    private static final String NORMAL_EXIT_MARK = "NORMAL_EXIT"; // 正常退出标记
    private static final long KILL_CHECK_INTERVAL = 60 * 1000 ; // 杀死超过1分钟认定为异常退出

    /**
     * Weak so this static field does not keep a finished MainActivity alive, and readers must
     * expect a cleared reference.
     */
    public static WeakReference<MainActivity> mainActivity;//弱引用

    /**
     * Returns null until onCreate has finished, since the instance is stored as its last step.
     */
    public static THApplication getContext(){
        return thApplication;
    }
    /**
     * Created in onCreate on the main thread, so it uses the main looper and every message kind
     * updates the static fields on that thread. msg.obj must be a String for each of the four
     * kinds.
     */
    public static class THandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case RECEIVE_MESSAGE_DATA: payloadData.append((String) msg.obj).append("\n"); break;
                case RECEIVE_CLIENT_ID: cid = (String) msg.obj; break;
                case RECEIVE_ONLINE_STATE: isCIDOnLine = (String) msg.obj; break;
                case SHOW_TOAST: Toast.makeText(mAppContext, (String) msg.obj, Toast.LENGTH_SHORT).show(); break;
            }
        }

        public final static int RECEIVE_MESSAGE_DATA = 0;
        public final static int RECEIVE_CLIENT_ID = 1;
        public final static int RECEIVE_ONLINE_STATE = 2;
        public final static int SHOW_TOAST = 3;

    }

    /**
     * Both are set in onCreate, and sendMessage and initQbSdk depend on that having run.
     */
    private static Context mAppContext;
    private static THandler handler;
    public static void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    /**
     * Must be called after onCreate, because initQbSdk passes mAppContext, which is only set
     * there. It starts the web core, then the push SDK, then crash reporting.
     */
    public void init(){
        // x5内核
        initQbSdk();
        // 个推SDK
        initGTSdk();
        // bugly
        initBugly();
    }

    /**
     * A missing mark file means no earlier run left one, and the method returns without reading
     * the token file. If the mark holds NORMAL_EXIT_MARK, the previous run exited normally.
     * Otherwise the text is parsed as epoch milliseconds. A non-numeric mark throws and is logged
     * below, and the file is kept for the next start.
     */
    private void checkAppKilledStatus() {
        try {
            String markPathText = getFilesDir() + File.separator + ALIVE_MARK_PATH;
            String markPathTextToken = getFilesDir() + File.separator + ALIVE_MARK_PATHTOKEN;
            File markFile = new File(markPathText);
            if(!markFile.exists()) {
                Log.d(TAG, "writeNormalExitMark：首次启动，无存活标记");
                return;
            }

            String lastRecordTime = FileUtils.readFile(markPathText);
            String lastRecordAdminToken = FileUtils.readFile(markPathTextToken);
            if (NORMAL_EXIT_MARK.equals(lastRecordTime)) {
                markFile.delete();
                Log.d(TAG, "writeNormalExitMark：应用正常退出，无异常");
            } else {
                // 计算存活时间（系统宕机特征：存活时间 > 阈值）
                long lastAliveTime = Long.parseLong(lastRecordTime);
                long currentTimeMillis = System.currentTimeMillis();
                long aliveDuration = currentTimeMillis - lastAliveTime;
                Date onlineDate =  new Date(lastAliveTime);
                Date currentTime = new Date(currentTimeMillis);
                // Whole seconds elapsed. Math.toIntExact throws if the gap exceeds the int range,
                // which also ends in the catch below.
                Integer sencond = Math.toIntExact(aliveDuration / 1000);
                //如果间隔超过了KILL_CHECK_INTERVAL的时间，就认为是异常杀死app进程
                if (aliveDuration > KILL_CHECK_INTERVAL) {
                    // Example: a mark 90,000 ms old gives aliveDuration 90,000 > 60,000, so a
                    // report with secondsSinceLast 90 is posted. A 30,000 ms gap takes the else
                    // branch and only logs 30 seconds.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String lastAliveTimeStr = sdf.format(onlineDate);
                    String onCreateTimeStr = sdf.format(currentTime);

                    String logInfo = String.format("writeNormalExitMark：【上线期间用户手动移除App】时间：%s  | %s重新打开app", lastAliveTimeStr, onCreateTimeStr);

                    Log.d(TAG, logInfo);

                    UserAppProcessLog userAppProcessLog = new UserAppProcessLog();
                    userAppProcessLog.setLastAliveTime(lastAliveTimeStr);
                    userAppProcessLog.setSecondsSinceLast(sencond);
                    userAppProcessLog.setOnCreateTime(onCreateTimeStr);

                    String userAppProcessLogJson = GsonUtils.objToStr(userAppProcessLog);
                    // The token read from the second mark file is passed along with the JSON body.
                    // Every branch that gets this far deletes the mark, so one stale mark is
                    // reported at most once.
                    OkHttpUtils.getInstance().postV2("https://saas.backend.example/app/v1/userAppProcessLog/saveUserAppProcessLog", userAppProcessLogJson, lastRecordAdminToken, new OkHttpCallback());

                    // 删除标记文件（避免重复触发）
                    markFile.delete();
                } else {
                    // 存活时间短，可能是应用正常重启
                    markFile.delete();
                    Log.d(TAG, "writeNormalExitMark：应用正常重启，间隔：" + (aliveDuration / 1000) + "秒");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "检查应用杀死状态失败", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs first in start-up, so the previous run's mark is judged before this run does
        // anything else.
        checkAppKilledStatus();

        GaodeKeyManager.applyCachedKey(this);

        // 处理多设备接收
        TIMPushManager.getInstance().addPushListener(new TIMPushListener() {
            @Override
            public void onRecvPushMessage(TIMPushMessage timPushMessage) {
                Log.d("OfflinePush", "收到消息: " + timPushMessage.getDesc());
                Log.d("OfflinePush", "收到消息ext: " + timPushMessage.getExt());
                Log.d("OfflinePush", "收到消息messageID: " + timPushMessage.getMessageID());
                Log.d("OfflinePush", "收到消息title: " + timPushMessage.getTitle());

                // Empty descriptions are dropped first, before the sender check reads the ext.
                if(timPushMessage.getDesc() == null || timPushMessage.getDesc().equals("")){
                    return;
                }
                // 自己发出的消息不显示通知
                if(nickNameIsMe(timPushMessage.getExt())){
                    return;
                }

                //判断推送过来的是不是通话，通话不显示通知
                if(!timPushMessage.getDesc().contains("通话")){
                    showCustomNotification(timPushMessage);
                }
            }

            @Override
            public void onNotificationClicked(String s) {
                Log.d("OfflinePush", "通知栏点击事件，ext: " + s);
                nativeCallJsWithRouterIm(s);
            }
        });



        mAppContext = getApplicationContext();
        handler = new THandler();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}

            @Override public void onActivityStarted(@NonNull Activity activity) {
                // The first start while none were visible (count 0 to 1) sends a broadcast
                // carrying the pop_pending_call_intent command.
                if (++activityCount == 1 ) {
                    //广播
                    Intent intent = new Intent();
                    intent.setAction("com.misavan.mfanbike.sip");
                    intent.putExtra("command", "pop_pending_call_intent");

                    sendBroadcast(intent);
                }
            }

            @Override public void onActivityResumed(@NonNull Activity activity) {}
            @Override public void onActivityPaused(@NonNull Activity activity) {}
            @Override public void onActivityStopped(@NonNull Activity activity) {
                // When the last started activity stops, the count returns to 0 and the page's
                // onWebviewHide() is called. If the web view cannot be obtained, the exception is
                // only logged.
                if (--activityCount == 0) {
                    Log.d(TAG, "应用进入后台");

                    try {
                        X5WebViewJSInterface.getX5WebView().evaluateJavascript("onWebviewHide()", null);
                    }catch (Exception e){
                        Log.d(TAG, "X5WebViewJSInterface.getX5WebView()异常调用");
                    }


                }
            }

            @Override public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}
            @Override public void onActivityDestroyed(@NonNull Activity activity) {
                // 可补充：Activity销毁不代表进程退出，无需处理
            }

            // Counts activities between onStart and onStop across the whole app. It lives inside
            // this callback object, which is registered once.
            private int activityCount = 0; // 计数当前可见Activity
        });
        thApplication = this;
    }

    /**
     * A plain substring test on the raw ext, so it matches only the compact form
     * "nickName":"<USER_NAME>" with no spaces. A payload with other JSON spacing counts as someone
     * else's message.
     */
    private boolean nickNameIsMe(String payload){
        return payload.contains("\"nickName\":\"" + AppConstant.USER_NAME + "\"");
    }

    /**
     * The channel is created on every call. Re-creating an existing channel id leaves it
     * unchanged, and the id here must match the one given to the builder. A missing title or
     * description falls back to default texts.
     */
    private void showCustomNotification(TIMPushMessage message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // 对于 Android O 及以上版本，需要创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "custom_push_channel";
            String channelName = "示例应用推送消息";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            channel.setDescription("来自示例应用的后台推送消息");
            notificationManager.createNotificationChannel(channel);
        }

        // 构建通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "custom_push_channel")
                .setSmallIcon(R.mipmap.push_small)
                .setContentTitle(message.getTitle() != null ? message.getTitle() : "新消息")
                .setContentText(message.getDesc() != null ? message.getDesc() : "您有一条新消息")
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        String ext = new String(message.getExt());

        Intent intent = new Intent("com.misavan.mfanbike.ACTION_MULTICALL_NOTIFICATION_CLICK");
        // The extra carries only the sender name from the ext, or "index", not the whole ext.
        intent.putExtra("IM", getExt(ext));
        // Each notification gets its own request code, so a newer one does not overwrite the
        // extras of an older one still shown.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        // 发送通知
        Notification notification = builder.build();
        // Using the current time as the notification id makes each message a separate entry
        // instead of replacing the previous one.
        notificationManager.notify((int) System.currentTimeMillis(), notification);
    }

    /**
     * Example: {"entity":{"sender":"abc"}} gives "abc". Null or empty text, invalid JSON, a
     * missing entity object or a missing sender all give "index", and parse errors are swallowed.
     */
    private String getExt(String ext) {
        Log.d("OfflinePush", "getExt，ext: " + ext);

        String imChatName = "index";
        if (ext == null || ext.isEmpty()) {
            return imChatName;
        }
        try {
            JSONObject extJson = new JSONObject(ext);
            JSONObject entity = extJson.getJSONObject("entity");

            // 判断是否包含 "sender"
            if (entity.has("sender")) {
                imChatName = entity.getString("sender");
            } else {
                imChatName = "index";
            }
        } catch (Exception ex) {

        }
        return imChatName;
    }

    /**
     * Called from the push listener when a notification is clicked. A sender routes the web page
     * to that chat, an entity without one routes it to index, and a null or empty ext does
     * nothing. Any exception, from parsing or from the web view, starts MainActivity with the IM
     * extra set to the sender if it was already read, else "index".
     */
    public void nativeCallJsWithRouterIm(String ext) {
        Log.d("OfflinePush", "通知栏点击事件，ext: " + ext);

        String imChatName = "";

        if (ext == null || ext.isEmpty()) {
            Log.w("OfflinePush", "ext 为空或无效");
            return;
        }

        try {
            JSONObject extJson = new JSONObject(ext);
            JSONObject entity = extJson.getJSONObject("entity");

            // 判断是否包含 "sender"
            if (entity.has("sender")) {
                imChatName = entity.getString("sender");
                Log.d(TAG, "nativeCallJsWithRouterIm: sender");
                // 转义后再拼入JS字符串字面量
                String safeName = imChatName.replace("\\", "\\\\").replace("'", "\\'");
                X5WebViewJSInterface.getX5WebView().evaluateJavascript("nativeCallJsWithRouterIm('"+safeName+"')", null);
            } else {
                Log.d(TAG, "nativeCallJsWithRouterIm: index");
                X5WebViewJSInterface.getX5WebView().evaluateJavascript("nativeCallJsWithRouter('"+"index"+"')", null);
            }
        } catch (Exception ex) {
            //如果跳转异常，则跳转到MainActivity
            Intent intent = new Intent(this, MainActivity.class);
            Log.d(TAG, "nativeCallJsWithRouterIm: 还走得这个");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 非Activity上下文启动必加
            // imChatName stays empty when the failure came before a sender was read.
            if("".equals(imChatName)){
                intent.putExtra("IM", "index");
            }else {
                intent.putExtra("IM", imChatName);
            }
            startActivity(intent);
        }
    }

    private void initBugly(){
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    private void initGTSdk(){
        //初始化个推
        PushManager.getInstance().initialize(this);
    }

    /**
     * 初始化x5内核
     */
    private void initQbSdk(){
        // Both callbacks only log the core and view initialization results.
        QbSdk.PreInitCallback cb=new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.d("app", " onCoreInitFinished ");
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Log.d("app", " onViewInitFinished is " + isX5Core);
            }
        };
        QbSdk.initX5Environment(mAppContext, cb);
    }

    // 判断当前是否为主进程
    private boolean shouldInit() {
        // True only when a running process with this pid carries the application's main process
        // name, so any other process of the app gets false.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getApplicationInfo().processName;
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

}
