/*
 * Holds the application context for code that has none, such as the FileUtils log file. Also
 * offers small helpers for the app label, UTC time formatting and signalling the report observer.
 */
package com.misavan.mfanbike.utils;

import android.content.Context;

import com.misavan.mfanbike.biz.DataObervable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
    private static Context context;

    public static void setContext(Context ctx) {
        // Stored as the application context, so the static field does not hold an Activity. Until
        // this runs, getContext returns null.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 应用名（清单里的 label）
     */
    public static String getAppName(Context ctx) {
        return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
    }

    /**
     * 按 pattern 以 UTC 时区格式化时间
     */
    public static String formatUTC(long millis, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(millis));
    }

    /**
     * 通知上报观察者：队列里有新的定位点
     */
    public static void sendReportNotice() {
        DataObervable.sendNotice();
    }
}
