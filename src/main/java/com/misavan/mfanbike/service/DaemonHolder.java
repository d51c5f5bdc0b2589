/*
 * Starts the given service class with an explicit intent built from the supplied context, after
 * logging the class name. No extras are passed.
 */
package com.misavan.mfanbike.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 守护服务启动入口
 */
public class DaemonHolder {

    private static final String TAG = "DaemonHolder";

    public static void init(Context context, Class<? extends Service> serviceClass) {
        Log.d(TAG, "init: " + serviceClass.getName());
        context.startService(new Intent(context, serviceClass));
    }
}
