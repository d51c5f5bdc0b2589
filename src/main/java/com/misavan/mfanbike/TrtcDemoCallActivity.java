/*
 * Places a TRTC call from one activity. onCreate reads the room details from the launch intent,
 * starts local audio, adds the camera preview for video calls, and enters the room. The room
 * listener then drives the screen: a successful entry starts the calling ring, while a failed
 * entry or leaving the room closes it. TrtcService plays the ring, driven by startService intents.
 * A broadcast receiver, live from onCreate to onDestroy, takes the page's commands while the
 * screen is up.
 */
package com.misavan.mfanbike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.misavan.mfanbike.service.TrtcService;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

/**
 * TRTC 房间通话界面：进入房间后播放呼叫铃声等待对方接听，
 * 页面通过广播 com.cyou.cyoubike.trtc（extra trtcCommand）取消等待、切换为语音或通知已接听。
 */
public class TrtcDemoCallActivity extends AppCompatActivity {
    private static final String TAG = "TrtcDemoCallActivity";
    public static final String ACTION_TRTC = "com.cyou.cyoubike.trtc";

    private TRTCCloud trtcCloud;
    private TXCloudVideoView localVideo;
    private TextView tvStatus;
    /**
     * True when callType is video in any letter case or exactly 1; it picks both the preview and
     * the room scene.
     */
    private boolean isVideo;

    private final BroadcastReceiver trtcReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String trtcCommand = intent.getStringExtra("trtcCommand");
            Log.i(TAG, "trtcCommand: " + trtcCommand);
            if ("cancelWaiting".equals(trtcCommand)) {
                // Cancelling the wait ends the call the same way the hang-up button does.
                hangup();
            } else if ("video2Audio".equals(trtcCommand)) {
                // Only the local camera stops; audio stays on, so the call continues as voice.
                trtcCloud.stopLocalPreview();
                localVideo.setVisibility(View.GONE);
            } else if ("trtcAnswerResult".equals(trtcCommand)) {
                // The other side answered, so the ring stops and the status switches to in-call.
                ringCommand(TrtcService.STOP_CALLING_RING);
                tvStatus.setText("通话中");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trtc_call);
        Intent intent = getIntent();
        String callType = intent.getStringExtra("callType");
        Log.i(TAG, "command: " + intent.getStringExtra("command") + ", callType: " + callType);
        isVideo = "video".equalsIgnoreCase(callType) || "1".equals(callType);

        ((TextView) findViewById(R.id.tvTrtcName)).setText(intent.getStringExtra("receiverName"));
        tvStatus = findViewById(R.id.tvTrtcStatus);
        localVideo = findViewById(R.id.trtcLocalVideo);
        findViewById(R.id.btnTrtcHangup).setOnClickListener(v -> hangup());

        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(trtcReceiver, new IntentFilter(ACTION_TRTC));

        // The shared instance outlives this activity, so the listener is detached in onDestroy.
        trtcCloud = TRTCCloud.sharedInstance(getApplicationContext());
        trtcCloud.setListener(new TRTCCloudListener() {
            @Override
            public void onEnterRoom(long result) {
                // A positive result means the room was entered; zero or a negative error code
                // closes the screen.
                if (result > 0) {
                    tvStatus.setText("等待对方接听...");
                    ringCommand(TrtcService.START_CALLING_RING);
                } else {
                    Log.e(TAG, "enterRoom failed: " + result);
                    Toast.makeText(TrtcDemoCallActivity.this, "进入房间失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onExitRoom(int reason) {
                // Any exit from the room, whether through hangup or otherwise, closes the screen.
                finish();
            }
        });

        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        try {
            // A missing or non-numeric sdkAppId makes parseInt throw NumberFormatException, which
            // is only logged, and room entry still goes ahead.
            params.sdkAppId = Integer.parseInt(intent.getStringExtra("sdkAppId"));
        } catch (NumberFormatException e) {
            Log.e(TAG, "bad sdkAppId: " + intent.getStringExtra("sdkAppId"));
        }
        params.userId = intent.getStringExtra("ownerId");
        params.userSig = intent.getStringExtra("userSig");
        params.strRoomId = intent.getStringExtra("strRoomId");

        // Audio uses the speech quality preset for both call types.
        trtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH);
        if (isVideo) {
            localVideo.setVisibility(View.VISIBLE);
            trtcCloud.startLocalPreview(true, localVideo);
        }
        // The outcome arrives later in onEnterRoom.
        trtcCloud.enterRoom(params, isVideo ? TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL : TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL);
    }

    /**
     * 停止铃声并退出房间，退出后关闭界面。
     */
    private void hangup() {
        // finish is called right away, without waiting for onExitRoom.
        ringCommand(TrtcService.STOP_CALLING_RING);
        trtcCloud.exitRoom();
        finish();
    }

    /**
     * Each command is a separate startService call carrying RING_COMMAND_KEY, so TrtcService is
     * started if needed.
     */
    private void ringCommand(String command) {
        Intent serviceIntent = new Intent(this, TrtcService.class);
        serviceIntent.putExtra(TrtcService.RING_COMMAND_KEY, command);
        startService(serviceIntent);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(trtcReceiver);
        // Stops the ring again in case the screen closed some other way than hangup.
        ringCommand(TrtcService.STOP_CALLING_RING);
        // The listener is detached before exitRoom, so the exit callback does not reach this
        // destroyed activity.
        trtcCloud.setListener(null);
        trtcCloud.exitRoom();
        super.onDestroy();
    }
}
