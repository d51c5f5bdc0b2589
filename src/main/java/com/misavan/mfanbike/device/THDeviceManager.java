/*
 * Reads device identity values. The model needs no context, while the Android ID is read through
 * the context given to the constructor.
 */
package com.misavan.mfanbike.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class THDeviceManager {
    private final Context context;

    public THDeviceManager(Context context) {
        this.context = context;
    }

    /**
     * 设备型号
     */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * 设备的 Android ID
     */
    public String getAndroidID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
