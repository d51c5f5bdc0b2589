/*
 * Bridges JavaScript running in an X5WebView page to native Android features: camera and gallery
 * pickers, location, calls, downloads, timers, push login, NFC, scanning and runtime permissions.
 * The page calls the @JavascriptInterface methods directly, or sends a command string to
 * jsCallNative, which posts it to the view's thread where nativeCallWeb matches it against a long
 * if/else chain. Most answers go back by running a named global function in the page through
 * executeJavascript, while file-picker answers go through the upload callbacks held by the view's
 * chrome client. A single shared instance keeps the latest context and view, so getInstance must
 * run before getX5WebView or any bridged call. Refused permissions all go through
 * requestPermissionForLocation, which remembers per request number whether the system prompt has
 * been shown.
 */
package com.misavan.mfanbike.customwebview.x5webview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.finalteam.rxgalleryfinal.RxGalleryFinalApi;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.utils.Logger;

import com.amap.api.location.AMapLocation;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.igexin.sdk.PushManager;
import com.luck.picture.lib.basic.PictureSelectionCameraModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.misavan.mfanbike.CallActivity;
import com.misavan.mfanbike.CaptureExtActivity;
import com.misavan.mfanbike.JumpPermissionManagement;
import com.misavan.mfanbike.MainActivity;
import com.misavan.mfanbike.NfcActivity;
import com.misavan.mfanbike.R;
import com.misavan.mfanbike.THApplication;
import com.misavan.mfanbike.TrtcDemoCallActivity;
import com.misavan.mfanbike.device.THDeviceManager;
import com.misavan.mfanbike.location.LocationBackGroundActivity;
import com.misavan.mfanbike.network.NetWorkUtil;
import com.misavan.mfanbike.service.TimerService;
import com.misavan.mfanbike.service.TrtcService;
import com.misavan.mfanbike.utils.AppConstant;
import com.misavan.mfanbike.utils.FileDownloadUtils;
import com.misavan.mfanbike.utils.LocationContinueUtils;
import com.misavan.mfanbike.utils.LocationUtils;
import com.misavan.mfanbike.utils.Utils;
import com.misavan.mfanbike.utils.VideoUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.cloud.tuikit.engine.call.TUICallDefine;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.qcloud.tim.push.TIMPushCallback;
import com.tencent.qcloud.tim.push.TIMPushManager;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuikit.tuicallkit.TUICallKit;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.smtt.sdk.ValueCallback;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import gdut.bsx.share2.Share2;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class X5WebViewJSInterface {
    /**
     * The one shared bridge. It stays null until getInstance first runs, and getX5WebView
     * dereferences it without a check.
     */
    private static X5WebViewJSInterface instance;

    /**
     * Many branches cast this to Activity or MainActivity, so those commands need a MainActivity
     * here. An Application context would make those casts throw ClassCastException.
     */
    private Context context; // 存储 Activity 或 Application 上下文
    private X5WebView x5WebView;// 存储 X5WebView 引用
    private static final String TAG = "X5WebViewJSInterface";

    /**
     * Compared with Build.MANUFACTURER by exact, case-sensitive equality, so only the upper-case
     * spelling selects the explanation-dialog path.
     */
    private static final String MANUFACTURER_HUAWEI = "HUAWEI";//华为设备厂商

    /**
     * Passed to every ActivityCompat.requestPermissions call in requestPermissionForLocation
     * whatever the permission group, so the activity's result handler cannot tell the groups apart
     * by this code.
     */
    private static final int REQUEST_CODE_LOCATION = 1001;

    private String X5param;

    //照相
    private static final int REQUEST_SELECT_IMAGES_CODE = 1;

    public static String mCurrentPhotoPath;

    // 获取单例实例的方法
    public static X5WebViewJSInterface getInstance(Context context, X5WebView x5WebView) {
        // Created lazily. Every call then overwrites context and x5WebView on the same instance,
        // so the most recent caller's activity and view serve all later JavaScript calls and
        // commands.
        if (instance == null) {
            instance = new X5WebViewJSInterface();
        }
        // 更新上下文
        instance.context = context;
        // 更新 WebView 实例
        instance.x5WebView = x5WebView;
        return instance;
    }

    /**
    *@description 获取x5包中的webview
    *@return
    */
    public static X5WebView getX5WebView() {
        // Returns the view stored by the last getInstance call. It throws NullPointerException if
        // getInstance has never run.
        return instance.x5WebView;
    }

    /**
     * Shows a rounded bottom sheet with photo, video, album and cancel choices. Each path either
     * starts a picker or answers the page's pending file-chooser callback with null, so the page's
     * file input is never left waiting.
     */
    @JavascriptInterface
    public void chooseMode() {
        // Built on the stored context, so this must be called with an Activity context that is
        // still showing.
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        View sheetView = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_layout, null);
        dialog.setContentView(sheetView);
        // 设置自定义圆角背景
        dialog.getDelegate().findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(R.drawable.bottom_sheet_rounded);

        TextView takePhoto = sheetView.findViewById(R.id.take_photo);
        TextView shootVideo = sheetView.findViewById(R.id.shoot_video);
        TextView chooseFromAlbum = sheetView.findViewById(R.id.choose_from_album);
        TextView chooseCancel = sheetView.findViewById(R.id.choose_cancel);

        // Taking a photo needs CAMERA plus both external-storage permissions. If any is missing,
        // request group 5 is started and the picker is not opened, so the pending upload is
        // cancelled at once.
        takePhoto.setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // 已授权
                takePicture();
                dialog.dismiss();
            } else {
                // 未授权，请求权限
                requestPermissionForLocation(5);

                //取消dialog
                if (x5WebView.getX5WebChromeClient().getmUploadCallbackAboveL() != null) {
                    // Delivering null tells the page no file was chosen. Clearing the reference
                    // afterwards keeps a later path from calling onReceiveValue a second time on
                    // the same callback.
                    x5WebView.getX5WebChromeClient().getmUploadCallbackAboveL().onReceiveValue(null);
                    x5WebView.getX5WebChromeClient().setmUploadCallbackAboveL(null);
                }
                dialog.dismiss();
            }


        });

        // Video capture uses the same three-permission gate and the same group-5 request as the
        // photo option.
        shootVideo.setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // 已授权
                shootVideo();
                dialog.dismiss();
            } else {
                // 未授权，请求权限
                requestPermissionForLocation(5);

                //取消dialog
                if (x5WebView.getX5WebChromeClient().getmUploadCallbackAboveL() != null) {
                    x5WebView.getX5WebChromeClient().getmUploadCallbackAboveL().onReceiveValue(null);
                    x5WebView.getX5WebChromeClient().setmUploadCallbackAboveL(null);
                }
                dialog.dismiss();
            }

        });

        chooseFromAlbum.setOnClickListener(v -> {
            // The album option checks AndPermission's STORAGE group instead of the ContextCompat
            // checks and asks for group 3, storage only, when it is missing.
            if (!AndPermission.hasPermissions(context, Permission.Group.STORAGE)) {
                requestPermissionForLocation(3);

                //取消dialog
                if (x5WebView.getX5WebChromeClient().getmUploadCallbackAboveL() != null) {
                    x5WebView.getX5WebChromeClient().getmUploadCallbackAboveL().onReceiveValue(null);
                    x5WebView.getX5WebChromeClient().setmUploadCallbackAboveL(null);
                }
                dialog.dismiss();
            } else {
                chooseFile();
                dialog.dismiss();
            }
        });

        // Dismissing programmatically does not fire the cancel listener below, so this button has
        // to release the pending upload itself.
        chooseCancel.setOnClickListener(v -> {
            dialog.dismiss();
            if (x5WebView.getX5WebChromeClient().getmUploadCallbackAboveL() != null) {
                x5WebView.getX5WebChromeClient().getmUploadCallbackAboveL().onReceiveValue(null);
                x5WebView.getX5WebChromeClient().setmUploadCallbackAboveL(null);
            }
        });

        // A one-element array lets the lambdas share a mutable flag, since captured locals must be
        // effectively final. A back press or outside tap fires the cancel listener before the
        // dismiss listener, so the flag is already set when the dismiss listener reads it.
        boolean[] isUserCancelled = {false}; // 标志变量，跟踪用户是否点击了取消按钮

        // Covers the back key and outside touches, which bypass the four buttons. Without this,
        // the page's file input would keep waiting for a result.
        dialog.setOnCancelListener(dialogInterface -> {
            isUserCancelled[0] = true; // 用户点击了取消按钮
            Log.e(TAG, "对话框被取消");
            if (x5WebView.getX5WebChromeClient().getmUploadCallbackAboveL() != null) {
                x5WebView.getX5WebChromeClient().getmUploadCallbackAboveL().onReceiveValue(null);
                x5WebView.getX5WebChromeClient().setmUploadCallbackAboveL(null);
            }
        });
        // Only logs which way the sheet closed. No upload callback is touched here.
        dialog.setOnDismissListener(dialogInterface -> {
            if (isUserCancelled[0]) {
                Log.e(TAG, "对话框被用户取消");
            } else {
                Log.e(TAG, "对话框被主动选择关闭");
            }
        });

        // Shown last so every listener is attached before the user can interact with the sheet.
        dialog.show();
    }

    /**
     * Goes straight to the camera without the sheet. On refusal it only starts the group-5 request
     * and, unlike chooseMode, leaves any pending upload callback untouched.
     */
    @JavascriptInterface
    public void chooseModePicture(){
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // 已授权
            takePicture();
        } else {
            // 请求权限
            requestPermissionForLocation(5);
        }


    }

    /**
     * Opens the multi-select gallery, yet it is gated on CAMERA as well as storage, so a camera
     * refusal also blocks the gallery here.
     */
    @JavascriptInterface
    public void photoGallery(){
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // 已授权
            chooseFile();
        } else {
            // 请求权限
            requestPermissionForLocation(5);
        }


    }

    //@description 主动调用相册全选
    @JavascriptInterface
    public void photoGalleryV2(){
        // Behind the same gate, this opens the system document chooser through chooseFile2, with
        // request code 2222, instead of the in-app gallery.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // 已授权
            chooseFile2();
        } else {
            // 请求权限
            requestPermissionForLocation(5);
        }


    }

    /**
     * Opens the library's camera for images only, with the result sent to the activity under
     * request code 1. The context is cast to Activity, so an Application context fails here.
     */
    @JavascriptInterface
    public void takePicture() {
        PictureSelectionCameraModel pictureSelectionCameraModel = PictureSelector.create((Activity) context).openCamera(SelectMimeType.ofImage());
        // Putting the constant first means a null strategy counts as "not false" and keeps the
        // library's default output folder. Only the exact text "false" redirects output to the
        // app's external cache directory.
        if("false".equals(AppConstant.PHOTO_SAVE_STRATEGY)){
            pictureSelectionCameraModel.setOutputCameraDir(context.getExternalCacheDir().getAbsolutePath());
        }
        pictureSelectionCameraModel.forResultActivity(REQUEST_SELECT_IMAGES_CODE);
    }


    @JavascriptInterface
    public void shootVideo() {
        // 处理拍摄视频按钮点击
        PictureSelectionCameraModel pictureSelectionCameraModel = PictureSelector.create((Activity) context).openCamera(SelectMimeType.ofVideo());
        // Same rule as takePicture, read from the video strategy field spelled as it stands. Only
        // the text "false" switches output to the external cache.
        if("false".equals(AppConstant.VIDEO_SAVE_STRATEHY)){
            pictureSelectionCameraModel.setOutputCameraDir(context.getExternalCacheDir().getAbsolutePath());
        }
        // Uses request code 1 like photos and gallery picks, so the activity's result handler
        // receives camera images, camera videos and gallery selections under one code.
        pictureSelectionCameraModel.forResultActivity(REQUEST_SELECT_IMAGES_CODE);
    }



    /**
     * Opens the in-app gallery for every media type, up to 9 items in a 4-column grid with the
     * camera tile hidden, and images loaded through the Glide engine. The selection comes back to
     * the activity under request code 1.
     */
    @JavascriptInterface
    public void chooseFile() {
        // 处理从相册选择按钮点击
        PictureSelector.create((Activity) context)
                .openGallery(SelectMimeType.ofAll())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(9)
                .setImageSpanCount(4)
                .isDisplayCamera(false) // 禁用相机按钮
                .forResult(REQUEST_SELECT_IMAGES_CODE);
    }
    /**
     * Same gallery setup as chooseFile, but it also sets the camera output directory to the
     * external cache directory.
     */
    @JavascriptInterface
    public void chooseFileAndPhotograph() {
        // 处理从相册选择按钮点击
        PictureSelector.create((Activity) context)
                .openGallery(SelectMimeType.ofAll())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(9)
                .setImageSpanCount(4)
                .isDisplayCamera(false) // 禁用相机按钮
                .setOutputCameraDir(context.getExternalCacheDir().getAbsolutePath())
                .forResult(REQUEST_SELECT_IMAGES_CODE);
    }


    /**
     * Type 0 and type 1 forward the picked videos to onResultWithList. Type 2 only logs inside its
     * handler, and any other value does nothing.
     */
    private void openVideoSelectMultiMethod(int type) {
        switch (type) {
            case 0:
                RxGalleryFinalApi.getInstance((Activity) context)
                        .setVDMultipleResultEvent(new RxBusResultDisposable<ImageMultipleResultEvent>() {
                            @Override
                            protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
                                Logger.i("多选视频的回调");
                                onResultWithList(imageMultipleResultEvent.getResult());
                            }
                        })
                        .open();

                break;

            case 1:
                // Type 1 differs from type 0 only by the setType call with fixed arguments made
                // before the same result handler is registered.
                RxGalleryFinalApi.getInstance((Activity) context)
                        .setType(702, 2)
                        .setVDMultipleResultEvent(new RxBusResultDisposable<ImageMultipleResultEvent>() {
                            @Override
                            protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
                                Logger.i("多选视频的回调");
                                onResultWithList(imageMultipleResultEvent.getResult());
                            }
                        })
                        .open();
                break;
            case 2:
                RxGalleryFinalApi.openMultiSelectVD((Activity) context, new RxBusResultDisposable<ImageMultipleResultEvent>() {
                    @Override
                    protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
                        Logger.i("多选视频的回调");
                    }

                });
                break;
        }
    }


    /**
     * Of the three image modes, only type 1 passes its selection on to onResultWithList. The
     * handlers for types 0 and 2 are empty, and other values do nothing.
     */
    private void openImageSelectMultiMethod(int type) {
        switch (type) {
            case 0:
                RxGalleryFinalApi.getInstance((Activity) context)
                        .setImageMultipleResultEvent(new RxBusResultDisposable<ImageMultipleResultEvent>() {
                            @Override
                            protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
                            }
                        })
                        .open();
                break;
            case 1:

                RxGalleryFinalApi.getInstance((Activity) context)
                        .setType(801, 2)
                        .setImageMultipleResultEvent(new RxBusResultDisposable<ImageMultipleResultEvent>() {
                            @Override
                            protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
                                List<MediaBean> list = imageMultipleResultEvent.getResult();
                                onResultWithList(list);
                            }
                        })
                        .open();

                break;
            case 2:
                RxGalleryFinalApi.openMultiSelectImage((Activity) context, new RxBusResultDisposable<ImageMultipleResultEvent>() {
                    @Override
                    protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
                    }

                });
                break;
        }


    }

    void onResultWithList(List<MediaBean> list) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            final MediaBean mediaBean = list.get(i);
            Log.e(TAG, "onEvent: " + mediaBean.getOriginalPath());
            paths.add(mediaBean.getOriginalPath());
        }
        // With at least one path, only the above-L callback is answered and the legacy
        // mUploadMessage callback is left as it is. An empty list answers both with null.
        if (paths.size() > 0) {
            Uri[] results = new Uri[paths.size()];
            for (int i = 0; i < paths.size(); i++) {
                results[i] = Uri.fromFile(new File(paths.get(i)));
            }
            if (x5WebView.getX5WebChromeClient().getmUploadCallbackAboveL() != null) {
                x5WebView.getX5WebChromeClient().getmUploadCallbackAboveL().onReceiveValue(results);
                x5WebView.getX5WebChromeClient().setmUploadCallbackAboveL(null);
            }
        } else { // 未选择照片
            // The legacy single-value callback is released first, then the array-style one, so
            // whichever the page used is no longer left pending.
            if (x5WebView.getX5WebChromeClient().getmUploadMessage() != null) {
                x5WebView.getX5WebChromeClient().getmUploadMessage().onReceiveValue(null);
                x5WebView.getX5WebChromeClient().setmUploadMessage(null);
            }
            if (x5WebView.getX5WebChromeClient().getmUploadCallbackAboveL() != null) {
                x5WebView.getX5WebChromeClient().getmUploadCallbackAboveL().onReceiveValue(null);
                x5WebView.getX5WebChromeClient().setmUploadCallbackAboveL(null);
            }
        }
    }

    /**
     * Lets the user pick any MIME type through the system file chooser. The result reaches the
     * activity under request code 2222, separate from the picker's code 1.
     */
    @JavascriptInterface
    public void chooseFile2() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT); // 打开系统文件管理器
        i.setType("*/*");
        Intent chooserIntent = Intent.createChooser(i, "File Browser"); // 显示文件浏览器
        ((Activity) context).startActivityForResult(chooserIntent, 2222);
    }



    /**
     * Launches whatever app handles the system record-sound action. The result comes back under
     * request code 3333, and the context must be an Activity.
     */
    @JavascriptInterface
    public void openRecord() {
        Intent i = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION); // 打开系统录音机
        ((Activity) context).startActivityForResult(i, 3333);
    }


    //@description 调用app
    public void nativeCallWeb(String command) {
        // Dispatches one command string from the page. Branches are tried in order and the first
        // match wins, with some using equals and others startsWith. Parameterised commands split
        // on '&', '&&', '/' or '#' and index the parts directly, so a command must carry every
        // segment its branch reads. A short command throws ArrayIndexOutOfBoundsException on the
        // thread that posted it.
        Log.d("nativeCallWeb", command);

        // Logout order: the background location activity is started with command stop, then SIP is
        // unregistered, then the watermark is removed, then the TUI session is logged out.
        if (command.equals("onClickLoginout")) {
            //停止定位
            Intent serviceIntent = new Intent(context, LocationBackGroundActivity.class);
            serviceIntent.putExtra("command", "stop");
            serviceIntent.putExtra("finish", "true");
            context.startActivity(serviceIntent);

            //注销SIP
            ((MainActivity) context).linphoneService.unregister();

            ((MainActivity) context).removeWatermark();

            ((MainActivity) context).TUILoginLgout();

        } else if (command.equals("removeWatermark")) {
            ((MainActivity) context).removeWatermark();
        } else if (command.equals("loginWeChat")) {
            ((MainActivity) context).loginWeChat();
        } else if (command.startsWith("bindWechat&")) {
            // Format bindWechat&CODE. The code is the text between the first and second '&', so
            // anything after a second '&' is dropped.
            Log.d(TAG, "nativeCallWeb: bindWechat");
            String[] parts = command.split("&");
            String authCode = parts[1];
            Log.d(TAG, "nativeCallWeb: 事实上事实上飒飒飒试试" + authCode);
            Log.d(TAG, "nativeCallWeb: 事实上事实上飒飒飒试试");
            ((MainActivity) context).bineWeChat(authCode);
        } else if (command.equals("onClickLogin")) {

            // Reads three localStorage keys and joins them with commas. The callback receives the
            // value as a JSON-quoted string, so the quotes are stripped before splitting. For
            // example, "\"42,7,alice\"" becomes 42,7,alice, giving userId 42, deptId 7 and
            // username alice. The callback is asynchronous, so setToken and setPhotoSaveStrategy
            // below run before these values are saved.
            getX5WebView().evaluateJavascript("var a = window.localStorage.getItem('xy_userId');" +
                    "var b = window.localStorage.getItem('xy_deptId');" +
                    "var c = window.localStorage.getItem('xy_userName');a + ',' + b + ',' + c", s -> {
                // 处理返回的结果
                String[] userIdAndDeptId = s.replaceAll("\"", "").split(",");
                String userId = userIdAndDeptId[0];
                String deptId = userIdAndDeptId[1];
                String username = userIdAndDeptId[2];

                // Each field is saved only when non-empty, and the user id is also handed to the
                // crash reporter. registerSip runs inside the callback, after these writes.
                if (userId != null && !userId.equals("")) {
                    //保存
                    ((MainActivity) context).writeStringData("userId", userId);
                    setBuglyUserId(userId);
                }
                if (deptId != null && !deptId.equals("")) {
                    //保存
                    ((MainActivity) context).writeStringData("deptId", deptId);
                }
                if (username != null && !username.equals("")) {
                    //保存
                    ((MainActivity) context).writeStringData("username", username);
                    // The static USER_NAME is updated alongside the stored preference, so code
                    // reading the constant sees the new name without touching preferences.
                    AppConstant.USER_NAME = username;
                }
                ((MainActivity) context).registerSip();
            });

            //获取token
            Utils.setContext(context);

            ((MainActivity) context).setToken();

            ((MainActivity) context).setPhotoSaveStrategy();


        } else if (command.equals("goOnline")) {
            boolean isOffline = command.contains("offline");
            // Going online needs fine location and camera. If either is missing, request group 6
            // is started and the map activity is not opened.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                //开启定位
                gotoMapActivity(isOffline);
            } else {
                requestPermissionForLocation(6);
            }
        } else if (command.equals("onClickMapLocation")) {
            // With location granted, the page's onClickMapLocation is called with an empty string.
            // Otherwise group 1, fine location only, is requested.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // 已授权
                executeJavascript("onClickMapLocation('')");
            } else {
                // 请求权限
                requestPermissionForLocation(1);
            }
        } else if (command.equals("recordAudio")) {
            // The answer goes back to the page only when audio is already granted. Otherwise the
            // system prompt is shown with request code 1003.
            requestPermissionForAudio();
        } else if (command.equals("goGeneral")) {
            ((MainActivity) context).setVideoSaveStrategy();
            ((MainActivity) context).setPhotoSaveStrategy();
        } else if (command.equals("writeStorage")) {
            // Same pattern as recordAudio, for write storage with request code 1004.
            requestPermissionForStorage();
        } else if (command.equals("setWatermark")) {
            ((MainActivity) context).setWatermark();
        } else if (command.equals("netWorkResult")) {
            // The network type is embedded as the 'param' field of an object literal passed to
            // nativeCallJs, tagged with method deviceResult.
            executeJavascript("nativeCallJs({'method':'deviceResult','param':'" + NetWorkUtil.getNetworkType(context) + "'})");
        } else if (command.startsWith("updateAPP/")) {
            // Format updateAPP/<encoded-url>. Splitting on '/' keeps only segment 1, so the URL's
            // own slashes must be percent-encoded. For example, updateAPP/a%2Fb.apk decodes to
            // a/b.apk.
            String apkUrl = URLDecoder.decode(command.split("/")[1]);//解码
            Log.i("updateAPP", "apkUrl:" + apkUrl);
            ((MainActivity) context).updateApp(apkUrl);
        } else if (command.equals("locaResult")) {
            // A fresh LocationUtils is used for each request. Its listener is attached after
            // startLocation and sends longitude, latitude and address as quoted strings. The page
            // is called even when locationResult is null, with whatever numbers the utility
            // supplied.
            LocationUtils locaObj = new LocationUtils(context);
            locaObj.startLocation();
            locaObj.setOnItemClickListener(new LocationUtils.OnItemClickListener() {
                @Override
                public void onItemClick(double longitudeResult, double latitudeResult, AMapLocation locationResult, String count, String address) {
                    if (locationResult == null) {
                        Log.d(TAG, "get location failed");
                    }
                    executeJavascript("nativeLocationInfoCallJs('" + longitudeResult + "','" + latitudeResult + "','" + address + "')");
                }
            });
        } else if (command.equals("localContinueStart")) {//非通知栏形式的定位服务
            // Uses the shared continuous-location instance. Setting the listener replaces any
            // earlier one, and every fix calls the page until localContinueStop.
            LocationContinueUtils locContinueObj = LocationContinueUtils.getInstance(context);
            locContinueObj.startLocation();
            locContinueObj.setOnItemClickListener((longitudeResult, latitudeResult, locationResult, longitude, latitude) -> {
                if (locationResult == null) {
                    Log.d(TAG, "get location failed");
                }
                executeJavascript("nativeLocationInfoContinueCallJs('" + longitudeResult + "','" + latitudeResult + "')");
            });
        } else if (command.equals("registerlocalContinue")) {
            // Asks the continuous source for a single fix. compareAndSet lets only the first
            // callback through, and that callback stops location, so later fixes are ignored even
            // if they arrive before stopLocation takes effect.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationContinueUtils locContinueObj = LocationContinueUtils.getInstance(context);
                locContinueObj.startLocation();
                // 使用标志变量来确保 JavaScript 只被触发一次
                AtomicBoolean isCallbackInvoked = new AtomicBoolean(false);
                locContinueObj.setOnItemClickListener((longitudeResult, latitudeResult, locationResult, longitude, latitude) -> {
                    // 如果回调已经被触发过一次，则不再处理
                    if (!isCallbackInvoked.compareAndSet(false, true)) {
                        return;
                    }
                    if (locationResult == null) {
                        Log.d(TAG, "get location failed");
                    }
                    executeJavascript("nativeregisterlocalContinueCallJs('" + longitudeResult + "','" + latitudeResult + "')");
                    locContinueObj.stopLocation();
                });
            } else {
                // Request group 8 asks for fine location. On the Huawei path it can also answer
                // the page through nativeregisterlocalContinueCallHUAWEIJs.
                requestPermissionForLocation(8);//动态注册连续定位的权限申请
            }
        } else if (command.startsWith("permissionLocation&")) {
            // Format permissionLocation&CODE. The code is echoed back to
            // permissionLocationLocation only when storage, camera and fine location are all
            // granted. Otherwise group 7 asks for those plus the microphone.
            String[] parts = command.split("&");
            String authCode = parts[1];
            Log.d(TAG, "nativeCallWeb: " + authCode);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                executeJavascript("permissionLocationLocation('" + authCode + "')");
            } else {
                //申请权限
                requestPermissionForLocation(7);//直接开启巡更巡店的权限申请
            }
        } else if (command.equals("followSystem")) {
            // 设置为跟随系统
            SharedPreferences.Editor editor = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit();
            // The text followSystem is stored as the font_size preference. apply() queues the
            // write, and the restart broadcast follows immediately.
            editor.putString("font_size", "followSystem");
            editor.apply();

            // 重启 MainActivity
            Intent intent = new Intent("com.misavan.mfanbike.RESTART_MAIN_ACTIVITY");
            context.sendBroadcast(intent);
        } else if (command.equals("followSystemOff")) {
            // 设置为普通字体
            SharedPreferences.Editor editor = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit();
            // The text 100 is stored in place of followSystem, and the same restart broadcast is
            // sent.
            editor.putString("font_size", "100");
            editor.apply();

            // 重启 MainActivity
            Intent intent = new Intent("com.misavan.mfanbike.RESTART_MAIN_ACTIVITY");
            context.sendBroadcast(intent);
        } else if (command.startsWith("setFontSize&&")) {
            // Format setFontSize&&N. The raw text is stored even if it is not a number, while the
            // live zoom falls back to 100 when parsing fails. For example, setFontSize&&120 sets a
            // 120% text zoom at once, with no restart broadcast.
            String[] parts = command.split("&&");
            String param = parts[1];

            // Log the received parameter
            Log.d(TAG, "nativeCallWeb: " + param);

            // Store the font size in SharedPreferences
            SharedPreferences prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("font_size", param);
            editor.apply();

            // Apply the font size to the WebView
            int fontSize = 100; // Default text zoom level

            try {
                fontSize = Integer.parseInt(param);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid font size value: " + param);
            }

            // Guarded because the zoom is applied directly to the stored view rather than through
            // getX5WebView.
            if (x5WebView != null && x5WebView.getSettings() != null) {
                x5WebView.getSettings().setTextZoom(fontSize);
            }

        } else if (command.startsWith("openMicrophone")) {
            // Matched with startsWith, so any suffix after openMicrophone is ignored. With the
            // microphone already granted, the page gets permissionRecordAudio('true'). Otherwise
            // group 4 is requested.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                executeJavascript("permissionRecordAudio('true')");
            } else {
                requestPermissionForLocation(4);
            }
        } else if (command.equals("localContinueStop")) {
            // Stops the same shared instance that localContinueStart and registerlocalContinue
            // started.
            LocationContinueUtils locContinueObj = LocationContinueUtils.getInstance(context);
            locContinueObj.stopLocation();
        } else if (command.startsWith("openUrl#")) {
            // Format openUrl#URL. Only the text between the first and second '#' is loaded, so a
            // URL fragment after its own '#' is dropped.
            String[] parts = command.split("#");
            getX5WebView().loadWebUrl(parts[1]);
        } else if (command.startsWith("downloadVideo&")) {
            // Format downloadVideo&URL. The URL is the text between the first and second '&', so a
            // URL with query parameters joined by '&' is cut at that point.
            String[] parts = command.split("&");
            String downloadUrl = parts[1];

            // 记录要下载的 URL
            Log.d(TAG, "downloadVideo: " + downloadUrl);

            // 显示提示信息
            Toast.makeText(context, "正在下载", Toast.LENGTH_SHORT).show();

            // 调用下载工具类进行下载
            VideoUtils.downloadVideo(context, downloadUrl, new VideoUtils.VideoDownloadListener() {
                @Override
                public void onDownloadCompleted(String filePath) {
                    // The listener hops to the UI thread before showing a Toast, so it works
                    // whichever thread the download utility calls back on.
                    Log.i("VideoDownload", "Video downloaded successfully: " + filePath);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("VideoDownload", "下载成功吗嘞-六子: " + filePath);
                            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onDownloadFailed(String errorMessage) {
                    Log.e("VideoDownload", "下载失败吗嘞-六子: " + errorMessage);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("VideoDownload", "Failed to download video: " + errorMessage);
                            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

        } else if (command.startsWith("downloadFile&")) {
            // Parse the command to extract the parameters
            String[] parts = command.split("&");
            // Format downloadFile&URL[&NAME]. When the third segment is absent, fileName is null
            // and the choice of name is left to FileDownloadUtils.
            String downloadUrl = parts[1];
            String fileName = parts.length > 2 ? parts[2] : null;

            // Log the received parameters
            Log.d(TAG, "downloadFile: " + downloadUrl);

            // Display a toast message
            Toast.makeText(context, "正在下载", Toast.LENGTH_SHORT).show();

            // Start the file download process
            FileDownloadUtils.downloadFile(context, downloadUrl, fileName, new FileDownloadUtils.FileDownloadListener() {
                @Override
                public void onDownloadCompleted(String filePath) {
                    Log.i("FileDownload", "File downloaded successfully: " + filePath);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onDownloadFailed(String errorMessage) {
                    Log.e("FileDownload", "Failed to download file: " + errorMessage);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

        } else if (command.equals("openScan")) {
            // Needs both the camera and storage groups. If either is missing, group 5 is requested
            // and the method returns before the scanner starts. Scan results return under
            // MainActivity.REQUEST_CODE_SCAN.
            if (!AndPermission.hasPermissions(context, Permission.Group.CAMERA, Permission.Group.STORAGE)) {
                requestPermissionForLocation(5);
                return;
            }

            Intent intent = new Intent(context, CaptureExtActivity.class);
            ((Activity) context).startActivityForResult(intent, MainActivity.REQUEST_CODE_SCAN);
        } else if (command.equals("ocrScan")) {
            // Only reports to the page that the camera and storage gate passed. No scanner is
            // opened here.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // 已授权
                executeJavascript("ocrScanStatus('true')");
            } else {
                // 未授权，请求权限
                requestPermissionForLocation(5);
            }
        } else if (command.startsWith("mobileMap")) {
            // Any occurrence of "offline" in the command selects offline mode. For example,
            // mobileMap/offline passes true and plain mobileMap passes false.
            boolean isOffline = command.contains("offline");
            if (isOffline) {
                gotoMapActivity(true);
            } else {
                gotoMapActivity(false);
            }
        } else if (command.equals("getVersion")) {
            // The reported version is a literal in this method, not read from package info, and
            // the getVersionName branch below has its own copy. The two agree only if both
            // literals are edited together.
            String versionName = "4.21.29";
            Log.d(TAG, "nativeCallWeb: " + versionName);

            String javascriptCode = "setAppVersion('" + versionName + "')";
            // 执行 JavaScript 代码
            executeJavascript(javascriptCode);
        } else if (command.equals("getVersionName")) {
            String versionName = "4.21.29";
            // 构建要执行的 JavaScript 代码
            String javascriptCode = "nativeCallJsWithVersionName('" + versionName + "')";
            // 执行 JavaScript 代码
            executeJavascript(javascriptCode);
        } else if (command.equals("getDeviceId")) {
            // The model comes from a static THDeviceManager call and the id from getAndroidID on a
            // new instance. Both are placed into bindDeviceId as quoted strings.
            THDeviceManager mgr = new THDeviceManager(context);
            String MODEL = THDeviceManager.getDeviceName();
            String deviceId = mgr.getAndroidID();

            executeJavascript("bindDeviceId('" + MODEL + "', '" + deviceId + "')");

        } else if (command.equals("Integrated")) {
            // Opens a fixed address with ACTION_VIEW. The NEW_TASK flag lets the start succeed
            // from a non-Activity context, and any failure, such as no app handling the intent, is
            // only logged.
            try {
                // 创建 Intent
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://beian.miit.gov.cn/#/home"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 确保从非 Activity 上下文启动时正常运行

                // 检查上下文的类型
                if (context instanceof Activity) {
                    ((Activity) context).startActivity(intent); // 如果上下文是 Activity
                } else {
                    context.startActivity(intent); // 如果上下文是 Application
                }
            } catch (Exception e) {
                // 如果无法打开浏览器，输出错误信息
                Log.e("BrowserOpenError", "无法打开浏览器: " + e.getMessage());
            }
        } else if (command.equals("getGTCid")) {
            // The retries wait off the UI thread; the answer is posted back to it.
            new Thread(() -> {
                // Polls for the push client id up to 5 times, sleeping 500 ms after each miss. The
                // worst case is five calls and five sleeps, about 2.5 s. An interrupt only cuts
                // the current sleep short and the loop carries on.
                int maxRetries = 5; // 最大重试次数
                int retryCount = 0;
                String cid = null;

                while (retryCount < maxRetries) {
                    cid = PushManager.getInstance().getClientid(context);
                    if (cid != null) {
                        break; // 成功获取 cid，退出循环
                    }
                    retryCount++;
                    try {
                        Thread.sleep(500); // 等待 500 毫秒
                    } catch (InterruptedException e) {
                        // 处理线程中断异常
                    }
                }

                // Copied into a final local so the posted lambda can read it. Posting to the view
                // puts the Toast or the bindUserCid call back on the view's thread.
                final String found = cid;
                x5WebView.post(() -> {
                    if (found == null) {
                        Toast.makeText(context, "cid获取失败", Toast.LENGTH_LONG).show();
                    } else {
                        executeJavascript("bindUserCid('" + found + "')");
                    }
                });
            }).start();

        } else if ("openNfc".equals(command)) {
            // The NFC activity starts only after checkNfcStatus confirms the hardware exists and
            // is switched on. The result returns under MainActivity.REQUEST_CODE_NFC.
            if (checkNfcStatus()) {
                // NFC可用，启动读取页面
                Intent intent = new Intent(context, NfcActivity.class);
                ((Activity) context).startActivityForResult(intent, MainActivity.REQUEST_CODE_NFC);
            }
        } else if (command.startsWith("sipUserCall/")) {
            // Format sipUserCall/targetId/target/media. Exactly segments 1 to 3 are read, so none
            // of them may contain '/'.
            String[] parts = command.split("/");
            String targetId = parts[1];
            String target = parts[2];
            String media = parts[3];

            // 创建Intent以启动呼叫Activity
            Intent callIntent = new Intent(context, CallActivity.class);

            // 将命令和目标信息添加到Intent中
            callIntent.putExtra("command", "outgoing");
            callIntent.putExtra("targetId", targetId);
            callIntent.putExtra("target", target);
            callIntent.putExtra("media", media);

            // 启动呼叫Activity
            context.startActivity(callIntent);

        } else if (command.startsWith("sipToggleVideo/")) {
            // Format sipToggleVideo/state. The state text is passed on unchanged under the toggle
            // extra.
            String[] parts = command.split("/");
            String state = parts[1];

            // 创建Intent以启动呼叫Activity
            Intent callIntent = new Intent(context, CallActivity.class);

            // 将命令和状态添加到Intent中
            callIntent.putExtra("command", "togglevideo");
            callIntent.putExtra("toggle", state);

            // 启动具有特定命令和状态的呼叫Activity
            context.startActivity(callIntent);
        } else if (command.equals("initSdks")) {
            // Order: the application's init, then the GPS check, then SIP initialisation.
            THApplication.getContext().init();
            ((MainActivity) context).isGps();
            ((MainActivity) context).initSip();
        } else if (command.equals("notificationSettings")) {
            // Delegates to the push library's notification-settings page.
            PushManager.getInstance().openNotification(context);
        } else if (command.equals("goToSetting")) {
            // Opens the app's permission settings through JumpPermissionManagement, which requires
            // a MainActivity context.
            JumpPermissionManagement.GoToSetting((MainActivity) context);
        } else if (command.equals("startPatrol")) {
            //开启定位
            Intent serviceIntent = new Intent(context, LocationBackGroundActivity.class);
            // Starts the background location activity with command start. The finish extra is set
            // to true, as in the logout branch.
            serviceIntent.putExtra("command", "start");
            serviceIntent.putExtra("finish", "true");
            context.startActivity(serviceIntent);
        } else if (command.equals("goGeneral")) {
            ((MainActivity) context).setVideoSaveStrategy();
            ((MainActivity) context).setPhotoSaveStrategy();
        } else if (command.startsWith("TUICallKitLogin")) {
            // 截取命令字符串中的参数
            String[] parts = command.split("/");
            // Format TUICallKitLogin/userId/userSig/userName/sdkAppId. The order differs from
            // TUILogin's parameters. For example, TUICallKitLogin/u1/sig/Ann/1400 calls
            // TUILogin("u1", "Ann", "sig", 1400). A non-numeric app id throws
            // NumberFormatException.
            String userId = parts[1];
            String userSig = parts[2];
            String userName = parts[3];
            String sdkAppId = parts[4];
            setBuglyUserId(userId);
            TUILogin(userId, userName, userSig, Integer.parseInt(sdkAppId));

        } else if (command.startsWith("callMultiRoom")) {
            // 多人通话
            // ————————  callMultiRoom/[groupId]/[isVideo]/[uid1]/[uid2]... ————————
            /* 解析参数 */
            String[] seg = command.substring("callMultiRoom/".length()).split("/");
            // The prefix is removed with its slash before splitting. For example,
            // callMultiRoom/g1/1/u1//u2 gives [g1, 1, u1, "", u2]: group g1, video, and users u1
            // and u2 once the empty segment is skipped.
            if (seg.length < 2) {
                Log.e(TAG, "Invalid parameters for callMultiRoom");
                return;          // 参数不足，不处理
            }

            String groupId  = seg[0];                // 群组 ID
            // Only the exact text 1 selects video. Anything else, including "true", starts an
            // audio call.
            boolean isVideo = "1".equals(seg[1]);    // 1=视频，其余=音频

            List<String> users = new ArrayList<>();
            for (int i = 2; i < seg.length; i++) {   // 跳过 0,1
                if (!TextUtils.isEmpty(seg[i])) users.add(seg[i]);
            }

            startMultiPersonCall(users, isVideo, groupId);
        } else if (command.equals("startPatrolFace")) {
            //开启定位
            Intent serviceIntent = new Intent(context, LocationBackGroundActivity.class);
            // Same activity as startPatrol, but with command startFace and no finish extra.
            serviceIntent.putExtra("command", "startFace");
            context.startActivity(serviceIntent);
        } else if (command.startsWith("nativeTrtc")) {
            // Needs at least ten '/'-separated segments, read by position from 1 to 9. No value
            // may contain '/', and all of them are passed to the call activity as strings.
            String[] parts = command.split("/");

            String sdkAppId = parts[1];         // TRTC SDK AppID
            String strRoomId = parts[2];        // 房间号
            String userSig = parts[3];          // 用户签名
            String callType = parts[4];         // 呼叫类型
            String trtcCommand = parts[5];       // 命令
            String ownerId = parts[6];          // owner对象 id
            String ownerName = parts[7];         // owner对象 名字
            String receiverUserId = parts[8];   // 接收者 id
            String receiverName = parts[9];    // 接收者 名字
            // Print sdkAppId
            System.out.println("sdkAppId = " + sdkAppId);
            System.out.println("strRoomId = " + strRoomId);
            // The signature is masked in the printed output, while the real value still goes into
            // the intent.
            System.out.println("userSig = ***");
            System.out.println("callType = " + callType);
            System.out.println("command = " + trtcCommand);
            System.out.println("ownerId = " + ownerId);
            System.out.println("ownerName = " + ownerName);
            System.out.println("receiverUserId = " + receiverUserId);
            System.out.println("receiverName = " + receiverName);


            // 创建Intent以启动Activity
            Intent trtcCallIntent = new Intent(context, TrtcDemoCallActivity.class);
            // 将sdkAppId添加到Intent中
            trtcCallIntent.putExtra("sdkAppId", sdkAppId);
            // 将strRoomId添加到Intent中
            trtcCallIntent.putExtra("strRoomId", strRoomId);
            // 将userSig添加到Intent中
            trtcCallIntent.putExtra("userSig", userSig);
            // 将callType添加到Intent中
            trtcCallIntent.putExtra("callType", callType);
            // 将command添加到Intent中
            trtcCallIntent.putExtra("command", trtcCommand);
            // 将ownerId添加到Intent中
            trtcCallIntent.putExtra("ownerId", ownerId);
            // 将ownerName添加到Intent中
            trtcCallIntent.putExtra("ownerName", ownerName);
            // 将receiverUserId添加到Intent中
            trtcCallIntent.putExtra("receiverUserId", receiverUserId);
            // 将receiverName添加到Intent中
            trtcCallIntent.putExtra("receiverName", receiverName);
            // 启动TrtcCallActivity
            context.startActivity(trtcCallIntent);

        } else if (command.startsWith("trtcCancel")) {
            // 调试日志，输出接收命令的信息
            System.out.println("trtcCancel ===> ");
            // 创建一个广播Intent
            Intent intent = new Intent("com.cyou.cyoubike.trtc");
            // 将trtcCommand的值设为cancelWaiting，表示取消等待
            intent.putExtra("trtcCommand", "cancelWaiting");
            // 发送广播
            context.sendBroadcast(intent);
            // 创建一个ServiceIntent，用于向TrtcService发送命令
            Intent serviceIntent = new Intent(context, TrtcService.class);
            // 将ringCommand的值设为stopBackRing，表示停止回铃
            serviceIntent.putExtra("ringCommand", "stopBackRing");
            // 启动TrtcService
            context.startService(serviceIntent);
        } else if (command.startsWith("trtcVideo2Audio")) {
            // 调试日志，输出接收命令的信息
            System.out.println("trtcVideo2Audio ===> ");
            // 创建一个广播Intent
            Intent intent = new Intent("com.cyou.cyoubike.trtc");
            // 将trtcCommand的值设为video2Audio，表示切换视频为语音
            intent.putExtra("trtcCommand", "video2Audio");
            // 发送广播
            context.sendBroadcast(intent);
        } else if (command.startsWith("trtcAnswerResult")) {
            // 调试日志，输出接收命令的信息
            System.out.println("trtcAnswerResult ===> ");
            // 创建一个广播Intent
            Intent intent = new Intent("com.cyou.cyoubike.trtc");
            // 将trtcCommand的值设为trtcAnswerResult
            intent.putExtra("trtcCommand", "trtcAnswerResult");
            // 发送广播
            context.sendBroadcast(intent);
        } else if (command.equals("getDeviceInfo")) {
            // 获取设备信息
            String deviceInfo = Build.BRAND + "-" + Build.MODEL + "','" + "Android" + Build.VERSION.RELEASE;
            // The embedded "','" makes the page receive two arguments. For example, brand X, model
            // Y and release 13 produce nativeCallJsWithDeviceInfo('X-Y','Android13').
            executeJavascript("nativeCallJsWithDeviceInfo('" + deviceInfo + "')");
        } else if (command.startsWith("shareText&")) {
            // Format shareText&TEXT. The shared text stops at the next '&'.
            String[] parts = command.split("&");
            String symbol = parts[1];

            shareText(symbol);
        } else if (command.startsWith("timerStart")) {
            // Without overlay permission, the settings screen is opened, but the method does not
            // return, so the timer service is still started below.
            if (!Settings.canDrawOverlays(context)) {
                // 权限未授予，跳转到系统设置页面请求权限
                Intent intentTimer = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intentTimer.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intentTimer);
            }
            String[] parts = command.split("&");
            String jobId = parts[1];
            String jobLat = parts[2];
            String jobLon = parts[3];
            String scope = parts[4];
            String timeRemaining = parts[5];
            //处理毫秒
            if (timeRemaining.contains(".")) {
                // Drops any fractional part so Long.valueOf can parse it. For example, 90500.75
                // becomes 90500, while a non-numeric value throws NumberFormatException.
                timeRemaining = timeRemaining.split("\\.")[0];
            }
            Intent intent = new Intent(context, TimerService.class);
            intent.putExtra("timerCommand", "timerStart");
            intent.putExtra("jobId", jobId);
            intent.putExtra("jobLat", jobLat);
            intent.putExtra("jobLon", jobLon);
            intent.putExtra("scope", scope);
            // Sent as a Long extra, unlike the other timer fields, which stay strings.
            intent.putExtra("timeRemaining", Long.valueOf(timeRemaining));
            context.startService(intent);
        } else if (command.startsWith("timerEnd")) {
            // Format timerEnd&jobId. The service is told to end the timer for that job id.
            String[] parts = command.split("&");
            String jobId = parts[1];
            Intent intent = new Intent(context, TimerService.class);
            intent.putExtra("timerCommand", "timerEnd");
            intent.putExtra("jobId", jobId);
            context.startService(intent);
        } else if (command.startsWith("timerPause")) {
            // Format timerPause&jobId, sent to the same service with the timerPause command.
            String[] parts = command.split("&");
            String jobId = parts[1];
            Intent intent = new Intent(context, TimerService.class);
            intent.putExtra("timerCommand", "timerPause");
            intent.putExtra("jobId", jobId);
            context.startService(intent);
        } else if (command.startsWith("timerRemaining")) {
            // 获取jobId并构建timeRemaining的key
            String[] parts = command.split("&");
            // Reads the value stored under the key timeRemaining-<jobId> in the timerService
            // preferences, with -1 when absent. Values from 1 to 999 are reported as 0, while -1,
            // 0 and anything from 1000 up pass through. For example, 750 becomes 0 and 1500 stays
            // 1500.
            String jobId = parts[1];
            String timeRemainingKey = "timeRemaining-" + jobId;

            // 从SharedPreferences读取timeRemaining
            SharedPreferences preferences = context.getSharedPreferences("timerService", Context.MODE_PRIVATE);
            long timeRemaining = preferences.getLong(timeRemainingKey, -1);

            // 如果timeRemaining小于1000则将其设置为0
            if (timeRemaining < 1000 && timeRemaining > 0) {
                timeRemaining = 0;
            }

            // 执行JavaScript回调
            executeJavascript("nativeCallJsWithTimerRemaining('" + timeRemaining + "')");
        } else {
            // Commands that match no branch are only logged.
            Log.d(TAG, "===");
        }
    }

    @JavascriptInterface
    public void getDeviceInfo(){

    }

    /**
     * 设置 Bugly 用户ID
     */
    public void setBuglyUserId(String userId) {
        // Sets the crash reporter's user only for a non-empty id other than the text 0. Exceptions
        // are logged rather than thrown, so the login flows that call this continue.
        try {
            if (userId != null && !userId.isEmpty()) {
                if(!userId.equals("0")){
                    CrashReport.setUserId(userId);
                    Log.d(TAG, "Bugly用户ID已设置: " + userId);
                }else {
                    Log.d(TAG, "用户ID为0，Bugly用户ID未设置");
                }
            } else {
                Log.d(TAG, "未找到用户ID，Bugly用户ID未设置");
            }
        } catch (Exception e) {
            Log.e(TAG, "设置Bugly用户ID失败", e);
        }
    }


    /**
     * Opens the system share sheet with the text as plain content. Requires a MainActivity
     * context.
     */
    private void shareText(String symbol) {
        new Share2.Builder((MainActivity) context)
                .setContentType("text/plain")
                .setTextContent(symbol)
                .setTitle("自主填写链接分享")
                .build()
                .shareBySystem();
    }

    /**
     * 执行 JavaScript
     */
    private void executeJavascript(String code) {
        // Passes a null callback, which the overload below replaces with one that logs the result.
        executeJavascript(code, null);
    }

    /**
     * Prefixes the code with "javascript:" before evaluation. Callers that need the page's return
     * value pass their own callback, and the default one only logs it.
     */
    public void executeJavascript(String code, ValueCallback<String> valueCallback) {
        Log.d(TAG, "onClickDisagreeFace: 同意录入脸" + code);
        if (valueCallback == null) {
            valueCallback = new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.d(TAG, "onReceiveValue value=" + value);
                }
            };
        }
        x5WebView.evaluateJavascript("javascript:" + code, valueCallback);
    }

    //***********************************************TUI**************************************************

    public void TUILogin(String userId, String userName, String userSig, int sdkAppId) {
        // On success this chains into push registration with the same app id. On failure the error
        // is only logged and push registration never starts.
        TUILogin.login(context, sdkAppId, userId, userSig, new TUICallback() {
            @Override
            public void onSuccess() {
                // 登录成功
                TIMPushLogin(sdkAppId);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // 登录失败
                Log.e(TAG, "登录失败 | code:" + errorCode + " | msg:" + errorMessage);
            }
        });
    }

    public void TIMPushLogin(int sdkAppId) {

        String xgAccessId = "YOUR_TIM_PUSH_APP_KEY";
        Log.d("TIMPushLogin", "进来了啊");
        // Registration errors are ignored. On success, notifications are no longer posted while
        // the app is in the foreground.
        TIMPushManager.getInstance().registerPush(context, sdkAppId, xgAccessId, new TIMPushCallback() {
            @Override
            public void onSuccess(Object data) {
                Log.d(TAG, "TIMPushLogin成功了: " + data);
                //获取VersionSdk
                TXLiveBase.getSDKVersionStr();
                TIMPushManager.getInstance().disablePostNotificationInForeground(true);
            }

            @Override
            public void onError(int errCode, String errMsg, Object data) {
            }
        });
    }


    /**
     * callMultiRoom/GROUP_ID/0[/uid1]
     */
    private void startMultiPersonCall(List<String> users,
                                      boolean isVideo,
                                      String groupId) {

        /* 1. 基本校验 */
        if (users == null || users.isEmpty()) {
            // An empty or null participant list ends here without calling the call kit.
            Log.e(TAG, "发起失败：参与者列表不能为空");
            return;
        }

        /* 2. 组装 TUICallKit 参数 */
        TUICallDefine.MediaType mediaType = isVideo ? TUICallDefine.MediaType.Video : TUICallDefine.MediaType.Audio;

        TUICallDefine.CallParams params = new TUICallDefine.CallParams();
        params.chatGroupId = groupId;
        // The timeout is in seconds, so invitees ring for 30 s before the call times out.
        params.timeout     = 30;          // 响铃 30 秒

        /* 3. 单例对象 & 发起调用 */
        TUICallKit callKit = TUICallKit.createInstance(context);
        // createInstance is handed the stored context. Only logging happens in both callback
        // outcomes.
        callKit.calls(users, mediaType, params, new TUICommonDefine.Callback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "多人通话已发起，参与者：" + String.valueOf(users));
            }
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "发起失败 code:" + code + " msg:" + desc);
            }
        });
    }

    //***********************************************巡更**************************************************

    /**
     * 巡更巡店(离线和普通两个合并到一起)
     */
    private void gotoMapActivity(boolean isOffline) {
        //定位页面
        Intent intent = new Intent(context, LocationBackGroundActivity.class);
        // Offline mode adds command offlineRemind. Otherwise the activity starts with no command
        // extra.
        if (isOffline) {
            intent.putExtra("command", "offlineRemind");
        }
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void getNetworkStatus() {
        // Only logs the network type. Nothing is returned to the page, unlike the netWorkResult
        // command.
        Log.d("getNetworkStatus", NetWorkUtil.getNetworkType(context));
    }

    /**
     * Entry point for command strings. post moves nativeCallWeb onto the thread that owns
     * x5WebView, which its dialogs, activity starts and script calls rely on, and returns to the
     * caller straight away.
     */
    @JavascriptInterface
    public void jsCallNative(final String stringParam) {
        Log.d("jsCallNative", stringParam);
        x5WebView.post(new Runnable() {
            @Override
            public void run() {
                nativeCallWeb(stringParam);
            }
        });
    }


    /**
     * 检查NFC是否可用
     */
    private boolean checkNfcStatus() {
        // A null adapter means the device has no NFC, and a present but disabled adapter prompts
        // the user to enable it. Both show a Toast and return false.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (nfcAdapter == null) {
            Toast.makeText(context, "设备不支持NFC", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!nfcAdapter.isEnabled()) {
            Toast.makeText(context, "请在系统设置中先启用NFC功能", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    /**
     * 请求权限
     */
    public void requestPermissionForLocation(Integer number) {
        //1表示定位，2表示相机，3表示读写权限，4表示录音，5表示读写和相机，6表示定位和相机，7表示巡更巡店所需权限，8表示连续定位
        String[] permissions = new String[]{};
        String alertTitle = "";
        String alertMessage = "";
        // Maps the request number to its permissions, a title and a message. A number outside 1 to
        // 8 returns without asking anything.
        switch (number) {
            case 1:
                permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                alertTitle = context.getString(R.string.permissions_location);//"位置";
                alertMessage = context.getString(R.string.camera_contentV3);
                break;
            case 2:
                permissions = new String[]{Manifest.permission.CAMERA};
                alertTitle = context.getString(R.string.permissions_camera);//"相机";
                alertMessage = context.getString(R.string.permissions_camerav2);
                break;
            case 3:
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                alertTitle = context.getString(R.string.permissions_storage);//"相册";
                alertMessage = context.getString(R.string.permissions_storagev2);
                break;
            case 4:
                permissions = new String[]{Manifest.permission.RECORD_AUDIO};
                alertTitle = context.getString(R.string.permissions_microphone);
                alertMessage = context.getString(R.string.permissions_microphonev2);
                break;
            case 5:
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                alertTitle = context.getString(R.string.permissions_storageAndCamera);
                alertMessage = context.getString(R.string.permissions_storageAndCamerav2);
                break;
            case 6:
                permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};
                alertTitle = context.getString(R.string.permissions_gonline);
                alertMessage = context.getString(R.string.permissions_gonlinev2);
                break;
            case 7:// 直接开启巡更巡店的权限申请
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION};
                alertTitle = context.getString(R.string.permissions_gonlinv2e);
                alertMessage = context.getString(R.string.permissions_storageAndCamerav3);
                break;
            case 8://动态申请连续定位的权限
                permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                alertTitle = context.getString(R.string.permissions_location);//"位置";
                alertMessage = context.getString(R.string.camera_contentV3);
                break;
            default:
                return;
        }

        // 检查用户是否已经请求过权限
        String requestCodeKey = "has_requested_permission_" + number;
        // Flags are stored per request number in the permission_requests preferences. The first
        // call for a number asks the system, and later calls show the settings dialog instead.
        // Groups 1 and 8 both ask for fine location but are tracked separately.
        SharedPreferences prefs = context.getSharedPreferences("permission_requests", Context.MODE_PRIVATE);
        boolean hasRequested = prefs.getBoolean(requestCodeKey, false);

        final String[] finalPermissions = permissions; // 将权限数组定义为 final 变量

        if (!hasRequested) {
            // 如果用户还没有请求过权限，则请求权限并保存请求标志
            Log.d(TAG, "requestPermissionForLocationhasRequested: "  + Build.MANUFACTURER);
            //华为先展示权限说明弹窗
            if(Objects.equals(Build.MANUFACTURER, MANUFACTURER_HUAWEI)){
                showPermissionDialog(context, "权限申请", alertMessage, "去设置", "取消",
                        v -> {
                            ActivityCompat.requestPermissions(
                                    (Activity) context,
                                    finalPermissions,  // 指定应用需要的权限
                                    REQUEST_CODE_LOCATION
                            );
                            // 将标志位记录在 SharedPreferences 中
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean(requestCodeKey, true);
                            editor.apply();
                        },
                        v -> {
                            // 点击取消按钮触发的事件
                            if (number == 8) {
                                executeJavascript("nativeregisterlocalContinueCallHUAWEIJs('')");
                            }
                        }
                );
            }else {
                // Elsewhere the system prompt is shown at once and the flag is saved straight
                // away, whatever the user answers.
                ActivityCompat.requestPermissions(
                        (Activity) context,
                        finalPermissions,  // 指定应用需要的权限
                        REQUEST_CODE_LOCATION
                );

                // 将标志位记录在 SharedPreferences 中
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(requestCodeKey, true);
                editor.apply();
            }
        } else {
            // 如果用户已经请求过权限，则显示相应的提示对话框并引导用户到设置界面
            if (number == 8) {//动态注册权限申请的再次拒绝

                // A repeat group-8 request on Huawei notifies the page instead of offering
                // settings. Every other repeat opens the go-to-settings dialog.
                if(Objects.equals(Build.MANUFACTURER, MANUFACTURER_HUAWEI)){
                    executeJavascript("nativeregisterlocalContinueCallHUAWEIJs('')");
                }else {
                    showGoToSettingsDialog(context, alertTitle);
                }
            } else {
                showGoToSettingsDialog(context, alertTitle);
            }
        }
    }

    /**
     * The permission title is passed through as the dialog's message. The positive button opens
     * the app's permission settings, and cancel does nothing.
     */
    private void showGoToSettingsDialog(Context context, String alertForeverMessage) {

        showPermissionDialog(context, "权限申请", alertForeverMessage, "去设置", "取消",
                v -> {
                    JumpPermissionManagement.GoToSetting((MainActivity) context);
                },
                v -> {
                }
        );
    }

    /**
     * 通用的自定义权限弹窗
     *
     * @param context               上下文
     * @param title                 标题
     * @param message               提示信息
     * @param positiveButtonText    右侧按钮文本
     * @param negativeButtonText    左侧按钮文本
     * @param positiveButtonListener 右侧按钮点击事件
     * @param negativeButtonListener 左侧按钮点击事件
     */
    public static void showPermissionDialog(Context context, String title, String message,
                                            String positiveButtonText, String negativeButtonText,
                                            View.OnClickListener positiveButtonListener,
                                            View.OnClickListener negativeButtonListener) {
        // An empty bottom sheet is shown first behind the centred dialog. The dialog's dismiss
        // listener closes it, so both disappear together.
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.show();
        // 加载自定义布局
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_center_permission, null);

        // 设置标题、message 和按钮文本
        TextView tvTitle = dialogView.findViewById(R.id.tv_titlev2);
        TextView tvMessage = dialogView.findViewById(R.id.tv_message);
        TextView btnPositive = dialogView.findViewById(R.id.btn_positive);
        TextView btnNegative = dialogView.findViewById(R.id.btn_negative);
        tvTitle.setText(title);
        tvMessage.setText(message);
        btnPositive.setText(positiveButtonText);
        btnNegative.setText(negativeButtonText);
        // Null-checked here, unlike requestPermissionForLocation's check. On Huawei the dialog
        // uses CustomDialogTheme and skips the rounded background.
        boolean isHuawei = Build.MANUFACTURER != null && Build.MANUFACTURER.equals("HUAWEI");
        // 创建对话框
        AlertDialog alertDialog;
        if (isHuawei) {
            //特殊处理
            alertDialog = new AlertDialog.Builder(context, R.style.CustomDialogTheme)
                    .setView(dialogView)
                    .setCancelable(true)
                    .create();
        } else {
            alertDialog = new AlertDialog.Builder(context)
                    .setView(dialogView)
                    .setCancelable(true)
                    .create();
        }
        // 设置按钮点击事件

        btnPositive.setOnClickListener(v -> {
            // Each button runs its listener, if any, and then dismisses. A listener therefore runs
            // while the dialog is still showing.
            if (positiveButtonListener != null) {
                positiveButtonListener.onClick(v);
            }
            alertDialog.dismiss();
        });

        btnNegative.setOnClickListener(v -> {
            if (negativeButtonListener != null) {
                negativeButtonListener.onClick(v);
            }
            alertDialog.dismiss();
        });

        // 设置对话框的背景资源
        if (alertDialog.getWindow() != null && !isHuawei) {
            // Only non-Huawei dialogs get the rounded drawable, since the Huawei path takes its
            // look from the custom theme.
            alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded);
        }
        // 显示对话框
        alertDialog.show();
        // Applied after show(), so the computed width replaces the size the window was given when
        // shown.
        WindowManager.LayoutParams params = getDialogWindowLayoutParams(context);
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setAttributes(params);
        }

        // Also covers outside taps and the back key, since the dialog is cancelable, so the
        // backing sheet never stays behind.
        alertDialog.setOnDismissListener(dialogInterface -> {
            System.out.println("关闭了");
            dialog.dismiss();
        });

    }

    /**
     * The width is 80% of the screen's pixel width, truncated, with the height wrapping content.
     * For example, a 1080 px screen gives 864 px.
     */
    private static WindowManager.LayoutParams getDialogWindowLayoutParams(Context context) {
        // 获取窗口管理器
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // 获取屏幕分辨率
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // 计算对话框宽高
        int width = (int) (screenWidth * 0.8); // 设置对话框宽度为屏幕宽度的 80%
        int height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置对话框高度为包裹其内容的大小

        // 创建并返回 LayoutParams 对象
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = width;
        params.height = height;
        return params;
    }

    /**
     * When audio is missing, only the system prompt is shown under code 1003, with no settings
     * fallback. When it is granted, the page gets nativeCallJsWithDeviceInfo('audio').
     */
    private void requestPermissionForAudio() {
        // 检查是否已经授予录音权限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // 没有权限，需要请求权限
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    1003);
        } else {
            executeJavascript("nativeCallJsWithDeviceInfo('audio')");
        }
    }

    /**
     * Same pattern for write storage: request code 1004 when missing, or
     * nativeCallJsWithDeviceInfo('storage') when already granted.
     */
    private void requestPermissionForStorage() {
        // 检查是否已经授予存储权限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // 没有权限，需要请求权限
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1004);
        } else {
            executeJavascript("nativeCallJsWithDeviceInfo('storage')");
        }
    }

}
