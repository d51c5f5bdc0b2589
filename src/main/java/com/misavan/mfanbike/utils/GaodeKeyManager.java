/*
 * Manages the AMap location SDK key. refreshKeyBlocking fetches the key from the backend with a
 * synchronous GET, stores it in private SharedPreferences and hands it to the SDK. applyCachedKey
 * replays the stored key with no network access.
 */
package com.misavan.mfanbike.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.google.gson.reflect.TypeToken;
import com.misavan.mfanbike.data.model.ResultModel;

/**
 * 高德定位 key：从后台取，缓存在 SharedPreferences，交给定位 SDK
 */
public class GaodeKeyManager {
    private static final String TAG = "GaodeKeyManager";
    public static final String KEY_URL = AppConstant.BASE_URL + "config/amapKey";
    private static final String PREFS = "gaode_key";
    private static final String PREF_KEY = "amap_key";

    /**
     * 把缓存的 key 设置给定位 SDK，没有缓存时什么也不做
     */
    public static void applyCachedKey(Context context) {
        String key = prefs(context).getString(PREF_KEY, null);
        if (!TextUtils.isEmpty(key)) {
            AMapLocationClient.setApiKey(key);
            Log.d(TAG, "applied cached key");
        }
    }

    /**
     * 同步从后台取 key，缓存并设置给定位 SDK；失败时保留原缓存
     */
    public static void refreshKeyBlocking(Context context) {
        try {
            // Runs on the calling thread, so it must not be called on the main thread. Any HTTP
            // error, parse error or null result lands in the catch and leaves the cached key
            // unchanged.
            String body = OkHttpUtils.getInstance().getBlocking(KEY_URL);
            ResultModel<String> result = GsonUtils.fromJson(body, new TypeToken<ResultModel<String>>() {
            }.getType());
            String key = result.getData();
            if (TextUtils.isEmpty(key)) {
                Log.e(TAG, "no key in the answer: " + body);
                return;
            }
            // apply() writes asynchronously, but the SDK receives the key right away on the next
            // line.
            prefs(context).edit().putString(PREF_KEY, key).apply();
            AMapLocationClient.setApiKey(key);
            Log.d(TAG, "key refreshed");
        } catch (Exception e) {
            Log.e(TAG, "refreshKeyBlocking failed", e);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
