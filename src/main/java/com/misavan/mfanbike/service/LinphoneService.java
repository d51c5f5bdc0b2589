/*
 * Wraps a Linphone Core in a bound service that registers a SIP account and turns call events into
 * CallActivity launches. onBind creates and starts the core once. register then adds a TLS account
 * for a user id at SIP_DOMAIN. The core listener starts CallActivity with a "command" extra of
 * "ongoing", "hangup" or "incoming", using the context given to setActivityContext. That method
 * must run before calls arrive, because it also loads the ringtone. When an incoming call arrives
 * while the app process is not foreground, a notification is posted, the ringtone plays, and the
 * launch intent waits until popPendingCallIntent takes it.
 */
package com.misavan.mfanbike.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.misavan.mfanbike.CallActivity;
import com.misavan.mfanbike.R;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.linphone.core.Account;
import org.linphone.core.AccountParams;
import org.linphone.core.Address;
import org.linphone.core.AuthInfo;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Config;
import org.linphone.core.Core;
import org.linphone.core.CoreListener;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.linphone.core.RegistrationState;
import org.linphone.core.TransportType;

/**
 * 功能描述：Linphone 音视频通话服务
 */
public class LinphoneService extends Service {
    public static final String TAG = "LinphoneService";

    public static final String SIP_DOMAIN = "pbx.example";

    /**
     * Gives a client bound in the same process direct access to this service instance through
     * getService.
     */
    public class LocalBinder extends Binder {
        public LinphoneService getService() {
            return LinphoneService.this;
        }
    }

    public final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        // A failure during init is only logged, so the binder is still returned even if the core
        // was not fully set up.
        try {
            init(this);
        } catch (final Exception e) {
            Log.i(TAG, "初始化音视频service异常");
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // The core exists only after init ran, so stopping it is skipped otherwise; the listener
        // is removed before stop so no callback reaches this service during shutdown.
        if (mCore != null) {
            mCore.removeListener(coreListener);
            mCore.stop();
        }
        super.onDestroy();
    }

    private Context mContext = null;
    private Core mCore = null;
    private String mUserId = null;
    private String mUsername = null;
    /**
     * Holds the incoming-call intent built while the app was in the background;
     * popPendingCallIntent hands it over and clears it, and a Released call state clears it too.
     */
    private Intent mPendingCallIntent = null;
    private Ringtone mRingtone;

    /**
     * mContext is the context every listener-driven startActivity uses, and the ringtone is
     * resolved here from the app's raw resource "ringing", so playVoice and stopVoice need this
     * call first.
     */
    public void setActivityContext(Context activityContext) {
        mContext = activityContext;
        //自定义来电铃声
        Uri ring = Uri.parse("android.resource://" + getPackageName() + "/raw/ringing");
        mRingtone = RingtoneManager.getRingtone(mContext, ring);
    }
    
    /**
     * Hands the waiting intent over at most once; a second call returns null. Ringing stops only
     * when there was a call to hand over, since the UI is now showing it.
     */
    public Intent popPendingCallIntent() {
        Intent intent = mPendingCallIntent;
        mPendingCallIntent = null;
        if(intent != null){
            stopVoice();
        }
        return intent;
    }

    /**
     * Runs once per service: the early return on a non-null core makes repeat binds reuse the same
     * core. The listener is added after start so it is attached to the running core.
     */
    public void init(Context context) {
        if (mCore != null)
            return;

        mCore = Factory.instance().createCore(null, null, context);
        mCore.setIpv6Enabled(false);
        mCore.verifyServerCertificates(true); // verify the certificate that the server presents
        mCore.verifyServerCn(true); // The Common Name (CN) of the peer is verified.
        mCore.setMaxCalls(1); // 限制最多一个通话
        mCore.setVideoCaptureEnabled(true);
        mCore.setVideoDisplayEnabled(true);
        mCore.setEchoCancellationEnabled(true);
        mCore.setEchoLimiterEnabled(true);

        // 为视频会话的自适应设置
        Config config = mCore.getConfig();
        config.setBool("video", "auto_resize_preview_to_keep_ratio", true);
        config.setBool("sip", "use_ipv6", false);

        mCore.start();
        mCore.addListener(coreListener);
        sendLog("ANDROID|init");
    }

