// Stand-in for Tencent TIMPush's TIMPushManager (not served by Maven): keeps the registration
// and the listeners; a message or a notification click handed to deliverMessage /
// clickNotification (by a test or the launcher, as there is no push server) goes to every
// listener.
package com.tencent.qcloud.tim.push;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMPushManager {
    public static final int ERR_INVALID_PARAMETERS = -1;

    private static final TIMPushManager INSTANCE = new TIMPushManager();

    private final List<TIMPushListener> listeners = new CopyOnWriteArrayList<>();
    private boolean registered;
    /** The stand-in posts no notification of its own; the setting is only kept. */
    private boolean notificationInForegroundDisabled;

    public static TIMPushManager getInstance() {
        return INSTANCE;
    }

    public void addPushListener(TIMPushListener listener) {
        listeners.add(listener);
    }

    public synchronized void registerPush(Context context, int sdkAppId, String appKey, TIMPushCallback callback) {
        if (sdkAppId <= 0 || appKey == null || appKey.isEmpty()) {
            callback.onError(ERR_INVALID_PARAMETERS, "sdkAppId and appKey are required", null);
            return;
        }
        registered = true;
        callback.onSuccess(null);
    }

    public synchronized void unRegisterPush(TIMPushCallback callback) {
        registered = false;
        callback.onSuccess(null);
    }

    public synchronized void disablePostNotificationInForeground(boolean disable) {
        notificationInForegroundDisabled = disable;
    }

    public synchronized boolean isRegistered() {
        return registered;
    }

    public void deliverMessage(TIMPushMessage message) {
        for (TIMPushListener listener : listeners) {
            listener.onRecvPushMessage(message);
        }
    }

    public void clickNotification(String ext) {
        for (TIMPushListener listener : listeners) {
            listener.onNotificationClicked(ext);
        }
    }
}
