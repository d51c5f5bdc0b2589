/*
 * Drives the JavaScript bridge of a started MainActivity the way the page does. Each test sends
 * commands through Host and pumps it. It then checks the report lines Host returns, where "script:
 * " marks evaluated JavaScript and "started: " marks a launched intent, together with shared
 * preferences, AppConstant statics, dialogs, toasts and SDK state. setUp resets every static the
 * commands write, so one test never sees another's values. It also installs a package under
 * WeChat's name, so WeChat is found by default. Finally it reads and drops the start-up report, so
 * run() answers only for a test's own commands.
 */
package com.misavan.mfanbike;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.misavan.mfanbike.customwebview.x5webview.X5WebView;
import com.misavan.mfanbike.customwebview.x5webview.X5WebViewJSInterface;
import com.misavan.mfanbike.service.LinphoneService;
import com.misavan.mfanbike.utils.AppConstant;
import com.misavan.mfanbike.utils.GPSUtils;
import com.misavan.mfanbike.utils.WatermarkUtil;
import com.misavan.mfanbike.wxapi.WXEntryActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.qcloud.tim.push.TIMPushManager;
import com.tencent.qcloud.tuicore.TUILogin;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Account;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * IDX is the page's hash-route prefix that the back-key test builds history entries from.
     * SETTINGS is the report line expected when a command opens this app's system details screen.
     */
    private static final String IDX = "file:///android_asset/index.html#/", SETTINGS = "started: android.settings.APPLICATION_DETAILS_SETTINGS package:com.misavan.mfanbike";
    /**
     * Filled anew by setUp for each test; bridge is the page-facing X5WebViewJSInterface of the
     * web view that main created.
     */
    private Host host;
    private MainActivity main;
    private X5WebView web;
    private X5WebViewJSInterface bridge;

    @Before
    public void setUp() throws Exception {
        // PageShadow's collections are static. Clearing them here keeps scripts and localStorage
        // items from an earlier test out of this test's assertions.
        PageShadow.scripts.clear();
        PageShadow.localStorage.clear();
        // The login commands copy page values into these AppConstant statics. Nulling them first
        // lets an assertion such as USER_NAME equal to Li prove the value came from this test.
        AppConstant.USER_NAME = AppConstant.ADMIN_TOKEN = AppConstant.PHOTO_SAVE_STRATEGY = AppConstant.VIDEO_SAVE_STRATEHY = null;
        // MainActivity.currentUrl and the GPSUtils singleton are static, so both are reset before
        // a new Host starts the app.
        ReflectionHelpers.setStaticField(MainActivity.class, "currentUrl", null);
        ReflectionHelpers.setStaticField(GPSUtils.class, "instance", null);
        host = new Host();
        // A package named com.tencent.mm with one signature makes a package-manager lookup of
        // WeChat's name succeed, unless a test removes it as weChatMissingPromptsInstall does.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature("00")};
        shadowOf(host.app.getPackageManager()).installPackage(wx);
        main = host.start();
        // The web view and bridge are read after start, so they belong to this test's
        // MainActivity.
        web = X5WebViewJSInterface.getX5WebView();
        bridge = host.bridge();
        // Reads and discards what start-up produced, so later run() results hold only what their
        // commands caused.
        host.report();
    }

    /**
     * The shadow is looked up on each call instead of cached, because a restart replaces the
     * X5WebView that getX5WebView returns.
     */
    private ShadowWebView page() {
        return shadowOf((WebView) X5WebViewJSInterface.getX5WebView().getView());
    }

    /** Hands each command to the bridge as the page does; returns what came back. */
    private String run(String... commands) {
        for (String c : commands) {
            host.send(c);
        }
        // One pump after all commands lets the work they posted run before the report is read.
        // With no commands, as in weChatAnswers and the waitFor checks, run only collects what
        // happened in the meantime.
        host.pump();
        return String.join("\n", host.report());
    }

    /**
     * True when one report line is a started entry that contains every part. This lets several
     * substrings pin a single intent, e.g. the class, command=stop and finish=true of the same
     * LocationBackGroundActivity start.
     */
    private static boolean started(String out, String... parts) {
        return Arrays.stream(out.split("\n")).anyMatch(l -> l.startsWith("started: ") && Arrays.stream(parts).allMatch(l::contains));
    }

    private View watermark() {
        // Finds the watermark by its tag under the content root; null means no watermark view is
        // attached.
        return main.findViewById(android.R.id.content).findViewWithTag(WatermarkUtil.TAG_WATERMARK);
    }

    private static String toast() {
        // String.valueOf turns an absent toast into the text "null", so startsWith and equals
        // checks fail instead of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE; the tests read the app's own "data" and "app_settings" files.
        return host.app.getSharedPreferences(name, 0);
    }

    @Test
    public void queriesAnswerThePage() {
        // Brand, model, release, ANDROID_ID and a connected Wi-Fi network are fixed, so each
        // query's answer is known in advance. For example, getDeviceInfo must yield Br-Mo and
        // Android15.
        ShadowBuild.setBrand("Br");
        ShadowBuild.setModel("Mo");
        ShadowBuild.setVersionRelease("15");
        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid9");
        ShadowConnectivityManager cm = shadowOf(host.app.getSystemService(ConnectivityManager.class));
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String out = run("getVersion", "getVersionName", "getDeviceId", "getDeviceInfo", "netWorkResult");
        // These answers carry the javascript: prefix in the report, unlike the closeTost and
        // loginByWeChatCode scripts in other tests, so the prefix is part of what is checked.
        for (String s : new String[]{"setAppVersion('4.21.29')", "nativeCallJsWithVersionName('4.21.29')", "bindDeviceId('Mo', 'aid9')",
                "nativeCallJsWithDeviceInfo('Br-Mo','Android15')", "nativeCallJs({'method':'deviceResult','param':'WIFI'})"}) {
            assertTrue(s, out.contains("script: javascript:" + s));
        }
        // With no active network the same query answers NONE.
        cm.setActiveNetworkInfo(null);
        assertTrue(run("netWorkResult").contains("'param':'NONE'"));
        // getNetworkStatus is called on the bridge directly and checked through its first log
        // entry under the getNetworkStatus tag, not through the report.
        bridge.getNetworkStatus();
        assertEquals("NONE", ShadowLog.getLogsForTag("getNetworkStatus").get(0).msg);
    }

    @Test
    public void loginSavesTheUserAndStartsTheServices() {
        // initSdks runs first so that main.linphoneService exists for the SIP account checks
        // below, as initSdksStartsTheSdksAndAsksForLocation asserts after that command.
        run("initSdks");
        PageShadow.localStorage.putAll(Map.of("xy_userId", "7", "xy_deptId", "3", "xy_userName", "Li", "Admin-Token", "tok", "photoSaveStrategy", "false"));
        // onClickLogin is sent twice, yet exactly one SIP account is expected, so a repeated login
        // must not add a second account.
        String out = run("onClickLogin", "onClickLogin");
        Account[] sip = main.linphoneService.getCore().getAccountList();
        // The identity is built from xy_userId and SIP_DOMAIN, so user 7 gives sip:7@ followed by
        // the domain.
        assertEquals("1 sip:7@" + LinphoneService.SIP_DOMAIN, sip.length + " " + sip[0].getParams().getIdentityAddress().asString());
        SharedPreferences data = prefs("data");
        assertEquals("7 3 Li", data.getString("userId", "") + " " + data.getString("deptId", "") + " " + data.getString("username", ""));
        assertEquals("7", CrashReport.getUserId());
        assertEquals("Li", AppConstant.USER_NAME);
        assertEquals("tok", AppConstant.ADMIN_TOKEN);
        assertEquals("false", AppConstant.PHOTO_SAVE_STRATEGY);
        // Each service gets its own started call, because one report line holds one intent.
        assertTrue(out, started(out, ".service.TrtcService") && started(out, ".service.RingService"));
        // goGeneral reads both save strategies
        PageShadow.localStorage.putAll(Map.of("photoSaveStrategy", "true", "videoSaveStrategy", "false"));
        // goGeneral re-reads both strategies: photoSaveStrategy changes from false to true, and
        // the video one is set for the first time.
        run("goGeneral");
        assertEquals("true", AppConstant.PHOTO_SAVE_STRATEGY);
        assertEquals("false", AppConstant.VIDEO_SAVE_STRATEHY);
    }

    @Test
    public void logoutStopsPatrolSipWatermarkImAndPush() {
        // The user id and watermark text are put into localStorage before the commands read them.
        // This way SIP, IM login, push and the watermark are all active before logout is checked.
        PageShadow.localStorage.putAll(Map.of("xy_userId", "u1", "watermark", "WM"));
        run("onClickLogin", "initSdks", "TUICallKitLogin/u1/sig/Li/1400", "setWatermark");
        assertTrue(TIMPushManager.getInstance().isRegistered() && TUILogin.getLoginUser() != null && watermark() != null);
        assertEquals(1, main.linphoneService.getCore().getAccountList().length);
        String out = run("onClickLoginout");
        // Logout stops background location by starting LocationBackGroundActivity with
        // command=stop and finish=true in its intent.
        assertTrue(out, started(out, ".location.LocationBackGroundActivity", "command=stop", "finish=true"));
        // Summing accounts and auth infos checks that both lists are empty with one assertion.
        assertEquals(0, main.linphoneService.getCore().getAccountList().length + main.linphoneService.getCore().getAuthInfoList().length);
        assertNull(watermark());
        assertNull(TUILogin.getLoginUser());
        assertFalse(TIMPushManager.getInstance().isRegistered());
    }

    @Test
    public void watermarkShownOnceUntilRemoved() {
        PageShadow.localStorage.put("watermark", "A");
        run("setWatermark");
        PageShadow.localStorage.put("watermark", "B");
        // A second setWatermark while one is shown keeps the first text, A, even though
        // localStorage now holds B.
        run("setWatermark");
        assertEquals("A", ((WatermarkUtil.WatermarkView) watermark()).getText());
        run("removeWatermark");
        assertNull(watermark());
        // After removeWatermark, the next setWatermark builds a new view from the current value,
        // B.
        run("setWatermark");
        assertEquals("B", ((WatermarkUtil.WatermarkView) watermark()).getText());
    }

    @Test
    public void weChatMissingPromptsInstall() {
        // Removing the package installed in setUp makes WeChat count as absent.
        shadowOf(host.app.getPackageManager()).removePackage("com.tencent.mm");
        // bindWechat carries its token after &. Both commands must open the WeChat site in a VIEW
        // intent, evaluate closeTost('clolse') and show a toast that starts with the install
        // prompt.
        for (String c : new String[]{"loginWeChat", "bindWechat&tok"}) {
            String out = run(c);
            assertTrue(out, started(out, "android.intent.action.VIEW https://weixin.qq.com/"));
            assertTrue(out.contains("script: closeTost('clolse')") && toast().startsWith("您尚未安装微信客户端"));
        }
    }

    @Test
    public void weChatInstalledSendsAuthRequests() {
        String out = run("loginWeChat", "bindWechat&tok");
        // With WeChat present, neither the closeTost script nor the site intent appears.
        assertFalse(out, out.contains("closeTost") || out.contains("weixin.qq.com"));
        // The WeChat SDK logs one sendReq line under its MicroMsg.SDK.WXApiImplV10 tag per
        // request, so two commands give a count of 2.
        assertEquals(2, ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().filter(l -> l.msg.startsWith("sendReq")).count());
    }

    /**
     * Builds a fresh WXEntryActivity, hands it an auth response with the given error code, code
     * and state, and requires the activity to finish. The page's reaction is then collected with
     * an empty run.
     */
    private String weChatAnswers(int errCode, String code, String state) {
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        wx.onResp(resp);
        assertTrue(wx.isFinishing());
        return run();
    }

    @Test
    public void weChatAnswersReachThePage() {
        // The state picks the page call: with login42 the code goes to loginByWeChatCode, and with
        // tok the code and tok go to bindWechat.
        assertTrue(weChatAnswers(BaseResp.ErrCode.ERR_OK, "c1", "login42").contains("script: loginByWeChatCode(\"c1\")"));
        assertTrue(weChatAnswers(BaseResp.ErrCode.ERR_OK, "c2", "tok").contains("script: bindWechat(\"c2\", \"tok\")"));
        // A denial reports nothing at once and leaves the page at IDX. The denial message reaches
        // loginByWeChatCancel only after a 2000 ms wait.
        assertFalse(weChatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED, null, null).contains("拒绝"));
        assertEquals(IDX, page().getLastLoadedUrl());
        host.waitFor(2000);
        assertTrue(run().contains("script: loginByWeChatCancel('微信授权拒绝')"));
        // Cancellation follows the same delayed path as denial, with its own message.
        assertFalse(weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null, null).contains("取消"));
        host.waitFor(2000);
        assertTrue(run().contains("script: loginByWeChatCancel('微信授权取消')"));
    }

    @Test
    public void fontSizeAppliedSavedAndRestarted() {
        // A numeric size sets textZoom to that percent and is saved as font_size. A non-number
        // such as big is still saved as given, but the zoom falls back to 100.
        run("setFontSize&&120");
        assertEquals(120, web.getSettings().getTextZoom());
        assertEquals("120", prefs("app_settings").getString("font_size", null));
        run("setFontSize&&big");
        assertEquals(100, web.getSettings().getTextZoom());
        assertEquals("big", prefs("app_settings").getString("font_size", null));
        // the restart broadcast brings up a fresh MainActivity that applies the saved size
        run("setFontSize&&130");
        // The broadcast is limited to the app's package. After the restart, the new web view must
        // carry the saved 130.
        host.app.sendBroadcast(new Intent("com.misavan.mfanbike.RESTART_MAIN_ACTIVITY").setPackage(host.app.getPackageName()));
        restarted();
        assertEquals(130, X5WebViewJSInterface.getX5WebView().getSettings().getTextZoom());
        for (String c : new String[]{"followSystem", "followSystemOff"}) {
            // jsCallNative is called without run so that restarted can capture the old web view
            // before it pumps the restart.
            bridge.jsCallNative(c);
            restarted();
            // followSystem is saved as given, while followSystemOff stores 100 under font_size.
            assertEquals(c.equals("followSystem") ? c : "100", prefs("app_settings").getString("font_size", null));
        }
    }

    /**
     * Takes the current web view and lets posted work run. It then requires getX5WebView to return
     * another instance and the old view's activity to be destroyed, which shows a new MainActivity
     * replaced the old one.
     */
    private void restarted() {
        X5WebView before = X5WebViewJSInterface.getX5WebView();
        host.pump();
        assertNotSame(before, X5WebViewJSInterface.getX5WebView());
        assertTrue(((Activity) before.getContext()).isDestroyed());
    }

    @Test
    public void openUrlBrowserAndSettings() {
        // openUrl# takes the URL after #, which the web view loads. Integrated opens an external
        // site through a VIEW intent, and goToSetting opens this app's details screen.
        String out = run("openUrl#https://example.org/news", "Integrated", "goToSetting");
        assertEquals("https://example.org/news", page().getLastLoadedUrl());
        assertTrue(out, started(out, "android.intent.action.VIEW https://beian.miit.gov.cn/#/home") && out.contains(SETTINGS));
    }

    /**
     * These commands each need a permission. Both permission tests index their expected answers
     * and requests by this order.
     */
    private static final String[] COMMANDS = {"onClickMapLocation", "openMicrophone", "ocrScan", "permissionLocation&p7", "recordAudio", "writeStorage"};

    @Test
    public void grantedPermissionsAnswerThePage() {
        // With everything granted up front no command should request a permission, which the null
        // last request at the end confirms.
        shadowOf(host.app).grantPermissions(ACCESS_FINE_LOCATION, CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        String out = run(COMMANDS);
        for (String s : new String[]{"onClickMapLocation('')", "permissionRecordAudio('true')", "ocrScanStatus('true')",
                "permissionLocationLocation('p7')", "nativeCallJsWithDeviceInfo('audio')", "nativeCallJsWithDeviceInfo('storage')"}) {
            assertTrue(s, out.contains("script: javascript:" + s));
        }
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void missingPermissionsAskThenOfferSettings() {
        // The request each command should make, with its permissions joined in request order. The
        // first four use code 1001, recordAudio uses 1003 and writeStorage uses 1004; e.g. ocrScan
        // asks for storage read, storage write and camera.
        String[] asked = {"1001 " + ACCESS_FINE_LOCATION, "1001 " + RECORD_AUDIO, "1001 " + READ_EXTERNAL_STORAGE + WRITE_EXTERNAL_STORAGE + CAMERA,
                "1001 " + READ_EXTERNAL_STORAGE + WRITE_EXTERNAL_STORAGE + CAMERA + RECORD_AUDIO + ACCESS_FINE_LOCATION,
                "1003 " + RECORD_AUDIO, "1004 " + WRITE_EXTERNAL_STORAGE};
        for (int i = 0; i < COMMANDS.length; i++) {
            // Without the permissions a command sends no javascript: answer to the page.
            assertFalse(run(COMMANDS[i]).contains("script: javascript:"));
            ShadowActivity.PermissionsRequest r = shadowOf(main).getLastRequestedPermission();
            assertEquals(asked[i], r.requestCode + " " + String.join("", r.requestedPermissions));
            // The second-attempt dialog is checked only for the first four commands.
            if (i > 3) continue;
            // asked before: the dialog whose confirm opens the app's settings
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The repeated command must open a new dialog rather than reuse the first one, and
            // must still give the page no answer.
            assertFalse(run(COMMANDS[i]).contains("script: javascript:"));
            AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
            assertNotSame(dialog, again);
            assertEquals("权限申请", ((TextView) again.findViewById(R.id.tv_titlev2)).getText().toString());
            // Only the location command's message is compared with a string resource.
            if (i == 0) assertEquals(main.getString(R.string.permissions_location), ((TextView) again.findViewById(R.id.tv_message)).getText().toString());
            // Pressing the positive button starts the settings screen and dismisses the dialog.
            again.findViewById(R.id.btn_positive).performClick();
            assertTrue(run().contains(SETTINGS));
            assertFalse(again.isShowing());
        }
    }

    @Test
    public void recordBridgePermissionFinishesThroughTheResult() {
        // RecordAppJsBridge is registered on the web view under JS_NAME and fetched from the
        // shadow; its permission outcome arrives through an activity result.
        RecordAppJsBridge rec = (RecordAppJsBridge) page().getJavascriptInterface(RecordAppJsBridge.JS_NAME);
        // Denied first and then granted, the page learns the outcome only when the result comes
        // back: permissionRecordAudio gets false, then true.
        for (int result : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            rec.requestRecordPermission();
            host.pump();
            // The last started intent is the system permission request, which receiveResult must
            // be addressed to.
            Intent ask = host.started.get(host.started.size() - 1);
            assertFalse(run().contains("permissionRecordAudio"));
            assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);
            // the system's permission screen answers: Activity hands it to onRequestPermissionsResult
            shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                    new String[]{RECORD_AUDIO}).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
            assertTrue(run().contains("script: permissionRecordAudio('" + (result == PackageManager.PERMISSION_GRANTED) + "')"));
        }
    }

    @Test
    public void initSdksStartsTheSdksAndAsksForLocation() {
        // With both location providers off, initSdks finds location disabled and shows its dialog.
        ShadowLocationManager lm = shadowOf(host.app.getSystemService(LocationManager.class));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        String out = run("initSdks");
        // TIntentService must be started with a callback extra naming clientId.
        assertTrue(out, started(out, ".service.TIntentService", "callback=clientId"));
        assertTrue(QbSdk.getIsInitX5Environment());
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        assertNotNull(main.linphoneService);
        // The latest dialog must be the location one; its positive button opens the location
        // source settings.
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("定位未开启", shadowOf(gps).getTitle().toString());
        gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(started(run(), "android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    @Test
    public void backKeyExitsFromHomeGoesBackElsewhereAndLeavesFaceInput() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // On the home route, the first back press only shows a toast, and the second moves the
        // task to the back.
        page().pushEntryToHistory(IDX + "home");
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出应用", toast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        // On any other route, back walks the web history once instead of exiting.
        page().pushEntryToHistory(IDX + "orders");
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, page().getGoBackInvocations());
        // On the FaceInput route, back starts LocationBackGroundActivity and the goBack count
        // stays at 1, so the history is not walked.
        page().pushEntryToHistory(IDX + "FaceInput");
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(started(run(), ".location.LocationBackGroundActivity"));
        assertEquals(1, page().getGoBackInvocations());
    }

    @Test
    public void backgroundHidesAndRestartShowsThePage() {
        NotificationManager nm = host.app.getSystemService(NotificationManager.class);
        // A notification is posted first so that the restart can be seen clearing it, with the
        // count dropping to 0.
        nm.notify(5, new Notification.Builder(host.app, "c").setSmallIcon(R.mipmap.push_small).build());
        // The first controller is MainActivity's, driven through stop and then restart.
        ActivityController<?> controller = host.activities.get(0);
        controller.pause().stop();
        // Stopping evaluates onWebviewHide() with no prefix, while restarting evaluates
        // javascript:onWebviewShow().
        assertTrue(run().contains("script: onWebviewHide()"));
        controller.restart().resume();
        assertTrue(run().contains("script: javascript:onWebviewShow()"));
        assertEquals(0, shadowOf(nm).size());
    }
}
