/*
 * Plays or stops a looping ringtone in response to intents sent to a started service. The
 * "ringCommand" extra chooses start or stop. The ring comes from the raw resource named by
 * "ringName", or from "ringUrl" when no name is given or no resource matches. A resource ring
 * starts at once. A URL ring prepares asynchronously, starts when ready and is stopped after 30 s.
 * The static isPlaying flag turns start requests into no-ops while a ring is active, and stopRing
 * releases the player and clears the flag.
 */
package com.misavan.mfanbike.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

public class RingService extends Service {
    public static final String START_RING = "startRing";
    public static final String STOP_RING = "stopRing";

    public static final String RING_COMMAND_KEY = "ringCommand";
    public static final String RING_URL = "ringUrl";
    public static final String RING_NAME = "ringName";

    private static final String TAG = "RingService";
    private MediaPlayer mediaPlayer;

    // 标志位，表示当前是否有铃声在播放
    private static boolean isPlaying = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleRingCommand(intent);
        // START_STICKY lets the system restart the service with a null intent, which
        // handleRingCommand ignores.
        return START_STICKY;
    }

    private void handleRingCommand(Intent intent) {
        if (intent == null) return;

        String command = intent.getStringExtra(RING_COMMAND_KEY);
        String ringUrl = intent.getStringExtra(RING_URL);
        String ringName = intent.getStringExtra(RING_NAME);

        // A missing or unknown command does nothing.
        if (START_RING.equals(command)) {
            playRing(ringName, ringUrl);
        } else if (STOP_RING.equals(command)) {
            stopRing();
        }
    }

    private void playRing(String ringName, String ringUrl) {
        if (isPlaying) {
            Log.d(TAG, "Already playing a ringtone. Skipping...");
            return;
        }

        // Any player left from earlier is released before a new one is made.
        stopRing();

        try {
            if (ringName != null && !ringName.isEmpty()) {
                int resourceId = getResourceIdByName(ringName);
                // getResourceIdByName returns 0 when no raw resource matches, and that value sends
                // playback to the URL instead.
                if (resourceId != 0) {
                    // MediaPlayer.create returns a player that is already prepared, so it can
                    // start immediately. No 30 s stop is scheduled on this path.
                    mediaPlayer = MediaPlayer.create(this, resourceId);
                    mediaPlayer.start();
                } else {
                    if (ringUrl != null && !ringUrl.isEmpty()) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(ringUrl);
                        mediaPlayerStart(mediaPlayer);
                    }
                }
            } else {
                if (ringUrl != null && !ringUrl.isEmpty()) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(ringUrl);
                    mediaPlayerStart(mediaPlayer);
                }
            }

            // The flag is set even while a URL ring is still preparing, so a second start during
            // preparation is skipped too.
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
                isPlaying = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void mediaPlayerStart(MediaPlayer mediaPlayer) {
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            // 30000 ms, so a URL ring stops 30 seconds after it actually begins, not after the
            // start request.
            scheduleStopPlayback(30000);
        });
        // A source that fails to prepare releases the player, so later starts are not skipped.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            stopRing();
            return true;
        });
    }

    private void scheduleStopPlayback(long delayMillis) {
        // The stop runs only if the field still holds this same player, playing, when the delay
        // ends; a ring started after a stop keeps its own 30 s.
        MediaPlayer player = mediaPlayer;
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (mediaPlayer != null && mediaPlayer == player && mediaPlayer.isPlaying()) {
                stopRing();
                isPlaying = false;
            }
        }, delayMillis);
    }

    /**
     * Does nothing when no player exists. isPlaying is checked before stop so an idle or
     * unprepared player is only released.
     */
    private void stopRing() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            isPlaying = false;
        }
    }

    private int getResourceIdByName(String resourceName) {
        int rid = 0;
        try {
            // Resource names carry no extension, so "ringing" finds res/raw/ringing.wav. Returns 0
            // when nothing matches, which sends playRing to the URL.
            rid = getResources().getIdentifier(resourceName, "raw", getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rid;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases any ringing player along with the service.
        stopRing();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
