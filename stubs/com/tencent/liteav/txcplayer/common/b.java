// Stand-in for the LiteAV player SDK's common settings (not served by Maven; the SDK is native only):
// the play-info hosts configured by the app, tried before the default ones.
package com.tencent.liteav.txcplayer.common;

import java.util.ArrayList;
import java.util.List;

public class b {
    /** Configured play-info hosts. */
    public static final List<String> a = new ArrayList<>();

    public static List<String> c() {
        return new ArrayList<>(a);
    }
}
