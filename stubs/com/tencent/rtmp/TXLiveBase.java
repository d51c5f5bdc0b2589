// Stand-in for the LiteAV SDK's TXLiveBase (native only, not served by Maven): reports the SDK's version, here
// the stand-in's own.
package com.tencent.rtmp;

public class TXLiveBase {
    private static final String SDK_VERSION = "0.0.0-standin";

    public static String getSDKVersionStr() {
        return SDK_VERSION;
    }
}
