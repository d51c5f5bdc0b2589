// Stand-in for the LiteAV player SDK's VOD cache (not served by Maven; the SDK is native only): a backup
// play-info host and the overlay keys kept per app id and file id.
package com.tencent.liteav.txcvodplayer.c;

import com.tencent.liteav.txcvodplayer.http.c;

import java.util.HashMap;
import java.util.Map;

public class a {
    private static final a INSTANCE = new a();

    /** A backup play-info host, or null. */
    public String a;
    /** Overlay keys by "appId_fileId". */
    public final Map<String, c.b> b = new HashMap<>();

    public static a a() {
        return INSTANCE;
    }

    public c.b a(int appId, String fileId) {
        return b.get(appId + "_" + fileId);
    }

    public String c() {
        return a;
    }
}