    public void register(String userId, String username) {
        Factory factory = Factory.instance();
        mUserId = userId;
        mUsername = username;
        AuthInfo authInfo = factory.createAuthInfo(userId, null, "<SIP_PASSWORD_PREFIX>" + userId, null, null, SIP_DOMAIN, null);
        Address identity = factory.createAddress("sip:" + userId + "@" + SIP_DOMAIN);
        Address proxy_addr = factory.createAddress("sip:" + SIP_DOMAIN);
        // If the server address cannot be parsed, no transport is set and only a log line marks
        // it; the account params still receive the null address.
        if(proxy_addr != null){
            proxy_addr.setTransport(TransportType.Tls);
        }else{
            sendLog("ANDROID|createAddress-failed");
        }
        AccountParams params = mCore.createAccountParams();
        params.setIdentityAddress(identity);
        params.setServerAddress(proxy_addr);
        params.setRegisterEnabled(true);
        Account account = mCore.createAccount(params);
        mCore.addAuthInfo(authInfo);
        mCore.addAccount(account);
        mCore.setDefaultAccount(account);
        // 定义UA
        mCore.setUserAgent("com.misavan.mfanbike", "4.21.29");

        sendLog(String.format("ANDROID|register|%s", userId));
    }

    /**
     * Resets the stored ids to empty strings, not null, so getRegisteredUserId returns "" after
     * unregister but null before any register.
     */
    public void unregister() {
        try {
            mUserId = "";
            mUsername = "";
            mCore.clearAccounts();
            mCore.clearAllAuthInfo();
            sendLog("ANDROID|unregister");
        } catch (Exception ex) {

        }
    }

    public Core getCore() {
        return mCore;
    }

    public Call getCurrentCall() {
        return mCore.getCurrentCall();
    }

    public String getRegisteredUserId() {
        return mUserId;
    }

    public String getUsername() {
        return mUsername;
    }

