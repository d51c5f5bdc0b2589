// Stand-in for the LiteAV player SDK's play-info HTTP client (not served by Maven; the SDK is native only):
// starts the request a$1 on a thread for a caller and hands its result to the callback a.b.
package com.tencent.liteav.txcvodplayer.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a {

    /** Result of a play-info request. */
    public interface b {
        /** No host answered. */
        void a();

        /** The body (lines joined with "\n") and the response headers of the host that answered. */
        void a(String body, Map<String, String> headers);
    }

    /** Sends the play-info request of {@code request} on its own thread; the result goes to {@code callback}. */
    public void a(c request, b callback) {
        new Thread(new a$1(this, callback, request), "TXCPlayInfoRequest").start();
    }

    /** Header fields of a connection as name -> values joined with ","; the status line (null name) is left out. */
    static Map<String, String> access$5700(Map<String, List<String>> fields) {
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            if (field.getKey() != null) {
                headers.put(field.getKey(), String.join(",", field.getValue()));
            }
        }
        return headers;
    }
}
