/*
 * Robolectric tests of the push side: SDK transmissions, notification arrivals and clicks, online
 * state and command results. They also cover the strong reminder screen, the ring and call-ring
 * services, IM push messages and the extras MainActivity reads. Every HTTP call fails at once
 * through an interceptor, so the tests check only local effects: page scripts and URLs, recorded
 * intents and broadcasts, toasts and media player states. gt() runs the push service on a delivery
 * intent and pumps the looper. assertReminder clears the started intents so each later check sees
 * only newer ones.
 */
package com.misavan.mfanbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;
import com.misavan.mfanbike.customwebview.x5webview.X5WebViewJSInterface;
import com.misavan.mfanbike.location.LocationBackGroundActivity;
import com.misavan.mfanbike.service.RingService;
import com.misavan.mfanbike.service.TIntentService;
import com.misavan.mfanbike.service.TrtcService;
import com.misavan.mfanbike.utils.AppConstant;
import com.misavan.mfanbike.utils.OkHttpUtils;
import com.tencent.qcloud.tim.push.TIMPushManager;
import com.tencent.qcloud.tim.push.TIMPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Host host;
    private X5WebViewJSInterface bridge;
    private String url;

    @Before
    public void setUp() {
        PageShadow.scripts.clear();
        PageShadow.localStorage.clear();
        // Swaps the singleton's HTTP client for one whose interceptor throws on every call, so
        // callers get an IOException and no request leaves the test.
        ReflectionHelpers.setField(OkHttpUtils.getInstance(), "client", new OkHttpClient.Builder()
                .addInterceptor(c -> { throw new IOException("no backend here"); }).build());
        // The flag is static and outlives earlier tests, so it is reset before any RingService
        // runs.
        ReflectionHelpers.setStaticField(RingService.class, "isPlaying", false);
        host = new Host();
        host.start();
        bridge = host.bridge();
        url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + "/ring.mp3";
        // Intents started during start-up are dropped, so started() finds only those the test
        // caused.
        host.started.clear();
    }

    private static WebView web() {
        return (WebView) X5WebViewJSInterface.getX5WebView().getView();
    }

    private String event(String title) {
        // Push payload with a ring name, a loopback ring URL, a user and a title; the title picks
        // the reminder texts.
        return "{\"params\":{\"ringName\":\"alarm\",\"ringUrl\":\"" + url + "\",\"userName\":\"张三\",\"title\":\"" + title + "\"}}";
    }

    private void gt(String callback, Serializable data) {
        // The SDK's delivery intent names the callback and carries the message. Starting
        // TIntentService with it and pumping runs the callback to its end.
        host.app.startService(GTIntentService.deliveryIntent(host.app, TIntentService.class, callback, data));
        host.pump();
    }

    private void transmit(String payload) {
        GTTransmitMessage m = new GTTransmitMessage();
        // A null payload stays null instead of being encoded, for the no-payload case.
        m.setPayload(payload == null ? null : payload.getBytes(StandardCharsets.UTF_8));
        gt(GTIntentService.MESSAGE_DATA, m);
    }

    private void notification(String callback, String title, String content, String payload, String uri) {
        GTNotificationMessage m = new GTNotificationMessage();
        m.setTitle(title);
        m.setContent(content);
        m.setPayload(payload);
        m.setIntentUri(uri);
        gt(callback, m);
    }

    /** The page's scripts less the watermark read that a new MainActivity makes a second (real time) after it starts. */
    private static List<String> scripts() {
        List<String> scripts = new ArrayList<>(PageShadow.scripts);
        scripts.removeIf(js -> js.contains("'watermark'"));
        return scripts;
    }

    private void getGTCid() throws InterruptedException {
        // The answer comes back asynchronously as either a toast or a script, so the sum of both
        // counts is watched for a change.
        int answers = ShadowToast.shownToastCount() + scripts().size();
        bridge.jsCallNative("getGTCid");
        // Up to 100 rounds of 50 ms, pumping each round. It returns without failing if nothing
        // changes, leaving the check to the caller.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() + scripts().size() == answers; i++) {
            Thread.sleep(50);
            host.pump();
        }
    }

    private String script() {
        // Newest filtered script; throws when there is none.
        return scripts().get(scripts().size() - 1);
    }

    private Intent started(Class<?> c) {
        // Searches newest first, so the latest matching intent wins. Returns null when the class
        // was not started since the last clear.
        for (int i = host.started.size() - 1; i >= 0; i--) {
            ComponentName n = host.started.get(i).getComponent();
            if (n != null && n.getClassName().equals(c.getName())) return host.started.get(i);
        }
        return null;
    }

    private void assertReminder(String payload, String title, String button) {
        Intent r = started(StrongReminderActivity.class);
        assertEquals("张三", r.getStringExtra("userName"));
        assertEquals(payload, r.getStringExtra("payload"));
        assertEquals(title, r.getStringExtra("title"));
        assertEquals(button, r.getStringExtra("buttonName"));
        // Cleared so later started() calls cannot see this reminder.
        host.started.clear();
    }

    private int badge() {
        List<Intent> sent = host.shadowApp.getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            // The newest badge broadcast wins; -1 means none was sent or it had no count.
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) return sent.get(i).getIntExtra("badge_count", -1);
        }
        return -1;
    }

    private <T> T service(Class<?> c) {
        // Unchecked cast to the caller's type. Throws if the host holds no entry for the service.
        return (T) host.services.get(new ComponentName(host.app, c)).get();
    }

    private MediaPlayer ring(String command, String ringUrl) {
        return ring(command, ringUrl, null);
    }

    private MediaPlayer ring(String command, String ringUrl, String ringName) {
        host.app.startService(new Intent(host.app, RingService.class).putExtra("ringCommand", command).putExtra("ringUrl", ringUrl).putExtra("ringName", ringName));
        host.pump();
        // The service's current player, which is null after stopRing, as the ring test checks.
        return ReflectionHelpers.getField(service(RingService.class), "mediaPlayer");
    }

    private void trtc(String command) {
        host.app.startService(new Intent(host.app, TrtcService.class).putExtra("ringCommand", command));
        host.pump();
    }

    @Test
    public void transmissionRoutesRemindsLoadsOrHandsTextOn() {
        transmit("router:{\"path\":\"task\"}");
        // The JSON after router: is passed as a double-quoted JS string with its quotes escaped.
        assertEquals("nativeCallJsWithRouter(\"{\\\"path\\\":\\\"task\\\"}\")", script());
        // A routed transmission leaves the badge at zero.
        assertEquals(0, badge());
        transmit("router:" + event("事件中枢"));
        // A payload titled 事件中枢 opens the reminder with the event texts.
        assertReminder(event("事件中枢"), "收到一条事件", "查看事件");
        transmit("router:{\"params\":{\"ringName\":\"a\",\"userName\":\"张三\"}}");
        // Without a title, the reminder uses the task texts.
        assertReminder("{\"params\":{\"ringName\":\"a\",\"userName\":\"张三\"}}", "发来一条任务", "查看任务");
        transmit("http:task/7");
        // http: payloads load the asset page with the rest as its hash route.
        assertEquals("file:///android_asset/index.html#/task/7", shadowOf(web()).getLastLoadedUrl());
        String counted = host.app.getString(R.string.push_transmission_data);
        transmit("hello");
        transmit(counted);
        String data = THApplication.payloadData.toString();
        // Plain text is appended to payloadData one line each; the resource text gets -0 before
        // its newline.
        assertTrue(data, data.endsWith("hello\n" + counted + "-0\n"));
        // bad JSON, missing params or userName, no payload: nothing happens
        int scripts = scripts().size();
        transmit("router:{\"ringName\":");
        transmit("router:{\"ringName\":\"a\"}");
        transmit("router:{\"params\":{\"ringName\":\"a\"}}");
        transmit(null);
        assertNull(started(StrongReminderActivity.class));
        // No reminder, no new script, and payloadData unchanged.
        assertEquals(scripts, scripts().size());
        assertEquals(data, THApplication.payloadData.toString());
    }

    @Test
    public void pageGetsClientIdOrToastAndOpensNotificationSettings() throws Exception {
        // Clearing the SDK's client id forces the failure branch.
        ReflectionHelpers.setField(PushManager.getInstance(), "clientId", null);
        getGTCid();
        assertEquals("cid获取失败", ShadowToast.getTextOfLatestToast());
        bridge.jsCallNative("initSdks");
        host.pump();
        String cid = PushManager.getInstance().getClientid(host.app);
        assertNotNull(cid);
        // initSdks stores the id both in preferences and in THApplication.cid.
        assertEquals(cid, host.app.getSharedPreferences("sp_name", 0).getString("gt_clientid", null));
        assertEquals(cid, THApplication.cid);
        getGTCid();
        // With an id, the page gets bindUserCid carrying it.
        assertEquals("javascript:bindUserCid('" + cid + "')", script());
        bridge.jsCallNative("notificationSettings");
        host.pump();
        Intent s = host.started.get(host.started.size() - 1);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, s.getAction());
        // The settings intent names this app's package.
        assertEquals(host.app.getPackageName(), s.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void onlineStateRaisesBadgeAndCommandResultsToastTheirText() {
        gt(GTIntentService.ONLINE_STATE, true);
        // Online state is kept as the string true or false.
        assertEquals("true", THApplication.isCIDOnLine);
        assertEquals(1, badge());
        gt(GTIntentService.ONLINE_STATE, false);
        assertEquals("false", THApplication.isCIDOnLine);
        // Each online-state message raises the badge by one whatever its value: 1, then 2.
        assertEquals(2, badge());
        // Each command result maps its code to a string resource shown as a toast.
        Object[][] cases = {
                {new SetTagCmdMessage("1", "20001"), R.string.add_tag_error_count},
                {new SetTagCmdMessage("2", "7"), R.string.add_tag_unknown_exception},
                {new BindAliasCmdMessage("3", "0"), R.string.bind_alias_success},
                {new BindAliasCmdMessage("4", "30004"), R.string.bind_alias_unknown_exception},
                {new UnBindAliasCmdMessage("5", "30008"), R.string.unbind_alias_error_sn_invalid}};
        for (Object[] c : cases) {
            gt(GTIntentService.COMMAND_RESULT, (Serializable) c[0]);
            assertEquals(host.app.getString((Integer) c[1]), ShadowToast.getTextOfLatestToast());
        }
        int toasts = ShadowToast.shownToastCount();
        // A non-numeric code throws out of the service run wrapped in a RuntimeException. The loop
        // below walks to its root cause.
        Throwable e = assertThrows(RuntimeException.class, () -> gt(GTIntentService.COMMAND_RESULT, new SetTagCmdMessage("6", "x")));
        while (e.getCause() != null) e = e.getCause();
        assertTrue(e instanceof NumberFormatException);
        // The failing result shows no toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void arrivedCallRingsBackCancelStopsAndRingNameRingsAndReminds() {
        notification(GTIntentService.NOTIFICATION_ARRIVED, "通话请求", "张三发起视频通话邀请", null, null);
        MediaPlayer back = ReflectionHelpers.getField(service(TrtcService.class), "backRing");
        // A call request starts the back ring and vibrates in this pattern.
        assertTrue(back.isPlaying());
        assertArrayEquals(new long[]{0, 1000, 500, 1000, 500, 1000},
                shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        assertEquals(1, badge());
        notification(GTIntentService.NOTIFICATION_ARRIVED, "取消音视频通话", "对方已取消音视频通话", null, null);
        // The cancel title stops the back ring.
        assertFalse(back.isPlaying());
        // Here the payload comes in the intent URI as the string extra p. The ring service is
        // started with its ring name and URL.
        notification(GTIntentService.NOTIFICATION_ARRIVED, "任务", "x", null, "intent:#Intent;S.p=router:" + event("巡查") + ";end");
        Intent ring = started(RingService.class);
        assertEquals("startRing", ring.getStringExtra("ringCommand"));
        assertEquals("alarm", ring.getStringExtra("ringName"));
        assertEquals(url, ring.getStringExtra("ringUrl"));
        assertReminder(event("巡查"), "发来一条任务", "查看任务");
        // missing ringUrl and title, no "}}" end, bad JSON: no ring, no reminder
        notification(GTIntentService.NOTIFICATION_ARRIVED, "任务", "x", "router:{\"params\":{\"ringName\":\"a\",\"userName\":\"u\"}}", null);
        notification(GTIntentService.NOTIFICATION_ARRIVED, "任务", "x", "router:{\"ringName\":\"a\"}", null);
        notification(GTIntentService.NOTIFICATION_ARRIVED, "任务", "x", "{\"ringName\":", null);
        assertNull(started(RingService.class));
        assertNull(started(StrongReminderActivity.class));
    }

    @Test
    public void clickedRoutesRemindsOrLoadsAndClearsBadge() {
        gt(GTIntentService.ONLINE_STATE, true);
        // Clicking resets the badge that the online state raised to 1.
        notification(GTIntentService.NOTIFICATION_CLICKED, null, null, null, "intent:#Intent;S.p=router:{\"path\":{\"id\":1}};end");
        assertEquals(0, badge());
        assertEquals("nativeCallJsWithRouter(\"{\\\"path\\\":{\\\"id\\\":1}}\")", script());
        notification(GTIntentService.NOTIFICATION_CLICKED, null, null, null, "router:" + event("事件中枢"));
        assertReminder(event("事件中枢"), "收到一条事件", "查看事件");
        notification(GTIntentService.NOTIFICATION_CLICKED, null, null, null, "http:task/9");
        assertEquals("file:///android_asset/index.html#/task/9", shadowOf(web()).getLastLoadedUrl());
        int scripts = scripts().size();
        // The numeric path and the missing URI route nothing and open no reminder.
        notification(GTIntentService.NOTIFICATION_CLICKED, null, null, null, "router:{\"path\":1}");
        notification(GTIntentService.NOTIFICATION_CLICKED, null, null, null, null);
        assertEquals(scripts, scripts().size());
        assertNull(started(StrongReminderActivity.class));
    }

    private StrongReminderActivity reminder(String title, String button, String payload) {
        // The ring starts first so RingService has a player for the reminder to stop.
        ring("startRing", url);
        host.app.startActivity(new Intent(host.app, StrongReminderActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("userName", "张三").putExtra("title", title).putExtra("buttonName", button).putExtra("payload", payload));
        host.pump();
        // The newest activity the host holds is the reminder just started.
        return (StrongReminderActivity) host.activities.get(host.activities.size() - 1).get();
    }

    private void assertRingStoppedAndClosed(MediaPlayer player, StrongReminderActivity a) {
        host.pump();
        // END means the player was released, and the screen must be destroyed too.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(a.isDestroyed());
    }

    @Test
    public void reminderShowsTextsAndViewCloseBackStopTheRing() {
        StrongReminderActivity a = reminder("收到一条事件", "查看事件", "{\"p\":\"a'b\"}");
        MediaPlayer player = ReflectionHelpers.getField(service(RingService.class), "mediaPlayer");
        assertEquals("张三", ((TextView) a.findViewById(R.id.tvContent)).getText().toString());
        assertEquals("收到一条事件", ((TextView) a.findViewById(R.id.tvContentv2Title)).getText().toString());
        assertEquals("查看事件", ((TextView) a.findViewById(R.id.btnViewTask)).getText().toString());
        a.findViewById(R.id.btnViewTask).performClick();
        // Viewing stores a menu name chosen by the title in localStorage before routing. The
        // single quote in the payload is escaped for the JS string.
        assertEquals(List.of("window.localStorage.setItem('xy_currMenu', '事件中枢')", "nativeCallJsWithRouter('{\"p\":\"a\\'b\"}')"),
                PageShadow.scripts.subList(PageShadow.scripts.size() - 2, PageShadow.scripts.size()));
        assertRingStoppedAndClosed(player, a);
        a = reminder("发来一条任务", "查看任务", null);
        a.findViewById(R.id.btnViewTask).performClick();
        // A null payload is routed as the text null, and the task title chooses 有任务.
        assertEquals("nativeCallJsWithRouter('null')", script());
        assertTrue(PageShadow.scripts.contains("window.localStorage.setItem('xy_currMenu', '有任务')"));
        host.pump();
        a = reminder(null, null, null);
        // A null button text falls back to 查看任务.
        assertEquals("查看任务", ((TextView) a.findViewById(R.id.btnViewTask)).getText().toString());
        // Each reminder call starts a new ring, so the player is read again.
        player = ReflectionHelpers.getField(service(RingService.class), "mediaPlayer");
        a.findViewById(R.id.closeButton).performClick();
        assertRingStoppedAndClosed(player, a);
        a = reminder(null, null, null);
        player = ReflectionHelpers.getField(service(RingService.class), "mediaPlayer");
        // Back stops the ring and closes the screen, just as the close button does.
        a.onBackPressed();
        assertRingStoppedAndClosed(player, a);
    }

    @Test
    public void ringLoopsUntilStopOrThirtySecondsAndTrtcRingsStartAndStop() {
        MediaPlayer p = ring("startRing", url);
        assertTrue(p.isLooping() && p.isPlaying());
        host.waitFor(10000);
        // stopRing releases the player and clears the field, hence the null.
        assertNull(ring("stopRing", null));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
        p = ring("startRing", url);
        host.waitFor(29000); // past the stopped ring's 30 s
        assertTrue(p.isPlaying());
        host.waitFor(1000);
        // The second ring ends 30 s after its own start.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
        p = ring("startRing", url);
        shadowOf(p).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0); // the source fails to prepare
        // With no URL, a ring name still gives a looping ring.
        p = ring("startRing", null, "ringing");
        assertTrue(p.isLooping() && p.isPlaying());
        trtc("startCallingRing");
        MediaPlayer calling = ReflectionHelpers.getField(service(TrtcService.class), "callingRing");
        assertTrue(calling.isLooping() && calling.isPlaying());
        trtc("stopCallingRing");
        assertFalse(calling.isPlaying());
        trtc("startBackRing");
        MediaPlayer back = ReflectionHelpers.getField(service(TrtcService.class), "backRing");
        // The back ring plays while the stopped calling ring stays off.
        assertTrue(back.isPlaying() && !calling.isPlaying());
        trtc("stopBackRing");
        assertFalse(back.isPlaying());
        trtc("startBackRing");
        // Stopping the service releases both players, including the one already stopped.
        host.app.stopService(new Intent(host.app, TrtcService.class));
        host.pump();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(back).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(calling).getState());
    }

    private void tim(String desc, String ext) {
        // The ext JSON carries the entity.sender that a click routes to.
        TIMPushMessage m = new TIMPushMessage();
        m.setTitle("李四");
        m.setDesc(desc);
        m.setExt(ext);
        TIMPushManager.getInstance().deliverMessage(m);
        host.waitFor(5);
    }

    @Test
    public void timMessageNotifiesAndClicksRouteThePage() throws Exception {
        List<?> listeners = ReflectionHelpers.getField(TIMPushManager.getInstance(), "listeners");
        while (listeners.size() > 1) listeners.remove(0); // one process, one application's listener
        AppConstant.USER_NAME = "me";
        tim("你好", "{\"entity\":{\"sender\":\"bob\"},\"nickName\":\"bob\"}");
        tim("在吗", "{\"entity\":{\"sender\":\"amy\"}}");
        tim("我的消息", "{\"nickName\":\"me\"}");
        tim("视频通话", "{}");
        tim("", "{}");
        List<Notification> posted = new ArrayList<>(shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications());
        // Of the five messages, two are expected to be posted.
        assertEquals(2, posted.size());
        posted.removeIf(n -> !"你好".equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        // Sending the content intent of the 你好 notification routes the page to its sender bob.
        posted.get(0).contentIntent.send();
        host.pump();
        assertEquals("nativeCallJsWithRouterIm('bob')", script());
        TIMPushManager.getInstance().clickNotification("{\"entity\":{\"sender\":\"o'k\"}}");
        // The sender's quote is escaped for the JS string.
        assertEquals("nativeCallJsWithRouterIm('o\\'k')", script());
        TIMPushManager.getInstance().clickNotification("{\"entity\":{}}");
        // Without a sender, the page is routed to index.
        assertEquals("nativeCallJsWithRouter('index')", script());
        TIMPushManager.getInstance().clickNotification("not json");
        host.pump();
        // Unparsable data starts MainActivity with IM set to index, and the page loads the server
        // route.
        assertEquals("index", started(MainActivity.class).getStringExtra("IM"));
        assertEquals("file:///android_asset/index.html#/server", shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void mainActivityIntentsRouteOnNewIntentAndOnCreate() {
        // One intent carries an IM sender, a location forward with command stop, and a router
        // payload.
        host.activities.get(0).newIntent(new Intent(host.app, MainActivity.class).putExtra("IM", "bob")
                .putExtra("forward_to_location", true).putExtra("location_command", "stop").putExtra("payload", "router:orders/5"));
        host.pump();
        assertEquals("file:///android_asset/index.html#/server", shadowOf(web()).getLastLoadedUrl());
        assertFalse(PageShadow.scripts.contains("nativeCallJsWithRouterIm('bob')")); // not while the page loads
        host.waitFor(800);
        // The IM route arrives only after the wait, not while the page loads.
        assertTrue(PageShadow.scripts.contains("nativeCallJsWithRouterIm('bob')"));
        assertEquals("stop", started(LocationBackGroundActivity.class).getStringExtra("command"));
        // The router: prefix is removed before routing.
        assertTrue(PageShadow.scripts.contains("nativeCallJsWithRouter('orders/5')"));
        Intent push = new Intent(host.app, MainActivity.class).putExtra("ringName", "alarm").putExtra("userName", "张三")
                .putExtra("payload", "router:x").putExtra("title", "收到一条事件").putExtra("buttonName", "查看事件").putExtra("IM", "index");
        // A new MainActivity built with push extras is expected to open the reminder with the
        // whole payload.
        host.activities.add(Robolectric.buildActivity(MainActivity.class, push).setup());
        host.waitFor(800);
        assertReminder("router:x", "收到一条事件", "查看事件");
        assertTrue(PageShadow.scripts.contains("nativeCallJsWithRouter('index')"));
        // The reminder's router:x is not routed by itself, while the IM value index is.
        assertFalse(PageShadow.scripts.contains("nativeCallJsWithRouter('x')"));
    }
}
