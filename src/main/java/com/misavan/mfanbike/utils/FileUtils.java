/*
 * Reads and writes UTF-8 text files and keeps an app log in filesDir. write2File(line) appends
 * timestamped lines through getLogFile, which only works once Utils has a context. The shared
 * write helper creates missing parent folders and logs I/O errors instead of throwing them.
 */
package com.misavan.mfanbike.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
    private static final String TAG = "FileUtils";
    /**
     * 应用日志文件名（位于 filesDir），uploadLog 上传的就是它
     */
    public static final String LOG_FILE_NAME = "app_log.txt";

    /**
     * 读出文件内容（去掉结尾换行），文件不存在时返回 null
     */
    public static String readFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // Strips every trailing CR and LF, so text ending in "abc\r\n" comes back as "abc". An
            // unreadable file yields null, the same as a missing one.
            while (content.endsWith("\n") || content.endsWith("\r")) {
                content = content.substring(0, content.length() - 1);
            }
            return content;
        } catch (IOException e) {
            Log.e(TAG, "readFile failed: " + path, e);
            return null;
        }
    }

    /**
     * 覆盖写入文件
     */
    public static void write2File(String path, String content) {
        write(new File(path), content, false);
    }

    /**
     * 在应用日志文件末尾追加一行带时间的日志
     */
    public static void write2File(String line) {
        File logFile = getLogFile();
        if (logFile == null) {
            Log.d(TAG, "no context for the log file: " + line);
            return;
        }
        // A new formatter is built on each call, so callers on different threads never share one
        // SimpleDateFormat.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        write(logFile, time + " " + line + "\n", true);
    }

    /**
     * 应用日志文件，Utils 还没有 context 时返回 null
     */
    public static File getLogFile() {
        Context context = Utils.getContext();
        if (context == null) {
            return null;
        }
        return new File(context.getFilesDir(), LOG_FILE_NAME);
    }

    private static void write(File file, String content, boolean append) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // append true adds to the end of the file, and false truncates it first. Failures are only
        // logged, so callers get no signal that a write was lost.
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "write2File failed: " + file, e);
        }
    }
}
