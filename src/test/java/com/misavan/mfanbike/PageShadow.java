package com.misavan.mfanbike;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The page's side of the web view under Robolectric, which runs no JavaScript: records every script the app
 * evaluates and answers its localStorage reads from {@link #localStorage}, as the page's JS engine would.
 */
@Implements(WebView.class)
public class PageShadow extends ShadowWebView {
    public static final List<String> scripts = new ArrayList<>();
    public static final Map<String, String> localStorage = new HashMap<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        scripts.add(script);
        if (callback != null) {
            String result = answer(script);
            new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(result));
        }
    }

    /** One item comes back as a JSON string or null; several joined with ',' as one string. */
    static String answer(String script) {
        Matcher m = Pattern.compile("getItem\\('([^']*)'\\)").matcher(script);
        List<String> values = new ArrayList<>();
        while (m.find()) values.add(localStorage.get(m.group(1)));
        if (values.isEmpty() || values.size() == 1 && values.get(0) == null) return "null";
        StringBuilder s = new StringBuilder();
        for (String v : values) s.append(s.length() > 0 ? "," : "").append(v);
        return "\"" + s + "\"";
    }
}
