/*
 * Hosts the app's one X5 web view, which shows the bundled index.html, and links that page to
 * native features. These features are push and notification routing, SIP calls through a bound
 * LinphoneService, WeChat authorization, image saving, file and image pickers, and a repeating
 * background location wake-up. Native-to-page calls go through evaluateJavascript, with values
 * wrapped by escapeJs; page-to-native values are read back from the page's localStorage into
 * AppConstant statics. onCreate builds the view, registers the receivers and then handles the
 * launching intent; onNewIntent repeats that intent handling, and onDestroy unregisters the
 * receivers. File choosers and permission prompts finish later in onActivityResult and
 * onRequestPermissionsResult, which complete callbacks stored before the request.
 */
package com.misavan.mfanbike;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.igexin.sdk.PushManager;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.util.InnerToaster;
import com.lzy.imagepicker.util.Utils;
import com.misavan.mfanbike.customwebview.x5webview.X5WebView;
import com.misavan.mfanbike.customwebview.x5webview.X5WebViewJSInterface;
import com.misavan.mfanbike.location.LocationBackGroundActivity;
import com.misavan.mfanbike.push.BadgeNumberManager;
import com.misavan.mfanbike.service.DaemonHolder;
import com.misavan.mfanbike.service.HeartBeatService;
import com.misavan.mfanbike.service.LinphoneService;
import com.misavan.mfanbike.service.RingService;
import com.misavan.mfanbike.service.TIntentService;
import com.misavan.mfanbike.service.TrtcService;
import com.misavan.mfanbike.utils.AppConstant;
import com.misavan.mfanbike.utils.GPSUtils;
import com.misavan.mfanbike.utils.GaodeKeyManager;
import com.misavan.mfanbike.utils.GlideImageLoader;
import com.misavan.mfanbike.utils.OkHttpUtils;
import com.misavan.mfanbike.utils.StatusBarUtil;
import com.misavan.mfanbike.utils.UpdateManager;
import com.misavan.mfanbike.utils.WatermarkUtil;
import com.misavan.mfanbike.utils.WeChatUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tim.push.TIMPushCallback;
import com.tencent.qcloud.tim.push.TIMPushManager;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Single activity whose whole UI is the web view added by initViews; most public methods here are
 * called on it by the page bridge and receive their data through the web view or
 * SharedPreferences.
 */
public class MainActivity extends AppCompatActivity {
    private FrameLayout cent_layout;
    public LinphoneService linphoneService;
    /**
     * Result of the last permission request for permissionReq, written by
     * onRequestPermissionsResult just before PermissionCall runs.
     */
    private boolean HasPermission;
    /**
     * Holds the one pending permission continuation; a second request made before the first answer
     * replaces it, so only the latest caller is answered.
     */
    private Runnable PermissionCall;
    /**
     * Request code that lets onRequestPermissionsResult tell permissionReq's prompts apart from
     * any other permission request.
     */
    private static final int ReqCode = 123;
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;
    //回显保存照片
    ImageView imageView;
    /**
     * 上传文件
     */
    public static final int REQUEST_CODE_IMG_PICKER = 333;
    /**
     * 二维码扫描
     */
    public static final int REQUEST_CODE_SCAN = 111;
    /**
     * Request codes for onActivityResult; the scan and NFC codes each have their own branch there.
     */
    public static final int REQUEST_CODE_NFC = 112;
    public static final int REQUEST_CODE_FACE = 999;
    public static final int REQUEST_CODE_CHECK_FACE = 9991;
    public static final int REQUEST_TIPUSH = 202;
    /**
     * 选择本地图片弹框
     */
    private BottomSheetDialog bottomSheetDialog;
    // ImagePicker
    private ImagePicker imagePicker;
    private ArrayList<Uri> mImageDatas;
    private ArrayList<String> mImagePaths;

    private static final String TAG = "测试图片上传";
    /**
     * Static, so it outlives one activity instance; onKeyDown compares it with the current URL to
     * tell whether the page changed since the previous key press.
     */
    private static String currentUrl;
    private static String provider;


