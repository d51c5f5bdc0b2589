/*
 * One-shot location on the AMap client. The constructor configures a single fix with address
 * lookup, and startLocation begins it. The first callback stops and destroys the client, then
 * passes the result to deliver, which LocationContinueUtils reuses for its repeating fixes.
 */
package com.misavan.mfanbike.utils;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 单次定位：取得一次定位结果后交给监听者并停止定位。
 * 定位失败时监听者收到 null 的 AMapLocation、0 的经纬度和空地址。
 */
public class LocationUtils {

    private static final String TAG = "LocationUtils";

    public AMapLocationClient mLocationClient;
    private OnItemClickListener onItemClickListener;
    /** 本对象已回调的定位次数 */
    private int count = 0;

    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            count++;
            // Stop and destroy run before delivery, so the client is released even if the listener
            // throws.
            stopLocation();
            deliver(TAG, aMapLocation, count, onItemClickListener);
        }
    };

    /**
     * Hands a fix to the listener; a failed fix comes as 0, 0, a null location and an empty address.
     */
    static void deliver(String tag, AMapLocation aMapLocation, int count, OnItemClickListener listener) {
        // With no listener set, the fix is dropped silently, including failures, which are then
        // not logged.
        if (listener == null) {
            return;
        }
        // An error code of 0 marks success. A null location or any non-zero code takes the failure
        // branch, which logs the code and error info.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            listener.onItemClick(aMapLocation.getLongitude(), aMapLocation.getLatitude(),
                    aMapLocation, String.valueOf(count), aMapLocation.getAddress());
        } else {
            Log.i(tag, "location failed: " + (aMapLocation == null ? "null"
                    : aMapLocation.getErrorCode() + " " + aMapLocation.getErrorInfo()));
            // Callers must check for a null AMapLocation or zero coordinates to tell a failure
            // from a real fix. The count still advances on failures.
            listener.onItemClick(0, 0, null, String.valueOf(count), "");
        }
    }

    public LocationUtils(Context context) {
        mLocationClient = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AppConstant.aMapLocationMode);
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(mLocationListener);
    }

    public void startLocation() {
        mLocationClient.startLocation();
    }

    private void stopLocation() {
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(double longitude, double latitude, AMapLocation aMapLocation, String count, String address);
    }
}
