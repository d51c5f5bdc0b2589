package com.misavan.mfanbike;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.misavan.mfanbike.customwebview.x5webview.X5WebViewJSInterface;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: boots THApplication and MainActivity in Robolectric, then plays the page. Each line of standard input
 * is a command for the bridge (jsCallNative), or, written as name(), a call of one of its @JavascriptInterface
 * methods (e.g. chooseMode()). Lines that play the rest of the world start with ':' -
 *   :set key value   puts a localStorage item (e.g. :set Admin-Token abc)
 *   :fix lon lat address   a location fix for every started location client
 *   :wait ms         lets the clock run on
 *   :tap text        presses what is labelled text in the front dialog or screen
 *   :hold url        the user holds a finger on the page's image at url
 *   :file            the page's file input is clicked; what it gets back is printed
 *   :pick path       the user picks the file at path in the picker screen in front
 * After each line it prints what came back: scripts the app evaluated, activities and services started,
 * broadcasts, toasts, dialogs and notifications. It ends with its input, once the app's threads have had 3 s to answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(AppHost.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host host = new Host();
        // BACKEND_PORT=<port>: the app's backend is a server of this machine's at that port
        if (System.getenv("BACKEND_PORT") != null) Host.backend(Integer.parseInt(System.getenv("BACKEND_PORT")));
        shadowOf(host.app).grantPermissions(host.app.getPackageManager()
                .getPackageInfo(host.app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        host.start();
        print(host);
        // a device has been up for a while before its user taps anything (PictureSelector skips taps within 600 ms of boot)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Object bridge = host.bridge();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            String[] w = line.split(" ", 4);
            if (line.startsWith(":set ")) {
                PageShadow.localStorage.put(w[1], w.length > 2 ? line.substring(w[0].length() + w[1].length() + 2) : "");
            } else if (line.startsWith(":fix ")) {
                LocationShadow.fix(LocationShadow.location(Double.parseDouble(w[1]), Double.parseDouble(w[2]), w.length > 3 ? w[3] : ""));
            } else if (line.startsWith(":wait ")) {
                host.waitFor(Long.parseLong(w[1]));
            } else if (line.startsWith(":tap ")) {
                if (!host.tap(line.substring(5))) System.out.println("  nothing labelled " + line.substring(5));
            } else if (line.startsWith(":hold ")) {
                if (!host.holdImage(line.substring(6))) System.out.println("  nothing happens");
            } else if (line.equals(":file")) {
                X5WebViewJSInterface.getX5WebView().getX5WebChromeClient().onShowFileChooser(null,
                        uris -> System.out.println("  file input got: " + Arrays.toString(uris)), null);
            } else if (line.startsWith(":pick ")) {
                Activity picker = host.activities.get(host.activities.size() - 1).get();
                LocalMedia media = new LocalMedia();
                media.setRealPath(line.substring(6));
                picker.setResult(Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));
                if (picker != host.main) picker.finish();
            } else {
                Method method = null;
                for (Method m : bridge.getClass().getMethods()) {
                    if ((m.getName() + "()").equals(line) && m.getParameterCount() == 0 && m.isAnnotationPresent(JavascriptInterface.class)) method = m;
                }
                try {
                    if (method != null) method.invoke(bridge);
                    else bridge.getClass().getMethod("jsCallNative", String.class).invoke(bridge, line);
                } catch (Exception e) {
                    System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
                }
            }
            try {
                host.pump();
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            print(host);
        }
        // answers the app's own threads give after the last line (getGTCid retries for up to 2.5 s)
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            host.pump();
            print(host);
        }
    }

    private static void print(Host host) {
        for (String s : host.report()) System.out.println("  " + s);
        System.out.flush();
    }
}
