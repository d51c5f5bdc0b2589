// Stand-in for the LiteAV SDK's LiteavLog (not served by Maven; the SDK is native only): writes to the Android log.
package com.tencent.liteav.base.util;

import android.util.Log;

public class LiteavLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
