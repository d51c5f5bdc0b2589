/*
 * Toggles only the light-status-bar flag in the decor view's system UI visibility and keeps the
 * other flags. With the flag set the status bar text draws dark, and without it light.
 */
package com.misavan.mfanbike.utils;

import android.app.Activity;
import android.view.View;

public class StatusBarUtil {

    /**
     * 设置状态栏文字颜色：darkText 为 true 时深色文字（浅色状态栏），否则浅色文字
     */
    public static void setStatusBar(Activity activity, boolean darkText) {
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (darkText) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
