/*
 * Sets the launcher icon badge by broadcasting a badge-count intent. The intent carries the
 * number, this app's package name and, when it can be found, the launcher activity's class name.
 * Instances come only from from() and hold the application context.
 */
package com.misavan.mfanbike.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 桌面图标角标：以桌面通用的角标广播设置数字，0 为清除
 */
public class BadgeNumberManager {
    private static final String TAG = "BadgeNumberManager";
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private final Context context;

    private BadgeNumberManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BadgeNumberManager from(Context context) {
        return new BadgeNumberManager(context);
    }

    public void setBadgeNumber(int number) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", number);
        intent.putExtra("badge_count_package_name", packageName);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // The class-name extra is left out when the package has no launch intent, or when that
        // intent has no component. The broadcast then names only the package.
        if (launch != null && launch.getComponent() != null) {
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        }
        context.sendBroadcast(intent);
        Log.d(TAG, "badge number: " + number);
    }
}
