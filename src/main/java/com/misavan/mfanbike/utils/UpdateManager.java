/*
 * Drives an in-app update. checkUpdateInfo shows a confirm dialog, and its positive button
 * downloads the APK on a worker thread through FileDownloadUtils.download. The result returns to
 * the main thread through mainHandler, which either launches the installer or shows a failure
 * toast.
 */
package com.misavan.mfanbike.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Asks whether to update; on yes downloads the APK into the app's external files
 * (Download/update.apk) and opens the installer on it through the app's FileProvider.
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    private static final String APK_NAME = "update.apk";

    private final Context context;
    private final String downloadUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UpdateManager(Context context, String downloadUrl) {
        // The context must be able to show an AlertDialog, so an Activity is expected. It is also
        // used later for the toast and the installer intent.
        this.context = context;
        this.downloadUrl = downloadUrl;
    }

    public void checkUpdateInfo() {
        new AlertDialog.Builder(context)
                .setTitle("版本更新")
                .setMessage("发现新版本，是否立即更新？")
                .setPositiveButton("立即更新", (dialog, which) -> {
                    dialog.dismiss();
                    downloadApk();
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void downloadApk() {
        Toast.makeText(context, "正在下载新版本", Toast.LENGTH_SHORT).show();
        // Resolved on the calling thread before the worker starts. The fixed name means each
        // download overwrites the previous update.apk.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        new Thread(() -> {
            try {
                File apk = FileDownloadUtils.download(context, downloadUrl, dir, APK_NAME);
                mainHandler.post(() -> installApk(apk));
            } catch (Exception e) {
                Log.e(TAG, "apk download failed: " + downloadUrl, e);
                mainHandler.post(() -> Toast.makeText(context, "下载失败：" + e.getMessage(), Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    private void installApk(File apk) {
        // The authority is the package name plus ".fileprovider". It must match a FileProvider
        // declared for this app that covers this folder, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI. NEW_TASK lets a non-Activity
        // context start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