    /**
     * Finds this package's process in the running list; it counts as background when its
     * importance is anything but IMPORTANCE_FOREGROUND. If the process is not listed, the result
     * stays false and the caller treats the app as foreground.
     */
    private boolean isAppInBackground() {
        boolean inBackground = false;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.processName.equals(getPackageName())) {
                if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    inBackground = true;
                }
                break;
            }
        }
        return inBackground;
    }
    /**
     * The "high_custom_1" channel is created once; Android keeps a channel's importance fixed
     * after creation.
     */
    public void pushNotification(String sourceId, String source, String media){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){//"oreo", API 26+ android 8+
            NotificationManager manager = getSystemService(NotificationManager.class);
            // The channel is looked up first so that creation runs only when it does not exist
            // yet.
            NotificationChannel mChannel = manager.getNotificationChannel("high_custom_1");
            if(mChannel == null){
                mChannel = new NotificationChannel("high_custom_1", "音视频通话", NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription("");
                mChannel.enableVibration(true);
                manager.createNotificationChannel(mChannel);
            }
        }
	    
        // Carries the same extras the listener puts on its direct launch, so CallActivity handles
        // the notification tap like a foreground incoming call.
        Intent intent = new Intent(this, CallActivity.class);
        intent.putExtra("command", "incoming");
        intent.putExtra("sourceId", sourceId);
        intent.putExtra("source", source);
        intent.putExtra("media", media);
    
        sendLog(String.format(Locale.CHINA, "ANDROID|nofitication|%s|%s|%s", sourceId, source, media));
    
        // A random request code keeps each PendingIntent distinct. Otherwise a second call's
        // intent could match the first one's PendingIntent and reuse its extras.
        PendingIntent pi = PendingIntent.getActivity(this, new Random().nextInt(), intent, PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(this)
            .setDefaults(Notification.DEFAULT_ALL)
            .setSmallIcon(R.drawable.icon)
            .setContentTitle("通话请求")
            .setContentText(String.format(Locale.CHINA, "%s 的%s通话邀请", source, ("audio".equals(media) ? "语音" : "视频") ))
            .setContentIntent(pi)
            .setAutoCancel(true)
        	.setFullScreenIntent(pi, true);
    
        // From API 26 the channel's importance governs display and the builder priority is
        // ignored, so each branch sets only the one that applies.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){//"oreo", API 26+ android 8+
            builder.setChannelId("high_custom_1");//.IMPORTANCE_HIGH
        }else{
            builder.setPriority(Notification.PRIORITY_HIGH);//老API,新使用方式:channel.IMPORTANCE_HIGH
        }
    
        Notification notification = builder.build();
    
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // A random id makes each call its own notification instead of replacing the last one;
        // cancelNotification later finds them by scanning rather than by id.
        Random random = new Random();
        int id = random.nextInt();
        // The ringtone keeps playing until popPendingCallIntent or cancelNotification stops it.
        playVoice();
        notificationManager.notify(id, notification);
    }
    
    public void playVoice(){
        mRingtone.play();
    }
    
    public void stopVoice(){
        mRingtone.stop();
    }
    
    /**
     * Cancels only the first active notification from this package that has a title, then stops
     * the ringtone, so one call removes at most one notification.
     */
    private void cancelNotification(){
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] activeNotifications = nm.getActiveNotifications();
        for(StatusBarNotification statusBarNotification: activeNotifications){
            int id = statusBarNotification.getId();
            Notification n = statusBarNotification.getNotification();
            try{
                String st = n.extras.getString(Notification.EXTRA_TITLE);
                if(st != null){
                    if(statusBarNotification.getPackageName().equals(getPackageName())){
                        nm.cancel(id);
                        break;
                    }
                }
            }catch (Exception ex){}
        }
        stopVoice();
    }

    public void sendLog(String log){
        // 日志输出未启用
    }
    
    private final CoreListener coreListener = new CoreListenerStub() {
        @Override
        public void onAccountRegistrationStateChanged(Core core, Account account, RegistrationState state, String message) {
            String address = "address";
            // Keeps the placeholder "address" whenever any step of the lookup throws, such as on a
            // missing identity.
            try{address=account.getParams().getIdentityAddress().asString();}catch(final Exception e){}
            sendLog(String.format("ANDROID|onAccountRegistrationStateChanged|%s|%s|%s",
                address, state, message));
        }
    
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            sendLog(String.format("ANDROID|onCallStateChanged|%s", state.name()));
    
            // Echo control is switched on per call as it connects, alongside the core-wide
            // settings from init.
            if (state == Call.State.Connected){
                call.setEchoCancellationEnabled(true);//回声消除打开
                call.setEchoLimiterEnabled(true);     //回声防护打开
                Intent intent = new Intent(mContext, CallActivity.class);
                intent.putExtra("command", "ongoing");
                mContext.startActivity(intent);
            } else if (state == Call.State.Released) {//Call Ended
                cancelNotification();
                mPendingCallIntent = null;
                Intent intent = new Intent(mContext, CallActivity.class);
                intent.putExtra("command", "hangup");
                mContext.startActivity(intent);
            } else if (state == Call.State.IncomingReceived) {//Call Arrived
                // Caller details come from the X-CH-SOURCE-ID, X-CH-SOURCE and X-CH-MEDIA custom
                // headers; each placeholder default is kept only when that header's read throws.
                try {
                    CallParams params = call.getRemoteParams();
                    String sourceId = "sourceId";
                    try{sourceId = params.getCustomHeader("X-CH-SOURCE-ID");} catch (Exception ex){}
                    String source = "source";
                    try{source = params.getCustomHeader("X-CH-SOURCE");} catch (Exception ex){}
                    String media = "media";
                    try{media = params.getCustomHeader("X-CH-MEDIA");} catch (Exception ex){}
                    sendLog(String.format("ANDROID|incoming|%s|%s|%s", sourceId, source, media));
    
                    Intent intent = new Intent(mContext, CallActivity.class);
                    intent.putExtra("command", "incoming");
                    intent.putExtra("sourceId", sourceId);
                    intent.putExtra("source", source);
                    intent.putExtra("media", media);
        
                    // In the background, starting the activity is replaced by a notification plus
                    // a stored intent; in the foreground, CallActivity opens at once and nothing
                    // is stored.
                    if(isAppInBackground()) {
                        //应用在后台时使用系统通知,待界面打开后再取出来电
                        pushNotification(sourceId, source, media);
                        mPendingCallIntent = intent;
                    } else {
                        mContext.startActivity(intent);
                    }
                } catch (Exception ex){}
            }
        }
    };
}
