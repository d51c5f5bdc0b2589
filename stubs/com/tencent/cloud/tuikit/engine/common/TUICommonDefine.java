// Stand-in for Tencent TUICallEngine's TUICommonDefine (not served by Maven): holds the common
// result callback.
package com.tencent.cloud.tuikit.engine.common;

public class TUICommonDefine {
    public interface Callback {
        void onSuccess();

        void onError(int code, String desc);
    }
}
