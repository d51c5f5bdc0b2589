package com.misavan.mfanbike;

import android.Manifest;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: boots THApplication and MainActivity in Robolectric, then plays the page. Each line of standard input
 * is a command for the bridge (jsCallNative), or the name of one of its @JavascriptInterface methods. Lines that
 * play the rest of the world start with ':' -
 *   :set key value   puts a localStorage item (e.g. :set Admin-Token abc)
 *   :fix lon lat address   a location fix for every started location client
 *   :wait ms         lets the clock run on
 * After each line it prints what came back: scripts the app evaluated, activities and services started,
 * broadcasts, toasts and notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(AppHost.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host host = new Host();
        shadowOf(host.app).grantPermissions(host.app.getPackageManager()
                .getPackageInfo(host.app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        MainActivity main = host.start();
        print(host);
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
            } else {
                Method method = null;
                for (Method m : bridge.getClass().getMethods()) {
                    if (m.getName().equals(line) && m.getParameterCount() == 0 && m.isAnnotationPresent(JavascriptInterface.class)) method = m;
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
    }

    private static void print(Host host) {
        for (String s : host.report()) System.out.println("  " + s);
        System.out.flush();
    }
}
