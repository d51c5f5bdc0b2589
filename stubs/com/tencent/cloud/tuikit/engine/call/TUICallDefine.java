// Stand-in for Tencent TUICallEngine's TUICallDefine (not served by Maven): the call's media type
// and the parameters of a call.
package com.tencent.cloud.tuikit.engine.call;

public class TUICallDefine {
    public enum MediaType {
        Audio,
        Video
    }

    public static class CallParams {
        public String chatGroupId;
        /** Ring time in seconds. */
        public int timeout;
    }
}
