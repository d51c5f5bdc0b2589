// Stand-in for Tencent TIMPush's TIMPushCallback (not served by Maven): the result of a push
// manager call. No method is abstract, so a caller may override only what it needs.
package com.tencent.qcloud.tim.push;

public abstract class TIMPushCallback {
    public void onSuccess(Object data) {
    }

    public void onError(int errCode, String errMsg, Object data) {
    }
}