    private CyouBroadcastReceiver broadcastReceiver;
    /**
     * Routes a multi-call notification click into the page that is already loaded: router "index"
     * goes to nativeCallJsWithRouter and any other value to nativeCallJsWithRouterIm, both
     * escaped; empty or missing values are ignored.
     */
    private BroadcastReceiver multiCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.misavan.mfanbike.ACTION_MULTICALL_NOTIFICATION_CLICK".equals(action)) {
                String router = intent.getStringExtra("IM");
                if (router != null && !router.isEmpty()) {
                    if ("index".equals(router)){
                        X5WebViewJSInterface.getX5WebView().evaluateJavascript("nativeCallJsWithRouter('" + escapeJs(router) + "')", null);

                    }else {
                        Log.d(TAG, "onCreate: 我点击了肯定进来了这里"+router);
                        X5WebViewJSInterface.getX5WebView().evaluateJavascript("nativeCallJsWithRouterIm('" + escapeJs(router) + "')", null);


                    }

                }
            }
        }
    };
    /**
     * True when the URL differs from the one seen at the previous key press; onKeyDown uses it to
     * choose between going back, warning before exit, and moving the task to the background.
     */
    private boolean webCanBack;
    private X5WebView mX5WebView;
    private RecordAppJsBridge jsBridge;


    /**
     * Self-rearming location tick: each delivery may start HeartBeatService and then schedules the
     * next RECEIVER_ACTION broadcast, so one broadcast keeps a chain going for as long as this
     * receiver stays registered.
     */
    private BroadcastReceiver locationChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Re-reads the U_TRACK flag on every tick, so switching tracking on or off takes
            // effect at the next tick without re-registering anything.
            AppConstant.IS_START = getBooleanData("U_TRACK");
            if (action.equals(RECEIVER_ACTION) && AppConstant.IS_START) {
                context.startService(new Intent(context, HeartBeatService.class));
            }
            // The alarm always re-arms, even when tracking is off, so the chain keeps running and
            // can resume as soon as U_TRACK becomes true.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(RECEIVER_ACTION), 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // setExact is a one-shot alarm, which is why the receiver has to schedule the next one
            // itself; ELAPSED_REALTIME_WAKEUP counts from boot including sleep and wakes the
            // device.
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AppConstant.LOCATION_INTERVAL, pendingIntent);
        }
    };
    private PowerManager powerManager;
    public static final String RECEIVER_ACTION = "location_in_background";

    /**
     * Convenience form that runs the script with the default logging callback.
     */
    private void executeJavascript(String js) {
        executeJavascript(js, null);
    }

    /**
     * Prefixes the script with "javascript:" and evaluates it in mX5WebView; without a callback
     * the returned value is still logged through jsLog, so every call leaves a log line.
     */
    private void executeJavascript(String js, ValueCallback<String> callback) {
        if (callback == null) {
            callback = new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    jsLog.i("executeJavascript", "output: " + value);
                }
            };
        }
        mX5WebView.evaluateJavascript("javascript:" + js, callback);
    }

    // 转义后再放入单引号包围的JS字符串
    static String escapeJs(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Restarts the activity: NEW_TASK with CLEAR_TASK removes the current task's activities, the
     * new instance runs onCreate again, and this instance finishes.
     */
    private BroadcastReceiver restartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.misavan.mfanbike.RESTART_MAIN_ACTIVITY".equals(intent.getAction())) {
                Intent restartIntent = new Intent(MainActivity.this, MainActivity.class);
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(restartIntent);
                finish();
            }
        }
    };


    // 实现ServiceConnection对象
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Called after initSip binds the service; the service gets this activity as its
            // context, and then SIP registration is attempted with the stored user.
            linphoneService = ((LinphoneService.LocalBinder) service).getService();
            // 设置activityContext对象
            linphoneService.setActivityContext(MainActivity.this);
            registerSip();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the reference makes registerSip and popPendingCallIntent skip their work
            // until the service connects again.
            linphoneService = null;
        }
    };

    /**
     * Permission gate handed to RecordAppJsBridge: onGranted runs at once when every permission is
     * already held; otherwise all of them are requested under ReqCode and the answer is delivered
     * later through PermissionCall. Before Android M permissions come with the install, so
     * onGranted runs directly.
     */
    private RecordAppJsBridge.UsesPermission permissionReq=new RecordAppJsBridge.UsesPermission() {
        @Override
        public void Request(String[] permissions, final Runnable onGranted, final Runnable onDenied) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                boolean ok=true;
                for(String p:permissions){
                    if(checkSelfPermission(p)!=PackageManager.PERMISSION_GRANTED)
                        ok=false;
                }
                if(ok) { onGranted.run(); return; }
                // The runnable reads HasPermission only when it runs, which happens after
                // onRequestPermissionsResult has computed it from the grant results.
                PermissionCall=new Runnable() { @Override public void run() { if(HasPermission)onGranted.run(); else onDenied.run(); } };
                requestPermissions(permissions, ReqCode);
            } else{ onGranted.run();}
        }
    };


    /**
     * Logger shared by the bridge and this activity: every message goes to logcat and is also
     * appended with a timestamp to msgs.
     */
    private RecordAppJsBridge.ILog jsLog = new RecordAppJsBridge.ILog() {
        StringBuffer msgs = new StringBuffer();
        // Timer id of the pending 500 ms timeout; 0 means none, so a burst of messages starts only
        // one timer until it fires and resets the id.
        int waitInt = 0;

        @Override
        public void i(String className, String text) {
            Log.i(className, text);
            print("[i][" + className + "]" + text);
        }

        @Override
        public void e(String className, String text) {
            Log.e(className, text);
            print("[e][" + className + "]" + text);
        }

        private void print(String text) {
            // Each entry is separated by a blank line, e.g. a call to i("MainActivity", "x")
            // appends "\n\n[HH:mm:ss][i][MainActivity]x" with the current time.
            msgs.append("\n\n[").append(time()).append("]").append(text);
            if (waitInt == 0) {
                waitInt = RecordAppJsBridge.ThreadX.SetTimeout(500, new Runnable() {
                    @Override
                    public void run() {
                        waitInt = 0;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                });
            }
        }

        private String time() {
            return new SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                    .format(new Date());
        }
    };

    /**
     * Last selection returned by the image picker under request code 11111, kept after its URIs
     * are passed to the page.
     */
    ArrayList<ImageItem> images = null;


    /**
     * Downloads the image and writes it to the album; it does network work, so the long-press
     * handler calls it on a worker thread, and every toast is posted back to the UI thread. The
     * name is SXS_ followed by yyyyMMddHHmmss and .jpg, so two saves in the same second share one
     * file name.
     */
    public void saveImage(String url) {
        try {
            Bitmap bitmap = webData2bitmap(url);
            if (bitmap != null) {
                save2Album(bitmap, new SimpleDateFormat("'SXS_'yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".jpg");
            } else {
                runOnUiThread(() -> Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show());
            }
        } catch (Exception e) {
            runOnUiThread(() -> Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show());
            e.printStackTrace();
        }

    }

    /**
     * Writes the bitmap into the MediaStore image collection titled "Title" and turns the content
     * string it returns into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }


    /**
     * urlToBytes yields an empty array when the download fails, and decodeByteArray returns null
     * for empty or non-image data, so a failed download and a non-image response both reach
     * saveImage's null branch.
     */
    public Bitmap webData2bitmap(String imagUrl) {
        byte[] data = urlToBytes(imagUrl);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bitmap;
    }

    /**
     * 将图片保存到相册
     *
     * @param bitmap
     */
    private void save2Album(Bitmap bitmap, String picName) {

        // Saves directly in the root of the public DCIM folder under the name given by the caller.
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), picName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();
            runOnUiThread(() -> {
                // The media-scanner broadcast makes gallery apps list the new file without waiting
                // for a full rescan.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
                Toast.makeText(MainActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
            });
        } catch (Exception e) {
            runOnUiThread(() -> Toast.makeText(MainActivity.this, "保存失败", Toast.LENGTH_SHORT).show());
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the whole response body into memory in 1 KB chunks, with a 5 second connect timeout
     * and no read timeout. Any IOException, including a malformed URL, is only printed, and the
     * bytes read up to that point are returned, which may be an empty array.
     */
    public byte[] urlToBytes(String strUrl) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            //使用HttpURLConnection打开连接
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(5000);
            // Sends a fixed desktop-browser User-Agent header with the request.
            urlConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            //得到输入流
            InputStream inputStream = urlConnection.getInputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnecting also closes the input stream, after a failed read as well.
            if (urlConnection != null) urlConnection.disconnect();
        }
        return bos.toByteArray();
    }

    /**
     * Keeps the watermark from being shown twice: setWatermark sets it after showing, and
     * removeWatermark clears it.
     */
    private boolean isWatermark;

    public void removeWatermark() {
        WatermarkUtil.getInstance().hide(this);
        isWatermark = false;
    }

    /**
     * 腾讯云IM退出登录
     */
    public void TUILoginLgout() {
        // Logs out of the Tencent IM session and unregisters its push; both calls are
        // asynchronous, and an error only reaches onError, which does nothing with it.
        TUILogin.logout(new TUICallback() {

            public void onSuccess() {
                Log.d(TAG, "TUILoginLgout: 退出登录成功");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
        TIMPushManager.getInstance().unRegisterPush(new TIMPushCallback() {
        });
    }

    private static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 替换为你的实际 AppID
    /**
     * Created once by regToWx, and only when WeChat is installed at that moment; both WeChat flows
     * check for the app before they use it.
     */
    private IWXAPI api;

    /**
     * 显示未安装微信的提示并跳转到下载链接
     */
    private void showWeChatInstallPrompt() {
        Toast.makeText(this, "您尚未安装微信客户端，请先安装微信客户端", Toast.LENGTH_LONG).show();
        String downloadUrl = "https://weixin.qq.com/"; // 微信官网下载链接
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
        startActivity(intent);
        // Asks the page to close its pending toast through its closeTost function, since the
        // WeChat flow it was waiting on will not start.
        X5WebViewJSInterface.getX5WebView().evaluateJavascript("closeTost('clolse')", null);
    }

    /**
     * 微信登录
     */
    public void loginWeChat() {
        // Login and binding send the same scope and differ only in state: login uses "login" plus
        // a random UUID, and binding uses the caller's token.
        if (WeChatUtils.isWeChatInstalled(this)) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "login" + UUID.randomUUID().toString();
            Log.d(TAG, "loginWeChat: " + req.state);
            api.sendReq(req);
        } else {
            showWeChatInstallPrompt();
        }
    }

    //绑定微信
    public void bineWeChat(String token) {
        if (WeChatUtils.isWeChatInstalled(this)) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = token;
            api.sendReq(req);
        } else {
            Log.d(TAG, "loginWeChat:灭有微信2" );
            showWeChatInstallPrompt();
        }
    }

    /**
     * 设置拍照水印
     */
    public void setWatermark() {
        // evaluateJavascript returns the result as JSON text: a stored string arrives wrapped in
        // double quotes, and a missing key arrives as the text null. A stored value of "undefined"
        // and a missing key are both skipped. Example: a stored ACME arrives as "ACME" and is
        // shown as ACME.
        mX5WebView.evaluateJavascript("window.localStorage.getItem('watermark')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.e("watermark", s);
                if (s != null && !"\"undefined\"".equals(s) && !"null".equals(s) && !isWatermark) {
                    Log.e("我去？", s);
                    // Removes every double quote, including any inside the stored text, not only
                    // the JSON wrapping.
                    s = s.replace("\"", "");
                    WatermarkUtil.getInstance().show(MainActivity.this, s);
                    isWatermark = true;
                }
            }
        });
    }

    /**
     * Copies the page's login token into AppConstant.ADMIN_TOKEN and only then starts TrtcService
     * and RingService, so both services start after the token is set. If no token is stored, the
     * result is the text null, so ADMIN_TOKEN becomes "null".
     */
    public void setToken() {
        //设置token
        mX5WebView.evaluateJavascript("window.localStorage.getItem('Admin-Token')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String token) {
                // token 就是获取到的值
                Log.e("localStorage", "onReceiveValue: token received");
                token = token.replace("\"", "");
                AppConstant.ADMIN_TOKEN = token;
                Intent intent = new Intent(MainActivity.this, TrtcService.class);
                startService(intent);
                Intent ringService = new Intent(MainActivity.this, RingService.class);
                startService(ringService);

            }
        });

    }


    /**
     * 设置照片保存权限
     */
    public void setPhotoSaveStrategy() {
        // 设置回调方法，获取localStorage中的值
        mX5WebView.evaluateJavascript("window.localStorage.getItem('photoSaveStrategy')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String PHOTO_SAVE_STRATEGY) {
                Log.e("localStorage", "PHOTO_SAVE_STRATEGY: " + PHOTO_SAVE_STRATEGY);
                PHOTO_SAVE_STRATEGY = PHOTO_SAVE_STRATEGY.replace("\"", "");

                // A missing key arrives as null, and an unset one as "undefined"; both keep the
                // current strategy. Any other value replaces it, with quotes removed.
                if (PHOTO_SAVE_STRATEGY.equals("null")) {
                    Log.d(TAG, "当前用户的图片保存权限: " + AppConstant.PHOTO_SAVE_STRATEGY);
                } else if (PHOTO_SAVE_STRATEGY.equals("undefined")) {

                    Log.d(TAG, "当前用户的图片保存权限: " + AppConstant.PHOTO_SAVE_STRATEGY);

                } else {
                    AppConstant.PHOTO_SAVE_STRATEGY = PHOTO_SAVE_STRATEGY;
                    Log.d(TAG, "当前用户的图片保存权限更新了: " + AppConstant.PHOTO_SAVE_STRATEGY);
                }
            }
        });

    }

    /**
     * 设置项目经理视频下载权限
     */
    public void setVideoSaveStrategy() {
        // 设置回调方法，获取localStorage中的值
        mX5WebView.evaluateJavascript("window.localStorage.getItem('videoSaveStrategy')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String VIDEO_SAVE_STRATEHY) {
                Log.e("localStorage", "VIDEO_SAVE_STRATEHY: " + VIDEO_SAVE_STRATEHY);
                // Same handling as the photo strategy: a missing key ("null") and a stored
                // "undefined" keep the current AppConstant value, and anything else replaces it
                // once quotes are removed.
                VIDEO_SAVE_STRATEHY = VIDEO_SAVE_STRATEHY.replace("\"", "");

                if (VIDEO_SAVE_STRATEHY.equals("null")) {
                    Log.d(TAG, "当前用户的视频保存权限: " + AppConstant.VIDEO_SAVE_STRATEHY);
                } else if (VIDEO_SAVE_STRATEHY.equals("undefined")) {

                    Log.d(TAG, "当前用户的视频保存权限: " + AppConstant.VIDEO_SAVE_STRATEHY);

                } else {
                    AppConstant.VIDEO_SAVE_STRATEHY = VIDEO_SAVE_STRATEHY;
                    Log.d(TAG, "当前用户的视频保存权限更新了: " + AppConstant.VIDEO_SAVE_STRATEHY);
                }
            }
        });
    }

    /**
     * Hands the download URL to UpdateManager, which carries out the update check.
     */
    public void updateApp(String downloadUrl) {
        jsLog.e("updateApp", "更新app中");
        UpdateManager updateManager = new UpdateManager(MainActivity.this, downloadUrl);
        updateManager.checkUpdateInfo();
    }

    /**
     * Runs when the activity returns from being stopped: clears every notification, resets the
     * TIntentService counter to 0, releases any file chooser left open, and tells the page through
     * onWebviewShow().
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        TIntentService.cnt = 0;
        // Passing null to the pending legacy file-chooser callback tells the page the choice was
        // cancelled; the callback is then cleared so the next chooser starts with a new one.
        if (mX5WebView.getX5WebChromeClient().getmUploadMessage() != null) {
            mX5WebView.getX5WebChromeClient().getmUploadMessage().onReceiveValue(null);
            mX5WebView.getX5WebChromeClient().setmUploadMessage(null);
        }
        executeJavascript("onWebviewShow()");
        jsLog.i("MainActivity", "调用onRestart()方法");
        jsLog.i("MainActivity", "调用onRestart()方法");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Starts the push SDK with the application context rather than the activity.
     */
    private void initGTSdk() {
        PushManager.getInstance().initialize(this.getApplicationContext());

    }

    /**
     * Reads font_size from app_settings, default "100", and uses it as the web view text zoom in
     * percent, e.g. "120" gives 120%. "followSystem" leaves the zoom as it is, and a value that is
     * not a number falls back to 100 and is logged.
     */
    private void applySavedFontSize() {
        SharedPreferences preferences = getSharedPreferences("app_settings", MODE_PRIVATE);
        String savedFontSize = preferences.getString("font_size", "100");

        // 如果是“跟随系统”，不需要应用
        if ("followSystem".equals(savedFontSize)) {
            return;
        }

        int fontSize;
        try {
            fontSize = Integer.parseInt(savedFontSize);
        } catch (NumberFormatException e) {
            fontSize = 100; // 默认值
            jsLog.e("测试图片上传", "Invalid saved font size value: " + savedFontSize);
        }

        // The zoom is applied only when the view and its settings exist, so a call before
        // initViews does nothing.
        if (mX5WebView != null && mX5WebView.getSettings() != null) {
            mX5WebView.getSettings().setTextZoom(fontSize);
        }

    }

    /**
     * The order matters: initViews must create mX5WebView before initDatas loads the page, before
     * RecordAppJsBridge receives it and before the long-press listener is attached. The launching
     * intent is handled last, once the page has started loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册广播接收器
        IntentFilter restartIntentFilter = new IntentFilter("com.misavan.mfanbike.RESTART_MAIN_ACTIVITY");
        ContextCompat.registerReceiver(this, restartReceiver, restartIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        StatusBarUtil.setStatusBar(this, false);

        setContentView(R.layout.activity_main);
        //首先初始化当前页面
        initViews();
        regToWx();
        initDatas();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 睡眠1秒
                try {
                    // Waits one second off the main thread so the page has started and can fill
                    // localStorage before the watermark key is read; if the value is not there
                    // yet, nothing is shown.
                    Thread.sleep(1000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setWatermark();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // A fresh launch clears the app icon badge and resets the TIntentService counter to 0.
        BadgeNumberManager.from(this).setBadgeNumber(0);
        TIntentService.cnt = 0;
        // The bridge gets the web view together with permissionReq and jsLog, so its permission
        // prompts and log lines go through this activity.
        jsBridge = new RecordAppJsBridge(MainActivity.this, mX5WebView, this.permissionReq, jsLog);

        //初始化字号
        applySavedFontSize();

        // 初始化守护进程
        DaemonHolder.init(getApplicationContext(),HeartBeatService.class);
        // 高德 key：网络请求会阻塞，不放在主线程
        new Thread(this::initAmapKey).start();

        // 在onCreate中注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        // Registers for RECEIVER_ACTION, the broadcast that the location alarm chain sends on each
        // tick.
        intentFilter.addAction(RECEIVER_ACTION);
        ContextCompat.registerReceiver(this, locationChangeBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // 注册广播接收器
        IntentFilter filter = new IntentFilter("com.misavan.mfanbike.ACTION_MULTICALL_NOTIFICATION_CLICK");
        ContextCompat.registerReceiver(this, multiCallReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //长按保存图片
        mX5WebView.setOnLongClickListener(v -> {
            // Long press on an image offers to save it: file: targets are left alone, and image or
            // image-link hits open a one-item dialog.
            WebView.HitTestResult result = mX5WebView.getHitTestResult();
            String extra = result.getExtra();
            if (extra != null && extra.startsWith("file:")) {
                // 暂不处理file:协议的相关内容
                return false;
            }
            // 根据type的不同，做出相应的处理
            if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                new AlertDialog.Builder(this).setItems(new String[]{"保存图片到本地"}, (dialog, which) -> {
                    // which 是一个int，从0开始，代表item的索引
                    String url = result.getExtra();
                    if (which == 0) {
                        // saveImage shows the result once the download and save are done.
                        new Thread(() -> saveImage(url)).start();

                    }
                }).show();
                // Returning true consumes the long press once the dialog is shown.
                return true;
            }
            // Returning false lets the web view's default long-press handling run for anything
            // that is not an image.
            return false;
        });
        // An intent carrying ringName came from a strong-reminder push: its user, payload, title
        // and button text are copied to StrongReminderActivity, and handleOfflinePayload then
        // skips that intent's payload.
        if (getIntent().getStringExtra("ringName") != null) {
            Intent intent =new Intent(MainActivity.this, StrongReminderActivity.class);
            intent.putExtra("userName",getIntent().getStringExtra("userName"));
            intent.putExtra("payload",getIntent().getStringExtra("payload"));
            intent.putExtra("title",getIntent().getStringExtra("title"));
            intent.putExtra("buttonName",getIntent().getStringExtra("buttonName"));
            startActivity(intent);

        }
        // 处理推送消息
        handleNotificationIntent(getIntent());
        handleNotificationForward(getIntent());
        // 处理离线推送payload
        handleOfflinePayload(getIntent());
    }

    // 处理强提醒推送转发
    private void handleNotificationForward(Intent intent) {
        // Only intents flagged forward_to_location open LocationBackGroundActivity, carrying their
        // location_command extra as "command".
        if (intent != null && intent.getBooleanExtra("forward_to_location", false)) {
            // 延迟跳转，确保Activity已完全初始化
            new android.os.Handler().postDelayed(() -> {
                // The 500 ms delay can outlast the activity, so the launch is skipped if the
                // activity is finishing or destroyed by then.
                if (!isFinishing() && !isDestroyed()) {
                    Intent locationIntent = new Intent(this, LocationBackGroundActivity.class);
                    locationIntent.putExtra("command", intent.getStringExtra("location_command"));
                    locationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(locationIntent);
                }
            }, 500);
        }
    }
    // 处理离线推送payload（只在非强提醒时）
    private void handleOfflinePayload(Intent intent) {
        // Routes an offline-push payload into the page after 800 ms, giving the page time to load.
        // A payload such as router:orders loses its 7-character "router:" prefix and routes to
        // orders; any other payload is passed whole. Empty payloads and strong-reminder intents
        // are ignored.
        final String payload = intent.getStringExtra("payload");
        if (payload != null && !payload.isEmpty()) {
            if (intent.getStringExtra("ringName") != null) return;
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(() -> {
                try {
                    // The check skips routing when no web view is registered with the interface,
                    // and the try block keeps a failing call from crashing the app.
                    if (X5WebViewJSInterface.getX5WebView() != null) {
                        if (payload.startsWith("router:")) {
                            String targetPage = payload.substring(7);
                            X5WebViewJSInterface.getX5WebView().evaluateJavascript("nativeCallJsWithRouter('" + escapeJs(targetPage) + "')", null);
                        } else {
                            X5WebViewJSInterface.getX5WebView().evaluateJavascript("nativeCallJsWithRouter('" + escapeJs(payload) + "')", null);
                        }
                    }
                } catch (Exception e) {
                    Log.e("MainActivity", "handleOfflinePayload error", e);
                }
            }, 800);
        }
    }
    /**
     * Runs on the thread started in onCreate because refreshKeyBlocking blocks on a network
     * request.
     */
    private void initAmapKey() {
        GaodeKeyManager.refreshKeyBlocking(getApplicationContext());
    }

    /**
     * 注册SIP：登录的用户（onClickLogin 保存）和 LinphoneService（initSip 绑定）都有时注册一次
     */
    public void registerSip() {
        // getStringData returns "" when no user is stored, so nothing is registered before a user
        // exists. A user who is already registered is not registered again when the service
        // reconnects.
        String userId = getStringData("userId");
        if (linphoneService != null && !userId.isEmpty() && !userId.equals(linphoneService.getRegisteredUserId())) {
            linphoneService.register(userId, getStringData("username"));
        }
    }

    /**
     * An IM extra reloads the app at #/server and then routes to its target after 800 ms: "index"
     * uses nativeCallJsWithRouter, and any other value uses nativeCallJsWithRouterIm.
     */
    private void handleNotificationIntent(Intent intent) {
        // 检查是否携带router参数
        String router = intent.getStringExtra("IM");
        if (router != null && !router.isEmpty()) {
            X5WebViewJSInterface.getX5WebView().loadWebUrl( "file:///android_asset/index.html#/server");
            // The load is asynchronous; the router call waits 800 ms, as handleOfflinePayload does,
            // so that the loading page does not drop or replace it.
            new android.os.Handler().postDelayed(() -> {
                if ("index".equals(router)){
                    X5WebViewJSInterface.getX5WebView().evaluateJavascript("nativeCallJsWithRouter('" + escapeJs(router) + "')", null);

                }else {
                    Log.d(TAG, "onCreate: 我点击了肯定进来了这里"+router);
                    X5WebViewJSInterface.getX5WebView().evaluateJavascript("nativeCallJsWithRouterIm('" + escapeJs(router) + "')", null);

                }
            }, 800);

        }
    }



    /**
     * Leaves api null when WeChat is missing. Otherwise it creates and registers the API once,
     * plus a receiver that registers again whenever WeChat sends its refresh broadcast.
     */
    private void regToWx() {
        if (!WeChatUtils.isWeChatInstalled(this)) {
            return;
        }
        // 仅在需要时注册微信API
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, APP_ID, true);
            api.registerApp(APP_ID);
            // 注册一个广播接收器来处理 registerApp 失败的情况
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // 重新尝试注册
                    api.registerApp(APP_ID);
                }
            };
            registerReceiver(receiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
            jsLog.i("MainActivity", "微信API注册成功");
        }
    }


    /**
     * setIntent makes later getIntent calls return this newest intent; the same three handlers as
     * onCreate then process it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // 复用onCreate的逻辑，处理推送消息
        handleNotificationIntent(intent);
        handleNotificationForward(intent);
        // 处理离线推送payload
        handleOfflinePayload(intent);
    }

    /**
     * Starts the log upload; any exception it throws is only printed.
     */
    public void updateLog() {
        try {
            OkHttpUtils.getInstance().uploadLog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Registers the SIP command receiver and binds LinphoneService in one step; onDestroy treats a
     * non-null broadcastReceiver as the sign that both happened and undoes both.
     */
    public void initSip() {
        broadcastReceiver = new CyouBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.misavan.mfanbike.sip");
        registerReceiver(broadcastReceiver, intentFilter);

        // 绑定 LinphoneService
        Intent intent = new Intent(this, LinphoneService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Reacts only to the pop_pending_call_intent command on the app's SIP broadcast.
     */
    private class CyouBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("pop_pending_call_intent".equals(intent.getStringExtra("command"))) {
                popPendingCallIntent();
            }
        }
    }


    /**
     * Shows the prompt only when the location provider is off.
     */
    public void isGps() {
        boolean open = GPSUtils.getInstance(getApplicationContext()).isLocationProviderEnabled();
        if (!open) {
            openGPS();
        }
    }

    /**
     * 提示打开GPS
     */
    public void openGPS() {

        AlertDialog gpsDialog = new AlertDialog.Builder(this)
                .setTitle("定位未开启")  //提示框标题
                .setMessage("开启定位")//提示内容
                .setPositiveButton("确定",//提示框的两个按钮
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //启动活动并获取结果的回调方法
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Opens the system location settings page for the user to switch
                                // location on.
                                startActivityForResult(intent, 887);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", null).create();
        gpsDialog.show();
    }

    /**
     * The web view is destroyed before the receivers are unregistered, and super.onDestroy is in
     * finally so it runs even if one of these steps throws.
     */
    @Override
    protected void onDestroy() {
        try {
            if (mX5WebView != null) {
                mX5WebView.removeAllViews();
                mX5WebView.destroy();
            }
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
                // initSip bound LinphoneService along with registering this receiver.
                unbindService(serviceConnection);
            }
            if (locationChangeBroadcastReceiver != null) {
                unregisterReceiver(locationChangeBroadcastReceiver);
            }
            if (multiCallReceiver != null) {
                unregisterReceiver(multiCallReceiver);
            }
            if (restartReceiver != null) {
                unregisterReceiver(restartReceiver);
            }
        } finally {
            super.onDestroy();
        }
    }

    /**
     * Creates the X5WebView in code and lets it fill center_layout; every later web call uses this
     * instance.
     */
    public void initViews() {
        cent_layout = findViewById(R.id.center_layout);
        mX5WebView = new X5WebView(MainActivity.this, null);
        cent_layout.addView(mX5WebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets up the shared ImagePicker instance: up to 9 images, a camera button, no cropping, an
     * 800 px focus box and a 1000 px output size, with its messages shown as toasts by this
     * activity.
     */
    public void initImagePicker() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader()); //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //是否允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(9);    //选中数量限制
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素

        imagePicker.setIToaster(this, new InnerToaster.IToaster() {
            @Override
            public void show(String text) {
                Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void show(int resId) {
                Toast.makeText(MainActivity.this, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Handles every key, not only Back. On FaceInput any key opens LocationBackGroundActivity.
     * Example on #/home: the first Back after arriving there finds a new URL, so it shows the
     * "press again to exit" toast; a second Back finds the same URL and moves the task to the
     * background, and currentUrl is reset so the next visit warns again. Volume keys return false
     * so the system still changes the volume.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        String url = mX5WebView.getUrl();
        Log.d(TAG, "GoBack onBackPressed: " + url);
        Log.d(TAG, "GoBack currentUrl: " + currentUrl);
        if (url.equals("file:///android_asset/index.html#/FaceInput")) {
            Intent intent = new Intent(MainActivity.this, LocationBackGroundActivity.class);
            startActivity(intent);
            return true;
        }
        // currentUrl is updated on every key, volume keys included, so any key press counts toward
        // the "press again" sequence.
        if (url.equals(currentUrl)) {
            webCanBack = false;
        } else {
            webCanBack = true;
        }
        currentUrl = url;

        if ((url.equals("file:///android_asset/index.html#/server") ||
                url.equals("file:///android_asset/index.html#/me") ||
                url.equals("file:///android_asset/index.html#/home") ||
                url.equals("file:///android_asset/index.html#/")) && webCanBack
                && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {

            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            return true;
        }

        if ((keyCode == KeyEvent.KEYCODE_BACK) && webCanBack) {
            Log.d(TAG, "GoBack ");
            mX5WebView.goBack();
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return false;

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        } else {
            // Reached for Back on an unchanged URL and for other keys: on a home page the task is
            // moved to the background, and on any other page the web view goes back.
            if (url.equals("file:///android_asset/index.html#/server") ||
                    url.equals("file:///android_asset/index.html#/me") ||
                    url.equals("file:///android_asset/index.html#/home") ||
                    url.equals("file:///android_asset/index.html#/")) {

                currentUrl = "";
                Log.d(TAG, "moveTaskToBack ");
                moveTaskToBack(true);
            } else {
                Log.d(TAG, "GoBack ");
                mX5WebView.goBack();
            }
        }
        return true;
    }

    /**
     * Starts the page load; the page loads asynchronously, which is why later reads of its
     * localStorage are delayed.
     */
    private void initDatas() {
        /**
         *  加载本地assets目录下的html
         */
        mX5WebView.loadLocalUrl("index.html");
    }

    /**
     * Results come back by request code: the scan result and NFC id are passed to page functions,
     * and codes 2222, REQUEST_CODE_IMG_PICKER, 11111 and 1 answer the web view's pending file
     * chooser with URIs. Any other cancelled request releases that chooser with null.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        jsLog.e("scanResult", "onReceiveValue value=" + requestCode + "---" + resultCode + "====" + data);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (null != data) {
                String value = data.getStringExtra("codedContent");
                Log.d("getStringExtra", "onActivityResult: " + value);
                // The scanned text is sent to nativeCallJsWithScanCode, escaped, and the
                // function's return value is logged.
                executeJavascript("nativeCallJsWithScanCode('" + escapeJs(value) + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        jsLog.e("scanResult", "onReceiveValue value=" + value);
                    }
                });
            }
        } else if (requestCode == REQUEST_CODE_NFC) {
            //NFC识别
            if (resultCode == RESULT_OK && data != null) {
                // The NFC id goes inside a single-quoted object literal, and escapeJs keeps quotes
                // in the id from ending it.
                executeJavascript("nativeCallJs({'method':'nfcResult','param':'" + escapeJs(data.getStringExtra("nfcId")) + "'})");
            }
        } else if (requestCode == 2222) {
            // 文件选择
            Uri[] uris = null;
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                uris = new Uri[]{data.getData()};
                // The callback is cleared after it is used, so the next chooser is answered with
                // its own callback.
                mX5WebView.getX5WebChromeClient().getmUploadCallbackAboveL().onReceiveValue(uris);
                mX5WebView.getX5WebChromeClient().setmUploadCallbackAboveL(null);
            } else {
                mX5WebView.getX5WebChromeClient().getmUploadCallbackAboveL().onReceiveValue(null);
                mX5WebView.getX5WebChromeClient().setmUploadCallbackAboveL(null);

            }
        } else if (requestCode == REQUEST_CODE_IMG_PICKER && resultCode == RESULT_OK) {
            Uri[] uris;

            Log.d(TAG, "onActivityResult:传给h5的input标签 ");
            // The camera result uses the photo path stored in
            // X5WebViewJSInterface.mCurrentPhotoPath; the returned intent data is not read.
            uris = new Uri[]{Uri.fromFile(new File(X5WebViewJSInterface.mCurrentPhotoPath))};
            if (mX5WebView.getX5WebChromeClient().getmUploadCallbackAboveL() != null) {
                mX5WebView.getX5WebChromeClient().getmUploadCallbackAboveL().onReceiveValue(uris);
                mX5WebView.getX5WebChromeClient().setmUploadCallbackAboveL(null);
            }

        } else if (requestCode == 11111) {
            // 本地图片选择
            Uri[] uris = null;
            Log.d(TAG, "onActivityResult:11111 ");

            if (data != null && resultCode == 1004) {
                //添加图片返回,点击确定
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // Each chosen item is logged, and its uri is then copied to the array in the same
                // order.
                for (ImageItem item : images) {
                    Utils.innerLog("item-- " + item.toString());
                }
                int i = 0;
                uris = new Uri[images.size()];
                for (ImageItem item : images) {
                    uris[i] = item.uri;
                    i++;
                }
                Log.d(TAG, "getData.results: " + uris);
                mX5WebView.getX5WebChromeClient().getmUploadCallbackAboveL().onReceiveValue(uris);
                mX5WebView.getX5WebChromeClient().setmUploadCallbackAboveL(null);
            } else if (resultCode == RESULT_CANCELED) {
                if (mX5WebView.getX5WebChromeClient().getmUploadMessage() != null) {
                    mX5WebView.getX5WebChromeClient().getmUploadMessage().onReceiveValue(null);
                    mX5WebView.getX5WebChromeClient().setmUploadMessage(null);
                }
                if (mX5WebView.getX5WebChromeClient().getmUploadCallbackAboveL() != null) {
                    mX5WebView.getX5WebChromeClient().getmUploadCallbackAboveL().onReceiveValue(null);
                    mX5WebView.getX5WebChromeClient().setmUploadCallbackAboveL(null);
                }
            } else {
                mX5WebView.getX5WebChromeClient().getmUploadCallbackAboveL().onReceiveValue(null);
                mX5WebView.getX5WebChromeClient().setmUploadCallbackAboveL(null);
            }


        } else if (data != null && requestCode == 1 && resultCode == RESULT_OK) {
            //h5的input标签提交
            Log.d(TAG, "onActivityResult:图片上传 ");
            Uri[] uris;

            // The media picker returns a list of LocalMedia; each file is copied to the cache
            // under a name that records whether it came from the camera or the album.
            Object obj = data.getExtras().get("extra_result_media");
            if (obj instanceof List) {
                List<?> list = (List<?>) obj;
                uris = new Uri[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    Object item = list.get(i);
                    if (item instanceof LocalMedia) {
                        // 判断图片来源
                        String suffix = "_album";
                        if (((LocalMedia) item).isCameraSource()) {
                            suffix = "_camera";
                            Log.d(TAG, "图片来源: 拍照");
                        } else {
                            Log.d(TAG, "图片来源: 图库选择");
                        }
                        
                        // 获取原始文件
                        File file = new File(((LocalMedia) item).getRealPath());
                        String originalFileName = file.getName();
                        
                        // 提取文件名和扩展名
                        String fileName = originalFileName;
                        String extension = "";
                        // Example: IMG_001.jpg from the camera becomes IMG_001_camera.jpg. A name
                        // whose only dot is the first character, such as .nomedia, is not split
                        // and becomes .nomedia_album.
                        int dotIndex = originalFileName.lastIndexOf('.');
                        if (dotIndex > 0) {
                            extension = originalFileName.substring(dotIndex);
                            fileName = originalFileName.substring(0, dotIndex);
                        }
                        
                        // 创建带后缀的新文件名
                        String newFileName = fileName + suffix + extension;
                        
                        // 复制到应用缓存目录，使用新的文件名
                        File newFile = new File(getCacheDir(), newFileName);
                        try {
                            copyFile(file, newFile);
                            file = newFile; // 使用新文件
                        } catch (IOException e) {
                            e.printStackTrace();
                            // 如果复制失败，使用原始文件
                        }
                        
                        // A list entry that is not a LocalMedia leaves its array slot null.
                        uris[i] = Uri.fromFile(file);
                    }
                }
                if (mX5WebView.getX5WebChromeClient().getmUploadCallbackAboveL() != null) {
                    mX5WebView.getX5WebChromeClient().getmUploadCallbackAboveL().onReceiveValue(uris);
                    mX5WebView.getX5WebChromeClient().setmUploadCallbackAboveL(null);
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            Log.d(TAG, "onActivityResult: sssss");
            if (mX5WebView.getX5WebChromeClient().getmUploadCallbackAboveL() != null) {
                mX5WebView.getX5WebChromeClient().getmUploadCallbackAboveL().onReceiveValue(null);
                mX5WebView.getX5WebChromeClient().setmUploadCallbackAboveL(null);
            }
        }


    }

    /**
     * 复制文件到指定目标
     *
     * @param sourceFile 源文件
     * @param destFile   目标文件
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        FileInputStream inputStream = new FileInputStream(sourceFile);
        FileOutputStream outputStream = new FileOutputStream(destFile);
        FileChannel inChannel = inputStream.getChannel();
        FileChannel outChannel = outputStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inputStream.close();
        outputStream.close();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ReqCode && PermissionCall != null) {
            // Granted only when there is at least one result and every result is granted; an empty
            // result array, as after an interrupted request, counts as denied.
            HasPermission = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) HasPermission = false;
            }
            PermissionCall.run();
        }
    }

    /**
     * Takes one pending call intent from the bound service, if there is one, and starts it;
     * nothing happens while the service is not connected.
     */
    public void popPendingCallIntent() {
        if (linphoneService != null) {
            Intent pendingIntent = linphoneService.popPendingCallIntent();
            if (pendingIntent != null) {
                startActivity(pendingIntent);
            }
        }
    }


    // 请在调用需要判断忽略电池优化的地方使用以下方法
    private boolean isIgnoringBatteryOptimizations() {
        // Returns true only when the system reports that this package is exempt from battery
        // optimization.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            return pm.isIgnoringBatteryOptimizations(getPackageName());
        }
        return false;
    }

    /**
     * Opens the system prompt to exempt this package from battery optimization; if the intent
     * cannot be started, the exception is only printed.
     */
    public void requestIgnoreBatteryOptimizations() {
        try {
            // 使用 REQUEST_IGNORE_BATTERY_OPTIMIZATIONS 请求添加应用到电池优化名单
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the launch intent of another installed package.
     */
    private void showActivity(String packageName) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        startActivity(intent);
    }

    /**
     * Starts an exact activity of another package in a new task; a missing activity throws out of
     * here, which goHuaweiSetting relies on to try its second page.
     */
    private void showActivity(String packageName, String activityDir) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, activityDir));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 判断是否华为
     *
     * @return
     */
    public boolean isHuawei() {
        if (Build.BRAND == null) {
            return false;
        } else {
            // Compares the brand in lower case, so both huawei and honor devices count.
            return (Build.BRAND.toLowerCase().equals("huawei") || Build.BRAND.toLowerCase().equals("honor")) ? true : false;
        }
    }

    /**
     * 跳转到华为的自启动管理设置页面
     */
    private void goHuaweiSetting() {
        // Tries the startup-manager page first and opens the boot-start page if that launch
        // throws.
        try {
            showActivity("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } catch (Exception e) {
            showActivity("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
        }
    }

    /**
     * 判断是否小米
     *
     * @return
     */
    public static boolean isXiaomi() {
        // True only when the lower-cased brand is exactly xiaomi; a null brand gives false.
        return Build.BRAND != null && Build.BRAND.toLowerCase().equals("xiaomi");
    }

    /**
     * 跳转到小米的自启动管理设置页面
     */
    private void goXiaomiSetting() {
        showActivity("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
    }

    /**
     * Stops at the first missing permission; an empty array returns true.
     */
    private boolean checkSelfPermissionAll(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    //读取SharedPreferences数据
    public boolean getBooleanData(String key) {
        return getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * Missing keys read as "", which registerSip treats as no stored user.
     */
    public String getStringData(String key) {
        return getSharedPreferences("data", Context.MODE_PRIVATE).getString(key, "");
    }


    /**
     * apply() writes to disk in the background, while reads made after it already return the new
     * value.
     */
    public void writeStringData(String key, String value) {
        SharedPreferences settings = getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
