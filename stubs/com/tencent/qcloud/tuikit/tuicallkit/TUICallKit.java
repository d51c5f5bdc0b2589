// Stand-in for Tencent TUICallKit (not served by Maven): a plain call service with no call
// server or UI. A call needs a logged-in user (TUILogin) and at least one callee; it is then
// recorded as the last call, readable through the getters.
package com.tencent.qcloud.tuikit.tuicallkit;

import android.content.Context;

import com.tencent.cloud.tuikit.engine.call.TUICallDefine;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.qcloud.tuicore.TUILogin;

import java.util.ArrayList;
import java.util.List;

public class TUICallKit {
    public static final int ERR_NOT_LOGGED_IN = -1;
    public static final int ERR_INVALID_PARAMETERS = -2;

    private static final TUICallKit INSTANCE = new TUICallKit();

    private List<String> lastCallees;
    private TUICallDefine.MediaType lastMediaType;
    private TUICallDefine.CallParams lastParams;

    public static TUICallKit createInstance(Context context) {
        return INSTANCE;
    }

    public void calls(List<String> userIdList, TUICallDefine.MediaType mediaType,
                      TUICallDefine.CallParams params, TUICommonDefine.Callback callback) {
        if (TUILogin.getLoginUser() == null) {
            callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (userIdList == null || userIdList.isEmpty() || mediaType == null) {
            callback.onError(ERR_INVALID_PARAMETERS, "callees and media type are required");
            return;
        }
        synchronized (this) {
            lastCallees = new ArrayList<>(userIdList);
            lastMediaType = mediaType;
            lastParams = params;
        }
        callback.onSuccess();
    }

    public synchronized List<String> getLastCallees() {
        return lastCallees;
    }

    public synchronized TUICallDefine.MediaType getLastMediaType() {
        return lastMediaType;
    }

    public synchronized TUICallDefine.CallParams getLastParams() {
        return lastParams;
    }
}
