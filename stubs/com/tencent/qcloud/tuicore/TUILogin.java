// Stand-in for Tencent TUICore's TUILogin (not served by Maven): a plain sign-in that accepts a
// non-empty userId and userSig (there is no IM server to check the signature) and records the
// logged-in user until logout.
package com.tencent.qcloud.tuicore;

import android.content.Context;

import com.tencent.qcloud.tuicore.interfaces.TUICallback;

public class TUILogin {
    public static final int ERR_INVALID_PARAMETERS = -1;

    private static volatile String loginUser;

    public static void login(Context context, int sdkAppId, String userId, String userSig, TUICallback callback) {
        if (userId == null || userId.isEmpty() || userSig == null || userSig.isEmpty()) {
            callback.onError(ERR_INVALID_PARAMETERS, "userId and userSig are required");
            return;
        }
        loginUser = userId;
        callback.onSuccess();
    }

    public static void logout(TUICallback callback) {
        loginUser = null;
        callback.onSuccess();
    }

    public static String getLoginUser() {
        return loginUser;
    }
}
