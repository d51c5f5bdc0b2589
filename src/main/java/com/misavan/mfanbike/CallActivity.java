/*
 * Runs one SIP call screen on top of the core held by LinphoneService. Each intent carries a
 * command extra, and a command is acted on only once the bound service is known. The launch
 * intent, and any new intent that arrives before binding completes, waits in pendingIntent and is
 * replayed from onServiceConnected; later intents go straight to handleCommand. Outgoing and
 * incoming commands fill the screen through show. The buttons answer, decline or end the core's
 * current call and then close the screen.
 */
package com.misavan.mfanbike;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.misavan.mfanbike.service.LinphoneService;

import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.Factory;

/**
 * SIP 音视频通话界面，通过 LinphoneService 的 core 呼出、接听、挂断和切换视频。
 * extra command: outgoing / incoming / ongoing / hangup / togglevideo
 */
public class CallActivity extends AppCompatActivity {
    private static final String TAG = "CallActivity";

    /**
     * Set in onServiceConnected and cleared on disconnect; handleCommand and the button handlers
     * need it set.
     */
    private LinphoneService linphoneService;
    // 等待服务绑定后再处理的命令
    private Intent pendingIntent;
    // 是否正在显示一个通话（呼出、来电或通话中）
    private boolean showingCall = false;
    /**
     * Media extra of the last outgoing or incoming command; answer turns video on only when it is
     * exactly video.
     */
    private String media;

    private TextView tvName;
    private TextView tvStatus;
    private Button btnAnswer;
    private Button btnDecline;
    private Button btnHangup;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Casting to LocalBinder gives direct access to the service and its core.
            linphoneService = ((LinphoneService.LocalBinder) service).getService();
            if (pendingIntent != null) {
                // The field is cleared before dispatch, so the same command is not replayed on a
                // later reconnect.
                Intent intent = pendingIntent;
                pendingIntent = null;
                handleCommand(intent);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            linphoneService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        tvName = findViewById(R.id.tvCallName);
        tvStatus = findViewById(R.id.tvCallStatus);
        btnAnswer = findViewById(R.id.btnCallAnswer);
        btnDecline = findViewById(R.id.btnCallDecline);
        btnHangup = findViewById(R.id.btnCallHangup);
        btnAnswer.setOnClickListener(v -> answer());
        btnDecline.setOnClickListener(v -> decline());
        btnHangup.setOnClickListener(v -> hangup());

        // Only the latest unhandled intent is kept; onNewIntent overwrites it if another arrives
        // before binding.
        pendingIntent = getIntent();
        // BIND_AUTO_CREATE starts the service if it is not running; the binding is released in
        // onDestroy.
        bindService(new Intent(this, LinphoneService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the command being handled.
        setIntent(intent);
        if (linphoneService == null) {
            // The binding has not completed yet, so this replaces any earlier pending command and
            // only the newest one will run.
            pendingIntent = intent;
        } else {
            handleCommand(intent);
        }
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }

    /**
     * Dispatches on the command extra and needs linphoneService to be set. An unknown or missing
     * command does nothing and leaves the screen as it is.
     */
    private void handleCommand(Intent intent) {
        String command = intent.getStringExtra("command");
        Log.i(TAG, "command: " + command);
        Core core = linphoneService.getCore();
        if ("outgoing".equals(command)) {
            media = intent.getStringExtra("media");
            // These are fresh params with no call to copy from. Video is requested only when media
            // equals video, so audio, null or any other value gives a voice call.
            CallParams params = core.createCallParams(null);
            params.setVideoEnabled("video".equals(media));
            // The target becomes a SIP address on the service's domain; for example, targetId 1001
            // gives sip:1001@ followed by SIP_DOMAIN.
            Call call = core.inviteAddressWithParams(Factory.instance().createAddress(
                    "sip:" + intent.getStringExtra("targetId") + "@" + LinphoneService.SIP_DOMAIN), params);
            // A null call means the invite could not be started, so the screen closes after a
            // short notice.
            if (call == null) {
                Toast.makeText(this, "呼叫失败", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            show(intent.getStringExtra("target"), "正在呼叫...", false);
        } else if ("incoming".equals(command)) {
            // The ringing call may already be gone by the time the intent is handled.
            if (core.getCurrentCall() == null) {
                // 来电已结束
                finish();
                return;
            }
            media = intent.getStringExtra("media");
            show(intent.getStringExtra("source"), "邀请你进行" + ("video".equals(media) ? "视频" : "语音") + "通话", true);
            // The ring keeps playing until answer or decline stops it.
            linphoneService.playVoice();
        } else if ("ongoing".equals(command)) {
            // Keeps the name already shown and only switches the status and buttons to the in-call
            // layout.
            show(tvName.getText().toString(), "通话中", false);
        } else if ("hangup".equals(command)) {
            finish();
        } else if ("togglevideo".equals(command)) {
            String toggle = intent.getStringExtra("toggle");
            Call call = core.getCurrentCall();
            if (call == null) {
                Log.w(TAG, "togglevideo: no current call");
            } else {
                // The params start from the current call's, so the update changes only the video
                // flag.
                CallParams params = core.createCallParams(call);
                // on or true in any letter case, or exactly 1, turns video on; any other value,
                // including a missing extra, turns it off.
                params.setVideoEnabled("on".equalsIgnoreCase(toggle) || "true".equalsIgnoreCase(toggle) || "1".equals(toggle));
                call.update(params);
            }
            // 仅为切换视频而打开时不停留
            if (!showingCall) {
                finish();
            }
        }
    }

    /**
     * Marks a call as shown and fills the screen. An incoming call gets answer and decline, and
     * every other case gets a single hang-up button.
     */
    private void show(String name, String status, boolean incoming) {
        showingCall = true;
        tvName.setText(name);
        tvStatus.setText(status);
        btnAnswer.setVisibility(incoming ? View.VISIBLE : View.GONE);
        btnDecline.setVisibility(incoming ? View.VISIBLE : View.GONE);
        btnHangup.setVisibility(incoming ? View.GONE : View.VISIBLE);
    }

    private void answer() {
        // The ring is stopped first, even when no call is left to accept.
        linphoneService.stopVoice();
        Core core = linphoneService.getCore();
        Call call = core.getCurrentCall();
        if (call == null) {
            finish();
            return;
        }
        CallParams params = core.createCallParams(call);
        // Accepts with video only when the incoming command's media was video.
        params.setVideoEnabled("video".equals(media));
        call.acceptWithParams(params);
        show(tvName.getText().toString(), "通话中", false);
    }

    private void decline() {
        linphoneService.stopVoice();
        hangup();
    }

    private void hangup() {
        // Ends whatever call is current, if any, then closes the screen in every case.
        Call call = linphoneService.getCore().getCurrentCall();
        if (call != null) {
            call.terminate();
        }
        finish();
    }
}
