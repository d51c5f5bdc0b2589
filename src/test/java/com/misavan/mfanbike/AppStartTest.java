/*
 * Starts the app through Host in Robolectric and checks three things: the application object is
 * THApplication, the bridge's web view loaded the bundled index page, and the getVersion command
 * makes the app evaluate a script that hands the page its version.
 */
package com.misavan.mfanbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.misavan.mfanbike.customwebview.x5webview.X5WebView;
import com.misavan.mfanbike.customwebview.x5webview.X5WebViewJSInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startLoadsThePageAndAnswersTheVersion() throws Exception {
        Host host = new Host();
        host.start();
        assertTrue(host.app instanceof THApplication);
        X5WebView web = X5WebViewJSInterface.getX5WebView();
        assertEquals("file:///android_asset/index.html", shadowOf((WebView) web.getView()).getLastLoadedUrl());

        host.send("getVersion");
        // Only the newest entry of PageShadow.scripts is checked, so scripts evaluated during
        // start-up do not affect this assertion.
        assertEquals("javascript:setAppVersion('4.21.29')", PageShadow.scripts.get(PageShadow.scripts.size() - 1));
    }
}
