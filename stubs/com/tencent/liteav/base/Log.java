// Stand-in for the LiteAV SDK's com.tencent.liteav.base.Log (not served by Maven; the SDK is native only).
package com.tencent.liteav.base;

public class Log {
    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }
}
