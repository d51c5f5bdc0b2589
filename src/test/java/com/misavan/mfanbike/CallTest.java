/*
 * Exercises the app's calling paths. Page commands reach the bridge through Host. The tests watch
 * the Linphone Core of MainActivity's LinphoneService, the CallActivity and TrtcDemoCallActivity
 * screens, the ring players read by reflection, notifications, and the Tencent login, push,
 * call-kit and TRTC objects. setUp logs out of TUILogin and unregisters push so every test starts
 * logged out and unregistered. It then starts the app and sends initSdks, which must come before
 * core is read because linphoneService exists only after it. incoming makes the core receive a
 * call carrying the X-CH headers that the app turns into caller name and media.
 */
package com.misavan.mfanbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.widget.TextView;

import com.misavan.mfanbike.customwebview.x5webview.X5WebViewJSInterface;
import com.misavan.mfanbike.service.LinphoneService;
import com.misavan.mfanbike.service.TrtcService;
import com.tencent.cloud.tuikit.engine.call.TUICallDefine;
import com.tencent.qcloud.tim.push.TIMPushCallback;
import com.tencent.qcloud.tim.push.TIMPushManager;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuikit.tuicallkit.TUICallKit;
import com.tencent.trtc.TRTCCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
    private Host host;
    private X5WebViewJSInterface bridge;
    private Core core;

    @Before
    public void setUp() {
        PageShadow.scripts.clear();
        // The empty callbacks ignore the logout outcome; only the state it leaves matters here.
        TUILogin.logout(new TUICallback() {
            public void onSuccess() {}
            public void onError(int c, String m) {}
        });
        TIMPushManager.getInstance().unRegisterPush(new TIMPushCallback() {});
        // the device's ring volume up
        host = new Host();
        ((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        host.start();
        bridge = host.bridge();
        page("initSdks");
        core = host.main.linphoneService.getCore();
    }

    private void page(String command) {
        host.send(command);
    }

    /**
     * Returns the first activity of exactly cls among Host's controllers, or null; the tests read
     * null as the screen having closed.
     */
    private <T extends Activity> T open(Class<T> cls) {
        for (ActivityController<? extends Activity> c : host.activities) {
            if (c.get().getClass() == cls) return cls.cast(c.get());
        }
        return null;
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Call incoming(String media) {
        // The source id is 2002 and the shown name is Ann; a null media is taken as video, as
        // incomingInBackgroundNotifiesThenOpensOnReturn checks.
        CallParams remote = core.createCallParams(null);
        remote.addCustomHeader("X-CH-SOURCE-ID", "2002");
        remote.addCustomHeader("X-CH-SOURCE", "Ann");
        remote.addCustomHeader("X-CH-MEDIA", media);
        Call call = core.receiveCall(Factory.instance().createAddress("sip:2002@" + LinphoneService.SIP_DOMAIN), remote);
        // Pumping after the call arrives lets the app open the screen or post the notification
        // before the caller looks.
        host.pump();
        return call;
    }

    // sipUserCall opens CallActivity, which calls sip:<id>@SIP_DOMAIN (video only for video); hang-up ends it
    @Test
    public void sipUserCallPlacesTheCallAndHangUpEndsIt() {
        // The command is sipUserCall/id/name/media. The callee address is built from id, the name
        // goes to tvCallName and video follows the media part.
        page("sipUserCall/1001/Bob/video");
        CallActivity call = open(CallActivity.class);
        Call placed = core.getCurrentCall();
        assertEquals("sip:1001@" + LinphoneService.SIP_DOMAIN, placed.getRemoteAddress().asString());
        assertTrue(placed.getCurrentParams().isVideoEnabled());
        assertEquals("Bob", text(call, R.id.tvCallName));
        // Hang-up must clear the core's current call and close CallActivity.
        call.findViewById(R.id.btnCallHangup).performClick();
        host.pump();
        assertNull(core.getCurrentCall());
        assertNull(open(CallActivity.class));

        // An audio call is placed without video.
        page("sipUserCall/1002/Ann/audio");
        assertFalse(core.getCurrentCall().getCurrentParams().isVideoEnabled());
    }

    // nothing in the app calls register: the service's own call, then the page's logout unregisters
    @Test
    public void registerAddsTheAccountAndLogoutUnregisters() {
        // register is called on the service directly; it sets a default account for 1001 and adds
        // one auth info.
        host.main.linphoneService.register("1001", "Bob");
        assertEquals("sip:1001@" + LinphoneService.SIP_DOMAIN, core.getDefaultAccount().getParams().getIdentityAddress().asString());
        assertEquals(1, core.getAuthInfoList().length);
        // Logout must clear both the accounts and the auth infos.
        page("onClickLoginout");
        assertEquals(0, core.getAccountList().length);
        assertEquals(0, core.getAuthInfoList().length);
    }

    // toggle with no call; incoming in front: answer (ring stops, ongoing), toggle video, hang up; decline
    @Test
    public void incomingInFrontIsAnsweredToggledAndHungUp() {
        // Toggling video with no call in progress must not open CallActivity.
        page("sipToggleVideo/on");
        assertNull(open(CallActivity.class));
        Call call = incoming("video");
        // An incoming call while the app is in front opens CallActivity at once, with the caller's
        // name and a visible answer button.
        CallActivity screen = open(CallActivity.class);
        assertEquals("Ann", text(screen, R.id.tvCallName));
        assertTrue(screen.findViewById(R.id.btnCallAnswer).isShown());
        screen.findViewById(R.id.btnCallAnswer).performClick();
        host.pump();
        // Answering moves the call to StreamsRunning, shows the in-call status text and stops the
        // ringtone.
        assertEquals(Call.State.StreamsRunning, call.getState());
        assertEquals("通话中", text(screen, R.id.tvCallStatus));
        assertFalse(ringing());
        // sipToggleVideo/off and /on switch video on the answered call.
        page("sipToggleVideo/off");
        assertFalse(call.getCurrentParams().isVideoEnabled());
        page("sipToggleVideo/on");
        assertTrue(call.getCurrentParams().isVideoEnabled());
        screen.findViewById(R.id.btnCallHangup).performClick();
        host.pump();
        assertEquals(Call.State.Released, call.getState());
        assertNull(open(CallActivity.class));

        // An audio call declined from its screen leaves no current call and closes the screen.
        incoming("audio");
        open(CallActivity.class).findViewById(R.id.btnCallDecline).performClick();
        host.pump();
        assertNull(core.getCurrentCall());
        assertNull(open(CallActivity.class));
    }

    private boolean ringing() {
        // Reads LinphoneService's private mRingtone by reflection; ringing means that Ringtone is
        // playing.
        Object ring = ReflectionHelpers.getField(host.main.linphoneService, "mRingtone");
        return ((android.media.Ringtone) ring).isPlaying();
    }

    // in the background: notification and ring, the intent kept; back in front it opens; released closes it
    @Test
    public void incomingInBackgroundNotifiesThenOpensOnReturn() {
        ActivityController<? extends Activity> main = host.activities.get(0);
        // Stopping MainActivity and listing the app's process as IMPORTANCE_CACHED put the app in
        // the background before the call arrives.
        main.pause().stop();
        ActivityManager am = (ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(host.app.getPackageName(), 1, null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Arrays.asList(info));
        Call call = incoming(null); // no media header: a video call
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // In the background, the call posts a notification naming Ann's video call and rings, but
        // opens no screen yet.
        assertTrue(host.report().contains("notification: 通话请求 | Ann 的视频通话邀请"));
        assertTrue(ringing());
        assertNull(open(CallActivity.class));

        // Bringing MainActivity back to the front opens CallActivity for the call that was kept.
        main.start().resume();
        host.pump();
        assertEquals("Ann", text(open(CallActivity.class), R.id.tvCallName));
        // Ending the call from the core clears the notification, stops the ring and closes the
        // screen.
        call.terminate();
        host.pump();
        assertEquals(0, nm.getActiveNotifications().length);
        assertFalse(ringing());
        assertNull(open(CallActivity.class));
    }

    // login gets the signature (an empty name still logs in), then push; group calls need users and parts
    @Test
    public void tuiLoginUsesTheSignatureThenRegistersPushAndCallsTheGroup() {
        // An empty signature part leaves push unregistered. An empty name part in the next command
        // still logs u1 in and registers push.
        page("TUICallKitLogin/u1//Name/1400");
        assertFalse(TIMPushManager.getInstance().isRegistered());
        page("TUICallKitLogin/u1/sig1//1400");
        assertEquals("u1", TUILogin.getLoginUser());
        assertTrue(TIMPushManager.getInstance().isRegistered());

        TUICallKit kit = TUICallKit.createInstance(host.app);
        // callMultiRoom/group/media/users: media 1 gives a video call to u2 and u3 in group g1
        // with timeout 30, which the kit's getLast accessors expose.
        page("callMultiRoom/g1/1/u2/u3");
        assertEquals(Arrays.asList("u2", "u3"), kit.getLastCallees());
        assertEquals(TUICallDefine.MediaType.Video, kit.getLastMediaType());
        assertEquals("g1", kit.getLastParams().chatGroupId);
        assertEquals(30, kit.getLastParams().timeout);
        // A command without users, or without media and users, places no call, so the last params
        // still name g1.
        page("callMultiRoom/g2/0");
        page("callMultiRoom/g3");
        assertEquals("g1", kit.getLastParams().chatGroupId);
    }

    // the room is entered with the calling ring; page broadcasts turn video off, stop the ring, cancel; hang-up leaves
    @Test
    public void nativeTrtcEntersTheRoomAndRingsUntilAnswered() {
        // nativeTrtc carries nine slash parts here. The room is room1, and the screen shows the
        // receiver's name, Receiver.
        page("nativeTrtc/1400/room1/sig/video/call/u1/Owner/u2/Receiver");
        TrtcDemoCallActivity screen = open(TrtcDemoCallActivity.class);
        TRTCCloud cloud = TRTCCloud.sharedInstance(host.app);
        assertEquals("room1", cloud.getRoomParams().strRoomId);
        assertEquals("Receiver", text(screen, R.id.tvTrtcName));
        // The calling ring plays until the page reports an answer.
        assertTrue(callingRing());
        // trtcVideo2Audio stops local video, trtcAnswerResult stops the ring and sets the in-call
        // status, and trtcCancel leaves the room and closes the screen.
        page("trtcVideo2Audio");
        assertFalse(cloud.isLocalVideoStarted());
        page("trtcAnswerResult");
        assertFalse(callingRing());
        assertEquals("通话中", text(screen, R.id.tvTrtcStatus));
        page("trtcCancel");
        assertNull(cloud.getRoomParams());
        assertNull(open(TrtcDemoCallActivity.class));

        // An audio call rings as well; its hang-up button leaves the room, stops the ring and
        // closes the screen.
        page("nativeTrtc/1400/room2/sig/audio/call/u1/Owner/u2/Receiver");
        assertTrue(callingRing());
        open(TrtcDemoCallActivity.class).findViewById(R.id.btnTrtcHangup).performClick();
        host.pump();
        assertNull(cloud.getRoomParams());
        assertFalse(callingRing());
        assertNull(open(TrtcDemoCallActivity.class));
    }

    private boolean callingRing() {
        // TrtcService is found among Host's services by component name, and its private
        // callingRing MediaPlayer is read by reflection.
        TrtcService service = (TrtcService) host.services.get(new android.content.ComponentName(host.app, TrtcService.class)).get();
        return ((android.media.MediaPlayer) ReflectionHelpers.getField(service, "callingRing")).isPlaying();
    }

    // a short nativeTrtc throws on the main thread (as the app has it) and opens nothing
    @Test
    public void commandsWithTooFewPartsOpenNothing() {
        // Only three parts follow the command, so pumping the posted work throws
        // ArrayIndexOutOfBoundsException. A further pump still leaves no TrtcDemoCallActivity.
        bridge.jsCallNative("nativeTrtc/1400/room1");
        assertThrows(ArrayIndexOutOfBoundsException.class, host::pump);
        host.pump();
        assertNull(open(TrtcDemoCallActivity.class));
    }
}
