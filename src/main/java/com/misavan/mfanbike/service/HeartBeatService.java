/*
 * Keeps periodic location tracking running inside a heartbeat-driven service. On start and on each
 * heartbeat (every 30 seconds, with no initial delay) it creates the location client if needed,
 * starts it only when the stored U_TRACK flag is true, and refreshes an alive-mark file. Client
 * setup is split: the client object is created at once, but its option, listener and a one-time
 * exact wake-up alarm are set only after an asynchronous request returns the report interval. Each
 * successful fix is queued in AppConstant.myQueue, triggers a report notice, has its time saved
 * under UPDATE_TIME and is announced by local broadcast. Stopping or destroying the service tears
 * the client down and overwrites the alive mark with NORMAL_EXIT.
 */
package com.misavan.mfanbike.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.reflect.TypeToken;
import com.misavan.mfanbike.MainActivity;
import com.misavan.mfanbike.R;
import com.misavan.mfanbike.biz.DataObervable;
import com.misavan.mfanbike.biz.ReportObserver;
import com.misavan.mfanbike.data.model.LocationModel;
import com.misavan.mfanbike.data.model.ResultModel;
import com.misavan.mfanbike.utils.AppConstant;
import com.misavan.mfanbike.utils.FileUtils;
import com.misavan.mfanbike.utils.GsonUtils;
import com.misavan.mfanbike.utils.OkHttpCallback;
import com.misavan.mfanbike.utils.OkHttpUtils;
import com.misavan.mfanbike.utils.Utils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class HeartBeatService extends AbsHeartBeatService {

    private static final String TAG = "HeartBeatService";
    private static final String NOTIFICATION_CHANNEL_NAME = "HeartBeatService";
    /**
     * The alive-mark file holds either a millisecond timestamp, written on start and heartbeat, or
     * NORMAL_EXIT, written on stop and destroy; the most recent write replaces the earlier
     * content.
     */
    private static final String ALIVE_MARK_PATH = "app_alive_mark.txt";
    private static final String NORMAL_EXIT_MARK = "NORMAL_EXIT";

    /**
     * Non-null means enableBackgroundLocation has already been called for the current client;
     * stopLocation resets it together with the client.
     */
    Notification notification;

    AMapLocationClient mLocationClient;

    AMapLocationClientOption mLocationOption;
    /**
     * Guards startLocation, so repeated heartbeats do not restart a client that is already
     * running; only stopLocation clears it.
     */
    boolean isRunning = false;
    /**
     * Static main-looper handler, used to run stopLocation on the main thread from a network
     * callback thread.
     */
    private static final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * 声明定位回调监听器
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    LocationModel locationModel = new LocationModel();
                    // Bearing and speed are truncated to int, so a speed of 12.9 is stored as 12;
                    // coordinates are kept as decimal strings.
                    locationModel.setCourse((int) amapLocation.getBearing());
                    locationModel.setLatitude(amapLocation.getLatitude() + "");
                    locationModel.setLongitude(amapLocation.getLongitude() + "");
                    locationModel.setSpeed((int) amapLocation.getSpeed());
                    String date = Utils.formatUTC(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                    locationModel.setTime(date);
                    AppConstant.myQueue.enQueue(locationModel);
                    Utils.sendReportNotice();
                    // The fix time is saved asynchronously to the "data" preferences, so other
                    // code can see when the last fix arrived.
                    writeLongData("UPDATE_TIME", System.currentTimeMillis());
                    Log.i(TAG, date+",longitude:" + amapLocation.getLongitude() + ",latitude：" + amapLocation.getLatitude());
                    // Both branches send the same action, told apart by the command extra
                    // (locationSuccess or locationFailed); a null location sends nothing.
                    Intent intent = new Intent("com.misavan.mfanbike.location.online");
                    intent.putExtra("command", "locationSuccess");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }else{
                    Log.i(TAG, "amapLocation has exception errorCode:" + amapLocation.getErrorCode());
                    Intent intent = new Intent("com.misavan.mfanbike.location.online");
                    intent.putExtra("command", "locationFailed");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            }else{
                Log.i(TAG, "amapLocation is null!");
            }

        }
    };

    /**
     * 用来操作notification的manager
     */
    private NotificationManager notificationManager = null;

    /**
     * 是否已创建通知渠道
     */
    boolean isCreateChannel = false;

    ReportObserver reportObserver = new ReportObserver("reportData");
    DataObervable dataObervable;

    /**
     * Registers reportObserver with a new DataObervable for each service instance.
     */
    public HeartBeatService() {
        dataObervable = new DataObervable();
        dataObervable.addObserver(reportObserver);
    }

    @Override
    public void onStartService() {
        Log.d(TAG, "onStartService()");
        // Location is requested before the alive mark is written, so a failure inside getPosition
        // skips that write.
        getPosition();
        // 写入存活标记
        writeAliveMark();
    }

    @Override
    public void onStopService() {
        Log.e(TAG, "onStopService()");
        stopLocation();
        // 写入正常退出标记
        writeNormalExitMark();
    }

    @Override
    public void onHeartBeat() {
        Log.d(TAG, "onHeartBeat()");
        // The single-argument write2File records a trace entry for this heartbeat.
        FileUtils.write2File("HeartBeatService-onHeartBeat");
        getPosition();
        // 写入存活标记
        writeAliveMark();

    }

    /**
     * 写入存活标记
     */
    private void writeAliveMark() {
        try {
            // Both mark files live in the app's private files directory; each write replaces the
            // earlier timestamp or exit mark.
            String filePath = getFilesDir() + File.separator + ALIVE_MARK_PATH;
            String timestamp = String.valueOf(System.currentTimeMillis());
            FileUtils.write2File(filePath, timestamp);
            // A second file receives the current AppConstant.ADMIN_TOKEN on every start and
            // heartbeat.
            FileUtils.write2File(getFilesDir() + File.separator + "app_alive_markToken.txt", AppConstant.ADMIN_TOKEN);
            Log.d(TAG, "writeNormalExitMark：存活标记已更新：" + filePath);
        } catch (Exception e) {
            Log.e(TAG, "写入存活标记失败", e);
        }
    }

    /**
     * 写入正常退出标记
     */
    private void writeNormalExitMark() {
        try {
            String filePath = getFilesDir() + File.separator + ALIVE_MARK_PATH;
            FileUtils.write2File(filePath, NORMAL_EXIT_MARK);
            Log.d(TAG, "writeNormalExitMark:正常退出标记已写入");
        } catch (Exception e) {
            Log.e(TAG, "写入正常退出标记失败", e);
        }
    }

    /**
     * The request is asynchronous, so the return value is whatever LOCATION_INTERVAL held at call
     * time; the response updates it later. For example, data 15 becomes 15000 ms, and a parse
     * failure gives 10000 ms.
     */
    private int getReportFrequency() {
        OkHttpUtils.getInstance().get("https://api.example/app/v1/patrol/frequency", new OkHttpCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    ResultModel<Integer> result = GsonUtils.fromJson(body, new TypeToken<ResultModel<Integer>>() {
                    }.getType());
                    AppConstant.LOCATION_INTERVAL = result.getData() * 1000;
                } catch (Exception e) {
                    AppConstant.LOCATION_INTERVAL = 10000;
                }
            }
        });
        return AppConstant.LOCATION_INTERVAL;
    }

    AlarmManager alarmManager;

    /**
     * Creates the client at once, so the caller can use it immediately. Option, listener and alarm
     * follow only when the interval request succeeds.
     */
    private void init(Context context) {
        if (null == mLocationClient) {
            mLocationClient = new AMapLocationClient(context.getApplicationContext());
        }
        //获取上报频率后设置定位参数
        OkHttpUtils.getInstance().get("https://api.example/app/v1/patrol/frequency", new OkHttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // The client has no option or listener yet: drop it, so the next heartbeat's
                // getPosition runs init again.
                mainThreadHandler.post(() -> stopLocation());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body stays null when the response has none. Any exception while parsing or
                // reading data, including a null result, sets the interval to 10000 ms.
                String body = null;
                if (response.body() != null) {
                    body = response.body().string();
                }
                try {
                    ResultModel<Integer> result = GsonUtils.fromJson(body, new TypeToken<ResultModel<Integer>>() {
                    }.getType());
                    AppConstant.LOCATION_INTERVAL = result.getData() * 1000;
                } catch (Exception e) {
                    AppConstant.LOCATION_INTERVAL = 10000;
                }
                // The option is built only once per service instance and is never cleared. After
                // stopLocation and a new init, the old option, with the interval it was created
                // with, is reused.
                if (null == mLocationOption) {
                    FileUtils.write2File("mLocationOption == null");
                    mLocationOption = new AMapLocationClientOption();
                    //设置定位模式
                    mLocationOption.setLocationMode(AppConstant.aMapLocationMode);
                    //设置定位间隔,单位毫秒
                    mLocationOption.setInterval(AppConstant.LOCATION_INTERVAL);
                    //设置是否单次定位
                    mLocationOption.setOnceLocation(false);
                    mLocationOption.setOnceLocationLatest(false);
                    mLocationOption.setHttpTimeOut(60000);
                    mLocationOption.setNeedAddress(false);
                    mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport);
                }
                // The client may have been set to null by stopLocation while the request was in
                // flight, hence the check before attaching the option and listener.
                if (null != mLocationClient) {
                    mLocationClient.setLocationOption(mLocationOption);
                    mLocationClient.setLocationListener(mLocationListener);
                }
                Log.d(TAG, "唤醒的时间戳Hear1" + System.currentTimeMillis());
                //精准定时器
                if (alarmManager == null) {
                    Intent alarmIntent = new Intent("location_in_background");
                    int flags;
                    // FLAG_IMMUTABLE is added only from API 23 (M), where it is available.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                    } else {
                        flags = PendingIntent.FLAG_UPDATE_CURRENT;
                    }
                    // onDestroy rebuilds the same action, request code 0 and flags, so its cancel
                    // call matches this PendingIntent.
                    PendingIntent alarmPendingIntent =
                            PendingIntent.getBroadcast(context, 0, alarmIntent, flags);
                    alarmManager =
                            (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // hight power
                    int alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;
                    alarmManager.setExact(alarmType,
                            SystemClock.elapsedRealtime() + AppConstant.LOCATION_INTERVAL,
                            alarmPendingIntent);
                }
            }
        });
    }

    /**
     * Because init creates the client synchronously, startLocation sees a non-null client even
     * before the network response arrives, but the option and listener may not be attached yet.
     */
    public void getPosition() {
        if (mLocationClient == null) {
            FileUtils.write2File("mLocationClient == null");
            init(this);
        }
        // Reloads the tracking flag and start time into AppConstant on every call; missing keys
        // give false and "".
        AppConstant.IS_START = getBooleanData("U_TRACK");
        AppConstant.START_TIME = getStringData("PATROL_START_TIME");
        if (AppConstant.IS_START) {
            startLocation();
        }
    }

    /**
     * 启动定位
     */
    private void startLocation() {
        // The foreground notification is built and handed to the client on the first start of each
        // client, under id 2001; stopLocation drops it with the client.
        if (notification == null) {
            notification = buildNotification();
            mLocationClient.enableBackgroundLocation(2001, notification);
        }
        if (!isRunning) {
            mLocationClient.startLocation();
            isRunning = true;
        }
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        // A null client makes the call a no-op, so repeated calls are harmless; once the client is
        // cleared, the next getPosition runs init again.
        if (null == mLocationClient) {
            Log.e(TAG, "mLocationClient is null");
            return;
        }
        // Passing true also removes the foreground notification that enableBackgroundLocation
        // showed.
        mLocationClient.disableBackgroundLocation(true);
        mLocationClient.stopLocation();
        //销毁定位客户端
        mLocationClient.onDestroy();
        mLocationClient = null;
        notification = null;
        isRunning = false;
    }

    /**
     * Stops and destroys the client, cancels the wake-up alarm and writes the exit mark; any
     * exception is only logged, so later steps in the try block are skipped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (null != mLocationClient) {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
            }
            if (alarmManager != null) {
                Intent alarmIntent = new Intent("location_in_background");
                int flags;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                } else {
                    flags = PendingIntent.FLAG_UPDATE_CURRENT;
                }
                PendingIntent destroyPendingIntent =
                        PendingIntent.getBroadcast(this, 0, alarmIntent, flags);
                alarmManager.cancel(destroyPendingIntent);
            }
            writeNormalExitMark();
        } catch (Exception e) {
            Log.e(TAG, "Error during service destroy", e);
        }

    }

    /**
     * 构建notification
     */
    private Notification buildNotification() {
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (null == notificationManager) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            String channelId = getPackageName();
            if (!isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(true);
                notificationChannel.enableVibration(false);
                notificationChannel.setSound(null, null);
                notificationChannel.setVibrationPattern(new long[]{0});
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }
            builder = new Notification.Builder(getApplicationContext(), channelId);
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }
        // Tapping the notification opens MainActivity with extras asking it to forward to the
        // location view, clearing activities above it.
        Intent nfIntent = new Intent(this, MainActivity.class);
        nfIntent.putExtra("forward_to_location", true);
        nfIntent.putExtra("location_command", "notification");
        nfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                                PendingIntent.FLAG_UPDATE_CURRENT)) // 设置PendingIntent
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(Utils.getAppName(this)) // 设置下拉列表中的标题
                .setContentText("定位服务") // 设置上下文内容
                .setAutoCancel(false) // 点击后不清除
                .setPriority(Notification.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_CALL)
                .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间

        // build() is used from API 16; earlier versions fall back to getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return builder.build();
        }
        return builder.getNotification();
    }

    @Override
    public long getDelayExecutedMillis() {
        // Zero means the first heartbeat is not delayed.
        return 0;
    }

    @Override
    public long getHeartBeatMillis() {
        // 30 * 1000 = 30000 ms between heartbeats, each of which calls getPosition and refreshes
        // the alive mark.
        return 30 * 1000;
    }

    @Override
    public boolean getBooleanData(String key) {
        // All preference helpers here share the private "data" file; defaults are false for
        // booleans and "" for strings.
        SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    @Override
    public String getStringData(String key) {
        SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    private void writeLongData(String key, long data) {
        SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        // apply() writes asynchronously, so a crash right afterwards may lose the value.
        sp.edit().putLong(key, data).apply();
    }
}
