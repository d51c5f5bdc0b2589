// Stand-in for the LiteAV player SDK's play-info protocol (V4) state (not served by Maven; the SDK is native
// only): the hosts to try, the request parameters and the overlay keys, as a$1 uses them.
package com.tencent.liteav.txcvodplayer.http;

import java.util.List;

public class c {
    /** A fixed host; when set, it is the only host used. */
    public static String g;
    /** Default play-info hosts, tried after the configured ones. */
    public static String[] a_3 = {"playvideo.qcloud.com"};

    /** Hosts in the order they are tried (built on the first attempt) and the index of the current one. */
    public List<String> e;
    public int f;
    /** What is asked for. */
    public final a b;
    /** Overlay key and IV, plain and ciphered. */
    public b d;

    public c(a params) {
        b = params;
    }

    /** Whether another host is left to try after the current one. */
    public boolean a() {
        return (g == null || g.isEmpty()) && e != null && f + 1 < e.size();
    }

    /** Play-info request parameters. */
    public static class a {
        private final int appId;
        private final String fileId;
        private final String pSign;

        public a(int appId, String fileId, String pSign) {
            this.appId = appId;
            this.fileId = fileId;
            this.pSign = pSign;
        }

        public int getAppId() {
            return appId;
        }

        public String getFileId() {
            return fileId;
        }

        public String getPSign() {
            return pSign;
        }
    }

    /** Overlay key {@code a} and IV {@code b}, and their ciphered forms {@code c} and {@code d} sent in the URL. */
    public static class b {
        public String a;
        public String b;
        public String c;
        public String d;
    }
}
