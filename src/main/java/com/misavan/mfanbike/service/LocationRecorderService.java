/*
 * Records AMap location updates from a started service, showing each fix's address in a log line
 * and a toast. On API 26 and up, onCreate creates channel "my_channel_01" and moves the service to
 * the foreground with an empty-text notification. onStartCommand creates the location client once
 * and starts high-accuracy updates every 10 s, and later start commands leave a running client
 * untouched. onDestroy stops and destroys the client, and binding returns no binder.
 */
package com.misavan.mfanbike.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationRecorderService extends Service implements AMapLocationListener {
    public AMapLocationClient mLocationClient;
    @Override
    public void onCreate() {
        Log.d("LocationRecorderService", "onCreate");
        super.onCreate();
        // Foreground promotion happens only on API 26 and up; on older versions the service runs
        // without a notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "my_channel_01",
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, "my_channel_01")
                    .setContentTitle("")
                    .setContentText("").build();
            startForeground(1, notification);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The client is kept in a field so repeated start commands reuse one client instead of
        // creating another.
        if(mLocationClient == null){
            mLocationClient = new AMapLocationClient(getApplicationContext());
        }
        // A running client returns early, so options and listener are set only on the first
        // effective start.
        if(mLocationClient.isStarted()) return super.onStartCommand(intent, flags, startId);

        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // The interval is in milliseconds, so 10000 requests a fix about every 10 seconds.
        option.setInterval(10000);

        Log.d("LocationRecorderService", "onStartCommand");

        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(this);
        mLocationClient.startLocation();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        Log.d("LocationRecorderService", "onLocationChanged"+", address:"+aMapLocation.getAddress());
        Toast.makeText(this, "LocationRecorderService"+aMapLocation.getAddress(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        // The finally block makes super.onDestroy run even when stopping or destroying the client
        // throws.
        try {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
