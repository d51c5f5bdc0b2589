/*
 * Lazily creates one shared holder of the system LocationManager, taken from the application
 * context, and reports whether any location provider is usable.
 */
package com.misavan.mfanbike.utils;

import android.content.Context;
import android.location.LocationManager;

public class GPSUtils {
    private static GPSUtils instance;
    private final LocationManager locationManager;

    private GPSUtils(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only the context passed on the first call is used; later calls ignore their argument.
     */
    public static synchronized GPSUtils getInstance(Context context) {
        if (instance == null) {
            instance = new GPSUtils(context);
        }
        return instance;
    }

    /**
     * GPS 或网络定位任一打开即为可定位
     */
    public boolean isLocationProviderEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
