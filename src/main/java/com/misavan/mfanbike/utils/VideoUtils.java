package com.misavan.mfanbike.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Downloads a video into the public DCIM folder on a background thread, where the gallery lists
 * it. The listener is called on that thread; callers post to the UI thread themselves.
 */
public class VideoUtils {
    private static final String TAG = "VideoUtils";

    public interface VideoDownloadListener {
        void onDownloadCompleted(String filePath);

        void onDownloadFailed(String errorMessage);
    }

    public static void downloadVideo(Context context, String url, VideoDownloadListener listener) {
        String fileName = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".mp4";
        new Thread(() -> {
            try {
                File file = FileDownloadUtils.download(context, url,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName);
                listener.onDownloadCompleted(file.getAbsolutePath());
            } catch (Exception e) {
                Log.e(TAG, "download failed: " + url, e);
                listener.onDownloadFailed("下载失败：" + e.getMessage());
            }
        }).start();
    }
}
