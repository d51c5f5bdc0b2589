/*
 * Receives WeChat open-SDK callbacks for login authorization and passes the outcome to the page in
 * the shared X5 web view. onCreate, or onNewIntent when the activity is reused, hands the
 * launching intent to the IWXAPI, which calls back onReq or onResp on this handler. For a SendAuth
 * response, onResp maps the error code to a JavaScript call: cancel and denial call
 * loginByWeChatCancel after a 2-second delay on the main looper, and success passes the code to
 * loginByWeChatCode or bindWechat depending on state. The activity finishes after every response.
 */
package com.misavan.mfanbike.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.misavan.mfanbike.customwebview.x5webview.X5WebViewJSInterface;
import com.misavan.mfanbike.utils.WeChatUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

// 用于回调，处理微信的回调事件并截取响应的code和state
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Set in onCreate only when WeChatUtils reports WeChat as installed; otherwise it stays null.
     */
    private IWXAPI api;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String TAG = "微信的东西";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WeChatUtils.isWeChatInstalled(this)) {
            api = WXAPIFactory.createWXAPI(this, APP_ID,false);
            // The SDK reads the result carried by the intent and dispatches it to onReq or onResp
            // of this handler.
            api.handleIntent(getIntent(), this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, "onReq: ");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, "resp: "+baseResp);
        Log.d(TAG, "又进来了？: "+baseResp.getType());
        // SendAuth (login authorization) response
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // The cast holds because the type check above guarantees a SendAuth response.
            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
            Log.d(TAG, "用户点击了允许按钮onResp: " + authResp);
            Log.d(TAG, "用户点击了允许按钮onResp: " + authResp.errCode);
            // Error codes other than these three match no case, so no script runs, but the
            // activity still finishes below.
            switch (authResp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Log.d(TAG, "onResp: 进来这里了？");
                    //用户取消按钮
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            X5WebViewJSInterface.getX5WebView().evaluateJavascript("loginByWeChatCancel('微信授权取消')", null);
                        }
                    }, 2000);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    // The page is reloaded from the bundled index first, and the cancel callback
                    // waits 2 s, as for a cancel, so that the new page receives it.
                    X5WebViewJSInterface.getX5WebView().loadWebUrl("file:///android_asset/index.html#/");
                    //用户拒绝授权
                    new Handler(Looper.getMainLooper()).postDelayed(() ->
                            X5WebViewJSInterface.getX5WebView().evaluateJavascript("loginByWeChatCancel('微信授权拒绝')", null), 2000);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    //用户同意按钮
                    String code = authResp.code;
                    String state = authResp.state;
                    String url = authResp.url;
                    String lang = authResp.lang;

                    // Only whether a code is present is logged; the code itself is masked as
                    // "***".
                    Log.d(TAG, "用户点击了允许按钮onResp: " + (code != null ? "***" : null));
                    Log.d(TAG, "用户点击了允许按钮state: " + state);
                    Log.d(TAG, "用户点击了允许按钮onResp: " + url);
                    Log.d(TAG, "用户点击了允许按钮onResp: " + lang);

                    // State is the value the page supplied when it started authorization: any
                    // value containing "login" goes to login, and anything else is treated as a
                    // bind request, with state passed back to the page.
                    if (state.contains("login")) {
                        Log.d(TAG, "onResp: 包含login");
                        // JSONObject.quote makes the code a quoted, escaped JavaScript string
                        // literal, so code abc produces loginByWeChatCode("abc") and quotes in it
                        // cannot break the script.
                        X5WebViewJSInterface.getX5WebView().evaluateJavascript("loginByWeChatCode(" + JSONObject.quote(code) + ")", null);
                    } else {
                        Log.d(TAG, "onResp: 包含userid");
                        X5WebViewJSInterface.getX5WebView().evaluateJavascript("bindWechat(" + JSONObject.quote(code) + ", " + JSONObject.quote(state) + ")", null);
                    }


                    break;
            }
        }
        // Runs for every response type, not only authorization results.
        finish();
    }


    /**
     * Builds the token URL from the app id, secret and code, reads the whole GET response, and
     * parses it as JSON; getString throws JSONException when access_token or openid is absent, for
     * example in an error reply.
     */
    private void getAccessToken(String code) throws IOException, JSONException {
        String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", APP_ID, "YOUR_WECHAT_APP_SECRET", code);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("GET");


        // This is blocking network I/O on the calling thread, which Android forbids on the main
        // thread.
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        StringBuilder response = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            response.append(line);
        }
        reader.close();

        // 解析JSON响应，获取Token
        JSONObject json = new JSONObject(response.toString());
        String accessToken = json.getString("access_token");
        String openId = json.getString("openid");

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent); // 确保设置新的Intent
        Log.d(TAG, "onNewIntent: 啊啊啊啊");
        // Handles the redelivered result the same way as onCreate does.
        api.handleIntent(intent, this); // 处理新的Intent
    }
}
