/*
 * Wraps one lazily created OkHttpClient with 30-second timeouts for the app's backend calls. It
 * offers an asynchronous GET and JSON POST that report to an OkHttpCallback, a blocking GET that
 * returns the body text, and a multipart upload of the app log file. Every request goes through
 * addToken.
 */
package com.misavan.mfanbike.utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {
    private static final String TAG = "OkHttpUtils";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final String UPLOAD_LOG_URL = AppConstant.BASE_URL + "log/upload";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built client to
     * other threads.
     */
    private static volatile OkHttpUtils instance;
    private OkHttpClient client;

    private OkHttpUtils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 异步 GET，带当前登录的 token
     */
    public void get(String url, OkHttpCallback callback) {
        Request.Builder builder = new Request.Builder().url(url).get();
        // The token is read from AppConstant at call time, so requests made while it is null go
        // out without an Authorization header.
        addToken(builder, AppConstant.ADMIN_TOKEN);
        client.newCall(builder.build()).enqueue(callback);
    }

    /**
     * 异步 POST JSON，token 放在 Authorization 头
     */
    public void postV2(String url, String json, String token, OkHttpCallback callback) {
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(json, JSON));
        addToken(builder, token);
        client.newCall(builder.build()).enqueue(callback);
    }

    /**
     * 同步 GET，返回响应体（非 2xx 时抛出 IOException）
     */
    String getBlocking(String url) throws IOException {
        Request.Builder builder = new Request.Builder().url(url).get();
        addToken(builder, AppConstant.ADMIN_TOKEN);
        // try-with-resources closes the response on both the success and the error path. A non-2xx
        // status becomes an IOException such as "HTTP 404: <url>".
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + ": " + url);
            }
            return response.body().string();
        }
    }

    /**
     * 上传应用日志文件（FileUtils.write2File(line) 写的那个）
     */
    public void uploadLog() {
        File logFile = FileUtils.getLogFile();
        if (logFile == null || !logFile.exists()) {
            Log.d(TAG, "uploadLog: no log file");
            return;
        }
        // The whole log file is sent as form field "file", under its own name, with a text/plain
        // type.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", logFile.getName(),
                        RequestBody.create(logFile, MediaType.get("text/plain; charset=utf-8")))
                .build();
        Request.Builder builder = new Request.Builder().url(UPLOAD_LOG_URL).post(body);
        addToken(builder, AppConstant.ADMIN_TOKEN);
        // The default callback only logs, so the log file is kept whether or not the upload
        // succeeds.
        client.newCall(builder.build()).enqueue(new OkHttpCallback());
    }

    private static void addToken(Request.Builder builder, String token) {
        // A null token adds no header; any other value is sent as-is, with no scheme prefix added.
        if (token != null) {
            builder.header("Authorization", token);
        }
    }
}
