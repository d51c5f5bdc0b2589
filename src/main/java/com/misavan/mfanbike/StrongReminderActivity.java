/*
 * Shows a full-screen reminder built from the launching intent's extras, and stops the ringing
 * service on every way out of the screen. On creation it first points the shared web view at the
 * server route. If that call throws, it starts MainActivity with the same five extras and still
 * shows its own layout. The close button, the back key and the view-task button each stop
 * RingService first. View-task also writes a menu key into the web page's local storage and hands
 * the payload to the page's router before finishing.
 */
package com.misavan.mfanbike;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.misavan.mfanbike.customwebview.x5webview.X5WebViewJSInterface;
import com.misavan.mfanbike.service.RingService;

public class StrongReminderActivity extends AppCompatActivity {
    private static final String TAG = "remind";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Any exception from getting the shared web view or loading the route falls through to
        // launching MainActivity, which gets ringName, payload, userName, title and buttonName
        // unchanged.
        try {
            X5WebViewJSInterface.getX5WebView().loadWebUrl("file:///android_asset/index.html#/server");
        }catch (Exception e){
            Log.d(TAG, "onCreate: 每次都进来啊");
            Intent appIntent = new Intent(this, MainActivity.class);
            appIntent.putExtra("ringName", getIntent().getStringExtra("ringName"));
            appIntent.putExtra("payload", getIntent().getStringExtra("payload"));
            appIntent.putExtra("userName", getIntent().getStringExtra("userName"));
            appIntent.putExtra("title", getIntent().getStringExtra("title"));
            appIntent.putExtra("buttonName", getIntent().getStringExtra("buttonName"));
            startActivity(appIntent);
        }
        // Runs whether or not the fallback started MainActivity, so the reminder is shown in both
        // cases.
        setContentView(R.layout.activity_reminder);

        initStatusBar();

        String userName = getIntent().getStringExtra("userName");
        String title = getIntent().getStringExtra("title");
        String buttonName = getIntent().getStringExtra("buttonName");

        
        ((TextView) findViewById(R.id.tvContent)).setText(userName);

        TextView tvContentv2Title = findViewById(R.id.tvContentv2Title);
        // A null title or button label leaves the layout's own text in place, while userName is
        // set even when it is null.
        if(title != null){
            tvContentv2Title.setText(title);
        }

        TextView btnViewTask = findViewById(R.id.btnViewTask);
        if(buttonName != null){
            btnViewTask.setText(buttonName);
        }
    }

    private void initStatusBar() {
        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //清除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setStatusColor(this, true, true, 0);
        }
    }

    /**
     * Below API 23 nothing changes. With translucent set, the bar turns transparent and content is
     * laid out under it, and statusColorId is never read, which is why initStatusBar can pass 0.
     * Dark asks for dark status-bar icons. Example: (true, true, 0) gives LAYOUT_FULLSCREEN |
     * LIGHT_STATUS_BAR and a transparent bar.
     */
    public static void setStatusColor(Activity activity, boolean translucent,
                                      boolean dark, @ColorRes int statusColorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            View v = window.getDecorView();
            int option = (translucent ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0) |
                    (dark ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            v.setSystemUiVisibility(option);
            window.setStatusBarColor(translucent ? Color.TRANSPARENT : ContextCompat.getColor(activity, statusColorId));
        }
    }

    /**
     * Takes a View so it can serve as a click handler. It stops the ring before closing so the
     * sound does not outlive the screen.
     */
    public void onCloseButtonClick(View view){
        stopCurrentRing();
        finish();
    }

    public void onViewTaskClick(View view){
        stopCurrentRing();

        String payload = getIntent().getStringExtra("payload");
        String title = getIntent().getStringExtra("title");

        Log.d(TAG, "onViewTaskClick: " + payload);

        // Only this exact title selects the event-hub menu, and any other title, including null,
        // selects the task menu. Both scripts run on the same web view, the menu key before the
        // router call.
        if("收到一条事件".equals(title)){
            X5WebViewJSInterface.getX5WebView().evaluateJavascript("window.localStorage.setItem('xy_currMenu', '事件中枢')", null);
        }else{
            X5WebViewJSInterface.getX5WebView().evaluateJavascript("window.localStorage.setItem('xy_currMenu', '有任务')", null);
        }

        // 转义后再拼入JS字符串字面量
        // Quotes, backslashes and line breaks are escaped as for MainActivity's scripts. A null
        // payload becomes the text "null".
        String safePayload = MainActivity.escapeJs(String.valueOf(payload));
        X5WebViewJSInterface.getX5WebView().evaluateJavascript("nativeCallJsWithRouter('"+safePayload+"')", null);

        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        stopCurrentRing();
        super.onBackPressed();
    }

    /**
     * Shared by the close button, view-task and back paths. It asks the system to stop
     * RingService.
     */
    private void stopCurrentRing() {
        Intent stopIntent = new Intent(this, RingService.class);
        stopIntent.putExtra("ringCommand", "stopRing");
        stopService(stopIntent);
    }

}
