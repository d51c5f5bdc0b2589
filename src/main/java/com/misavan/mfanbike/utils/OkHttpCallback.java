/*
 * Default OkHttp callback that only logs: failures with the request URL, and successes with the
 * status code. On success it then closes the response so its connection is released.
 */
package com.misavan.mfanbike.utils;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 默认回调：失败记日志，成功关闭响应；需要结果的调用方覆盖 onResponse
 */
public class OkHttpCallback implements Callback {
    private static final String TAG = "OkHttpCallback";

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e(TAG, "request failed: " + call.request().url(), e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Log.d(TAG, "response " + response.code() + ": " + call.request().url());
        response.close();
    }
}
