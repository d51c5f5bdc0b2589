/*
 * Base for a started service that runs a repeating heartbeat on the main looper. Every start
 * command calls onStartService. The first start schedules onHeartBeat after
 * getDelayExecutedMillis, and each beat then reschedules itself after getHeartBeatMillis. This
 * continues until onDestroy removes the pending runnable and calls onStopService.
 */
package com.misavan.mfanbike.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

/**
 * 心跳服务基类：每次启动调用 onStartService()，首次启动后延迟 getDelayExecutedMillis() 开始，
 * 每隔 getHeartBeatMillis() 调用一次 onHeartBeat()，销毁时调用 onStopService()。
 * 被系统杀死后重新启动（START_STICKY）。
 */
public abstract class AbsHeartBeatService extends Service {

    private static final String TAG = "AbsHeartBeatService";

    private final Handler heartBeatHandler = new Handler(Looper.getMainLooper());
    /**
     * Keeps a repeated onStartCommand from posting a second, parallel chain of beats. It is
     * cleared in onDestroy, so a later start begins a fresh cycle with the initial delay.
     */
    private boolean isBeating = false;

    private final Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            onHeartBeat();
            // The period is read again on every beat, so a subclass may change it between beats.
            heartBeatHandler.postDelayed(this, getHeartBeatMillis());
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        onStartService();
        if (!isBeating) {
            isBeating = true;
            heartBeatHandler.postDelayed(heartBeatRunnable, getDelayExecutedMillis());
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        heartBeatHandler.removeCallbacks(heartBeatRunnable);
        isBeating = false;
        onStopService();
        super.onDestroy();
    }

    public abstract void onStartService();

    public abstract void onStopService();

    public abstract void onHeartBeat();

    public abstract long getDelayExecutedMillis();

    public abstract long getHeartBeatMillis();

    public abstract boolean getBooleanData(String key);

    public abstract String getStringData(String key);
}
