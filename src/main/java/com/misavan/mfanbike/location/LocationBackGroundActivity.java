/*
 * Activity with no layout that turns patrol tracking on or off for each intent it gets: first in
 * onCreate, then in onNewIntent for a running instance. Both paths change the U_TRACK and
 * PATROL_START_TIME values in the data preferences and then start or stop HeartBeatService.
 */
package com.misavan.mfanbike.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.misavan.mfanbike.service.HeartBeatService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 巡更定位页：按 command 开启或停止后台定位。
 * start / startFace：在 data 中写入 U_TRACK=true 和 PATROL_START_TIME，启动 HeartBeatService；
 * stop：清除 U_TRACK 和 PATROL_START_TIME，停止 HeartBeatService；
 * finish=true 时处理完即关闭。
 */
public class LocationBackGroundActivity extends Activity {

    private static final String TAG = "LocationBackGround";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleCommand(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent pointing at the latest command.
        setIntent(intent);
        handleCommand(intent);
    }

    private void handleCommand(Intent intent) {
        String command = intent.getStringExtra("command");
        Log.d(TAG, "command: " + command);
        if ("start".equals(command) || "startFace".equals(command)) {
            startPatrol();
        } else if ("stop".equals(command)) {
            stopPatrol();
        }
        // Only the exact string true closes the screen, and this check runs even for an unknown or
        // missing command.
        if ("true".equals(intent.getStringExtra("finish"))) {
            finish();
        }
    }

    /**
     * 开启巡更定位
     */
    private void startPatrol() {
        // Formatted in the device's default time zone.
        String startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and saves to disk later, so the values
        // are already visible in this process when the service starts.
        sp.edit().putBoolean("U_TRACK", true).putString("PATROL_START_TIME", startTime).apply();
        startService(new Intent(this, HeartBeatService.class));
    }

    /**
     * 停止巡更定位
     */
    private void stopPatrol() {
        SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        // U_TRACK is set to false rather than removed, while the start time is removed.
        sp.edit().putBoolean("U_TRACK", false).remove("PATROL_START_TIME").apply();
        stopService(new Intent(this, HeartBeatService.class));
    }
}
