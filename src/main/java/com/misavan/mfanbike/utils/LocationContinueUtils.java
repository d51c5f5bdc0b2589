/*
 * Continuous location on the AMap client. startLocation builds a repeating option from the mode
 * and interval in AppConstant. Every callback bumps a counter and is handed to
 * LocationUtils.deliver, which calls the listener with the fix, or with zeros on failure.
 */
package com.misavan.mfanbike.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 连续定位：每隔 AppConstant.LOCATION_INTERVAL 毫秒把定位结果交给监听者，直到 stopLocation()。
 * 定位失败时监听者收到 null 的 AMapLocation、0 的经纬度和空地址。
 */
public class LocationContinueUtils {

    private static final String TAG = "LocationContinueUtils";

    private static LocationContinueUtils instance;

    public AMapLocationClient mLocationClient;
    private OnItemClickListener onItemClickListener;
    /** 本次 startLocation 以来回调的定位次数 */
    private int count = 0;

    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            count++;
            LocationUtils.deliver(TAG, aMapLocation, count, onItemClickListener);
        }
    };

    /**
     * Shares one instance built from the first caller's context. The public constructor can still
     * create separate clients outside this shared one.
     */
    public static synchronized LocationContinueUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LocationContinueUtils(context);
        }
        return instance;
    }

    public LocationContinueUtils(Context context) {
        mLocationClient = new AMapLocationClient(context.getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
    }

    public void startLocation() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Mode and interval are read from AppConstant each time startLocation runs, so changes
        // there take effect only on the next start.
        option.setLocationMode(AppConstant.aMapLocationMode);
        option.setInterval(AppConstant.LOCATION_INTERVAL);
        option.setOnceLocation(false);
        option.setNeedAddress(true);
        mLocationClient.setLocationOption(option);
        // Resetting the counter before starting makes the first fix of each run report count "1".
        count = 0;
        mLocationClient.startLocation();
    }

    public void stopLocation() {
        mLocationClient.stopLocation();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Extends the LocationUtils listener type, so deliver accepts it unchanged.
     */
    public interface OnItemClickListener extends LocationUtils.OnItemClickListener {
    }
}
