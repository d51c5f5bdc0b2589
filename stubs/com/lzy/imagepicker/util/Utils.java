// Stand-in for the lzy ImagePicker library's Utils (not served by Maven): innerLog, the library's
// debug log.
package com.lzy.imagepicker.util;

import android.util.Log;

public class Utils {
    private static final String TAG = "ImagePicker";

    public static void innerLog(String msg) {
        Log.d(TAG, msg);
    }
}
