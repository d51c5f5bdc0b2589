package com.misavan.mfanbike;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

/**
 * The recorder's bridge to the page, registered as window.RecordAppJsBridge: the page asks for the
 * microphone through {@link UsesPermission} (the answer comes back as permissionRecordAudio('true')
 * or permissionRecordAudio('false')) and logs through {@link ILog}.
 */
public class RecordAppJsBridge {
    public static final String JS_NAME = "RecordAppJsBridge";

    public interface UsesPermission {
        void Request(String[] permissions, Runnable onGranted, Runnable onDenied);
    }

    public interface ILog {
        void i(String cls, String text);

        void e(String cls, String text);
    }

    private final Activity activity;
    private final WebView webView;
    private final UsesPermission usesPermission;
    private final ILog log;

    public RecordAppJsBridge(Activity activity, WebView webView, UsesPermission usesPermission, ILog log) {
        this.activity = activity;
        this.webView = webView;
        this.usesPermission = usesPermission;
        this.log = log;
        webView.addJavascriptInterface(this, JS_NAME);
    }

    /**
     * Asks for the microphone; the page gets permissionRecordAudio('true') once granted, or
     * permissionRecordAudio('false') when denied.
     */
    @JavascriptInterface
    public void requestRecordPermission() {
        // Page calls arrive on the bridge's thread; permissions and scripts belong to the UI thread.
        activity.runOnUiThread(() -> usesPermission.Request(new String[]{Manifest.permission.RECORD_AUDIO},
                () -> answer("true"), () -> answer("false")));
    }

    @JavascriptInterface
    public void log(String cls, String text) {
        log.i(cls, text);
    }

    @JavascriptInterface
    public void logError(String cls, String text) {
        log.e(cls, text);
    }

    private void answer(String granted) {
        log.i(JS_NAME, "录音权限: " + granted);
        webView.evaluateJavascript("permissionRecordAudio('" + granted + "')", null);
    }

    public static class ThreadX {
        private static final Handler handler = new Handler(Looper.getMainLooper());
        private static int lastId;

        /**
         * Runs the runnable on the main thread after ms milliseconds; returns its id (never 0).
         */
        public static synchronized int SetTimeout(int ms, Runnable runnable) {
            lastId++;
            handler.postDelayed(runnable, ms);
            return lastId;
        }
    }
}
