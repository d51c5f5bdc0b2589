package com.misavan.mfanbike.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into the public Download folder on a background thread. The listener is called
 * on that thread; callers post to the UI thread themselves.
 */
public class FileDownloadUtils {
    private static final String TAG = "FileDownloadUtils";

    public interface FileDownloadListener {
        void onDownloadCompleted(String filePath);

        void onDownloadFailed(String errorMessage);
    }

    /**
     * @param fileName the name to save under; null takes the name from the URL or the server
     */
    public static void downloadFile(Context context, String url, String fileName, FileDownloadListener listener) {
        new Thread(() -> {
            try {
                File file = download(context, url,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
                listener.onDownloadCompleted(file.getAbsolutePath());
            } catch (Exception e) {
                Log.e(TAG, "download failed: " + url, e);
                listener.onDownloadFailed("下载失败：" + e.getMessage());
            }
        }).start();
    }

    /**
     * Saves url into dir (created when missing) and has the media scanner list it.
     * A null fileName is guessed from the URL and the response headers.
     */
    static File download(Context context, String url, File dir, String fileName) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            if (fileName == null || fileName.isEmpty()) {
                fileName = URLUtil.guessFileName(url, connection.getHeaderField("Content-Disposition"),
                        connection.getContentType());
            }
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("无法创建目录 " + dir);
            }
            File file = new File(dir, fileName);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            return file;
        } finally {
            connection.disconnect();
        }
    }
}
