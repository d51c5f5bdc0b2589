/*
 * Plays two looping ringtones, a calling tone and a ringback tone, which other components start
 * and stop through startService intents carrying a command string. Both players are created in
 * onCreate and released in onDestroy. A STOP command calls stop and then prepare, so a later START
 * on the same player can play again. A STOMP client setup is also present that connects with a
 * heartbeat and reconnects on error.
 */
package com.misavan.mfanbike.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.misavan.mfanbike.R;
import com.misavan.mfanbike.utils.AppConstant;

import java.io.IOException;
import java.util.Arrays;

import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.StompClient;
import ua.naiksoftware.stomp.dto.StompHeader;

public class TrtcService extends Service {
    public static final String RING_COMMAND_KEY = "ringCommand";

    public static final String START_CALLING_RING = "startCallingRing";
    public static final String STOP_CALLING_RING = "stopCallingRing";

    public static final String START_BACK_RING = "startBackRing";
    public static final String STOP_BACK_RING = "stopBackRing";


    private StompClient stompClient;

    private static final String TAG = "TrtcService";

    MediaPlayer callingRing = null;

    MediaPlayer backRing = null;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        initRing();
    }

    private void initStompClient() {
        // Connects over OkHttp WebSocket; every ERROR lifecycle event triggers reconnect, and
        // other event types are ignored.
        stompClient = Stomp.over(Stomp.ConnectionProvider.OKHTTP, "wss://service.example/trtc");
        // 连接异常时重连
        stompClient.lifecycle().subscribe(lifecycleEvent -> {
            switch (lifecycleEvent.getType()) {
                case ERROR:
                    stompClient.reconnect();
                    break;
                default:
                    break;
            }
        });
        // Sends the admin token as an Authorization header on connect, with a 2000 ms client
        // heartbeat; each message on the invite topic only prints a line.
        StompHeader authorizationHeader = new StompHeader("Authorization", AppConstant.ADMIN_TOKEN);
        //连接
        stompClient.withClientHeartbeat(2000).connect(Arrays.asList(authorizationHeader));
        //订阅
        stompClient.topic("/user/trtc/invite").subscribe(topicMessage -> {
            System.out.println("invite");
        });


    }

    private void initRing() {
        callingRing = MediaPlayer.create(this, R.raw.calling);
        // Looping makes each tone repeat until a STOP command arrives.
        callingRing.setLooping(true);

        backRing = MediaPlayer.create(this, R.raw.ringback);
        backRing.setLooping(true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing both players ends their use; handling a command after this point would not
        // work.
        callingRing.release();
        backRing.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleRingCommand(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleRingCommand(Intent intent) {
        if (intent == null) return;

        String command = intent.getStringExtra(RING_COMMAND_KEY);

        // Null or empty commands are ignored; a given command string can match only one of the
        // checks below.
        if (command != null && command.length() != 0) {

            if (START_CALLING_RING.equals(command)) {

                if (!callingRing.isPlaying()) {
                    callingRing.start();
                }
            }

            if (STOP_CALLING_RING.equals(command)) {

                // A player that has been stopped must be prepared before start works again; after
                // stop isPlaying is false, so the loop runs once.
                while (callingRing.isPlaying()) {
                    callingRing.stop();
                    try {
                        callingRing.prepare();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            if (START_BACK_RING.equals(command)) {


                if (!backRing.isPlaying()) {
                    backRing.start();
                }
            }


            if (STOP_BACK_RING.equals(command)) {


                while (backRing.isPlaying()) {
                    backRing.stop();
                    try {
                        backRing.prepare();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }


}
