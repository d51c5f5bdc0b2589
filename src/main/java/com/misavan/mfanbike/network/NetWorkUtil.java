/*
 * Reports the active network as one of three strings by asking ConnectivityManager for the active
 * NetworkInfo, then checking whether it is connected and what transport type it uses.
 */
package com.misavan.mfanbike.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

    /**
     * 当前网络类型：WIFI、MOBILE 或 NONE
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        // A connected network of any type other than Wi-Fi or mobile is also reported as NONE.
        return "NONE";
    }
}
