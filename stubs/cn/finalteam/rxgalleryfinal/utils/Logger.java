// Stand-in for the RxGalleryFinal library's Logger (not served by Maven; only in code nothing
// calls): its info log.
package cn.finalteam.rxgalleryfinal.utils;

import android.util.Log;

public class Logger {
    public static void i(String msg) {
        Log.i("RxGalleryFinal", msg);
    }
}
