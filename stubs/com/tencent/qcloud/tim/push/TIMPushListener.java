// Stand-in for Tencent TIMPush's TIMPushListener (not served by Maven): told of each push message
// and of each click on a push notification (with the notification's ext).
package com.tencent.qcloud.tim.push;

public interface TIMPushListener {
    void onRecvPushMessage(TIMPushMessage message);

    void onNotificationClicked(String ext);
}
