package com.misavan.mfanbike.customwebview.x5webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The app's web view: the X5 WebView (a system WebView when no X5 core is installed) with the
 * page's bridge registered under the name {@link #JS_BRIDGE_NAME}, so the page calls
 * window.android.jsCallNative('command').
 */
public class X5WebView extends WebView {
    public static final String JS_BRIDGE_NAME = "android";

    private final X5WebChromeClient x5WebChromeClient;

    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        // Links open inside the app rather than in the browser.
        setWebViewClient(new WebViewClient());
        X5WebViewJSInterface jsInterface = X5WebViewJSInterface.getInstance(context, this);
        addJavascriptInterface(jsInterface, JS_BRIDGE_NAME);
        x5WebChromeClient = new X5WebChromeClient(jsInterface);
        setWebChromeClient(x5WebChromeClient);
    }

    /**
     * Loads a page from the assets, e.g. loadLocalUrl("index.html").
     */
    public void loadLocalUrl(String name) {
        loadUrl("file:///android_asset/" + name);
    }

    public void loadWebUrl(String url) {
        loadUrl(url);
    }

    public X5WebChromeClient getX5WebChromeClient() {
        return x5WebChromeClient;
    }
}
